/*
 * Exercises the shop order list and detail screens: listing by status, cancel, delete, confirm
 * receipt, refund, payment, paging and countdowns. setUp resets the app, signs in a shopper and
 * deletes that user's existing orders, so each list count equals the orders the test adds with
 * order(). order() writes straight into Shop with a chosen status. The tests then drive
 * MyShopActivity, whose pages are MyAllShopFragment tabs, or MyShopDetailActivity, and check the
 * stored order's status and fields after each action. Some tests swap a server route with
 * answering or move time with later to reach paging failures and countdown ends.
 */
package com.mivetia.rancher.shop

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Shop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.CommetWebviewActivity
import com.mivetia.rancher.activity.MyShopActivity
import com.mivetia.rancher.activity.MyShopApplyRefundActivity
import com.mivetia.rancher.activity.MyShopDetailActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.answered
import com.mivetia.rancher.answering
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.MyShopOrder
import com.mivetia.rancher.fragment.MyAllShopFragment
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.shownAfter
import com.mivetia.rancher.startedAfter
import com.mivetia.rancher.toastAfter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.RefreshActivity

/** Issue 8, job 7: my shop orders by status, their detail, cancel, pay, receipt, delete, refund, logistics and review. */
@RunWith(RobolectricTestRunner::class)
class ShopOrdersTest {
    /**
     * Set in setUp before every test; order(), the list counts and the SMS code lookups all use
     * its phone.
     */
    private lateinit var user: Backend.User

    @Before
    fun setUp() {
        AppStart.reset()
        user = shopper()
        // Only this user's orders are removed, so row counts and the new-order checks see just the
        // orders each test makes.
        Shop.orders.values.removeIf { it.phone == user.phone }
    }

    @After
    fun closeApp() = AppStart.reset()

    /**
     * Creates an order of count 1 in Shop for this user, at the user's address and with the given
     * status. The goods default to id 3.
     */
    private fun order(status: Int, goodsId: Int = 3) = Shop.addOrder(user.phone, addressOf(user).id.toString(), goodsId, 1, status)

    /** The order list screen and its first ("全部") tab's rows, once count rows are there. */
    private fun orders(count: Int): Pair<MyShopActivity, RecyclerView> {
        // The first tab's view is created later, so the wait below reads it anew each round.
        val page = start(MyShopActivity::class.java, Intent().putExtra("title", "商城订单"))
        lateinit var rows: RecyclerView
        assertTrue(idleUntil {
            rows = page.getFragments().firstOrNull()?.view?.findViewById(R.id.rv_list) ?: return@idleUntil false
            // answered() keeps the count from being taken while a reload is still on its way.
            answered() && rows.items() == count
        })
        return page to rows
    }

    private fun detail(order: Shop.Order): MyShopDetailActivity {
        val page = start(MyShopDetailActivity::class.java, Intent().putExtra("orderNo", order.orderNo))
        // The order-number line ends with the order number once the detail has loaded, so a page
        // opened for another order never passes this wait.
        idleUntil { page.text(R.id.tv_orderr).endsWith(order.orderNo) }
        return page
    }

    @Test
    fun ordersAreListedByStatusAndOneTapOpensOneDetail() {
        val unpaid = order(1)
        // The shipped order is made second and is shown above the unpaid one, which is why row 1
        // is checked for the unpaid order.
        order(4, goodsId = 1)
        val (page, rows) = orders(2)
        // Six tabs, one per status filter, with the empty status for "all".
        assertEquals(listOf("", "1", "2", "4", "7", "8"), page.getFragments().map { (it as MyAllShopFragment).status })
        assertTrue(rows.row(1).texts().contains("订单编号：${unpaid.orderNo}"))

        val open = startedAfter { rows.row(1).performClick() }
        assertEquals(MyShopDetailActivity::class.java.name, open.component!!.className)
        assertEquals(unpaid.orderNo, open.getStringExtra("orderNo"))

        // the unpaid order also sits in the live "待付款" tab; a tap on its goods opens one detail only
        val pending = page.getFragments()[1].view!!.findViewById<RecyclerView>(R.id.rv_list)
        // The waiting-for-payment tab, tab 1, holds only the unpaid order.
        assertTrue(idleUntil { pending.items() == 1 })
        val goods = rows.row(1).findViewById<RecyclerView>(R.id.rv_list_order)
        // startedAfter takes the one Intent the tap started, so a null next Intent proves the
        // goods row did not also start a second detail.
        startedAfter { goods.row(0).findViewById<View>(R.id.rl_order_contain).performClick() }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // a refresh rebuilds the pages, and the pager shows the new ones
        val old = page.getFragments().toList()
        // The refresh must replace every fragment. The pager then has to show the new first tab
        // with both orders, still across six tabs.
        page.call(RefreshActivity.refreshTag)
        assertTrue(idleUntil { page.getFragments().none { it in old } && page.getFragments()[0].view?.findViewById<RecyclerView>(R.id.rv_list)?.items() == 2 })
        assertEquals(6, page.getFragments().size)
    }

