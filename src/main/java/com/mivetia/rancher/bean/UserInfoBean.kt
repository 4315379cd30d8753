/*
 * Holds a true name and an identity card string, both nullable.
 */
package com.mivetia.rancher.bean

data class UserInfoBean(
    var trueName: String?,
    var identityCard: String?
)
