/*
 * Holds a province's id and name with a mutable ArrayList of its City entries.
 */
package com.mivetia.rancher.bean

data class Province(var id: Int, var name: String, var citys: ArrayList<City>)
