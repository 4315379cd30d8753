/*
 * Robolectric tests for the Me page of the main screen, run against the in-process test backend.
 * Most tests log in the registered user through meTab, tap an entry on the page, and then check
 * which activity the next started intent names and which extras it carries. Helpers wait for
 * server-filled views before tapping, because the entries and the profile arrive asynchronously.
 * Tests change the backend's user and Home account objects directly, and restore the nickname
 * afterwards because other tests read it. Resetting both before and after each test means no test
 * depends on screens another test opened.
 */
package com.mivetia.rancher.home

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.Accounts
import backend.Cattle
import backend.Home
import com.mivetia.rancher.R
import com.mivetia.rancher.account.newUser
import com.mivetia.rancher.activity.AboutActivity
import com.mivetia.rancher.activity.AccountCentralActivity
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.MessegeCentralActivity
import com.mivetia.rancher.activity.MyCouponsActivity
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.activity.MyShopActivity
import com.mivetia.rancher.activity.MyShopCarActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.activity.WithdrawActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.fragment.RancherHomeFragment
import com.mivetia.rancher.loginAsRegisteredUser
import com.mivetia.rancher.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** Issue 5, job 6: the "Me" tab, its entries, withdrawing and "about us"; issue 14, item 9 and issue 15, item 8: the entries the server offers; issue 20, items 1 and 6: a guest's Me tab, the locked amount's page. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * A getter, not a stored value, so every read goes back to the backend's current user map;
     * getValue throws if that phone is missing.
     */
    private val user get() = backend.users.getValue("13800000000")

    /**
     * Logs in before opening the main screen, so the Me page loads this user's profile. The
     * nickname wait proves the profile request finished before callers read the balance or tap
     * entries.
     */
    private fun meTab(): Pair<HomeActivity, View> {
        loginAsRegisteredUser()
        val home = AppStart.openMain()
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home)
        // Until the fragment's view exists, the safe calls produce null, and null.toString() is
        // "null", which never equals a nickname. So the wait keeps polling instead of throwing.
        assertTrue(AppStart.until { me.view?.find<TextView>(R.id.tv_nick_name)?.text.toString() == user.nickname })
        return home to me.requireView()
    }

    /**
     * Returns the class name of the next started intent; the !! make a missing launch fail at once
     * instead of comparing against null.
     */
    private fun openedScreen() = AppStart.nextIntent()!!.component!!.className

    /**
     * The entry grid is filled from the server, so this waits for the titled label to appear. It
     * then clicks the row that holds the label rather than the label itself.
     */
    private fun tapIcon(me: View, title: String) {
        assertTrue(AppStart.until { AppStart.withText(me.find(R.id.rv_user_data), title) != null })
        AppStart.rowOf(AppStart.withText(me.find(R.id.rv_user_data), title)!!).performClick()
    }

    @Test
    fun meTabShowsProfileAndBalanceAndRefreshesOnPull() {
        val (_, me) = meTab()
        // toPlainString gives the digits without an exponent, for example 1234.50 stays "1234.50",
        // which is the form the page is expected to show.
        val balance = Home.current().account(user).balance.toPlainString()
        assertTrue(AppStart.until { me.find<TextView>(R.id.banceAmount).text.toString() == balance })
        assertEquals(user.phone, me.find<TextView>(R.id.phone).text.toString())
        val name = user.nickname
        // The nickname is changed on the shared backend user, and the finally block puts it back
        // even when the wait below fails.
        try {
            user.nickname = "新牧场主"
            // Only a fresh profile request can bring the new name, so seeing it proves the pull
            // reloaded the page.
            AppStart.pull(me.find<SwipeRefreshLayout>(R.id.sr_refresh))
            assertTrue(AppStart.until { me.find<TextView>(R.id.tv_nick_name).text.toString() == "新牧场主" })
        } finally {
            user.nickname = name
        }
    }

    /** Taps 我的 once the page that was shown before is gone (a full reload rebuilds the pages). */
    private fun shownMe(home: HomeActivity, before: RancherHomeFragment? = null): RancherHomeFragment {
        // With before null the condition is null != true, which holds at once. With a fragment it
        // waits until the old page is detached, so the tap reaches the rebuilt page.
        assertTrue(AppStart.until { before?.isAdded != true })
        AppStart.tab(home, "我的").performClick()
        assertTrue(AppStart.until { home.supportFragmentManager.fragments.any { it is RancherHomeFragment && it.isVisible } })
        // Searches the fragment manager again instead of reusing the old reference, because the
        // reload created a new RancherHomeFragment instance.
        return home.supportFragmentManager.fragments.first { it is RancherHomeFragment && it.isVisible } as RancherHomeFragment
    }

    @Test
    fun loggingInOrOutShowsOnTheMeTabWithoutAPull() {
        // No login here: the user logs in and then out from the Me page, and the page must update
        // on resume alone, with no pull.
        val home = AppStart.openMain()
        var me = shownMe(home)
        me.requireView().find<View>(R.id.ll_user_info).performClick()
        val login = AppStart.next() as PwdLoginActivity
        // The home activity is paused while the login screen is on top and resumed once that
        // screen finishes, so the Me page goes through its resume path.
        AppStart.controllerOf(home).pause()
        assertTrue(AppStart.until { login.find<View>(R.id.cl_login).visibility == View.VISIBLE })
        val form = login.loginFragment.requireView()
        form.find<EditText>(R.id.et_res_tel).setText(user.phone)
        form.find<EditText>(R.id.et_res_pwd).setText(user.password)
        form.find<View>(R.id.login).performClick()
        assertTrue(AppStart.until { login.isFinishing })
        AppStart.controllerOf(home).resume()
        // Passing the previous page makes shownMe wait for the rebuilt one rather than read the
        // stale view.
        me = shownMe(home, me)
        assertTrue(AppStart.until { me.requireView().find<TextView>(R.id.tv_nick_name).text.toString() == user.nickname })

        me.requireView().find<View>(R.id.ll_user_info).performClick()
        val centre = AppStart.next() as AccountCentralActivity
        AppStart.controllerOf(home).pause()
        centre.find<View>(R.id.login_out).performClick()
        // The right button of the latest dialog confirms the logout.
        AppStart.latestDialog()!!.find<View>(R.id.right).performClick()
        assertTrue(AppStart.until { centre.isFinishing })
        AppStart.controllerOf(home).resume()
        me = shownMe(home, me)
        assertTrue(AppStart.until { me.requireView().find<TextView>(R.id.tv_nick_name).text.toString() == "登录/注册" })
    }

    @Test
    fun aGuestSeesTheEntriesAndOpensAboutUs() {
        // As a guest, about us still opens. The page shows the placeholder name and a zero balance
        // "0.00", and the refresh spinner is not left running.
        val home = AppStart.openMain()
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home).requireView()
        tapIcon(me, "关于我们")
        assertEquals(AboutActivity::class.java.name, openedScreen())
        assertEquals("登录/注册", me.find<TextView>(R.id.tv_nick_name).text.toString())
        assertEquals("0.00", me.find<TextView>(R.id.banceAmount).text.toString())
        assertFalse(me.find<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing)
    }

    @Test
    fun meTabEntriesOpenTheirScreensAndAskForLoginWithoutIt() {
        val (_, me) = meTab()
        me.find<View>(R.id.lableWithdraw).performClick()
        assertEquals(WithdrawActivity::class.java.name, openedScreen())
        me.find<View>(R.id.ll_yuji).performClick()
        val locked = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, locked.component!!.className)
        // The locked-amount entry opens a web page whose url starts with the backend's base url.
        assertTrue(locked.getStringExtra("url")!!.startsWith(backend.url()))
        me.find<View>(R.id.rl_info).performClick()
        assertEquals(MessegeCentralActivity::class.java.name, openedScreen())
        tapIcon(me, "我的牛")
        val cattle = AppStart.nextIntent()!!
        assertEquals(MyCowActivity::class.java.name, cattle.component!!.className)
        // My cattle sends type "0"; the group-order entry in a later test sends "1" to the same
        // activity.
        assertEquals("0", cattle.getStringExtra("type"))

        // Overwriting the stored token turns the same taps into requests for the login screen.
        // About us is the one entry here that opens without it.
        SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
        me.find<View>(R.id.rl_info).performClick()
        assertEquals(PwdLoginActivity::class.java.name, openedScreen())
        tapIcon(me, "我的牛")
        assertEquals(PwdLoginActivity::class.java.name, openedScreen())
        tapIcon(me, "关于我们")
        assertEquals("about needs no login", AboutActivity::class.java.name, openedScreen())
    }

    @Test
    fun shopOrderShortcutsOpenTheirTabOfMyOrders() {
        val (_, me) = meTab()
        // The comparison uses the page title at the pager's current item, so each shortcut must
        // select its own tab whatever order the tabs are in.
        for (title in listOf("待付款", "待发货", "待收货")) {
            assertTrue(AppStart.until { AppStart.withText(me.find(R.id.rv_shop_tabs), title) != null })
            AppStart.rowOf(AppStart.withText(me.find(R.id.rv_shop_tabs), title)!!).performClick()
            val pager = (AppStart.next() as MyShopActivity).find<ViewPager>(R.id.vp_shop)
            assertTrue(AppStart.until { pager.adapter?.getPageTitle(pager.currentItem) == title })
        }
    }

    @Test
    fun aMemberWithACardIsOfferedTheMemberPageRechargeAndTheShopAndCattleEntries() {
        // A fresh user keeps this test's card and order away from the shared registered user.
        val user = newUser("13900001401")
        // Copies the first card of the Cattle.BUYER profile onto the new user; [0] throws if the
        // buyer has no card.
        Accounts.state().profile(user.phone).cards.add(Accounts.state().profile(Cattle.BUYER).cards[0])
        // Gives the user one cattle order and sets its status to 1.
        backend.cattle.addOrder(user.phone, 1).status = 1
        val home = AppStart.openMain()
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home).requireView()
        // The member and recharge entries appear only after the card holder's profile loads, so
        // both must be shown before they are clicked.
        assertTrue(AppStart.until { me.find<View>(R.id.level).isShown && me.find<View>(R.id.lableCharge).isShown })
        // Reads the next started intent, requires it to be the web view, and returns its url for
        // the caller to match.
        fun page(): String {
            val page = AppStart.nextIntent()!!
            assertEquals(WebviewActivity::class.java.name, page.component!!.className)
            return page.getStringExtra("url")!!
        }
        me.find<View>(R.id.level).performClick()
        assertTrue(page().contains("h5/member"))
        me.find<View>(R.id.lableCharge).performClick()
        assertTrue(page().contains("recharge.html"))
        tapIcon(me, "交易记录")
        assertTrue(page().contains("h5/trans"))
        tapIcon(me, "购物车")
        assertEquals(MyShopCarActivity::class.java.name, openedScreen())
        tapIcon(me, "拼牛订单")
        val pin = AppStart.nextIntent()!!
        assertEquals(MyCowActivity::class.java.name, pin.component!!.className)
        assertEquals("1", pin.getStringExtra("type"))
    }

    @Test
    fun redPacketsAndCouponsOpenFromTheMeTab() {
        val (_, me) = meTab()
        tapIcon(me, "红包卡券")
        val coupons = AppStart.next() as MyCouponsActivity
        // The coupon screen's pager must reach six pages once its data is loaded.
        assertTrue(AppStart.until { coupons.find<ViewPager>(R.id.vp_red).adapter?.count == 6 })
    }

    @Test
    fun withdrawingTakesTheAmountFromTheBalanceAndRefusesMoreThanItHolds() {
        val (_, me) = meTab()
        me.find<View>(R.id.lableWithdraw).performClick()
        val screen = AppStart.next() as WithdrawActivity
        val account = Home.current().account(user)
        val before = account.balance
        val shown = screen.find<TextView>(R.id.tv_balance)
        assertTrue(AppStart.until { shown.text.toString() == before.toPlainString() })
        val amount = screen.find<EditText>(R.id.et_amount)
        val submit = screen.find<View>(R.id.bt_withdraw)

        // Submitting with the amount field left blank only brings the prompt toast.
        submit.performClick()
        assertEquals("请输入提现金额", AppStart.toast())
        Thread.sleep(1100) // the app's toasts come at most one a second
        amount.setText("100")
        submit.performClick()
        assertTrue(AppStart.until { AppStart.toast() == "提现申请已提交" })
        // assertEquals on BigDecimal uses equals, which compares scale too. For example 500.00
        // minus 100 gives 400.00, and the backend must hold exactly that.
        assertEquals(before.subtract(BigDecimal("100")), account.balance)
        assertTrue(AppStart.until { shown.text.toString() == account.balance.toPlainString() })
        // The new record row shows the withdrawal as "-100.00".
        assertTrue(AppStart.until { AppStart.withText(screen.find(R.id.rv_withdraw_record), "-100.00") != null })

        Thread.sleep(1100)
        // Asks for one more than the balance: with 400.00 left the field gets "401.00", which must
        // be refused.
        amount.setText(account.balance.add(BigDecimal.ONE).toPlainString())
        // The balance is captured before the refused submit, to prove the refusal leaves it
        // unchanged.
        val left = account.balance
        submit.performClick()
        assertTrue(AppStart.until { AppStart.toast() == "可用余额不足" })
        assertEquals(left, account.balance)
    }

    @Test
    fun aboutShowsTheServicePhoneAndOpensItsEntries() {
        val (_, me) = meTab()
        tapIcon(me, "关于我们")
        val about = AppStart.next() as AboutActivity
        // The phone number shown on the about screen comes from the backend's serviceTel.
        assertTrue(AppStart.until { about.find<TextView>(R.id.tv_tel).text.toString() == Home.current().serviceTel })
        assertTrue(AppStart.until { AppStart.withText(about.find(R.id.rv_about), "用户协议") != null })
        AppStart.rowOf(AppStart.withText(about.find(R.id.rv_about), "用户协议")!!).performClick()
        val page = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.contains("agreement"))

        // Grants CALL_PHONE to the application first, so the call tap is exercised with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        about.find<View>(R.id.ll_about_tel).performClick()
        assertEquals("确认拨打？", AppStart.latestDialog()!!.find<TextView>(R.id.content).text.toString())
    }
}
