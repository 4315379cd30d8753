/*
 * Drives the shop's order confirmation, coupon selection, payment and coupon-goods screens under
 * Robolectric, against backend state in Shop and Accounts that each test edits before it opens a
 * screen. A test starts a screen with an Intent and waits with idleUntil for its asynchronous
 * loads. It then taps views and checks the screen's texts, the Intent it launched, the toast it
 * raised, the dialog it showed, or the orders and carts stored in Shop. AppStart.reset runs both
 * before and after every test, so each test starts from a reset app and leaves one behind. The one
 * test that must change goods stock after the screen is open restores it in a finally block.
 */
package com.mivetia.rancher.shop

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Backend
import backend.Shop
import com.mivetia.rancher.AppUrls
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.AddressActivity
import com.mivetia.rancher.activity.MyShopCarActivity
import com.mivetia.rancher.activity.MyShopDetailActivity
import com.mivetia.rancher.activity.ShopConfirmOrderActivityNew
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.activity.ShopResultActivity
import com.mivetia.rancher.activity.TenYearsGoodsListActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.RedPacketBean
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.shownAfter
import com.mivetia.rancher.startedAfter
import com.mivetia.rancher.toastAfter
import com.mivetia.rancher.view.SelectCouponDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.LoadingDialog
import unnamed.PayCodeDialog
import unnamed.PayDialog

