/*
 * Mutable record with every field nullable, grouping a Task list with integers, flags and strings;
 * equality compares all fourteen fields, including the list elements in order.
 */
package com.mivetia.rancher.bean

data class TaskData (
	var missionIconList: ArrayList<Task>?,
	var buttonText: String?,
	var giftStep: Int?,
	var userMissionId: Int?,
	var giftPicture: String?,
	var link: String?,
	var description: String?,
	var descriptionImage: String?,
	var enableGet: Boolean?,
	var needClick: Boolean?,
	var pageKey: String?,
	var ruleStr: String?,
	var title: String?,
	var ruleUrl: String?
)
