/*
 * Exercises MyCowActivity's order lists for every list type against the cattle backend. setUp
 * resets AppStart and sends the errors RxJava cannot deliver into crashes, and noCrash fails any
 * test that collected one, so an exception thrown inside a request callback fails the test even
 * when the screen looks right. The tests page the unpaid tab, each type getting eleven extra
 * orders so a second page exists, fail a page request and retry it from the footer, switch tabs
 * away and back, close the screen while requests are held, and rebind one row holder across orders
 * in different states.
 */
package com.mivetia.rancher.cattle

import android.content.Intent
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import backend.Cattle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.adapter.MyCowAdapter
import com.mivetia.rancher.adapter.MyGroupBullsAdapter
import com.mivetia.rancher.adapter.MyPinBullsAdapter
import com.mivetia.rancher.account.newUser
import com.mivetia.rancher.answered
import com.mivetia.rancher.answering
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.MyCowBean
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.shop.start
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** My Cattle's order lists: paging, failed requests and recycled rows. */
@RunWith(RobolectricTestRunner::class)
class CattleListsTest {
    /** What the app throws in its request callbacks lands here (on a device the app dies of it). */
    private val crashes = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        AppStart.reset()
        // Errors RxJava cannot deliver, such as one thrown after a screen has gone, are recorded
        // here instead of reaching the default handler.
        RxJavaPlugins.setErrorHandler { crashes += it }
    }

    @After
    fun noCrash() {
        // Cleared before the assert, so a failing test does not leave this handler installed for
        // other classes.
        RxJavaPlugins.setErrorHandler(null)
        assertEquals(listOf<Throwable>(), crashes)
    }

    /**
     * Read through backend on every access.
     */
    private val cattle get() = backend.cattle

    /** The list types (the screen's type extra) and each one's project types. */
    private val kinds = mapOf("0" to listOf(0, 2), "1" to listOf(1), "3" to listOf(3))

    /**
     * Counts the buyer's status-0 orders whose project type belongs to the list type; for list "0"
     * that is types 0 and 2.
     */
    private fun unpaidOrders(type: String) =
        cattle.orders.count { it.phone == Cattle.BUYER && it.status == 0 && it.project.projectType in kinds.getValue(type) }

    /** Adds a second page of the type's unpaid orders. */
    private fun addOrders(type: String) {
        // Takes the first project of the type's first project type, so list "0" gets its extra
        // orders on a type-0 project.
        val project = cattle.projects.values.first { it.projectType == kinds.getValue(type)[0] }
        // Eleven more orders guarantee the unpaid tab needs more than one page.
        repeat(11) { cattle.addOrder(Cattle.BUYER, project.id) }
    }

    private fun open(type: String): MyCowActivity {
        val page = start(MyCowActivity::class.java, Intent().putExtra("type", type).putExtra("status", "").putExtra("MYCOW_TAG", "test"))
        // The tabs' fragments get their views after the screen opens, so the first one's view is
        // waited for.
        idleUntil { page.getFragments().firstOrNull()?.view != null }
        return page
    }

    /** The unpaid tab's list, once its first page is in. */
    private fun unpaid(page: MyCowActivity): RecyclerView {
        val list = page.getFragments()[0].requireView().v<RecyclerView>(R.id.rv_list)
        // Ten rows is the first page; answered() also makes sure no request is still pending.
        idleUntil { answered() && list.rows.data.size >= 10 }
        return list
    }

    private val RecyclerView.rows get() = adapter as BaseQuickAdapter<*, *>

    /** Scrolls to the list's end (each end asks for the next page) until it holds count rows. */
    private fun RecyclerView.scrollUntil(count: Int) = idleUntil { scrollToPosition(rows.itemCount - 1); answered() && rows.data.size >= count }

    @Test
    fun aNextPageThatFailsIsAskedForAgainFromTheFooter() {
        loginAsBuyer()
        for (type in kinds.keys) {
            addOrders(type)
            val list = unpaid(open(type))
            // Only requests made inside this block fail, so the retry after it reaches the normal
            // server.
            answering("investment/getOrderList", { _, _ -> throw Backend.error("网络繁忙") }) {
                list.scrollToPosition(list.rows.itemCount - 1)
                // AppStart.until polls for the footer's retry text.
                assertTrue(type, AppStart.until { AppStart.withText(list, "加载失败，请点我重试") != null })
            }
            // Tapping the footer row asks for the failed page again.
            AppStart.rowOf(AppStart.withText(list, "加载失败，请点我重试")!!).performClick()
            // More than ten rows means the second page arrived on the retry.
            assertTrue(type, idleUntil { answered() && list.rows.data.size > 10 })
        }
    }

    @Test
    fun aListShownAgainAfterPagingStartsFromItsFirstPage() {
        loginAsBuyer()
        for (type in kinds.keys) {
            addOrders(type)
            // Counted before opening, so the target covers every unpaid order of the type.
            val total = unpaidOrders(type)
            val page = open(type)
            val list = unpaid(page)
            assertTrue(type, list.scrollUntil(total))
            // Switching to tab 1 and back makes the unpaid tab reload.
            page.v<ViewPager>(R.id.vp_cow).currentItem = 1
            page.v<ViewPager>(R.id.vp_cow).currentItem = 0
            idleUntil { answered() }
            val orderNos = list.rows.data.map { (it as MyCowBean).orderNo }
            // Each order number appears once, so the reload neither kept nor repeated an earlier
            // page.
            assertEquals(type, orderNos.distinct(), orderNos)
            assertTrue(type, list.scrollUntil(total))
            // Paging again reaches exactly the total, no more.
            assertEquals(type, total, list.rows.data.size)
        }
    }

    @Test
    fun leavingMyCattleBeforeItsListsArriveIsQuiet() {
        // an account of its own: every tab is empty
        newUser("13900002801")
        // Replaced for every round, so each screen's requests wait on a gate of their own.
        val left = AtomicReference(CountDownLatch(1))
        val dropped = AtomicBoolean()
        // the tabs' own requests (each with its state) are answered, or their connection drops, once the screen is left
        answering("investment/getOrderList", { request, served ->
            if (request.param("orderStatus").isNotEmpty()) {
                // The ten-second limit lets a gate that is never opened end the wait instead of
                // blocking the test.
                left.get().await(10, TimeUnit.SECONDS)
                if (dropped.get()) throw IllegalStateException("connection dropped")
            }
            served.handle(request)
        }) {
            // Each type is left twice: once with the reply arriving late and once with the
            // connection dropped.
            for (type in kinds.keys) for (drop in listOf(false, true)) {
                left.set(CountDownLatch(1))
                dropped.set(drop)
                val page = open(type)
                // Destroyed while its held requests are still open.
                AppStart.controllerOf(page).pause().stop().destroy()
                left.get().countDown()
                // noCrash afterwards catches anything the late replies threw.
                assertTrue(type, idleUntil { answered() })
            }
        }
    }

    @Test
    fun aRowReboundToAnotherOrderKeepsNoneOfTheEarlierOnesState() {
        // Builds an order from JSON in which only the status varies.
        fun order(status: Int) = Gson().fromJson(
            """{"orderNo":"N$status","orderStatus":$status,"lockTime":60,"sex":1,"projectType":2,"projectId":-1,"pinResiduePointLable":"剩余<%n%>份"}""",
            MyCowBean::class.java
        )
        // each list's first row shows a view (or hides one) that only its state does
        val lists = listOf(
            Triple(MyCowAdapter(R.layout.item_cow_layout, SparseArray()), 2, mapOf(R.id.ll_interest to View.VISIBLE, R.id.sale_interest to View.GONE)),
            Triple(MyPinBullsAdapter(R.layout.item_pin_cow_layout, SparseArray()), 4, mapOf(R.id.tv_divide to View.GONE)),
            Triple(MyGroupBullsAdapter(R.layout.item_group_cow_layout, SparseArray()), 2, mapOf(R.id.tv_end_time to View.INVISIBLE))
        )
        for ((adapter, status, unpaidRow) in lists) {
            @Suppress("UNCHECKED_CAST")
            val rows = adapter as BaseQuickAdapter<MyCowBean, *>
            // Row 0 has the list's own status, row 1 status 0 and row 2 status 1.
            rows.data.addAll(listOf(order(status), order(0), order(1)))
            @Suppress("UNCHECKED_CAST")
            val recycler = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // One holder is created and reused for every bind, as a recycled row would be.
            val holder = recycler.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
            recycler.bindViewHolder(holder, 0)
            recycler.bindViewHolder(holder, 1)
            // After rebinding from row 0 to row 1, the views row 0's state changed must hold row
            // 1's values again.
            unpaidRow.forEach { (id, visibility) -> assertEquals(adapter.javaClass.simpleName, visibility, holder.itemView.findViewById<View>(id).visibility) }
            // the paid row's holder no longer counts down the unpaid order's minute
            recycler.bindViewHolder(holder, 2)
            // Runs the clock past the minute the unpaid order counted down, so a countdown left
            // running on the holder would end here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            // All three orders are still in the data after that time.
            assertEquals(adapter.javaClass.simpleName, 3, rows.data.size)
        }
    }
}
