/*
 * Pairs a key with a value; unlike ProCowList, neither may be null.
 */
package com.mivetia.rancher.bean

data class Property(
    var value: String,
    var key: String,
)
