/*
 * Pairs an order status code with its readable description.
 */
package com.mivetia.rancher.bean

data class OrderState(var code:String?,
                      var description:String?
                     ) {
}
