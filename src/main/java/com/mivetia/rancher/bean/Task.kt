/*
 * Mutable pair of nullable strings with value-based equality; not Serializable.
 */
package com.mivetia.rancher.bean

data class Task (
	var title: String?,
	var missionPicture: String?
)
