/*
 * Serializable section whose GoodsBean list, unlike its title, must not be null.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList
import java.io.Serializable

data class HomeGoodsType(
    var title: String?,
    var data: ArrayList<GoodsBean>
) : Serializable
