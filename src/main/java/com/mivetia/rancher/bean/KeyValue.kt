/*
 * Holds one key/value row for a multi-type list adapter. Both secondary constructors pass an empty
 * type, so those rows fall back to the adapter's normal type. One sets both colors, the other a
 * link and value color; a null color or link fails at the `!!`.
 */
package com.mivetia.rancher.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mivetia.rancher.adapter.MyOrderShopCostAdapter
import java.io.Serializable

data class KeyValue(var key:String?,var value:String?,var type:String?) : MultiItemEntity,Serializable{
    var keyColor = 0
    var valueColor = 0
    var link:String = ""

    constructor(key: String?, value: String?, keyColor:Int?, valueColor:Int?) : this(key, value, "") {
        this.keyColor = keyColor!!
        this.valueColor = valueColor!!
    }
    constructor(key: String?, value: String?, link:String?, valueColor:Int?) : this(key, value, "") {
        this.link = link!!
        this.valueColor = valueColor!!
    }

    override fun getItemType():Int {
        if(type != null && type!!.isNotEmpty()){
            // A type of "2" yields item type 2; any non-numeric type throws NumberFormatException.
            return type!!.toInt()
        }
        return MyOrderShopCostAdapter.getTypeNormal()
    }
}
