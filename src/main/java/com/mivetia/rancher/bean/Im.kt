/*
 * Mutable holder for a link and two nullable picture URLs.
 */
package com.mivetia.rancher.bean

data class Im(var link: String?, var pictureUrl: String?, var pictureUrl2: String?)
