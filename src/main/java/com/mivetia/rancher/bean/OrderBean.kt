/*
 * Serializable order summary bundling goods, address, delivery choice, user level, totals and
 * red-packet count.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Java serialization of this bean fails unless each ShopOrder and the AddressBean are serializable
 * too.
 */
data class OrderBean(var orderType:String?,
                     var distribution:String?,//配送
                     var goodses:ArrayList<ShopOrder>,
                     var address:AddressBean,//地址
                     var userLevel:Int,//等级
                     var distributionLable:String?,//配送标签
                     var orderTotalMoney:String?,//总金额
                     var totalCount:Int,//总数量
                     var hongbaoCount:Int//红包数
):Serializable{

}
