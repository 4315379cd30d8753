/*
 * Groups the fields of an H5 payment request, all nullable mutable strings, even amounts and
 * times.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Serializable lets Java serialization write the whole object, mer_key and sign included.
 */
data class H5PayEncrypt(
    var accsplit_flag:String?,
    var create_ip:String?,
    var create_time:String?,
    var expire_time:String?,
    var goods_name:String?, //商品名称
    var mer_key:String?,//商户密钥
    var mer_no:String?,//商户号
    var mer_order_no:String?,
    var notify_url:String?,
    var order_amt:String?,//订单金额(元)
    var pay_extra:String?,//业务拓展参数
    var product_code:String?,
    var return_url:String?,
    var sign:String?,
    var sign_type:String?,
    var version:String?//版本号
) : Serializable
