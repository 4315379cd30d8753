/*
 * Routes taps on child views of a goods row: the cart icon asks the owning ShopTypeFragment to add
 * one unit of that item, and the detail area opens ShopDetailActivity for the item's id.
 */
package com.mivetia.rancher.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.adapter.ShopAfterClassifyAdapter
import com.mivetia.rancher.bean.GoodsBean

class GoodsItemClickListener(
    private val goodsAdapter: ShopAfterClassifyAdapter,
    private val context: Context,
    private val fragment: ShopTypeFragment
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position is used to index goodsAdapter rather than the adapter parameter, and the
        // cast assumes every item it holds is a GoodsBean.
        val goodBean = (goodsAdapter.getItem(position) as GoodsBean)
        val goodsId = goodBean.id
        when (view.id) {
            R.id.iv_add_car -> {
                fragment.addGoodsToCart(goodsId.toString())
            }
            R.id.ll_goods_detail -> {
                val intent = Intent(context, ShopDetailActivity::class.java)
                // The id goes into the intent with its own type, while the cart path passes it on
                // as a string.
                intent.putExtra("goodsId", goodsId)
                context.startActivity(intent)
            }
        }
    }
}
