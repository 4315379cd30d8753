/*
 * Plain address record in which every field except id and reserve may be null.
 */
package com.mivetia.rancher.bean

data class Address(
    var detail: String?,
    var id: Int,
    var name: String?,
    var phone: String?,
    var postcode: String?,
    var remarks: String?,
    var reserve: String
)
