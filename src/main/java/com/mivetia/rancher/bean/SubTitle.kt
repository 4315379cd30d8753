/*
 * Selectable option holder; selectTag defaults to the string "0" when it is not given.
 */
package com.mivetia.rancher.bean

data class SubTitle(
    var subTitle:String?,
    var id:String?,//规格id
    var selectTag:String="0"
)
