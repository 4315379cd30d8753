package com.mivetia.rancher.bean

/**
 * Reply of user/login (token), also parsed from a failed login's text (errorCount).
 */
data class LoginBean(
    var token: String,
    var errorCount: Int
)
