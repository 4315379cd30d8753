/*
 * Serializable record where only imgPath may be null; color and tagName are required.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class Tag (
	var color: String ,
	val imgPath: String?,
	var tagName: String
) : Serializable
