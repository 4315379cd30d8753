package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Type of HomeData.video; nothing reads its members. Serializable like HomeData.
 */
class VideoData : Serializable
