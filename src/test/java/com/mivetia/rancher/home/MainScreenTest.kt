/*
 * Checks HomeActivity and its tab pages against backend data. It covers the tabs and how they
 * switch, the login gate on tabs and on the float entrance, banner, notice and icon links, the
 * task gift, mall pictures and categories, the rebuild after signing in, recreation by the system,
 * text fit at phone density, the exception dialog after a failed home request, the update download
 * and install, and back to exit. Tests that change Home.current() undo it in finally. Every test
 * begins and ends with AppStart.reset.
 */
package com.mivetia.rancher.home

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.Accounts
import backend.Home
import backend.Shop
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.mivetia.rancher.R
import com.mivetia.rancher.account.newUser
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.fragment.FeedCowFragment
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.fragment.HomeFragment
import com.mivetia.rancher.fragment.HomeGroupFragment
import com.mivetia.rancher.fragment.RancherHomeFragment
import com.mivetia.rancher.fragment.ShopFragment
import com.mivetia.rancher.fragment.ShopTypeFragment
import com.mivetia.rancher.loginAsRegisteredUser
import com.mivetia.rancher.shop.row
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.view.HomeImageSwitcher
import com.mivetia.rancher.view.MallRecommendListView
import com.mivetia.rancher.widget.FloatImg
import com.mivetia.rancher.widget.TabGroupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.ExceptionDialog
import unnamed.UpdateDialog
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/** Issue 5, jobs 4 and 5: the main screen (tabs, login gate, exception dialog, update, exit) and the float entrance; issue 14, items 6, 8 and 9: the task gift, the pictures, the category tab; issue 29: the shown banner, the recreated screen. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * Looked up each time, because the signed-in rebuild replaces the HomeFragment instance; first
     * throws if none is added.
     */
    private fun homeFragment(home: HomeActivity) = home.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    @Test
    fun mainScreenBuildsTheServersTabsAndSwitchesBetweenThem() {
        val home = AppStart.openMain()
        // The tab group holds six tabs, one per tab the home data lists.
        assertEquals(6, home.find<TabGroupView>(R.id.tab).childCount)
        assertEquals("index", home.currentKey)
        val index = homeFragment(home)
        assertTrue(AppStart.until { AppStart.withText(index.requireView(), "项目推荐") != null })
        assertEquals("《用户注册协议》", SpUtil.getInstance().getString(SpUtil.keyRegisterAgreeText))
        // writeObject throws NotSerializableException if homeData or anything it holds is not
        // Serializable; the bytes are discarded.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(home.homeData) // Serializable, with its project

        val bar = home.find<View>(R.id.tv_nologin)
        assertEquals(View.VISIBLE, bar.visibility)
        bar.performClick()
        assertEquals(PwdLoginActivity::class.java.name, AppStart.nextIntent()!!.component!!.className)
        // Signed out, the cart tab opens the login screen with isNeedBackHome true instead of
        // switching, so currentKey stays "index".
        AppStart.tab(home, "购物车").performClick()
        val login = AppStart.nextIntent()!!
        assertEquals(PwdLoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("isNeedBackHome", false))
        assertEquals("index", home.currentKey)

        AppStart.tab(home, "我的").performClick()
        AppStart.idle(100)
        assertEquals("user", home.currentKey)
        // Switching tabs hides the index fragment rather than removing it, so the same instance
        // shows again on 首页.
        assertTrue(home.supportFragmentManager.fragments.any { it is RancherHomeFragment && it.isVisible })
        assertTrue(index.isHidden)
        AppStart.tab(home, "首页").performClick()
        AppStart.idle(100)
        assertTrue(index.isVisible)
    }

    @Test
    fun theHomeTabShowsBannerNoticesIconsAndTheSignedInTaskRow() {
        loginAsRegisteredUser()
        val home = AppStart.openMain()
        val root = homeFragment(home).requireView()
        // Waits for the task row, which this signed-in launch is expected to show.
        assertTrue(AppStart.until { root.find<View>(R.id.ll_home_task).visibility == View.VISIBLE })
        assertEquals("新手任务", root.find<TextView>(R.id.tv_task_title).text.toString())
        assertEquals(3, root.find<androidx.recyclerview.widget.RecyclerView>(R.id.rv_task).adapter!!.itemCount)

        // Each call taps, checks for a WebviewActivity and returns its url, using up one started
        // intent.
        fun opened(view: View): String {
            view.performClick()
            val page = AppStart.nextIntent()!!
            assertEquals(WebviewActivity::class.java.name, page.component!!.className)
            return page.getStringExtra("url")!!
        }
        assertTrue(opened(root.find(R.id.home_banner)).contains("banner1.html"))
        val banners = root.find<HomeImageSwitcher>(R.id.home_banner)
        // Replaces the banners with two whose urls differ, so the url opened shows which banner is
        // on screen.
        banners.setBanners(arrayListOf(Banners(backend.url() + "a.html", "", ""), Banners(backend.url() + "b.html", "", "")), 3)
        assertTrue("two banners: the tap opens the one shown", opened(banners).contains("a.html"))
        assertTrue(opened(root.find(R.id.notice_title)).contains("notice.html"))
        assertTrue(AppStart.until { AppStart.withText(root.find(R.id.home_icons), "新手指南") != null })
        assertTrue(opened(AppStart.rowOf(AppStart.withText(root.find(R.id.home_icons), "新手指南")!!)).contains("guide.html"))
    }

    @Test
    fun theTaskGiftCanBeClaimedOnceEveryMissionIsDone() {
        // Before launch, the user gets a true name and an order with status 1, the state this test
        // expects to make the gift claimable.
        val user = newUser("13900001402")
        Accounts.state().profile(user.phone).trueName = "李四"
        backend.cattle.addOrder(user.phone, 1).status = 1
        val home = AppStart.openMain()
        val root = homeFragment(home).requireView()
        assertTrue(AppStart.until { root.find<View>(R.id.tv_task).visibility == View.VISIBLE })
        root.find<View>(R.id.tv_task).performClick()
        // The gift is a PopupWindow, reached through the shadow application's latest popup.
        val gift = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        assertTrue("claimable: the gift shows", gift.isShowing)
        // The tap repeats inside until, each round tapping rl_award, until the popup closes.
        assertTrue(AppStart.until { gift.contentView.find<View>(R.id.rl_award).performClick(); !gift.isShowing })
        val page = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        // The task page url carries the signed-in user's phone.
        assertTrue(page.getStringExtra("url")!!.contains("task.html?user=${user.phone}"))
    }

    @Test
    fun theMallsPicturesAreTheServersOwn() {
        val home = AppStart.openMain()
        AppStart.tab(home, "商城").performClick()
        val list = AppStart.page<ShopFragment>(home).requireView().find<MallRecommendListView>(R.id.mall_recommend)
        assertTrue(AppStart.until { list.goodAdapter!!.data.isNotEmpty() })
        // Index headerLayoutCount skips the adapter's header rows, so this is the first goods row.
        val picture = list.row(list.goodAdapter!!.headerLayoutCount).find<ImageView>(R.id.iv_shop_x)
        // A new target on the same ImageView reads the request stored on it; isComplete means the
        // picture finished loading.
        assertTrue(AppStart.until { DrawableImageViewTarget(picture).request?.isComplete == true })
    }

    @Test
    fun theCategoryTabListsTheMallsCategoriesAndTheirGoods() {
        val home = AppStart.openMain()
        AppStart.tab(home, "分类").performClick()
        val page = AppStart.page<ShopTypeFragment>(home).requireView()
        assertEquals("shopList", home.currentKey)
        assertTrue(AppStart.until { AppStart.withText(page.find(R.id.rc_type), "乳品饮料") != null })
        // Before any tap, the goods list already shows the name of goods 1.
        assertTrue(AppStart.until { AppStart.withText(page.find(R.id.rc_goods), Shop.goods.getValue(1).name) != null })
        // The row's ll_shop_bg carries the click; the picture it reveals links to the adLink of
        // category 2 in Shop.categories.
        AppStart.rowOf(AppStart.withText(page.find(R.id.rc_type), "乳品饮料")!!).find<View>(R.id.ll_shop_bg).performClick()
        assertTrue(AppStart.until { page.find<View>(R.id.iv_type_pic).visibility == View.VISIBLE })
        page.find<View>(R.id.iv_type_pic).performClick()
        val advert = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, advert.component!!.className)
        assertTrue(advert.getStringExtra(WebviewActivity.urlKey)!!.startsWith(Shop.categories.getValue(2).adLink))
    }

    @Test
    fun afterSigningInTheMainScreenRebuildsItsPagesAndDropsTheLoginBar() {
        val home = AppStart.openMain()
        val index = homeFragment(home)
        loginAsRegisteredUser()
        // Pausing and resuming through the controller runs the home request made on resume, now
        // with the signed-in user.
        AppStart.controllerOf(home).pause().resume()
        assertTrue(AppStart.until { home.find<View>(R.id.tv_nologin).visibility == View.GONE })
        assertTrue("the home request on resume rebuilds the pages for the signed-in user",
            AppStart.until { !index.isAdded && homeFragment(home) !== index })
        assertTrue(AppStart.until { AppStart.withText(homeFragment(home).requireView(), "安格斯肉牛认养") != null })
        // Walks every child fragment manager recursively, so nested pages are counted too.
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // Exactly one HomeGroupFragment left means the old one was removed along with its page.
        assertEquals("the old project section's page went with it", 1, all(home.supportFragmentManager).count { it is HomeGroupFragment })
    }

    @Test
    fun theMainScreenComesBackWhenTheSystemRecreatesIt() {
        val home = AppStart.openMain()
        // Visits every tab so all pages are added before recreating, ending back on 首页.
        listOf("认养", "商城", "我的", "首页").forEach { AppStart.tab(home, it).performClick(); AppStart.idle(100) }
        // recreate destroys the activity and builds a new instance from its saved state; the new
        // one is awaited like a fresh launch.
        val again = AppStart.controllerOf(home).recreate().get() as HomeActivity
        AppStart.awaitHome(again)
        assertTrue(AppStart.until { AppStart.withText(homeFragment(again).requireView(), "安格斯肉牛认养") != null })
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun atPhoneDensityTheMainScreensTextsShowWhole() {
        val home = AppStart.openMain()
        assertNull("each screen draws its own title bar", home.supportActionBar)
        val tabs = home.find<TabGroupView>(R.id.tab)
        for (i in 0 until tabs.childCount) {
            val label = tabs.getChildAt(i).find<TextView>(R.id.bottom_tab_text)
            // The text's laid-out height must fit inside the label, and the label must end within
            // the tab bar.
            assertTrue(label.text.toString(), label.layout.height <= label.height && label.bottom <= tabs.height)
        }
        // At xxhdpi with the default font scale, 12 sp is 12 × 3 = 36 px.
        val sp12 = 12 * home.resources.displayMetrics.scaledDensity
        val types = homeFragment(home).requireView().find<ViewGroup>(R.id.home_cow_rg)
        assertTrue(AppStart.until { types.childCount > 1 && types.height > 0 })
        // single throws unless exactly one type title has a background, the selected one.
        val selected = (0 until types.childCount).map { types.getChildAt(it) as TextView }.single { it.background != null }
        // The text height must fit between the compound paddings, so the selection cursor does not
        // overlap the title.
        assertTrue("the cursor leaves the title its room", selected.layout.height <= selected.height - selected.compoundPaddingTop - selected.compoundPaddingBottom)
        assertTrue(selected.textSize >= sp12)
        val screen = Bitmap.createBitmap(home.window.decorView.width, home.window.decorView.height, Bitmap.Config.ARGB_8888)
        home.window.decorView.draw(Canvas(screen))
        val at = IntArray(2).also { selected.getLocationInWindow(it) }
        // Weights red, green and blue into one brightness on the 0–255 scale, with green counting
        // most.
        fun luminance(c: Int) = 0.2126 * Color.red(c) + 0.7152 * Color.green(c) + 0.0722 * Color.blue(c)
        // Samples the pixel 1 px below the selected title's top edge at its middle, the background
        // under the text.
        val under = screen.getPixel(at[0] + selected.width / 2, at[1] + 1)
        // The background must be brighter than the text colour by more than 100 on that scale.
        assertTrue("app-green text reads on its tab", luminance(under) - luminance(selected.currentTextColor) > 100)

        AppStart.tab(home, "认养").performClick()
        val bulls = AppStart.page<FeedCowFragment>(home).requireView()
        assertTrue(AppStart.until { AppStart.descendants(bulls).any { it.id == R.id.tab_title && it.isShown } })
        // Every tab_title is checked, shown or not, against the 36 px minimum.
        AppStart.descendants(bulls).filter { it.id == R.id.tab_title }.forEach { assertTrue((it as TextView).textSize >= sp12) }
    }

    @Test
    fun aFailedHomeRequestOffersTheServicePhoneOnlyWithThePermissionAndExit() {
        // Setting maintenance makes the home request fail; finally clears it for later tests.
        Home.current().maintenance = "系统维护中"
        try {
            SpUtil.getInstance().putString(SpUtil.keyUserPrivate, "yes")
            SpUtil.getInstance().putString("firstTime", "1")
            AppStart.launch()
            AppStart.idle(4100)
            // The first screen started is discarded; awaitHome is not used, because the failed
            // request leaves no tab pages.
            AppStart.next()
            val home = AppStart.next() as HomeActivity
            assertTrue(AppStart.until { AppStart.latestDialog() is ExceptionDialog })
            val dialog = AppStart.latestDialog()!!

            dialog.find<View>(R.id.tv_service_tel).performClick()
            // Result -1 is PackageManager.PERMISSION_DENIED, answering the call-permission request
            // with request code 1.
            home.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(-1))
            AppStart.idle(100)
            // With the permission refused, no confirm dialog appears, so the exception dialog is
            // still the latest.
            assertSame("refused: no call", dialog, AppStart.latestDialog())

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
            // With CALL_PHONE granted, the same tap opens a new confirm dialog instead.
            dialog.find<View>(R.id.tv_service_tel).performClick()
            val call = AppStart.latestDialog()!!
            assertNotSame(dialog, call)
            assertEquals("确认拨打？", call.find<TextView>(R.id.content).text.toString())
            call.find<View>(R.id.right).performClick()
            val dial = AppStart.nextIntent()!!
            assertEquals(Intent.ACTION_CALL, dial.action)
            assertEquals("tel:4000000000", dial.dataString)

            // The exception dialog's right button finishes the main screen.
            dialog.find<View>(R.id.right).performClick()
            assertTrue(home.isFinishing)
        } finally {
            Home.current().maintenance = null
        }
    }

    @Test
    fun anUpdateIsDownloadedToTheFileTheInstallerIsGiven() {
        // A latest version above the installed one brings up the update dialog; finally puts back
        // "1.0.0".
        Home.current().latestVersion = "9.9.9"
        try {
            val home = AppStart.openMain()
            assertTrue(AppStart.until { AppStart.latestDialog() is UpdateDialog })
            val dialog = AppStart.latestDialog()!!
            assertEquals("v9.9.9", dialog.find<TextView>(R.id.tv_version).text.toString())
            dialog.find<View>(R.id.bt_version_start).performClick()
            assertEquals(View.VISIBLE, dialog.find<View>(R.id.ll_version_progress).visibility)

            val manager = home.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The id the app got is not exposed, so ids 0 to 5 are searched; first throws
            // NoSuchElementException if none has a request.
            val id = (0L..5L).first { shadowOf(manager).getRequest(it) != null }
            val saved = shadowOf(shadowOf(manager).getRequest(id)).destination.path!!
            // Announces completion for that id, as DownloadManager would when the download ends.
            home.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            AppStart.idle(100)
            val install = AppStart.nextIntent()!!
            assertEquals("application/vnd.android.package-archive", install.type)
            val filesDir = home.getExternalFilesDir(null)!!.path
            // The install uri maps the external files folder to "/external_files": a saved path of
            // filesDir + "/a.apk" gives "/external_files/a.apk".
            assertEquals("/external_files" + saved.removePrefix(filesDir), install.data!!.path)
        } finally {
            Home.current().latestVersion = "1.0.0"
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val home = AppStart.openMain()
        // Sends only ACTION_DOWN for the back key.
        val back = { home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100) // the app measures the 2 s on the wall clock
        back()
        // The second press, 2.1 s after the first, only counts as a new first press; the third,
        // right after, finishes.
        assertFalse("more than 2 s apart: asked again", home.isFinishing)
        back()
        assertTrue(home.isFinishing)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Coordinates are relative to the view, with meta state 0; recycle returns the event to
        // the pool once dispatched.
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun theFloatEntranceOpensItsPageAfterLoginAndSnapsToAnEdge() {
        val home = AppStart.openMain()
        val img = home.find<FloatImg>(R.id.fi_img)
        assertTrue(AppStart.until { img.isShown && img.width > 0 })
        // A down and an up at the same point count as a tap; signed out, it leads to the login
        // screen.
        touch(img, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(img, MotionEvent.ACTION_UP, 10f, 10f)
        assertEquals(PwdLoginActivity::class.java.name, AppStart.nextIntent()!!.component!!.className)

        loginAsRegisteredUser()
        touch(img, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(img, MotionEvent.ACTION_UP, 10f, 10f)
        val page = AppStart.nextIntent()!!
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.contains("paradise"))

        val width = home.resources.displayMetrics.widthPixels.toFloat()
        val height = home.resources.displayMetrics.heightPixels.toFloat()
        // Drags from (500, 1000) left by half the screen width and up by a quarter of its height,
        // releasing left of the middle.
        touch(img, MotionEvent.ACTION_DOWN, 500f, 1000f)
        touch(img, MotionEvent.ACTION_MOVE, 500f - width / 2, 1000f - height / 4)
        touch(img, MotionEvent.ACTION_UP, 500f - width / 2, 1000f - height / 4)
        assertEquals("dropped left of the middle: snaps to the left edge", 0, img.left)
        // A drag must not open a page the way a tap does.
        assertNull("a drag is no tap", AppStart.nextIntent())
    }
}
