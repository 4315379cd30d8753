/*
 * Holds a list of Bean entries plus the current user string.
 */
package com.mivetia.rancher.bean.PageData

data class AccountCentralList(
    var icons: ArrayList<Bean>,
    var currentUser: String
)
