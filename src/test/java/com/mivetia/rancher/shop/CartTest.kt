/*
 * Robolectric tests of the cart, both as its own screen and as a tab of the main screen, against
 * the backend's Shop.carts. That map goes from a phone to the goods ids in the cart, and each line
 * keeps a count and a selected flag. Each test fills the cart on the backend with putInCart(user,
 * goodsId, count), opens the page, and waits for the rows. After every tap it checks both the
 * displayed text and the server-side line, because totals and counts are recalculated by the
 * server.
 */
package com.mivetia.rancher.shop

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Shop
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.MyShopCarActivity
import com.mivetia.rancher.activity.ShopConfirmOrderActivityNew
import com.mivetia.rancher.fragment.ShopCartFragment
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.startedAfter
import com.mivetia.rancher.toastAfter
import com.mivetia.rancher.widget.GoodsCarUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8, job 4: the cart as screen and as tab. */
@RunWith(RobolectricTestRunner::class)
class CartTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    @Test
    fun cartScreenSelectsChangesQuantityAndDeletes() {
        val user = shopper()
        putInCart(user, 3, 1)
        putInCart(user, 1, 2)
        val page = start(MyShopCarActivity::class.java)
        val rows = page.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(idleUntil { rows.items() == 2 })
        // Milk (id 3, count 1) plus two oranges (id 1) give three items and a total of 138.80.
        assertEquals("¥138.80", page.text(R.id.tv_total_amount))
        assertEquals("共3件", page.text(R.id.tv_goods_amount))

        // deselect the milk: the server drops it from the total
        rows.row(0).findViewById<View>(R.id.iv_select).performClick()
        // Without the milk the total falls to 79.80, so the milk line is 138.80 − 79.80 = 59.00.
        assertTrue(idleUntil { page.text(R.id.tv_total_amount) == "¥79.80" })
        assertEquals(0, Shop.carts[user.phone]!![3]!!.selected)

        // one is the least, and the add button asks the server for one more
        val milk = rows.row(0).findViewById<GoodsCarUtils>(R.id.num)
        // At a count of 1 the reduce button only shows the toast; the server count stays 1.
        assertEquals("不能再减少啦！", toastAfter { milk.findViewById<View>(R.id.car_view_reduce_btn).performClick() })
        assertEquals(1, Shop.carts[user.phone]!![3]!!.count)
        milk.findViewById<View>(R.id.car_view_add_btn).performClick()
        // Waits for both the server count and the widget's own amount, since one updates before
        // the other.
        assertTrue(idleUntil { Shop.carts[user.phone]!![3]!!.count == 2 && milk.getAmount() == "2" })

        // delete the oranges after the confirm dialog
        confirm { rows.row(1).findViewById<View>(R.id.tv_delete).performClick() }
        assertTrue(idleUntil { rows.items() == 1 })
        assertFalse(Shop.carts[user.phone]!!.containsKey(1))
    }

    @Test
    fun cartScreenChecksOutOnlyTickedGoods() {
        val user = shopper()
        putInCart(user, 3, 2)
        // The line is unticked on the server before the screen opens, so checkout starts with
        // nothing selected.
        Shop.carts[user.phone]!![3]!!.selected = 0
        val page = start(MyShopCarActivity::class.java)
        val rows = page.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(idleUntil { rows.items() == 1 })
        assertEquals("还未勾选商品", toastAfter { page.findViewById<View>(R.id.tv_commit_order).performClick() })

        rows.row(0).findViewById<View>(R.id.iv_select).performClick()
        assertTrue(idleUntil { Shop.carts[user.phone]!![3]!!.selected == 1 })
        val order = startedAfter { page.findViewById<View>(R.id.tv_commit_order).performClick() }
        assertEquals(ShopConfirmOrderActivityNew::class.java.name, order.component!!.className)
        // The confirm screen gets the ticked goods ids and their counts as strings.
        assertEquals("3", order.getStringExtra("goodsIds"))
        assertEquals("2", order.getStringExtra("counts"))
    }

    @Test
    fun cartTabListsTheCartAndChecksOut() {
        val user = shopper()
        putInCart(user, 6, 1)
        val home = AppStart.openMain()
        AppStart.tab(home, "购物车").performClick()
        AppStart.until { home.supportFragmentManager.fragments.any { it is ShopCartFragment && it.isVisible } }
        val root = home.supportFragmentManager.fragments.first { it is ShopCartFragment }.requireView()
        val rows = root.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(idleUntil { rows.items() == 1 })
        assertTrue(rows.row(0).texts().contains("压榨花生油 5L"))

        val order = startedAfter { root.findViewById<View>(R.id.tv_commit_order).performClick() }
        assertEquals(ShopConfirmOrderActivityNew::class.java.name, order.component!!.className)
        assertEquals("6", order.getStringExtra("goodsIds"))
        // from is "tab" when checkout starts from the cart tab.
        assertEquals("tab", order.getStringExtra("from"))
    }
}
