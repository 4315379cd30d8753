/*
 * Pairs a required property name with a value that may be null.
 */
package com.mivetia.rancher.bean

data class ProList(
    var property_value: String?,
    var property_name: String
)
