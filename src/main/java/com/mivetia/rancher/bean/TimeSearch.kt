/*
 * Wraps a single mutable, non-null string in a data class for value equality.
 */
package com.mivetia.rancher.bean

data class TimeSearch(var code : String)
