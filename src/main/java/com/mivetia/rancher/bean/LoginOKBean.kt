/*
 * Immutable pair of a state code and a description string.
 */
package com.mivetia.rancher.bean

data class LoginOKBean(val state: Int,
                       val des: String)
