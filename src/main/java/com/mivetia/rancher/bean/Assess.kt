package com.mivetia.rancher.bean

/**
 * Type of GoodsDetailBean.assess; nothing reads its members.
 */
class Assess