    @Test
    fun detailCancelsAnUnpaidOrderAndDeletesAClosedOne() {
        val unpaid = order(1)
        val page = detail(unpaid)
        assertEquals("待付款", page.text(R.id.tv_order_sstate_des))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_nopay).visibility)
        // Cancelling an unpaid order from its detail moves the stored status from 1 to 5.
        assertEquals("取消成功", toastAfter { confirm { page.findViewById<View>(R.id.tv_cancel_order).performClick() } })
        assertEquals(5, unpaid.status)

        // Reopened, the cancelled order shows the closed-order bar. Deleting it there returns to
        // the order list and removes it from Shop.orders.
        val closed = detail(unpaid)
        assertEquals(View.VISIBLE, closed.findViewById<View>(R.id.ll_over_time).visibility)
        val back = startedAfter { confirm { closed.findViewById<View>(R.id.tv_del_order).performClick() } }
        assertEquals(MyShopActivity::class.java.name, back.component!!.className)
        assertFalse(Shop.orders.containsKey(unpaid.orderNo))
    }

    @Test
    fun receiptOfAShippedOrderIsConfirmedAndItsLogisticsAndReviewOpen() {
        val shipped = order(4)
        val page = detail(shipped)
        val packages = page.findViewById<RecyclerView>(R.id.rv_list_goods)
        // The logistics button on the first package opens a comment web view at the logistics page
        // for this order.
        val logistics = startedAfter { packages.row(0).findViewById<View>(R.id.tv_logistics).performClick() }
        assertEquals(CommetWebviewActivity::class.java.name, logistics.component!!.className)
        assertTrue(logistics.getStringExtra(WebviewActivity.urlKey)!!.contains("h5/logistics?orderNo=${shipped.orderNo}"))

        // Confirming receipt changes the shown state and the stored status to 7. Only then does
        // the review label appear on the goods row, so the test waits for it before tapping.
        confirm { page.findViewById<View>(R.id.tv_conform_order).performClick() }
        assertTrue(idleUntil { page.text(R.id.tv_order_sstate_des) == "已完成" })
        assertEquals(7, shipped.status)
        val goods = packages.row(0).findViewById<RecyclerView>(R.id.rv_order_list_goods)
        idleUntil { goods.row(0).findViewById<View>(R.id.lable_comment).visibility == View.VISIBLE }
        val review = startedAfter { goods.row(0).findViewById<View>(R.id.lable_comment).performClick() }
        assertTrue(review.getStringExtra(WebviewActivity.urlKey)!!.contains("h5/evaluate?orderNo=${shipped.orderNo}"))
    }

    @Test
    fun aPaidOrderShowsItsPayTimeAndARefundNeedsAReason() {
        val paid = order(2)
        val page = detail(paid)
        val costs = page.findViewById<RecyclerView>(R.id.rv_list_infos)
        assertTrue(idleUntil { costs.items() > 0 })
        // For a paid order (status 2), the second cost row carries the pay time, and the
        // not-yet-shipped bar is shown.
        assertTrue(costs.row(1).texts().contains("付款时间"))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_nodeliver).visibility)

        val apply = startedAfter { page.findViewById<View>(R.id.tv_reback_order).performClick() }
        assertEquals(MyShopApplyRefundActivity::class.java.name, apply.component!!.className)
        val refund = start(MyShopApplyRefundActivity::class.java, apply)
        assertEquals("订单编号：${paid.orderNo}", refund.text(R.id.tv_order_refund))
        // An empty reason is refused with a toast before the refund is confirmed.
        assertEquals("请输入退款原因", toastAfter { refund.findViewById<View>(R.id.bt_commit).performClick() })
        refund.findViewById<EditText>(R.id.et_text).setText("不想要了")
        // Worked example: the reason typed has 4 characters, so the counter reads 4 out of the 100
        // allowed.
        assertEquals("4/100", refund.text(R.id.tv_text_count))
        assertEquals("申请已提交", toastAfter { confirm { refund.findViewById<View>(R.id.bt_commit).performClick() } })
        // The confirmed refund sets status 8 and stores the reason on the order.
        assertEquals(8, paid.status)
        assertEquals("不想要了", paid.refundReason)
    }

    @Test
    fun payingAnUnpaidOrderFromTheListEndsUnpaid() {
        val unpaid = order(1)
        val (_, rows) = orders(1)
        // The right button of an unpaid row opens the pay dialog; the code step then runs as it
        // does from the detail.
        val payDialog = shownAfter<PayDialog> { rows.row(0).findViewById<View>(R.id.tv_my_order_right).performClick() }
        val codeDialog = shownAfter<PayCodeDialog> { payDialog.findViewById<View>(R.id.tv_pay).performClick() }
        codeDialog.findViewById<EditText>(R.id.et_code).setText(backend.cattle.smsCodes[user.phone])
        val result = startedAfter { codeDialog.findViewById<View>(R.id.tv_ok).performClick() }
        assertEquals(WebviewActivity::class.java.name, result.component!!.className)
        assertTrue(result.getStringExtra(WebviewActivity.urlKey)!!.contains("orderNo=${unpaid.orderNo}&status=unpaid"))
        // Paying ends on the unpaid result page, and the order keeps status 1.
        assertEquals(1, unpaid.status)
    }

    @Test
    fun payingFromTheDetailEndsUnpaid() {
        val unpaid = order(1)
        val page = detail(unpaid)
        // From the detail, the pay button leads through the same two dialogs as the list does.
        val payDialog = shownAfter<PayDialog> { page.findViewById<View>(R.id.tv_pay_order).performClick() }
        val codeDialog = shownAfter<PayCodeDialog> { payDialog.findViewById<View>(R.id.tv_pay).performClick() }
        codeDialog.findViewById<EditText>(R.id.et_code).setText(backend.cattle.smsCodes[user.phone])
        val result = startedAfter { codeDialog.findViewById<View>(R.id.tv_ok).performClick() }
        assertEquals(WebviewActivity::class.java.name, result.component!!.className)
        assertTrue(result.getStringExtra(WebviewActivity.urlKey)!!.contains("orderNo=${unpaid.orderNo}&status=unpaid"))
        assertEquals(1, unpaid.status)
    }

    @Test
    fun cancellingFromTheListAfterLoadingMoreKeepsEachOrderOnce() {
        // Twelve orders give a first page of 10. Asking for row 9 scrolls to the end, which loads
        // the last 2 and brings the list to 12.
        repeat(12) { order(1) }
        val (_, rows) = orders(10)
        @Suppress("UNCHECKED_CAST")
        val adapter = rows.adapter as BaseQuickAdapter<MyShopOrder, *>
        rows.row(9)
        assertTrue(idleUntil { rows.items() == 12 })
        // Cancelling row 0 reloads the list while more pages are loaded. Exactly one order must be
        // at status 5.
        confirm { rows.row(0).findViewById<View>(R.id.tv_my_order_left).performClick() }
        assertTrue(idleUntil { Shop.orders.values.count { it.phone == user.phone && it.status == 5 } == 1 })
        // Waits 500 ms so any reloads still queued can land before the adapter's data is read.
        later(500)
        val shown = adapter.data.map { it.orderNo }
        assertTrue(shown.size >= 10)
        // No order number may appear twice, and at least the first page of 10 must remain.
        assertEquals(shown.size, shown.distinct().size)
    }

    @Test
    fun aRowOnceBoundToACompletedOrderShowsTheNextOrdersPayButton() {
        // The first list shows only a completed order (status 7), so row 0 is first bound to it.
        order(7)
        val (page, rows) = orders(1)
        // a new order placed meanwhile: back on the list, it reloads with that order on top
        order(1)
        // Pausing and resuming reloads the list. The new unpaid order must now be on top, showing
        // a visible 付款 button in the row view that was first bound to the completed order.
        AppStart.controllerOf(page).pause().resume()
        assertTrue(idleUntil { answered() && rows.items() == 2 })
        val pay = rows.row(0).findViewById<TextView>(R.id.tv_my_order_right)
        assertEquals(View.VISIBLE, pay.visibility)
        assertEquals("付款", pay.text.toString())
    }

    @Test
    fun aLaterPageThatFailsIsAskedForAgain() {
        repeat(12) { order(1) }
        val (_, rows) = orders(10)
        // While this block runs, page 2 of goods/orderList fails with a server error, and every
        // other request goes to the usual handler.
        answering("goods/orderList", { request, own ->
            if (request.param("page") == "2") throw Backend.error("系统繁忙") else own.handle(request)
        }) {
            // Asking for row 9 triggers the load of page 2, and its failure raises the server's
            // message as a toast.
            assertEquals("系统繁忙", toastAfter { rows.row(9) })
            // Keeps scrolling to the last item until the load-more footer offers a retry.
            assertTrue(AppStart.until { rows.scrollToPosition(rows.adapter!!.itemCount - 1); AppStart.withText(rows, "加载失败，请点我重试") != null })
        }
        // The retry is tapped after the answering block has ended, so page 2 now loads and the
        // list reaches 12.
        AppStart.rowOf(AppStart.withText(rows, "加载失败，请点我重试")!!).performClick()
        assertTrue(idleUntil { rows.items() == 12 })
    }

    @Test
    fun theDetailsCountdownEndsWithItsScreen() {
        // An unpaid order's detail shows a payment countdown.
        val page = detail(order(1))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_timer).visibility)
        // Pausing and resuming reloads the detail once; the wait lets that reload finish, so it is
        // not counted below.
        AppStart.controllerOf(page).pause().resume()
        assertTrue(idleUntil { answered() })
        // Counts detail loads while the screen is destroyed and time moves 31 minutes (1_860_000
        // ms) ahead. A countdown that outlived its screen would reload here, so zero loads are
        // expected.
        val loads = answersOn("goods/getGoodsOrderDtail") {
            AppStart.controllerOf(page).pause().stop().destroy()
            later(31 * 60_000L)
            idleUntil { answered() }
        }
        assertEquals(0, loads)
    }
}
