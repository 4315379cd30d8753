/*
 * Exercises the mall tab on the home screen, the category screen, the goods detail with its coupon
 * dialog and comments, and the flash-sale countdown. Mall tests reach ShopFragment through
 * AppStart.openMain and its tab. Other tests start a screen directly with an Intent extra such as
 * goodsId. Waits pair idleUntil with answered(), so that replies still in flight are done before
 * taps or counts. Tests that change Shop.flashSaleEnds or replace a server route with answering
 * keep the change inside try/finally or inside the answering block, so it ends with the test.
 */
package com.mivetia.rancher.shop

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Shop
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.GoodsCommentsActivity
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.LargePicActivity
import com.mivetia.rancher.activity.MyShopCarActivity
import com.mivetia.rancher.activity.ShopConfirmOrderActivityNew
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.activity.ShopTypeActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.PreferentialPromotionAdapter
import com.mivetia.rancher.answered
import com.mivetia.rancher.answering
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.fragment.ShopFragment
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.startedAfter
import com.mivetia.rancher.thrownBy
import com.mivetia.rancher.toastAfter
import com.mivetia.rancher.view.CouponCenterIconView
import com.mivetia.rancher.view.MallRecommendListView
import com.mivetia.rancher.view.PreferentialPromotionDialog
import org.cchao.carousel.CarouselView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8, jobs 1–3 and 8: the mall tab, goods by category, the goods detail, its coupons and comments. */
@RunWith(RobolectricTestRunner::class)
class MallTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * Opens the home screen, switches to the mall tab, and returns the ShopFragment's root view.
     * The wait's result is ignored. If the fragment never attached, first throws
     * NoSuchElementException, and requireView throws if it has no view.
     */
    private fun mallTab(): View {
        val home = AppStart.openMain()
        AppStart.tab(home, "商城").performClick()
        AppStart.until { home.supportFragmentManager.fragments.any { it is ShopFragment && it.isVisible } }
        return home.supportFragmentManager.fragments.first { it is ShopFragment }.requireView()
    }

    @Test
    fun mallTabShowsIndexAndRecommendationsAndAGoodsTapOpensItsDetail() {
        val root = mallTab()
        val list = root.findViewById<MallRecommendListView>(R.id.mall_recommend)
        assertTrue(idleUntil { list.goodAdapter!!.data.size == Shop.goods.size })
        // best sellers first, under the header of banner, coupon centre and events
        assertEquals("牧场纯牛奶 250ml×12", list.goodAdapter!!.data[0].goods_name)
        assertTrue(idleUntil { root.findViewById<View>(R.id.ll_time)?.visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, AppStart.descendants(root).first { it is CouponCenterIconView }.visibility)
        // A non-"00" hour shows that the flash-sale countdown is running from the sale's end time
        // rather than sitting at zero.
        assertNotEquals("00", root.findViewById<TextView>(R.id.tv_time_h).text.toString())
        // of the category banners (each page the carousel holds), the milk one opens its page on the stand-in
        val banners = (AppStart.descendants(root).first { it is CarouselView } as ViewGroup).getChildAt(0) as ViewGroup
        // Taps every banner page the carousel holds and keeps only the taps that started an
        // activity. single then requires that exactly one banner opens a page.
        val opened = (0 until banners.childCount).mapNotNull { banners.getChildAt(it).performClick(); AppStart.nextIntent() }
        assertTrue(opened.single().getStringExtra(WebviewActivity.urlKey)!!.startsWith(backend.url() + "h5/milk"))

        val detail = startedAfter { list.row(1).findViewById<View>(R.id.ll_shop_bg).performClick() }
        assertEquals(ShopDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("goodsId", 0))
        // the server has a category tab: "see all" switches to it
        root.findViewById<View>(R.id.tv_look_more_goods).performClick()
        // "See all" does not start an activity; it switches the home screen's current tab key to
        // the category tab the server reports.
        assertEquals("shopList", (root.context as HomeActivity).currentKey)
    }

    @Test
    fun mallPromotionsOpenTheirPageOnlyWhenSignedIn() {
        // Signed out, the promotion entry must send the user to password login instead of opening
        // the promotion.
        loggedOut()
        val root = mallTab()
        idleUntil { root.findViewById<View>(R.id.ll_shop_activity)?.visibility == View.VISIBLE }
        assertEquals(PwdLoginActivity::class.java.name,
            startedAfter { root.findViewById<View>(R.id.iv_baokuang).performClick() }.component!!.className)
        // Signing in after the mall has loaded is enough: the same view now opens the flash-sale
        // goods page, and its URL carries Shop.flashSaleGoodsId.
        shopper()
        val page = startedAfter { root.findViewById<View>(R.id.ll_second_buy).performClick() }
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra(WebviewActivity.urlKey)!!.contains("h5/goods?id=${Shop.flashSaleGoodsId}"))
    }

    @Test
    fun categoriesFilterTheGoodsAndTheCartIconAddsOne() {
        val user = shopper()
        val page = start(ShopTypeActivity::class.java)
        val types = page.findViewById<RecyclerView>(R.id.rc_type)
        val goods = page.findViewById<RecyclerView>(R.id.rc_goods)
        // the screen loads twice as it opens: both replies are in before the first tap
        assertTrue(idleUntil { answered() && goods.items() == Shop.goods.size && types.items() == 4 })
        assertEquals("全部商品", types.row(0).findViewById<TextView>(R.id.tv_shop_type).text.toString())

        // Row 2 is a category holding two goods, and the first of them is goods 3.
        types.row(2).findViewById<View>(R.id.ll_shop_bg).performClick()
        assertTrue(idleUntil { goods.items() == 2 })
        assertEquals("牧场纯牛奶 250ml×12", goods.row(0).findViewById<TextView>(R.id.tv_shoptype_title).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_type_pic).visibility)

        assertEquals("添加商品成功", toastAfter { goods.row(0).findViewById<View>(R.id.iv_add_car).performClick() })
        // The tap must have stored a cart line of count 1 for goods 3 under this user's phone, and
        // the cart badge must follow.
        assertEquals(1, Shop.carts[user.phone]!![3]!!.count)
        assertTrue(idleUntil { page.text(R.id.tv_number) == "1" })
        // the sold-out yoghurt is refused by the server
        assertEquals("库存不足", toastAfter { goods.row(1).findViewById<View>(R.id.iv_add_car).performClick() })
        // The right icon opens the cart screen.
        assertEquals(MyShopCarActivity::class.java.name,
            startedAfter { page.findViewById<View>(R.id.iv_right).performClick() }.component!!.className)
    }

    /**
     * Opens the goods detail for goodsId and waits until the goods name is filled, which marks the
     * detail load as done.
     */
    private fun detailOf(goodsId: Int): ShopDetailActivity {
        val page = start(ShopDetailActivity::class.java, Intent().putExtra("goodsId", goodsId))
        idleUntil { page.text(R.id.tv_goods_name).isNotEmpty() }
        return page
    }

    @Test
    fun goodsDetailAddsToCartBuysAndShowsThePictures() {
        val user = shopper()
        val page = detailOf(3)
        assertEquals("牧场纯牛奶 250ml×12", page.text(R.id.tv_goods_name))
        assertEquals("¥52.00", page.text(R.id.tv_member_price))
        // The stock line is built from the current stock of goods 3 in Shop, so the test follows
        // any change made to it.
        assertEquals("库存${Shop.goods[3]!!.stock}提", page.text(R.id.tv_stock))

        assertEquals("添加商品成功", toastAfter { page.findViewById<View>(R.id.tv_add_car).performClick() })
        assertEquals(1, Shop.carts[user.phone]!![3]!!.count)
        assertTrue(idleUntil { page.text(R.id.tv_car_count) == "1" })

        val buy = startedAfter { page.findViewById<View>(R.id.tv_buy_now).performClick() }
        assertEquals(ShopConfirmOrderActivityNew::class.java.name, buy.component!!.className)
        assertEquals("3", buy.getStringExtra("goodsIds"))
        // Buy now passes this single goods id and a count of 1 as strings, the same extras
        // confirmPage-style callers use.
        assertEquals("1", buy.getStringExtra("counts"))

        val pictures = startedAfter { page.findViewById<View>(R.id.iv_goods).performClick() }
        assertEquals(LargePicActivity::class.java.name, pictures.component!!.className)
        // The picture viewer receives the goods' two pictures as a serializable list. The cast is
        // unchecked because getSerializableExtra returns only Serializable.
        @Suppress("UNCHECKED_CAST")
        assertEquals(2, (pictures.getSerializableExtra("data") as ArrayList<Banners>).size)
    }

    @Test
    fun goodsDetailAsksForLoginAndCannotSellWhatIsSoldOut() {
        loggedOut()
        val page = detailOf(4)
        // For sold-out goods 4, buy now is disabled and relabelled, while the cart entry still
        // needs login.
        assertFalse(page.findViewById<View>(R.id.tv_buy_now).isEnabled)
        assertEquals("已售罄", page.text(R.id.tv_buy_now))
        assertEquals(PwdLoginActivity::class.java.name,
            startedAfter { page.findViewById<View>(R.id.ll_car).performClick() }.component!!.className)
    }

    @Test
    fun detailCouponsAreReceivedOnceAndTheCommentsOpen() {
        val user = shopper()
        val page = detailOf(3)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_coupon).visibility)
        page.findViewById<View>(R.id.ll_coupon).performClick()
        lateinit var dialog: PreferentialPromotionDialog
        assertTrue(idleUntil {
            dialog = page.supportFragmentManager.fragments.filterIsInstance<PreferentialPromotionDialog>().firstOrNull()
                ?: return@idleUntil false
            // The wait also assigns the lateinit dialog. It passes only once the dialog's adapter
            // holds both coupons for goods 3.
            dialog.adapter?.data?.size == 2
        })
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rv_coupon)
        rows.row(0).findViewById<View>(R.id.tv_get_now).performClick()
        assertTrue(idleUntil { rows.row(0).findViewById<View>(R.id.iv_received).visibility == View.VISIBLE })
        // Receiving stores coupon 11 for this user and hides the receive button, so the same row
        // cannot receive it again.
        assertTrue(Shop.received[user.phone]!!.contains(11))
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.tv_get_now).visibility)

        val comments = startedAfter { page.findViewById<View>(R.id.ll_comments).performClick() }
        assertEquals(GoodsCommentsActivity::class.java.name, comments.component!!.className)
        assertEquals("商品评价", start(GoodsCommentsActivity::class.java, comments).text(R.id.tv_title))
    }

    @Test
    fun aRefreshedFlashSaleRunsOneCountdown() {
        // Saves the sale's end time and moves it 120_000 ms (two minutes) ahead; the finally block
        // puts the old value back.
        val ends = Shop.flashSaleEnds
        Shop.flashSaleEnds = System.currentTimeMillis() + 120_000
        try {
            val root = mallTab()
            assertTrue(idleUntil { root.findViewById<View>(R.id.ll_timer)?.visibility == View.VISIBLE })
            // A pull-to-refresh reloads the sale. If it started a second countdown beside the
            // first, the sale's end would reload the mall twice.
            AppStart.pull(root.findViewById(R.id.sr_refresh))
            assertTrue(idleUntil { answered() })
            // the sale's end reloads the mall once
            assertEquals(1, answersOn("goods/index") { later(121_000); idleUntil { answered() } })
        } finally {
            Shop.flashSaleEnds = ends
        }
    }

    @Test
    fun leavingTheMallBeforeItsFailedReloadAnswersKeepsTheAppRunning() {
        // Unlike mallTab, this test only taps the tab and takes the fragment's view, then lets the
        // first load finish before the failing reload.
        val home = AppStart.openMain()
        AppStart.tab(home, "商城").performClick()
        val mall = AppStart.page<ShopFragment>(home).requireView()
        assertTrue(idleUntil { answered() })
        // thrownBy is expected to return null, meaning nothing was thrown while the failed reply
        // came back to a destroyed screen.
        assertNull(thrownBy {
            // the connection drops, after the user has left
            answering("goods/index", { _, _ -> Thread.sleep(3000); throw IllegalStateException("connection lost") }) {
                AppStart.pull(mall.findViewById(R.id.sr_refresh))
                AppStart.controllerOf(home).pause().stop().destroy()
                assertTrue(idleUntil(30_000) { answered() })
            }
        })
    }
}
