/*
 * Fetches one order's detail from the server and opens the screen that matches its status.
 * loadOrderDetail sends the caller's parameters to investment/getOrderDetail. It then passes the
 * returned status and id to openOrderDetail, which picks the activity. If the request fails, the
 * user is sent to MyCowActivity instead.
 */
package com.mivetia.rancher.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.activity.MyCowNoPayDetailActivity
import com.mivetia.rancher.activity.MyFeedDetailActivity
import com.mivetia.rancher.bean.MyOrderDetail
import com.mivetia.rancher.http.HttpUtil

/**
 * @Description: 订单详情导航工具类
 */
object OrderNavigator {

    /**
     * Status 0 opens the unpaid detail with the id under investId. Status 1 opens
     * MyFeedDetailActivity in PAID_DETAIL mode. Any other value, negatives included, opens it in
     * COST_DETAIL mode. Both of those carry the id under investmentId, so each target reads its
     * own key name.
     */
    private fun openOrderDetail(context: Context, orderStatus: Int,investmentId:Int) {
        when (orderStatus) {
            //待支付状态
            0 -> {
                val intent = Intent(context, MyCowNoPayDetailActivity::class.java)
                intent.putExtra("investId", investmentId)
                context.startActivity(intent)
            }
            1 -> {
                val intent = Intent(context, MyFeedDetailActivity::class.java)
                intent.putExtra("investmentId", investmentId)
                intent.putExtra("type",MyFeedDetailActivity.PAID_DETAIL)
                context.startActivity(intent)
            }
            else -> {
                val intent = Intent(context, MyFeedDetailActivity::class.java)
                intent.putExtra("investmentId", investmentId)
                intent.putExtra("type",MyFeedDetailActivity.COST_DETAIL)
                context.startActivity(intent)
            }
        }

    }

    /**
     * maps is sent unchanged as the request parameters. The intents carry no new-task flag, so
     * activity should be an Activity context.
     */
    fun loadOrderDetail(activity:Context,maps: HashMap<String,String>) {
        HttpUtil.getData("investment/getOrderDetail",maps, MyOrderDetail::class.java)
            .subscribe(object : HttpObserver<MyOrderDetail>() {
                override fun onNext(t: MyOrderDetail) {
                    handleOrderDetail(t)
                }

                @SuppressLint("SetTextI18n")
                private fun handleOrderDetail(t: MyOrderDetail) {
                    t.let { orderDetail ->
                        openOrderDetail(activity,orderDetail.orderStatus,orderDetail.id)
                    }
                }

                // On error the cow list is opened in place of a detail screen, and the message is
                // shown as a toast when one exists.
                override fun onError(e: Throwable) {
                    activity.startActivity(Intent(activity, MyCowActivity::class.java))
                    e.message?.let { ToastUtils.showToast(activity, it) }
                }
            })
    }
}
