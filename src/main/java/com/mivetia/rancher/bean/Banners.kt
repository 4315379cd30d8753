/*
 * Serializable banner data; every field may be null.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class Banners(var link: String?,
                   var key: String?,
                   var pictureUrl: String?): Serializable
