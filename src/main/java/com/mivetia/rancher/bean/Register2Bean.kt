/*
 * Holds token and successTips, both nullable, so either may be absent.
 */
package com.mivetia.rancher.bean

data class Register2Bean(
    var token: String?,
    var successTips: String?
)
