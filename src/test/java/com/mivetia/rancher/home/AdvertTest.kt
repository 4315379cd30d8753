package com.mivetia.rancher.home

import android.view.View
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.InterstitialBean
import com.mivetia.rancher.fragment.FeedCowFragment
import com.mivetia.rancher.fragment.RancherHomeFragment
import com.mivetia.rancher.loginAsRegisteredUser
import com.mivetia.rancher.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AdverHelper

/** Issue 5, job 7: the interstitial advert popup of the tab pages. */
@RunWith(RobolectricTestRunner::class)
class AdvertTest {
    @Before
    fun setUp() = AppStart.reset()

    private fun advert(page: String, id: String) = InterstitialBean(
        "", "", id, backend.url() + "ad/$id.png", page, backend.url() + "h5/ad-$id.html", false, "", 0, "0"
    )

    @Test
    fun anAdvertShowsOnItsOwnTabAndOpensItsPageOnceTapped() {
        loginAsRegisteredUser()
        SpUtil.getInstance().putList(SpUtil.keyInterstitialBean, listOf<Any>(advert("user", "a1"), advert("bulls", "a2")))
        val home = AppStart.openMain()
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home)
        assertTrue(AppStart.until { me.adDialog?.popup?.isShowing == true && me.adDialog!!.imageReady })
        me.adDialog!!.popup.contentView.find<View>(R.id.pop_award_img).performClick()
        val page = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.contains("ad-a1.html"))
        assertFalse(me.adDialog!!.popup.isShowing)
        assertNull("a tapped advert is not shown again", AdverHelper.getInterstitial(home, "user"))

        AppStart.tab(home, "认养").performClick()
        val bulls = AppStart.page<FeedCowFragment>(home)
        assertTrue("each tab shows the advert of its own key", AppStart.until { bulls.getAdverDialog()?.popup?.isShowing == true })
    }
}
