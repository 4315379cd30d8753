/*
 * Holds one non-null payResult string; equality compares only that value.
 */
package com.mivetia.rancher.bean

data class PayBean(
        var payResult: String
)
