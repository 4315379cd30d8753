/*
 * Mutable wrapper around one nullable string, horseString, with data-class equality.
 */
package com.mivetia.rancher.bean

data class HorseString(
    var horseString: String?
)
