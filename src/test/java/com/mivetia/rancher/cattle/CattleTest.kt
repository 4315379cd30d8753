/*
 * Tests the order and coupon screens: lists split into tabs by status, the detail screens,
 * cancelling orders, putting orders on sale, and red packets. Orders and packets are seeded
 * directly in backend.cattle with a project number and status. The tests open a screen either from
 * the Me tab or with an explicit Intent, pick the ViewPager tab by index, and poll each tab's
 * RecyclerView until a wanted row has arrived. Row actions are fired through the adapter's
 * listeners with a bare View that carries the child's id. Every test begins and ends with
 * AppStart.reset.
 */
package com.mivetia.rancher.cattle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Cattle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.MyCouponsActivity
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.activity.MyCowNoPayDetailActivity
import com.mivetia.rancher.activity.MyFeedDetailActivity
import com.mivetia.rancher.activity.MyGroupBullsDetailActivity
import com.mivetia.rancher.activity.MyPinBullsDetailActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.answered
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.MyCowBean
import com.mivetia.rancher.bean.MyRedPacketBean
import com.mivetia.rancher.fragment.RancherHomeFragment
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.shop.row
import com.mivetia.rancher.shop.start
import com.mivetia.rancher.shop.texts
import com.mivetia.rancher.shownAfter
import com.mivetia.rancher.startedAfter
import com.mivetia.rancher.toastAfter
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PromptDialog
import unnamed.RefreshActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CattleTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    private val cattle get() = backend.cattle

    private fun myCattle(type: String): MyCowActivity {
        // type selects which orders the screen lists, and status is given as "". The screen is
        // used once its pager has at least one page.
        val intent = Intent().putExtra("type", type).putExtra("status", "").putExtra("MYCOW_TAG", "test")
        val page = start(MyCowActivity::class.java, intent)
        idleUntil { page.v<ViewPager>(R.id.vp_cow).adapter?.count ?: 0 > 0 }
        return page
    }

    /** The rows of a tab's list, once one of them matches. */
    private fun rows(page: FragmentActivity, pager: Int, tab: Int, match: (Any?) -> Boolean): BaseQuickAdapter<*, *> {
        val viewPager = page.v<ViewPager>(pager)
        // Switching the tab comes first, so that its fragment is created and shows its view. Until
        // then getItem(tab).view is null.
        viewPager.currentItem = tab
        lateinit var rows: BaseQuickAdapter<*, *>
        idleUntil {
            // The fragment is looked up again on every poll, because its view and adapter only
            // appear after it has been attached and loaded.
            val list = (viewPager.adapter as FragmentPagerAdapter).getItem(tab).view?.findViewById<RecyclerView>(R.id.rv_list)
            rows = list?.adapter as? BaseQuickAdapter<*, *> ?: return@idleUntil false
            answered() && rows.data.any(match)
        }
        return rows
    }

    private fun rows(page: MyCowActivity, tab: Int, orderNo: String) = rows(page, R.id.vp_cow, tab) { (it as MyCowBean).orderNo == orderNo }

    /**
     * Returns −1 when no row carries that order number, and tests use this to assert that an order
     * is absent.
     */
    private fun BaseQuickAdapter<*, *>.row(orderNo: String) = data.indexOfFirst { (it as MyCowBean).orderNo == orderNo }

    /**
     * The listener is handed a fresh View whose id is the child's id, so it takes the same branch
     * as a real tap on that child.
     */
    private fun BaseQuickAdapter<*, *>.tap(id: Int, index: Int) =
        onItemChildClickListener!!.onItemChildClick(this, View(RuntimeEnvironment.getApplication()).apply { this.id = id }, index)

    /** The Me tab's entry of that title, tapped from the app's start (the buyer signed in): its orders' screen. */
    private fun fromMeTab(title: String): MyCowActivity {
        // Starts again from scratch even inside a test, so the orders seeded beforehand are loaded
        // by a fresh app that has the buyer signed in.
        AppStart.reset()
        loginAsBuyer()
        val home = AppStart.openMain()
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home).requireView()
        // The Me tab's entries arrive asynchronously. The test waits for the entry's text and then
        // clicks the row that contains it.
        assertTrue(AppStart.until { AppStart.withText(me.v(R.id.rv_user_data), title) != null })
        AppStart.rowOf(AppStart.withText(me.v(R.id.rv_user_data), title)!!).performClick()
        val page = AppStart.next() as MyCowActivity
        idleUntil { page.v<ViewPager>(R.id.vp_cow).adapter?.count ?: 0 > 0 }
        return page
    }

    /** The order's detail, opened from its row on the tab. */
    private fun detailOf(page: MyCowActivity, tab: Int, order: Cattle.Order): Activity {
        val rows = rows(page, tab, order.orderNo)
        return AppStart.start(startedAfter { rows.onItemClickListener!!.onItemClick(rows, View(page), rows.row(order.orderNo)) })
    }

    /** The screen the detail's button of that title opens, started. */
    private fun tapButton(detail: Activity, title: String): Activity {
        assertTrue(AppStart.until { AppStart.withText(detail.v(R.id.rv_list), title) != null })
        return AppStart.start(startedAfter { AppStart.rowOf(AppStart.withText(detail.v(R.id.rv_list), title)!!).performClick() })
    }

    /**
     * Formatted with the same yyyy-MM-dd pattern the screens show, so that dates can be compared
     * as plain text.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    @Test
    fun myCattleListsAdoptAndExperienceOrdersOnly() {
        val experience = cattle.addOrder(Cattle.BUYER, 3)
        val pin = cattle.addOrder(Cattle.BUYER, 2)
        val page = fromMeTab("我的牛")
        val unpaid = rows(page, 0, experience.orderNo)
        // The project 2 order is kept off this screen. Only the experience order of project 3 is
        // listed.
        assertEquals(-1, unpaid.row(pin.orderNo))
        // cancelled, it is filed under 已取消, dated the day it was cancelled
        val prompt = shownAfter<PromptDialog> { unpaid.tap(R.id.cancel_order, unpaid.row(experience.orderNo)) }
        assertEquals("取消订单成功", toastAfter { prompt.click(R.id.right) })
        // Cancelling moves the order to tab 2. The row is found there before its texts are read.
        val cancelled = rows(page, 2, experience.orderNo)
        val list = (page.v<ViewPager>(R.id.vp_cow).adapter as FragmentPagerAdapter).getItem(2).requireView().v<RecyclerView>(R.id.rv_list)
        assertTrue(list.row(cancelled.row(experience.orderNo)).texts().contains("出售日期:$today"))
    }

    @Test
    fun aPaidPinOrdersDetailOpensItsReturnBill() {
        // Status 1 files the order under tab 1.
        val order = cattle.addOrder(Cattle.BUYER, 2).apply { status = 1 }
        val page = fromMeTab("我的拼牛")
        val bill = tapButton(detailOf(page, 1, order), "收益账单")
        assertNotNull("label:value", AppStart.withText(page.v(R.id.vp_cow), "拼购比例:10%"))
        // Waiting for the order number makes sure the bill has loaded before its amounts are read.
        // The 59.18 works out as 3000 × 0.06 × 120 / 365 = 59.178, rounded.
        assertTrue(AppStart.until { bill.v<TextView>(R.id.tv_order_id).text.toString() == "订单编号：${order.orderNo}" })
        // 6% a year of ¥3000 for 120 days
        assertEquals("¥59.18", bill.v<TextView>(R.id.tv_bill_money).text.toString())
        assertEquals("120", bill.v<TextView>(R.id.tv_limit_day).text.toString())
        // amount and term sit in the row under their labels
        val labels = bill.v<View>(R.id.tv1).parent as ViewGroup
        val values = bill.v<View>(R.id.tv_claim_money).parent as ViewGroup
        // The row of values must come directly after the row of labels within their common parent.
        assertEquals((labels.parent as ViewGroup).indexOfChild(labels) + 1, (labels.parent as ViewGroup).indexOfChild(values))
        assertEquals(listOf(R.id.tv_claim_money, R.id.tv_limit_day), (0 until values.childCount).map { values.getChildAt(it).id })
    }

    @Test
    fun aSellingPinOrdersDetailNamesItsCosts() {
        // Status 2 together with a sold time files the order under tab 2.
        val order = cattle.addOrder(Cattle.BUYER, 2).apply { status = 2; sold = System.currentTimeMillis() }
        val detail = detailOf(fromMeTab("我的拼牛"), 2, order)
        assertTrue(AppStart.until { AppStart.withText(detail.v(R.id.rv_list_infos), "托管总价") != null })
    }

    @Test
    fun aRaisedGroupOrderIsPutOnSaleFromItsDetail() {
        val order = cattle.addOrder(Cattle.BUYER, 4).apply { status = 1 }
        val page = fromMeTab("我的团牛")
        val detail = detailOf(page, 1, order)
        val sale = tapButton(detail, "我要出售")
        // The detail is paused while the sale screen is in front, so that resuming it later runs
        // the reload that should show the sale.
        AppStart.controllerOf(detail).pause()
        assertTrue(AppStart.until { sale.v<TextView>(R.id.tv_orderr).text.toString() == "订单编号：${order.orderNo}" })
        sale.v<View>(R.id.tv_pay_order).performClick()
        // Confirming the sale finishes the sale screen, and the store then holds status 2 for the
        // order.
        assertTrue(AppStart.until { sale.isFinishing })
        assertEquals(2, order.status)

        AppStart.controllerOf(detail).resume()
        // The term end is today plus 360 days, at 86,400,000 ms per day, in the same date format.
        val termEnd = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis() + 360 * 86_400_000L))
        assertTrue(AppStart.until {
            AppStart.withText(detail.v(R.id.rv_list_infos), today) != null && AppStart.withText(detail.v(R.id.rv_list_infos), termEnd) != null
                && detail.v<View>(R.id.vp_my_group).findViewById<View>(R.id.iv_saling_label)?.isShown == true
        })
        val selling = rows(page, 2, order.orderNo)
        val list = (page.v<ViewPager>(R.id.vp_cow).adapter as FragmentPagerAdapter).getItem(2).requireView().v<RecyclerView>(R.id.rv_list)
        // The order now appears on tab 2, and its row shows today both as the sale date and as the
        // order date.
        assertTrue(list.row(selling.row(order.orderNo)).texts().containsAll(listOf("性别:母", "出售日期:$today", "下单时间:$today")))
    }

    @Test
    fun myOrdersByStatusAndTheirDetails() {
        val user = loginAsBuyer()
        // Ten orders are seeded ahead of the unpaid one, so that the first tab holds more than one
        // page of ten.
        repeat(10) { cattle.addOrder(user.phone, 1) }
        val unpaid = cattle.addOrder(user.phone, 1)
        val cancelled = cattle.addOrder(user.phone, 1).apply { status = 2 }
        val page = myCattle("0")
        assertEquals(3, page.v<ViewPager>(R.id.vp_cow).adapter!!.count)
        assertEquals("我的牧场", page.v<TextView>(R.id.tv_title).text.toString())
        val firstTab = rows(page, 0, unpaid.orderNo)
        assertEquals(-1, firstTab.row(cancelled.orderNo))
        // The first load stops at ten rows. Scrolling to the last of them, position 9, must fetch
        // more.
        assertEquals(10, firstTab.data.size)
        val list = (page.v<ViewPager>(R.id.vp_cow).adapter as FragmentPagerAdapter).getItem(0).requireView()
        list.v<RecyclerView>(R.id.rv_list).scrollToPosition(9)
        idleUntil { firstTab.data.size > 10 }

        // An unpaid row opens MyCowNoPayDetailActivity. The Intent is captured and then started by
        // hand.
        val open = startedAfter { firstTab.onItemClickListener!!.onItemClick(firstTab, View(page), firstTab.row(unpaid.orderNo)) }
        assertEquals(MyCowNoPayDetailActivity::class.java.name, open.component!!.className)
        val detail = start(MyCowNoPayDetailActivity::class.java, open)
        idleUntil { detail.v<View>(R.id.ll_nopay).visibility == View.VISIBLE }
        assertEquals("订单编号：${unpaid.orderNo}", detail.v<TextView>(R.id.tv_orderr).text.toString())

        // The order with status 2 is found on tab 2, and tapping it opens the feed detail.
        val lastTab = rows(page, 2, cancelled.orderNo)
        val openCancelled = startedAfter { lastTab.onItemClickListener!!.onItemClick(lastTab, View(page), lastTab.row(cancelled.orderNo)) }
        val feed = start(MyFeedDetailActivity::class.java, openCancelled)
        idleUntil { feed.v<TextView>(R.id.tv_orderr).text.isNotEmpty() }
        assertEquals("已取消订单", feed.v<TextView>(R.id.tv_title).text.toString())
        assertEquals("已取消", feed.v<TextView>(R.id.tv_order_sstate_des).text.toString())

        // A snapshot is taken before the refresh event, so that the rebuilt fragments can be told
        // apart from the old ones.
        val old = page.getFragments().toList()
        EventBus.getDefault().post(RefreshActivity.refreshTag)
        assertTrue(idleUntil { page.getFragments().none { it in old } })
        rows(page, 0, unpaid.orderNo)
        // After the rebuild there are still exactly three pages, so the refresh replaced the
        // fragments without adding new ones.
        assertEquals(3, page.getFragments().size)
    }

    @Test
    fun pinAndGroupOrderDetails() {
        val user = loginAsBuyer()
        val pin = cattle.addOrder(user.phone, 2).apply { status = 1 }
        val pinPage = start(MyPinBullsDetailActivity::class.java, Intent().putExtra("investmentId", pin.id))
        idleUntil { pinPage.v<View>(R.id.rl_pin_detail_content).visibility == View.VISIBLE }
        assertEquals("订单编号：${pin.orderNo}", pinPage.v<TextView>(R.id.tv_orderr).text.toString())
        assertEquals("拼购比例：10%", pinPage.v<TextView>(R.id.tv2).text.toString())
        // A paid pin order hides the unpaid bar, while the unpaid group order below shows it.
        assertEquals(View.GONE, pinPage.v<View>(R.id.ll_nopay).visibility)

        val group = cattle.addOrder(user.phone, 4)
        val groupPage = start(MyGroupBullsDetailActivity::class.java, Intent().putExtra("investmentId", group.id))
        idleUntil { groupPage.v<ViewPager>(R.id.vp_my_group).adapter != null }
        assertEquals(3, groupPage.v<ViewPager>(R.id.vp_my_group).adapter!!.count)
        assertEquals(View.VISIBLE, groupPage.v<View>(R.id.ll_nopay).visibility)
    }

    @Test
    fun cancelAnUnpaidOrderFromTheListAndFromItsDetail() {
        val user = loginAsBuyer()
        val order = cattle.addOrder(user.phone, 2)
        val page = myCattle("1")
        val rows = rows(page, 0, order.orderNo)
        // The left button dismisses the prompt and changes nothing: the order keeps status 0.
        shownAfter<PromptDialog> { rows.tap(R.id.cancel_order, rows.row(order.orderNo)) }.click(R.id.left)
        assertEquals(0, order.status)
        val prompt = shownAfter<PromptDialog> { rows.tap(R.id.cancel_order, rows.row(order.orderNo)) }
        assertEquals("取消订单成功", toastAfter { prompt.click(R.id.right) })
        assertEquals(3, order.status)
        // The cancelled row is also removed from the adapter's data.
        assertEquals(-1, rows.row(order.orderNo))

        val group = cattle.addOrder(user.phone, 4)
        val detail = start(MyGroupBullsDetailActivity::class.java, Intent().putExtra("investmentId", group.id).putExtra("orderType", "investment"))
        // the group detail loads twice as it opens (initView, onResume)
        idleUntil { answered() && detail.v<View>(R.id.ll_nopay).visibility == View.VISIBLE }
        val confirm = shownAfter<PromptDialog> { detail.v<View>(R.id.tv_cancel_order).performClick() }
        val back = startedAfter { confirm.click(R.id.right) }
        assertEquals(MyCowActivity::class.java.name, back.component!!.className)
        // Cancelling from the group detail returns to the order list with type "3".
        assertEquals("3", back.getStringExtra("type"))
        assertEquals(3, group.status)
    }

    @Test
    fun redPacketsAndCouponsByKindAndClaimingOne() {
        val user = loginAsBuyer()
        val claim = cattle.addPacket(user.phone, "1", 20.0, 0, 0.0)
        val redPacket = cattle.addPacket(user.phone, "2", 30.0, 0, 0.0)
        val page = start(MyCouponsActivity::class.java, Intent().putExtra("status", "6"))
        val pager = page.v<ViewPager>(R.id.vp_red)
        // Status "6" opens the pager with six pages and selects page 4.
        idleUntil { pager.adapter?.count == 6 && pager.currentItem == 4 }
        // a refresh rebuilds the pages, and the pager shows the new ones
        val old = page.supportFragmentManager.fragments.toList()
        // call sends the refresh tag directly to the screen. The wait checks that page 4 is still
        // selected and that every fragment is new.
        page.call(RefreshActivity.refreshTag)
        assertTrue(idleUntil { pager.currentItem == 4 && page.supportFragmentManager.fragments.let { it.isNotEmpty() && it.none { f -> f in old } } })

        val adoptTab = rows(page, R.id.vp_red, 1) { (it as MyRedPacketBean).id == redPacket.id }
        // Tapping the use button on a kind "2" packet opens the home screen with home_tag "bulls".
        val use = startedAfter { adoptTab.tap(R.id.tv_usenow, adoptTab.data.indexOfFirst { (it as MyRedPacketBean).id == redPacket.id }) }
        assertEquals(HomeActivity::class.java.name, use.component!!.className)
        assertEquals("bulls", use.getStringExtra("home_tag"))

        val rows = rows(page, R.id.vp_red, 0) { (it as MyRedPacketBean).id == claim.id }
        val prompt = shownAfter<PromptDialog> { rows.tap(R.id.tv_take, rows.data.indexOfFirst { (it as MyRedPacketBean).id == claim.id }) }
        // Confirming the claim reopens the coupons screen with status "1", and the store shows the
        // packet as claimed.
        val reopened = startedAfter { prompt.click(R.id.right) }
        assertEquals(MyCouponsActivity::class.java.name, reopened.component!!.className)
        assertEquals("1", reopened.getStringExtra("status"))
        assertEquals(1, claim.status)
    }

    @Test
    fun theParadiseEntranceOnMyCattle() {
        loginAsBuyer()
        // The backend is told to show the paradise entrance, and the floating layout becomes
        // visible once the screen has loaded.
        cattle.paradiseShown = true
        val page = myCattle("0")
        idleUntil { page.v<View>(R.id.rl_float).visibility == View.VISIBLE }
        // the entrance's picture is the stand-in's, in place of the layout's default
        assertTrue(idleUntil { page.v<ImageView>(R.id.fi_img_cow).drawable?.let { shadowOf(it).createdFromResId != R.mipmap.default_f } == true })
        val open = startedAfter { page.v<View>(R.id.fi_img_cow).performClick() }
        assertEquals(WebviewActivity::class.java.name, open.component!!.className)
        // The URL is built on the backend's own base address, with h5/paradise followed by query
        // parameters.
        assertTrue(open.getStringExtra("url")!!.startsWith(backend.url() + "h5/paradise?"))
        // Opening the web page leaves the list screen running.
        assertFalse(page.isFinishing)
    }
}
