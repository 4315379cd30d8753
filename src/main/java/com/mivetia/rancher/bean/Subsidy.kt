/*
 * Nullable subsidy fields, plus getValue, which picks one of three description strings by index.
 */
package com.mivetia.rancher.bean

data class Subsidy(
    val discountedAmount: Double?,
    val value1: String?,
    val value2: String?,
    val value3: String?,
    val subsidyId: Int?,
    val subsidyTipsType: Int?,
    val discountedAmountStr: String?,
    val subsidyTips: String?,
    val subsidyRuleUrl:String?
){
    /**
     * 获取补贴描述
     */
    fun getValue(type:Int):String{
        // Index 0, 1 or 2 selects value1, value2 or value3; any other index or a null value
        // returns "".
        return when (type) {
            0 ->value1
            1 -> value2
            2 -> value3
            else -> {
                ""
            }
        }?:""
    }
}
