package com.mivetia.rancher.bean

/**
 * Element of SaleOrderBean.bulls; nothing reads its members.
 */
class SaleOrder
