/*
 * Holds one key with an optional value; the key is never null.
 */
package com.mivetia.rancher.bean

data class ProCowList(
    var value:String?,
    var key:String)
