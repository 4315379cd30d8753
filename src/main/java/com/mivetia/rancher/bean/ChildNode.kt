/*
 * Recursive tree node whose childNode list holds further ChildNode values and can be changed in
 * place, since it is a mutable ArrayList.
 */
package com.mivetia.rancher.bean

data class ChildNode(var id: Int, var name: String, var childNode: ArrayList<ChildNode>)
