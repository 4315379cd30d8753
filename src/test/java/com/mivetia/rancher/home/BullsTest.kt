/*
 * Checks the cattle project lists on the "认养" tab (FeedCowFragment) and in the home page's
 * recommendation block. It covers type switching, the more/less toggle, pull to refresh, an empty
 * type, rebinding rows of FeedCowAdapter, and the way from a project to its detail and order.
 * bullsTab opens the tab and waits for the first project title, so each list test starts loaded.
 * The empty-type test removes a project group from backend.cattle and puts it back in finally, so
 * later tests see full data.
 */
package com.mivetia.rancher.home

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mivetia.rancher.adapter.FeedCowAdapter
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.FeedDatas
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ClaimDetailActivity
import com.mivetia.rancher.activity.CowConfirmOrderActivity
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.fragment.FeedCowFragment
import com.mivetia.rancher.fragment.HomeFragment
import com.mivetia.rancher.loginAsRegisteredUser
import com.mivetia.rancher.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5, jobs 8 and 9: the Bulls tab, the home recommendation block, a project's detail; issue 29: a type without projects, rows bound again. */
@RunWith(RobolectricTestRunner::class)
class BullsTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    private fun bullsTab(home: HomeActivity): View {
        AppStart.tab(home, "认养").performClick()
        val bulls = AppStart.page<FeedCowFragment>(home)
        // bulls.view is null until the fragment has created its view, hence the safe call.
        assertTrue(AppStart.until { bulls.view?.let { AppStart.withText(it, "安格斯肉牛认养") } != null })
        return bulls.requireView()
    }

    /**
     * A match needs a shown TextView with exactly that text, so a title that only contains it does
     * not count.
     */
    private fun shown(root: View, text: String) = AppStart.withText(root, text) != null

    @Test
    fun bullsTabListsProjectsByTypeWithMoreAndLess() {
        val list = bullsTab(AppStart.openMain())
        listOf("认养牛", "拼牛", "群牛").forEach { assertTrue(it, shown(list, it)) }
        assertTrue(shown(list, "安格斯肉牛认养 7"))
        // Row 7 is shown while row 8 is not, and 显示更多 is present, so the list stops short of its
        // end.
        assertTrue("4 rows, then the rest behind 显示更多", !shown(list, "安格斯肉牛认养 8") && shown(list, "显示更多"))
        // The click handler sits on the ll_more_contain ancestor, not on the text itself.
        AppStart.ancestor(AppStart.withText(list, "显示更多")!!, R.id.ll_more_contain).performClick()
        assertTrue(AppStart.until { shown(list, "安格斯肉牛认养 9") && shown(list, "隐藏更多") })
        (AppStart.rowOf(AppStart.withText(list, "隐藏更多")!!).parent as RecyclerView).adapter!!.notifyDataSetChanged()
        // Gives the RecyclerView time to rebind every row after notifyDataSetChanged before the
        // toggle rows are counted.
        AppStart.idle(100)
        assertEquals("bound again: one 隐藏更多, at the end", 1, AppStart.descendants(list).count { it is TextView && it.text.toString() == "隐藏更多" && it.isShown })
        AppStart.ancestor(AppStart.withText(list, "隐藏更多")!!, R.id.ll_more_contain).performClick()
        assertTrue(AppStart.until { !shown(list, "安格斯肉牛认养 9") })

        // The type tab is clicked through its rl_feed_tab ancestor; choosing "拼牛" stores 1 under
        // keyFeedCowTabRecord.
        AppStart.ancestor(AppStart.withText(list, "拼牛")!!, R.id.rl_feed_tab).performClick()
        assertTrue(AppStart.until { shown(list, "西门塔尔拼牛") && !shown(list, "安格斯肉牛认养") })
        assertEquals("1", SpUtil.getInstance().getString(SpUtil.keyFeedCowTabRecord))

        val refresh = list.find<SwipeRefreshLayout>(R.id.sr_home_feed_refresh)
        // Two pulls, each waiting until refreshing ends, to show that the stored type survives
        // repeated reloads.
        repeat(2) {
            AppStart.pull(refresh)
            assertTrue(AppStart.until { !refresh.isRefreshing })
        }
        assertTrue("the saved type comes back on reload", shown(list, "西门塔尔拼牛"))
        // The 认养了 line for the first project still shows after both reloads.
        assertTrue(shown(list, "牧场主 138****0000 认养了 安格斯肉牛认养"))
    }

    @Test
    fun aTypeWithoutProjectsShowsItsEmptyStateOnHomeAndBulls() {
        // remove returns the group stored under 4; the !! fails if there is none; finally restores
        // it even when an assertion fails.
        val group = backend.cattle.projects.remove(4)!!
        try {
            val home = AppStart.openMain()
            val index = (home.supportFragmentManager.fragments.first { it is HomeFragment }).requireView()
            assertTrue(AppStart.until { shown(index, "安格斯肉牛认养") })
            val types = index.find<LinearLayout>(R.id.home_cow_rg)
            (0 until types.childCount).map { types.getChildAt(it) as TextView }.first { it.text == "群牛" }.performClick()
            // With the group gone, the home block shows its empty text for "群牛".
            assertTrue(AppStart.until { shown(index, "暂无数据") })

            val list = bullsTab(home)
            AppStart.ancestor(AppStart.withText(list, "群牛")!!, R.id.rl_feed_tab).performClick()
            assertTrue(AppStart.until { shown(list, "暂无项目") })
            // The idle lets the list drop its rows before checking that the earlier type's rows
            // are gone.
            AppStart.idle(100)
            assertFalse("the rows of the type shown before go", shown(list, "安格斯肉牛认养"))
        } finally {
            backend.cattle.projects[4] = group
        }
    }

    @Test
    fun aRowBoundAgainShowsOnlyItsOwnTagsAndItsFlag() {
        val home = AppStart.openMain()
        // Builds a FeedDatas from JSON with one tag image; only noob and the sex image path vary
        // between calls.
        fun row(noob: Int, sex: String) = Gson().fromJson("{\"noob\":$noob,\"tagImagePaths\":[\"t.png\"],\"sexImagePath\":\"$sex\"," +
            "\"annualizedStr\":\"6%\",\"limitDayStr\":\"30天\"}", FeedDatas::class.java)
        // The adapter is built directly, outside any screen; the RecyclerView is there only as the
        // parent createViewHolder needs.
        val adapter = FeedCowAdapter(R.layout.item_feed_cow_layout, "1")
        adapter.addData(listOf(row(1, "")))
        val parent = RecyclerView(home).also { it.layoutManager = LinearLayoutManager(home); it.adapter = adapter }
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
        // Binding the same row twice must not add its tag twice, so exactly one child is expected.
        repeat(2) { adapter.bindViewHolder(holder, 0) }
        assertEquals("the first row's tag, once", 1, holder.getView<LinearLayout>(R.id.ll_new_tag).childCount)
        // Replacing the item in place rebinds the same holder, now with noob 0 and a sex image: no
        // tag, but a visible flag.
        adapter.data[0] = row(0, "sex.png")
        adapter.bindViewHolder(holder, 0)
        assertEquals("the holder's next item has no tag", 0, holder.getView<LinearLayout>(R.id.ll_new_tag).childCount)
        assertEquals("but a flag", View.VISIBLE, holder.getView<View>(R.id.iv_sex_flag).visibility)
    }

    @Test
    fun aProjectRowOpensItsDetailWhichLeadsToTheOrderAfterLogin() {
        val list = bullsTab(AppStart.openMain())
        AppStart.ancestor(AppStart.withText(list, "安格斯肉牛认养")!!, R.id.ll_contain_claim).performClick()
        val detail = AppStart.next() as ClaimDetailActivity
        // On the detail screen, projectId arrives as an Int extra and tag as "cowList1".
        assertEquals(1, detail.intent.getIntExtra("projectId", -1))
        assertEquals("cowList1", detail.intent.getStringExtra("tag"))
        assertTrue(AppStart.until { detail.find<TextView>(R.id.tv_claim_title).text.toString() == "安格斯肉牛认养" })
        assertTrue(AppStart.until { shown(detail.find(R.id.rv_claim_ears), "E1001") })

        detail.find<View>(R.id.tv_claim_buy).performClick()
        // Signed out, the buy button asks for the login screen; the intent is only read, not
        // started.
        assertEquals(PwdLoginActivity::class.java.name, AppStart.nextIntent()!!.component!!.className)
        loginAsRegisteredUser()
        // The same detail screen, tapped again after signing in, now leads to the order; there
        // projectId is a String extra.
        detail.find<View>(R.id.tv_claim_buy).performClick()
        val order = AppStart.nextIntent()!!
        assertEquals(CowConfirmOrderActivity::class.java.name, order.component!!.className)
        assertEquals("1", order.getStringExtra("projectId"))
        assertEquals("cowList1", order.getStringExtra("tag"))
    }

    @Test
    fun homeRecommendationSwitchesTypeAndOpensAProject() {
        val home = AppStart.openMain()
        val index = (home.supportFragmentManager.fragments.first { it is HomeFragment }).requireView()
        assertTrue(AppStart.until { shown(index, "安格斯肉牛认养") })
        val types = index.find<LinearLayout>(R.id.home_cow_rg)
        assertEquals(3, types.childCount)
        (0 until types.childCount).map { types.getChildAt(it) as TextView }.first { it.text == "拼牛" }.performClick()
        assertTrue(AppStart.until { shown(index, "西门塔尔拼牛") })
        // The -100 default makes a missing key fail; 1 is the index stored for "拼牛".
        assertEquals(1, SpUtil.getInstance().getIntWithDefault(SpUtil.keyHomeCowTabRecord, -100))

        AppStart.ancestor(AppStart.withText(index, "西门塔尔拼牛")!!, R.id.ll_contain_claim).performClick()
        val detail = AppStart.nextIntent()!!
        assertEquals(ClaimDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(2, detail.getIntExtra("projectId", -1))
        assertEquals("home", detail.getStringExtra("tag"))
        // Only the detail screen was asked for; no second intent follows.
        assertNull(AppStart.nextIntent())
    }
}
