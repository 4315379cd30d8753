/*
 * Recursive city tree in which citys nests further City entries, held in a mutable ArrayList.
 */
package com.mivetia.rancher.bean

data class City(var id: Int, var name: String, var citys: ArrayList<City>)
