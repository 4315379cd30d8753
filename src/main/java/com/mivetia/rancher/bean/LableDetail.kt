/*
 * Carries one label entry's key, link, picture URL, show flag and title.
 */
package com.mivetia.rancher.bean

data class LableDetail(var key:String?,var link:String?,var pictureUrl:String?,var show:Int?,var title:String?)
