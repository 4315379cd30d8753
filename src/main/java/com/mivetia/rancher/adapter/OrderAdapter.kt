/*
 * Binds a read-only order line: goods name, unit prefixed with "/", price, quantity prefixed with
 * "x", and the small image.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.ShopOrder
import com.mivetia.rancher.utils.ImageLoader

class OrderAdapter(layoutResId: Int) : BaseQuickAdapter<ShopOrder, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, shopOrder: ShopOrder?) {
        bindOrder(helper, shopOrder)
    }

    protected fun bindOrder(helper: BaseViewHolder?, shopOrder: ShopOrder?) {
        helper?.setText(R.id.tv_goods_name, shopOrder?.goodsName)
        helper?.setText(R.id.tv_stockUnit, "/" + shopOrder?.stockUnit)
        helper?.setText(R.id.tv_price, shopOrder?.priceStrValue)
        // A null order gives "xnull", because toString on a null value returns "null".
        helper?.setText(R.id.num, "x" + shopOrder?.goodsCount.toString())
        val ivGoods = helper?.getView<ImageView>(R.id.iv_goods)
        // The !! throws for a null order or a null smallPic, after the text fields have already
        // been set.
        ImageLoader.loadImage(mContext, ivGoods, shopOrder!!.smallPic!!)
    }
}
