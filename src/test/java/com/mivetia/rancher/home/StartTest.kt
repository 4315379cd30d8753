/*
 * Robolectric tests of the launch path. StartActivity shows its start picture for 4 s, asks for
 * consent on the first launch, and then hands over to SplashActivity (the guide) and HomeActivity.
 * AppStart.idle advances time by milliseconds to cross that delay. Stored SpUtil values, the
 * consent flag and "firstTime", carry over between launches within one test, so later launches
 * skip the consent dialog and the guide. Links in the h5 scheme reach HomeActivity either at
 * launch, through the intent StartActivity forwards, or as a new intent to the open main screen.
 */
package com.mivetia.rancher.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.mivetia.rancher.AppUrls
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.SplashActivity
import com.mivetia.rancher.activity.StartActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.fragment.FeedCowFragment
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
import org.robolectric.shadows.ShadowDialog

/** Issue 5, jobs 1-3: launch and consent, opening from a link, the first-run guide; issue 29: a start left early, a tab link to the open main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    @Test
    fun launchAsksConsentOnceThenOpensTheGuide() {
        val start = AppStart.launch()
        assertTrue(start is StartActivity)
        // 3.9 s and then another 0.2 s brackets the 4 s delay from both sides.
        AppStart.idle(3900)
        assertNull("the start picture stays 4 s", ShadowDialog.getLatestDialog())
        AppStart.idle(200)
        val dialog = AppStart.latestDialog()!!
        assertTrue(dialog.isShowing)
        assertNull("the guide waits for consent", AppStart.next())
        dialog.find<View>(R.id.tv_user_agree1).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(start.isFinishing)
        // The consent tap both closes the dialog and finishes the start screen before the guide
        // opens.
        assertTrue(AppStart.next() is SplashActivity)

        // Counts the dialogs shown so far; a second launch past the delay must add none.
        val asked = ShadowDialog.getShownDialogs().size
        AppStart.launch()
        AppStart.idle(4100)
        assertEquals("consent is asked once", asked, ShadowDialog.getShownDialogs().size)
        assertTrue(AppStart.next() is SplashActivity)
    }

    @Test
    fun aLinkInTheH5SchemeOpensTheMainScreenOnItsPage() {
        val link = Uri.parse(AppUrls.h5Scheme + "bulls")
        val start = AppStart.launch(Intent(Intent.ACTION_VIEW, link))
        assertTrue("the manifest sends the scheme to the launcher", start is StartActivity)
        // The start screen forwards the link unchanged as the next intent's data, and the test
        // starts HomeActivity from that intent itself.
        val opened = AppStart.nextIntent()!!
        assertEquals(link, opened.data)
        val home = AppStart.start(opened) as HomeActivity
        AppStart.awaitHome(home)
        assertTrue(AppStart.until { home.currentKey == "bulls" })
        assertTrue(home.supportFragmentManager.fragments.any { it is FeedCowFragment && it.isVisible })
        AppStart.tab(home, "我的").performClick()
        // After moving to the Me tab, a pause and resume must not re-apply the link. The 1000 ms
        // wait comes back false only if the key stayed "user" the whole time.
        AppStart.controllerOf(home).pause().resume()
        assertFalse("the link is followed once", AppStart.until(1000) { home.currentKey != "user" })

        // A bare scheme with no key still opens the main screen, but the intent carries no data.
        AppStart.launch(Intent(Intent.ACTION_VIEW, Uri.parse(AppUrls.h5Scheme)))
        assertNull("nothing after the scheme: the main screen without a link", (AppStart.next() as HomeActivity).intent.data)
    }

    @Test
    fun aStartLeftBeforeItsDelayOpensNothing() {
        // With consent already stored there is no dialog. Leaving and destroying the screen at 1
        // s, then passing the 4 s mark, must start nothing.
        SpUtil.getInstance().putString(SpUtil.keyUserPrivate, "yes")
        val start = AppStart.launch()
        AppStart.idle(1000)
        start.onBackPressed()
        AppStart.controllerOf(start).pause().stop().destroy()
        AppStart.idle(3100)
        assertNull(AppStart.next())
    }

    @Test
    fun aTabLinkToTheOpenMainScreenSelectsThatTab() {
        val home = AppStart.openMain()
        AppStart.tab(home, "认养").performClick()
        // Gives every tab icon the same backend picture for both its plain and grey path.
        home.tabIcons!!.forEach { it.path = backend.picture("tab"); it.pathGray = it.path }
        val controller = AppStart.controllerOf(home)
        controller.pause()
        // Delivers the link as a new intent between pause and resume, the way a link reaches an
        // activity that is already open.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(AppUrls.h5Scheme + "user")))
        controller.resume()
        assertTrue(AppStart.until { home.currentKey == "user" })
        val label = AppStart.tab(home, "我的").find<TextView>(R.id.bottom_tab_text)
        // The selected tab's label takes app_color.
        assertEquals(ContextCompat.getColor(home, R.color.app_color), label.currentTextColor)
    }

    @Test
    fun firstRunShowsThreeGuidePagesAndLaterStartsSkipThem() {
        SpUtil.getInstance().putString(SpUtil.keyUserPrivate, "yes")
        AppStart.launch()
        AppStart.idle(4100)
        val splash = AppStart.next() as SplashActivity
        assertEquals(3, splash.find<ViewPager>(R.id.guide_vp).adapter!!.count)
        // Nothing starts until the last guide page is tapped.
        assertNull(AppStart.next())
        AppStart.tapLastGuidePage(splash)
        assertEquals("1", SpUtil.getInstance().getString("firstTime"))
        assertTrue(splash.isFinishing)
        assertTrue(AppStart.next() is HomeActivity)

        AppStart.launch()
        AppStart.idle(4100)
        val again = AppStart.next() as SplashActivity
        // On later launches the guide has no adapter, and the splash screen finishes straight away
        // while opening the main screen.
        assertNull(again.find<ViewPager>(R.id.guide_vp).adapter)
        assertTrue("back on the main screen leaves the app, not to this screen", again.isFinishing)
        assertTrue(AppStart.next() is HomeActivity)
    }
}