/** Issue 8, jobs 5 and 6: confirming, addressing, couponing and paying an order; the goods of a coupon. */
@RunWith(RobolectricTestRunner::class)
class ConfirmOrderTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * Opens the confirm-order screen for the given goods ids and counts, passed as string extras,
     * and waits until its goods list has at least one row. Totals and coupon counts are filled
     * from that load, so callers may read them right away. The result of idleUntil is not checked
     * here: a load that never finishes shows up as a failed assertion in the caller.
     */
    private fun confirmPage(goodsIds: String, counts: String): ShopConfirmOrderActivityNew {
        val page = start(ShopConfirmOrderActivityNew::class.java,
            Intent().putExtra("goodsIds", goodsIds).putExtra("counts", counts))
        idleUntil { page.findViewById<RecyclerView>(R.id.rv_goods).items() > 0 }
        return page
    }

    @Test
    fun theConfirmOrderLinkOpensItsScreenWithTheGoods() {
        shopper()
        // The deep link goes in through the app's start path with the h5 scheme, so the home
        // screen must come up first and then forward the link.
        AppStart.launch(Intent(Intent.ACTION_VIEW, Uri.parse(AppUrls.h5Scheme + "shopConfirmOrder?goodsIds=3&counts=2")))
        AppStart.awaitHome(AppStart.next() as HomeActivity)
        var opened: Intent? = null
        // Robolectric only records activities that are started, so the test polls until the
        // forwarded Intent appears, keeps it, and starts it by hand on the next line.
        assertTrue(AppStart.until { AppStart.nextIntent()?.also { opened = it } != null })
        val page = AppStart.start(opened!!) as ShopConfirmOrderActivityNew
        assertTrue(idleUntil { page.findViewById<RecyclerView>(R.id.rv_goods).items() > 0 })
        // The link asked for counts=2, so the goods count line must read 2 items rather than the
        // number of goods lines.
        assertEquals("共2件", page.text(R.id.tv_goodsCount))
    }

    @Test
    fun confirmOrderWantsAnAddressThenTakesTheChosenOneWithItsFreight() {
        val user = shopper()
        // With the address book emptied, the page opens without an address, and a commit must be
        // refused with a toast before any order is made.
        Accounts.state().profile(user.phone).addresses.clear()
        val page = confirmPage("3", "1")
        assertEquals("共1件", page.text(R.id.tv_goodsCount))
        assertEquals("暂无收货地址", page.text(R.id.tv_update_address))
        assertEquals("还未添加地址！", toastAfter { page.findViewById<View>(R.id.tv_commit_order).performClick() })

        val address = addressOf(user)
        val pick = startedAfter { page.findViewById<View>(R.id.tv_add_addr).performClick() }
        assertEquals(AddressActivity::class.java.name, pick.component!!.className)
        // The picker Intent has to be started by hand. Choosing its only row sends the address
        // back to the confirm page, which then loads the freight for it.
        val book = start(AddressActivity::class.java, pick)
        val rows = book.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(idleUntil { rows.items() == 1 })
        rows.row(0).performClick()
        // The freight text arrives only after the address is chosen, so the test waits on it
        // before reading the name and total. The ¥69.00 total includes the ¥10.00 freight.
        assertTrue(idleUntil { page.text(R.id.tv_express_desc) == "快递 ¥10.00" })
        assertEquals(address.name, page.text(R.id.tv_use_name))
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_add_addr).visibility)
        assertEquals("¥69.00", page.text(R.id.tv_totalCount))
    }

    @Test
    fun aCouponChosenForAGoodsLineLowersWhatIsPaid() {
        val user = shopper()
        addressOf(user)
        // Marks coupon 11 as received by this user directly in Shop.received, creating the user's
        // insertion-ordered, synchronized set if it has none yet.
        Shop.received.getOrPut(user.phone) { java.util.Collections.synchronizedSet(LinkedHashSet()) }.add(11)
        val page = confirmPage("3", "1")
        assertEquals("¥69.00", page.text(R.id.tv_fact_count))
        val lines = page.findViewById<RecyclerView>(R.id.rv_goods)
        // Because coupon 11 is now held, the goods line counts one usable coupon for itself.
        assertTrue(lines.row(0).texts().contains("1张可用"))

        lines.row(0).findViewById<View>(R.id.ll_coupon).performClick()
        lateinit var dialog: SelectCouponDialog
        // The coupon dialog is a fragment that attaches later. The lambda returns false until it
        // is attached and its list holds both coupons, and it assigns the lateinit dialog on the
        // way for use after the wait.
        assertTrue(idleUntil {
            dialog = page.supportFragmentManager.fragments.filterIsInstance<SelectCouponDialog>().firstOrNull()
                ?: return@idleUntil false
            dialog.view?.findViewById<RecyclerView>(R.id.rv_coupon)?.items() == 2
        })
        val coupons = dialog.requireView().findViewById<RecyclerView>(R.id.rv_coupon)
        // Worked example: the order costs ¥69.00, which meets the 50.0 threshold, so taking 5.0
        // off leaves the ¥64.00 checked below.
        assertTrue(coupons.row(0).texts().contains("订单满减券 满50.0减5.0"))
        coupons.row(0).findViewById<View>(R.id.iv_select).performClick()
        assertTrue(idleUntil { coupons.row(0).findViewById<View>(R.id.iv_select).isSelected })
        // Selection alone changes nothing; only the completed tap sends the chosen coupon back to
        // the page.
        dialog.requireView().findViewById<View>(R.id.tv_completed).performClick()

        assertTrue(idleUntil { page.text(R.id.tv_fact_count) == "¥64.00" })
        assertTrue(lines.row(0).texts().contains("-¥5.00"))
    }

    @Test
    fun confirmingASoldOutGoodsShowsTheServersMessage() {
        val user = shopper()
        addressOf(user)
        // Goods 4 is made sold out before it is put in the cart, so the refusal comes when the
        // confirm page loads, not when the cart is filled.
        Shop.goods.getValue(4).stock = 0
        putInCart(user, 4, 1)
        val cart = start(MyShopCarActivity::class.java)
        assertTrue(idleUntil { cart.findViewById<RecyclerView>(R.id.rv_list).items() == 1 })
        val open = startedAfter { cart.findViewById<View>(R.id.tv_commit_order).performClick() }
        // The toast is raised while the confirm page starts, from the server's answer about goods
        // 4, and its text is built from that goods' name.
        assertEquals("${Shop.goods[4]!!.name}库存不足", toastAfter { start(ShopConfirmOrderActivityNew::class.java, open) })
    }

    /**
     * Reads the SMS code the backend recorded for the user's phone, types it into the pay-code
     * dialog, and returns the Intent that the OK tap starts.
     */
    private fun enterCode(codeDialog: PayCodeDialog, user: Backend.User): Intent {
        codeDialog.findViewById<EditText>(R.id.et_code).setText(backend.cattle.smsCodes[user.phone])
        return startedAfter { codeDialog.findViewById<View>(R.id.tv_ok).performClick() }
    }

    @Test
    fun submittingMakesTheOrderAndPayingItEndsUnpaid() {
        val user = shopper()
        addressOf(user)
        putInCart(user, 5, 1)
        val page = confirmPage("5", "1")
        // A commit made before the address has loaded would only raise the missing-address toast,
        // so the test waits until the add-address view is hidden.
        idleUntil { page.findViewById<View>(R.id.tv_add_addr).visibility == View.GONE }
        val payDialog = shownAfter<PayDialog> { page.findViewById<View>(R.id.tv_commit_order).performClick() }
        assertEquals("还需支付：99.00", payDialog.findViewById<android.widget.TextView>(R.id.tv_need_pay).text.toString())

        // Snapshots the existing order numbers so the order created by the pay tap is found as the
        // single new one. single fails if that tap made no order or more than one.
        val before = Shop.orders.keys.toSet()
        val codeDialog = shownAfter<PayCodeDialog> { payDialog.findViewById<View>(R.id.tv_pay).performClick() }
        val order = Shop.orders.values.single { it.orderNo !in before }
        // The order exists with status 1 as soon as the pay tap goes through, before any code is
        // entered, and goods 5 has already left the user's cart.
        assertEquals(1, order.status)
        assertFalse(Shop.carts[user.phone]!!.containsKey(5))

        val result = enterCode(codeDialog, user)
        assertEquals(WebviewActivity::class.java.name, result.component!!.className)
        // Paying ends on a web page whose URL carries the order number and an unpaid status. The
        // stored order keeps status 1 afterwards.
        assertTrue(result.getStringExtra(WebviewActivity.urlKey)!!.contains("orderNo=${order.orderNo}&status=unpaid"))
        assertEquals(1, order.status)
    }

    @Test
    fun theGoodsOfACouponAreListedAndOpen() {
        shopper()
        // couponId is passed as a string. Coupon 12 lists every goods in Shop.goods, and its row 2
        // opens goods id 3.
        val page = start(TenYearsGoodsListActivity::class.java, Intent().putExtra("couponId", "12"))
        val rows = page.findViewById<RecyclerView>(R.id.rv_goods_list)
        assertTrue(idleUntil { rows.items() == Shop.goods.size })
        assertEquals("商城通用券", page.text(R.id.tv_title))
        val detail = startedAfter { rows.row(2).performClick() }
        assertEquals(ShopDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("goodsId", 0))

        // Coupon 11 narrows the same screen to one goods. The title is waited on because it comes
        // from the load.
        val milkOnly = start(TenYearsGoodsListActivity::class.java, Intent().putExtra("couponId", "11"))
        assertTrue(idleUntil { milkOnly.text(R.id.tv_title) == "牛奶专享券" })
        assertEquals(1, milkOnly.findViewById<RecyclerView>(R.id.rv_goods_list).items())
    }

    @Test
    fun aSubmitTheServerRefusesTakesTheSpinnerDown() {
        val user = shopper()
        addressOf(user)
        val page = confirmPage("5", "1")
        idleUntil { page.findViewById<View>(R.id.tv_add_addr).visibility == View.GONE }
        val payDialog = shownAfter<PayDialog> { page.findViewById<View>(R.id.tv_commit_order).performClick() }
        // Stock is cut only after the pay dialog is up, so the page passed its own checks and the
        // refusal comes from the submit. The finally block puts the old stock back even when the
        // assertion fails.
        val goods = Shop.goods.getValue(5)
        val stock = goods.stock
        goods.stock = 0 // sold out meanwhile
        try {
            assertEquals("${goods.name}库存不足", toastAfter { payDialog.findViewById<View>(R.id.tv_pay).performClick() })
        } finally {
            goods.stock = stock
        }
        // After the refused submit, no LoadingDialog may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
    }

    @Test
    fun thePurchaseSuccessButtonOpensTheOrder() {
        // Started with state 1 and an order number, the result screen's button must open that same
        // order's detail.
        val result = start(ShopResultActivity::class.java, Intent().putExtra("state", 1).putExtra("orderNo", "G1"))
        val open = startedAfter { result.findViewById<View>(R.id.bt).performClick() }
        assertEquals(MyShopDetailActivity::class.java.name, open.component!!.className)
        assertEquals("G1", open.getStringExtra("orderNo"))
    }

    @Test
    fun aPickedRedPacketGoesToThePayment() {
        addressOf(shopper())
        // The page is not used; it only has to be open so that it receives the EventBus post
        // below.
        confirmPage("5", "1")
        // Posting a RedPacketBean for red packet 7 on the default bus makes the open confirm page
        // show its pay dialog. The request it then sends carries hongbaoId 7.
        shownAfter<PayDialog> { EventBus.getDefault().post(RedPacketBean(7)) }
        assertEquals("7", backend.lastRequest.param("hongbaoId"))
    }
}
