/*
 * Holds a total amount in two string forms, update-state messages, the selected goods count and an
 * optional subsidy.
 */
package com.mivetia.rancher.bean

data class CarUpdateBean(
        var totalAmount:String,
        var totalAmountStr:String,
        var optionMsg:ArrayList<UpdateStateBean>,
        var selectedGoodsCount:Int,
        val subsidy: Subsidy?,
        val showSubsidy:Boolean?
)
