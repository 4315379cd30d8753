package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Type of HomeData.xia_banner; nothing reads its members. Serializable like HomeData.
 */
class XiaBanner : Serializable
