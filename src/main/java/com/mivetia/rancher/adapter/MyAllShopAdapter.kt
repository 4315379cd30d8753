/*
 * Binds a MyShopOrder into an order card: order number, status texts, a summed goods count, a
 * nested list of the order's goods, and action buttons chosen by status. The nested list gets a
 * fresh MyOrderAdapter on each bind. A tap on a goods row posts the whole order on the default
 * EventBus with the card's position stored in it, and a tap on a comment label opens that goods
 * item's addEvaluateUrl. The left and right buttons are registered with addOnClickListener, so
 * their taps reach this adapter's own item-child click listener.
 */
package com.mivetia.rancher.adapter

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MyShopOrder
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.EventBus

class MyAllShopAdapter(layout: Int) : BaseQuickAdapter<MyShopOrder, BaseViewHolder>(layout) {

    override fun convert(helper: BaseViewHolder?, item: MyShopOrder?) {
        bindOrder(helper, item)
    }

    @SuppressLint("ClickableViewAccessibility")
    protected fun bindOrder(helper: BaseViewHolder?, item: MyShopOrder?) {
        helper?.setText(R.id.tv_my_order_id, "订单编号：" + item?.orderNo)
        helper?.setText(R.id.tv_my_order_state, item?.statusDes)
        helper?.setText(R.id.tv_shouldPayMoneyLable, item?.shouldPayMoneyLable)
        // Sums the count of each goods entry: entries with counts 2 and 3 show 共5件商品, and a null
        // or empty list shows 0.
        var count = 0;
        item?.goodsInfoList?.forEach {
            count += it.count
        }
        helper?.setText(R.id.tv_my_order_count, "共" + count + "件商品")
        helper?.setText(R.id.tv_my_order_total, item?.shouldPayAmountStr)

        // tv_my_order_dis_p is hidden for every order.
        helper?.setGone(R.id.tv_my_order_dis_p, false)


        // goodsInfoList is asserted non-null here, and the nested list is only rebuilt when the
        // order has goods.
        if (item?.goodsInfoList!!.size > 0) {
            val adapter = MyOrderAdapter(R.layout.item_my_order_layout)
            adapter.onItemChildClickListener = object :
                BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    baseAdapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    when (view!!.id) {
                        R.id.rl_order_contain -> {
                            // Stores the card's current position in the order before posting, so a
                            // subscriber can tell which row the event came from.
                            item?.position = helper?.position!!
                            EventBus.getDefault().post(item)
                        }
                        R.id.lable_comment -> {
                            // Here position indexes the nested goods list, not the order list.
                            var itemInfo = adapter.getItem(position)!!
                            WebJumpUtils.openCommentWebview(
                                mContext,
                                itemInfo.addEvaluateUrl!!,
                                ""
                            )
                        }
                    }
                }
            }

            val rv_list_order = helper?.getView<RecyclerView>(R.id.rv_list_order)
            rv_list_order?.layoutManager = LinearLayoutManager(mContext)
            rv_list_order?.adapter = adapter
            adapter.addData(item?.goodsInfoList)
        }

        // These replace the state text set from statusDes above, so tv_my_order_state ends up
        // showing statusStr.
        helper?.setText(R.id.tv_my_order_state, item?.statusStr)
        helper?.setText(R.id.tv_order_des, item?.statusDesc)
        // Both buttons are shown by default (a recycled row may have hidden them), so statuses 4
        // and 7 hide the left one and 7 the right one explicitly.
        helper?.setGone(R.id.tv_my_order_left, true)
        helper?.setGone(R.id.tv_my_order_right, true)


        // Statuses 0 and 1 label the buttons 取消订单 and 付款, 4 hides the left one and labels the
        // right one 确认收货, and 7 hides both. Statuses 0, 1, 4 and 7 show rl_order_sate and hide
        // tv_order_des, while 2, 5, 6 and 8 hide rl_order_sate. Any other value, null included,
        // keeps both buttons visible with their previous text.
        when (item?.status) {
            0, 1 -> {
                helper?.setText(R.id.tv_my_order_left, "取消订单")
                helper?.setText(R.id.tv_my_order_right, "付款")
                helper?.addOnClickListener(R.id.tv_my_order_left)
                helper?.addOnClickListener(R.id.tv_my_order_right)
                helper?.setGone(R.id.rl_order_sate, true)
                helper?.setGone(R.id.tv_order_des, false)
            }

            2 -> {
                helper?.setGone(R.id.rl_order_sate, false)
                helper?.setGone(R.id.tv_order_des, false)
            }

            4 -> {
                helper?.setGone(R.id.tv_my_order_left, false)
                helper?.setText(R.id.tv_my_order_right, "确认收货")
                helper?.addOnClickListener(R.id.tv_my_order_left)
                helper?.addOnClickListener(R.id.tv_my_order_right)
                helper?.setGone(R.id.rl_order_sate, true)
                helper?.setGone(R.id.tv_order_des, false)
            }
            5 -> {
                helper?.setGone(R.id.rl_order_sate, false)
                helper?.setGone(R.id.tv_order_des, true)
                // The second call wins, so status 5 leaves the description hidden while still
                // setting its colour.
                helper?.setGone(R.id.tv_order_des, false)

                helper?.setTextColor(R.id.tv_order_des, mContext.resources.getColor(R.color.c333333))
            }

            // Statuses 6 and 8 show the description, in c333333 and cFF373C respectively.
            6 -> {
                helper?.setGone(R.id.rl_order_sate, false)
                helper?.setGone(R.id.tv_order_des, true)
                helper?.setTextColor(R.id.tv_order_des, mContext.resources.getColor(R.color.c333333))
            }
            7 -> {
                helper?.setGone(R.id.tv_my_order_left, false)
                helper?.setGone(R.id.rl_order_sate, true)
                helper?.setGone(R.id.tv_my_order_right, false)
                helper?.setGone(R.id.tv_order_des, false)
            }

            8 -> {
                helper?.setGone(R.id.rl_order_sate, false)
                helper?.setGone(R.id.tv_order_des, true)
                helper?.setTextColor(
                    R.id.tv_order_des,
                    mContext.resources.getColor(R.color.cFF373C)
                )
            }
        }

    }
}
