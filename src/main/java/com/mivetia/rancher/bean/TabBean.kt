/*
 * Immutable holder of three required strings, compared by value as a data class.
 */
package com.mivetia.rancher.bean

data class TabBean(val iconId: String,val unIconId: String,val textId: String)
