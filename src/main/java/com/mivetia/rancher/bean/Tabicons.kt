/*
 * Mutable record of eight nullable strings; it is Serializable, so any field added must also be
 * serializable.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class Tabicons (
	var key: String? ,
    var headerTitle: String?,
	var subtitle: String?,
	var shopIcons: String?,
	var id: String?,
	var path: String?,
	var pathGray: String?,
	var title: String?
):Serializable
