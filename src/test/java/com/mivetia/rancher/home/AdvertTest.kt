/*
 * Checks the interstitial adverts that the launch fetches and stores in SpUtil under
 * keyInterstitialBean. The first test opens the popups on the "我的" and "认养" pages. Tapping the
 * image opens a WebviewActivity and marks the advert, so AdverHelper no longer returns it, even
 * after the store is emptied and the next launch reloads it. The second test follows the device
 * record the launch posts and the advert keys loaded when signed out, signed in and logged out.
 * Each test begins and ends with AppStart.reset, so no screen or singleton state carries over.
 */
package com.mivetia.rancher.home

import android.Manifest
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import backend.Adverts
import com.mivetia.rancher.R
import com.mivetia.rancher.account.newUser
import com.mivetia.rancher.activity.AccountCentralActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.InterstitialBean
import com.mivetia.rancher.fragment.FeedCowFragment
import com.mivetia.rancher.fragment.RancherHomeFragment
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AdverHelper

/** Issue 5, job 7 and issue 15, item 4: the interstitial advert popups of the tab pages, loaded from the server. */
@RunWith(RobolectricTestRunner::class)
class AdvertTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * Null until a launch has written the list, which is why the tests poll stored() != null
     * before looking at any tab.
     */
    @Suppress("UNCHECKED_CAST")
    private fun stored(): List<InterstitialBean>? =
        SpUtil.getInstance().getList(SpUtil.keyInterstitialBean, InterstitialBean::class.java) as List<InterstitialBean>?

    @Test
    fun anAdvertShowsOnItsOwnTabAndOpensItsPageOnceTapped() {
        loginAsRegisteredUser()
        val home = AppStart.openMain()
        assertTrue("the launch loads the adverts", AppStart.until { stored() != null })
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home)
        // Both conditions must hold together before the tap, so the tap lands on a popup that is
        // showing and whose imageReady flag is set.
        assertTrue(AppStart.until { me.adDialog?.popup?.isShowing == true && me.adDialog!!.imageReady })
        me.adDialog!!.popup.contentView.find<View>(R.id.pop_award_img).performClick()
        val page = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        // Only the prefix is compared, so extra text after the link still passes; the link is that
        // of the advert whose pageKey is "user" in Adverts.current().
        assertTrue(page.getStringExtra("url")!!.startsWith(Adverts.current().adverts.first { it.pageKey == "user" }.link))
        assertFalse(me.adDialog!!.popup.isShowing)
        assertNull("a tapped advert is not shown again", AdverHelper.getInterstitial(home, "user"))

        AppStart.tab(home, "认养").performClick()
        val bulls = AppStart.page<FeedCowFragment>(home)
        assertTrue("each tab shows the advert of its own key",
            AppStart.until { bulls.getAdverDialog()?.popup?.isShowing == true && bulls.getAdverDialog()!!.imageReady })
        bulls.getAdverDialog()!!.popup.contentView.find<View>(R.id.iv_cancel).performClick()
        assertFalse(bulls.getAdverDialog()!!.popup.isShowing)
        assertNull("closing opens nothing", AppStart.nextIntent())
        // Emptying the stored string makes stored() read nothing usable, so the wait below proves
        // a fresh load rather than the old list.
        SpUtil.getInstance().putString(SpUtil.keyInterstitialBean, "")
        AppStart.openMain()
        assertTrue("the next launch loads them again", AppStart.until { stored() != null })
        assertNull("nor after the next launch", AdverHelper.getInterstitial(home, "user"))
    }

    @Test
    fun aLoginAddsTheAdvertsForSignedInUsersAndTheLogoutFlagGoesWithTheNextLoad() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and the IMEI must both be set before the launch so the posted device
        // record can carry the IMEI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei("860000000001403")
        // Cleared so that device() sees only this launch's record, keyed by Build.BRAND +
        // Build.DEVICE.
        Adverts.current().devices.clear()
        val device = { Adverts.current().devices[Build.BRAND + Build.DEVICE] }
        // login = false creates the account without signing in, so the first launch loads the
        // signed-out set.
        val user = newUser("13900001403", "pass1403", login = false)
        val home = AppStart.openMain()
        assertTrue(AppStart.until { stored() != null && device()?.get("imei") == "860000000001403" })
        // Signed out, only the keys "bulls" and "shop" are stored; "user" arrives only after the
        // login below.
        assertEquals("signed out: none that needs a login", listOf("bulls", "shop"), stored()!!.map { it.key })

        home.find<View>(R.id.tv_nologin).performClick()
        val login = AppStart.next() as PwdLoginActivity
        assertTrue(AppStart.until { login.loginFragment.view != null })
        login.loginFragment.requireView().find<EditText>(R.id.et_res_tel).setText(user.phone)
        login.loginFragment.requireView().find<EditText>(R.id.et_res_pwd).setText("pass1403")
        login.loginFragment.requireView().find<View>(R.id.login).performClick()
        assertTrue("the login loads them again", AppStart.until { stored()!!.any { it.key == "user" } })

        AppStart.tab(home, "我的").performClick()
        AppStart.page<RancherHomeFragment>(home).requireView().find<View>(R.id.ll_user_info).performClick()
        val centre = AppStart.next() as AccountCentralActivity
        centre.find<View>(R.id.login_out).performClick()
        AppStart.latestDialog()!!.find<View>(R.id.right).performClick()
        // Logging out sets the local flag at once, but the device record has no "logout" entry
        // yet; only the next launch sends it.
        assertTrue(AppStart.until { SpUtil.getInstance().getString(SpUtil.keyLogoutFlag) == "1" })
        assertNull(device()!!["logout"])
        AppStart.openMain()
        assertTrue("the next launch carries the flag", AppStart.until { device()!!["logout"] == "1" })
        // After that launch has carried the flag, it is emptied locally and the adverts fall back
        // to the signed-out set.
        assertTrue(AppStart.until { SpUtil.getInstance().getString(SpUtil.keyLogoutFlag).isEmpty() })
        assertEquals(listOf("bulls", "shop"), stored()!!.map { it.key })
    }
}
