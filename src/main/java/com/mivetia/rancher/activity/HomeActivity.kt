/*
 * Hosts the app's main tabbed screen. Home data from the server decides which tabs exist and which
 * fragment each one shows, and a bottom TabGroupView switches between them through showTab. Tab
 * selection can come from user clicks, EventBus string codes, intent extras and deep-link URIs.
 * When a request arrives before the tabs exist, it is parked in homeTag until buildFragments runs.
 * The same response also fills SpUtil with text and URLs that other screens read, controls the
 * forced-login banner and the update dialog, and a separate request drives a floating entrance
 * overlay.
 */
package com.mivetia.rancher.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.mivetia.rancher.App
import com.mivetia.rancher.AppUrls
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.FloatBean
import com.mivetia.rancher.bean.HomeData
import com.mivetia.rancher.bean.TabBean
import com.mivetia.rancher.bean.Tabicons
import com.mivetia.rancher.fragment.FeedCowFragment
import com.mivetia.rancher.fragment.HomeFragment
import com.mivetia.rancher.fragment.RancherHomeFragment
import com.mivetia.rancher.fragment.ShopCartFragment
import com.mivetia.rancher.fragment.ShopFragment
import com.mivetia.rancher.fragment.ShopTypeFragment
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.DeviceIdUtils
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.FloatImg
import com.mivetia.rancher.widget.TabGroupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseActivity
import unnamed.BaseFragment
import unnamed.ConfigKeys
import unnamed.CallDialogListener
import unnamed.ExceptionDialog
import unnamed.RefreshActivity
import unnamed.TabAdapter
import unnamed.UpdateDialog

/**
 * currentIndex is the single source of truth for the visible tab, and showTab updates it. onResume
 * only reloads home data and rebuilds the tabs while it is 0, so events that reset it to 0 cause a
 * rebuild on the next resume.
 */
class HomeActivity : BaseActivity() {

    var currentIndex: Int = 0
    var currentKey: String = ""
    private var lastBackPressTime: Long = 0L
    private val fragments: ArrayList<BaseFragment> = ArrayList()
    private var tabBeans: ArrayList<TabBean> = ArrayList()
    /**
     * Carries extra parameters between screens. Every tab click clears it, so values survive only
     * until the user switches tabs.
     */
    var paramMap: HashMap<String, String>? = HashMap<String, String>()
        private set
    private var feedShow: String? = ""
    /**
     * Set by the "unsubscribe" event and consumed once in buildFragments, which then selects the
     * user tab instead of the homeTag match.
     */
    private var selectUserTabOnLoad = false
    private var callDialog: ExceptionDialog? = null
    private var pendingPath = ""
    /**
     * Tab key waiting to be selected. A deep link or the home_tag extra can arrive before the tabs
     * are built, and buildFragments resolves it once they are. Tab clicks reset it to null so a
     * later rebuild does not jump back to the old tab.
     */
    private var homeTag: String? = null

    lateinit var tabAdapter: TabAdapter
    var tabIcons: ArrayList<Tabicons>? = null
        private set

    private var homeFragment: HomeFragment? = null
    var homeData: HomeData? = null

    /**
     * Static state shared by every HomeActivity instance. Other screens read the tab indices
     * through the getters and post REFRESH_HOME_CODE to trigger a reload.
     */
    companion object {
        private var REFRESH_HOME_CODE: String = "refresh_home"
        private var REFRESH_NO_CODE: String = "refresh_no"

        fun getRefreshHomeCode(): String {
            return REFRESH_HOME_CODE
        }

        fun getShoppingCarIndex(): Int {
            return shoppingCarIndex
        }

        fun getShopListIndex(): Int {
            return shopListIndex
        }

        var isRefreshing: Boolean = false

        /**
         * A value of -1 means the current tab list has no tab with that key. buildFragments resets
         * all three before each rebuild.
         */
        private var shoppingCarIndex: Int = -1
        private var shopListIndex: Int = -1
        private var userIndex: Int = -1

        private var REFRESH_OTHER_CLICK_CODE: String = "other_click"
    }

    override fun getLayoutId(): Int = R.layout.activity_home

    /**
     * Registering with EventBus here pairs with unregistering in onDestroy, so EventCall receives
     * events for the whole life of the activity.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("index")
        }
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        super.initView()
        SpUtil.getInstance().putString(SpUtil.keyAppName, getString(R.string.app_name))
        // Pops the whole back stack, including its first entry, so no leftover transactions sit
        // above the tab fragments.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        findViewById<RelativeLayout>(R.id.tv_nologin).setOnClickListener {
            startActivity(Intent(this, PwdLoginActivity::class.java))
        }

        // Clicking the tab that is already shown only clears homeTag and paramMap. The
        // shopping-car tab needs a saved user token; without one, the login screen opens with
        // isNeedBackHome and the tab is not switched.
        findViewById<TabGroupView>(R.id.tab).setOnItemClickListener { position ->
            setHomeTag(null)
            paramMap?.clear()
            if (position == currentIndex) {
                return@setOnItemClickListener
            }
            if (position == 0) {
                showTab(0, tabIcons!!)
                // Returning to the first tab re-requests the floating entrance, so the overlay's
                // visibility matches the latest server answer.
                loadFloatEntrance()
            } else {
                if (position == getShoppingCarIndex()) {
                    val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                    if (token.isEmpty()) {
                        val intent = Intent(this, PwdLoginActivity::class.java).apply {
                            putExtra("isNeedBackHome", true)
                        }
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                }
                showTab(position, tabIcons!!)
            }
        }
        // Cleared before parseIntentTag so that only an explicit home_tag extra can preselect a
        // tab.
        homeTag = null
        parseIntentTag()
    }

    override fun initListener() {
        super.initListener()
        SpUtil.getInstance().putString(
            SpUtil.keyDatasource1,
            AppInfo.getDataSource(this)
        )
        loadFloatEntrance()
    }

    /**
     * Two presses within 2000 ms are needed to leave. lastBackPressTime starts at 0, so the first
     * press always shows the toast. For example, presses at 10000 ms and 11500 ms differ by 1500
     * and exit on the second press.
     */
    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show()
            lastBackPressTime = now
            return
        }
        super.onBackPressed()
    }

    /**
     * When shouldUpdateTabs is true and the stored icons match the response, the method rebuilds
     * the tab bar and the fragments and keeps the response. Otherwise it returns to tab 0 and
     * copies only project into the stored data. requestHomeData assigns homeData before calling
     * here, so on that path the comparison sees the same list and shouldUpdateTabs alone decides.
     */
    private fun applyHomeDataInner(homeData: HomeData, shouldUpdateTabs: Boolean) {
        val oldTabId = currentIndex
        var isTabUpdated = false
        if (shouldUpdateTabs && (this.homeData == null || this.homeData?.tabicons == homeData.tabicons)) {
            tabIcons = homeData.tabicons!!
            updateTabs(tabIcons!!, shouldUpdateTabs)
            buildFragments(homeData.tabicons!!, shouldUpdateTabs)
            this.homeData = homeData
            isTabUpdated = true
        }

        if (!isTabUpdated) {
            if (currentIndex != 0) {
                showTab(0, tabIcons!!)
            }
            this.homeData?.project = homeData.project
        }

        // These values are persisted so other screens (registration agreement, password and
        // payment prompts, card binding, bull display) can read them without a new home request.
        // bulls_show is stored as 1 or 0.
        SpUtil.getInstance()
            .putString(SpUtil.keyRegisterAgreeText, homeData.register_agree_text)
        SpUtil.getInstance().putString(SpUtil.keyAuthAssure, homeData.auth_assure)
        SpUtil.getInstance().putString(SpUtil.keyPwdAssure, homeData.pwd_assure)
        SpUtil.getInstance().putString(SpUtil.keyPayPwdAssure, homeData.pay_pwd_assure)
        SpUtil.getInstance().putString(SpUtil.keyRegisterAgreeUrl, homeData.register_agree_url)
        SpUtil.getInstance().putString(SpUtil.keyRegisterAssure, homeData.register_assure)
        SpUtil.getInstance().putString(SpUtil.keyDatasource, homeData.data_source)
        SpUtil.getInstance().putString(SpUtil.keyBindCardLabel, homeData.bind_card_lable)
        SpUtil.getInstance().putString(SpUtil.keyBindCardUrl, homeData.bind_card_url)
        SpUtil.getInstance().putInt(SpUtil.keyBullShow, if (homeData.bulls_show) 1 else 0)

        // isForceLogin must be non-null or this line throws. When it is true, the banner that
        // opens the login screen is shown.
        val forceLogin = homeData.isForceLogin!!
        val tvNoLogin: RelativeLayout = findViewById(R.id.tv_nologin)
        tvNoLogin.visibility = if (forceLogin) View.VISIBLE else View.GONE
        if ("yes" == homeData.update) {
            UpdateDialog(this, true, homeData.updateDetails).show()
        }
        // Only the first tab's fragment is told to refresh, because the data it shows comes from
        // this response.
        if (currentIndex == 0) {
            homeFragment?.updateView()
        }
    }

    /**
     * 请求首页数据
     * @param update       是否更新tab
     */
    private fun requestHomeData(update: Boolean) {
        // The request carries the device id and data source, and the server answer depends on
        // them. Any failure opens the exception dialog instead of leaving the screen empty.
        val params: HashMap<String, String> = HashMap()
        params["deviceToken"] = DeviceIdUtils.getDeviceId(this)
        params["dataSource"] = AppInfo.getDataSource(this)
        HttpUtil.getData(ConfigKeys.HOME_PAGE, params, HomeData::class.java)
            .subscribe(object : HttpObserver<HomeData>() {
                override fun onNext(t: HomeData) {
                    homeData = t
                    applyHomeDataInner(t, update)
                }

                override fun onError(e: Throwable) {
                    showCallDialog()
                }
            })
    }

    /**
     * The dialog's result decides what happens: position 1 asks for CALL_PHONE and, only once
     * granted, shows a confirmation before dialing the fixed number; position 0 closes every
     * activity through App.finishAll.
     */
    fun showCallDialog() {
        callDialog = ExceptionDialog(this, object : CallDialogListener {
            override fun onResult(position: Int) {
                if (1 == position) {
                    requestPermissions(1, arrayOf<String>(Manifest.permission.CALL_PHONE), object :
                        BaseActivity.PermissionCallback {
                        override fun onGranted() {
                            super.onGranted()
                            WebJumpUtils.showCallDialog(
                                this@HomeActivity,
                                "",
                                "确认拨打？",
                                "4000000000"
                            )
                        }
                    })
                }
                if (0 == position) {
                    App.getInstance().finishAll()
                }
            }
        })
        callDialog?.show()
    }

    /**
     * Dismisses a still-showing exception dialog when the activity stops, so it is not left
     * attached to a hidden window.
     */
    override fun onStop() {
        super.onStop()
        if (callDialog != null) {
            if (callDialog!!.isShowing) {
                callDialog!!.dismiss()
            }
        }
    }

    /**
     * Rebuilds the tab bar from scratch, mapping each icon's path, pathGray and title into a
     * TabBean in list order. Any of the three being null throws. An empty list or update == false
     * leaves the current bar untouched.
     */
    private fun updateTabs(tabIcons: ArrayList<Tabicons>, update: Boolean) {
        if (tabIcons.isEmpty()) {
            return
        }
        if (!update) {
            return
        }
        tabBeans.clear()
        for (tabIcon in tabIcons) {
            val tb = TabBean(tabIcon.path!!, tabIcon.pathGray!!, tabIcon.title!!)
            tabBeans.add(tb)
        }
        findViewById<TabGroupView>(R.id.tab).removeAllViews()
        tabAdapter = TabAdapter(this, tabBeans)
        findViewById<TabGroupView>(R.id.tab).setAdapter(tabAdapter)
    }

    /**
     * Builds one fragment per recognised key, in list order, and records the indices of the user,
     * shopList and shoppingCar tabs. Fragment positions match tab positions only when every key is
     * one of the six handled here, because an unknown key adds no fragment.
     */
    private fun buildFragments(tabIcons: ArrayList<Tabicons>, update: Boolean) {
        if (tabIcons.isEmpty()) {
            return
        }
        if (!update) {
            return
        }
        shoppingCarIndex = -1
        shopListIndex = -1
        userIndex = -1
        fragments.clear()
        for ((index, t) in tabIcons.withIndex()) {
            if ("index" == t.key) {
                val homeFragment = HomeFragment(t.key)
                if (!fragments.contains(homeFragment)) {
                    fragments.add(homeFragment)
                    this.homeFragment = homeFragment
                }
            }
            if ("bulls" == t.key) {
                if (null == t.headerTitle) {
                    t.headerTitle = ""
                }
                val fcFragment = FeedCowFragment(t.key)
                if (!fragments.contains(fcFragment)) {
                    fragments.add(fcFragment)
                }
            }
            if ("shop" == t.key) {
                if (null == t.headerTitle) {
                    t.headerTitle = ""
                }
                val storeFragment = ShopFragment(t.key!!)
                if (!fragments.contains(storeFragment)) {
                    fragments.add(storeFragment)
                }
            }
            if ("user" == t.key) {
                userIndex = index
                val userFragment = RancherHomeFragment(t.key!!)
                if (!fragments.contains(userFragment)) {
                    fragments.add(userFragment)
                }
            }
            if ("shopList" == t.key) {
                shopListIndex = index
                val fragment = ShopTypeFragment()
                if (!fragments.contains(fragment)) {
                    fragments.add(fragment)
                }
            }
            if ("shoppingCar" == t.key) {
                shoppingCarIndex = index
                val fragment = ShopCartFragment()
                if (!fragments.contains(fragment)) {
                    fragments.add(fragment)
                }
            }
        }
        // Without homeTag the first tab is chosen. If several icons share the tag's key, the last
        // one wins. For example, homeTag "shop" with keys [index, bulls, shop] gives tabId 2.
        var tabId = 0
        if (null != homeTag) {
            for ((index, tabIcon) in tabIcons.withIndex()) {
                if (homeTag == tabIcon.key) {
                    tabId = index
                }
            }
        }
        if (selectUserTabOnLoad) {
            selectUserTabOnLoad = false
            tabId = userIndex
        }
        showTab(tabId, tabIcons)
    }

    /**
     * Hides every current fragment. Fragment manager entries are tagged with the class's simple
     * name, so an entry with that tag that is not in the current list (left from an earlier build)
     * is removed. The selected fragment is then added under its tag if it is not already present,
     * and shown.
     */
    private fun showTab(position: Int, tabIcons: ArrayList<Tabicons>) {
        if (tabIcons.isEmpty()) {
            return
        }
        if (fragments.isEmpty()) {
            return
        }
        try {
            // Selection errors in the tab bar are only logged, so the fragment switch below still
            // happens.
            findViewById<TabGroupView>(R.id.tab).selectTab(position, tabIcons)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val transaction = supportFragmentManager
            .beginTransaction()
        for (i in fragments.indices) {
            transaction.hide(fragments[i])
            val fragment = supportFragmentManager.findFragmentByTag(fragments[i].javaClass.simpleName)
            if (fragment != null && !fragments.contains(fragment)) {
                transaction.remove(fragment)
            }
        }
        var fragment = supportFragmentManager.findFragmentByTag(fragments[position].javaClass.simpleName)
        if (null == fragment || !fragments.contains(fragment)) {
            if (fragment != null) {
                transaction.remove(fragment)
            }
            fragment = fragments[position]
            transaction.add(R.id.fl_content, fragment, fragment.javaClass.simpleName)
        }
        // currentIndex and currentKey are updated only after the commit is queued, and the key
        // comes from the icon at the same position, so position must be a valid index in both
        // lists.
        transaction.show(fragment).commit()
        currentIndex = position
        currentKey = tabIcons[position].key!!
    }

    /**
     * POSTING delivers on the poster's thread. Since the handlers touch views through showTab,
     * these codes must be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun EventCall(code: String) {
        Log.e("Main", "首页刷新,code:$code")
        if (code == REFRESH_OTHER_CLICK_CODE) {
            showTab(1, tabIcons!!)
        }
        if (code == REFRESH_HOME_CODE) {
            // Reloads data without rebuilding tabs (update false), which sends the response down
            // the branch that returns to tab 0 and refreshes project only.
            requestHomeData(false)
            loadFloatEntrance()
        }
        if (code == "backToHome") {
            showTab(0, tabIcons!!)
        }
        if (code == "switchShopType") {
            showTab(shopListIndex, tabIcons!!)
        }
        // Login and logout reset only the index without switching the visible fragment. The next
        // onResume then sees 0 and rebuilds the tabs from fresh home data.
        if (code == RefreshActivity.successLoginTag) {
            currentIndex = 0
        } else if (code == RefreshActivity.logoutTag) {
            currentIndex = 0
        }
        // The user-tab flag must be set before the request so buildFragments, reached through
        // applyHomeDataInner, can consume it.
        if (code == "unsubscribe") {
            selectUserTabOnLoad = true
            requestHomeData(true)
        }
    }

    override fun onResume() {
        super.onResume()
        WebJumpUtils.showMobileDataDialog(this)
        // While on the first tab, every resume reloads home data with a tab rebuild.
        if (currentIndex == 0) {
            requestHomeData(true)
            pendingPath = ""
        }
        // Deep links are handled once: intent.data is cleared after use so later resumes do not
        // repeat the action. Every slash is stripped from the path, so "/shop" and "/shop/" both
        // become "shop".
        if (intent != null && intent.data != null) {
            val uri = intent.data!!
            val path = uri.path!!.replace("/", "")
            runOnUiThread {
                if ("index" == path || "bulls" == path || "shop" == path || "user" == path || "shoppingCar" == path || "shopList" == path) {
                    intent.data = null
                    // If tabs are not built yet, the key is parked in homeTag and buildFragments
                    // selects it after the home response.
                    if (tabIcons != null && tabIcons!!.size > 0) {
                        for ((index, tabIcon) in tabIcons!!.withIndex()) {
                            if (path == tabIcon.key) {
                                currentIndex = index
                            }
                        }
                        currentKey = tabIcons!![currentIndex].key!!
                        homeTag = tabIcons!![currentIndex].key!!
                        showTab(currentIndex, tabIcons!!)
                    } else homeTag = path
                } else {
                    // Other paths are forwarded to LinkRouter with the URI text left after
                    // removing the scheme, the path and "?". If nothing remains, the data is kept
                    // and nothing opens.
                    val url = uri.toString().replace(AppUrls.h5Scheme + path + "?", "")
                    if (url.isNotEmpty()) {
                        intent.data = null
                        LinkRouter.ExplorerLauncher.launch(this@HomeActivity, path, url, "")
                    }
                }
            }
        }
    }

    /**
     * setIntent makes the new intent the one that parseIntentTag and the following onResume read,
     * so a re-delivered deep link or home_tag is honoured.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        parseIntentTag()
        val uri = intent!!.data
        if (uri != null) {
            Log.e("HomeActivity", "payCode:" + uri.getQueryParameter("payCode"))
        }
    }

    /**
     * With tabs already built, home_tag selects the matching tab at once (tab 0 when none
     * matches). Otherwise homeTag waits for buildFragments.
     */
    private fun parseIntentTag() {
        if (getIntent().hasExtra("feedShow")) {
            feedShow = getIntent().getStringExtra("feedShow")
        }
        if (getIntent().hasExtra("home_tag")) {
            homeTag = getIntent().getStringExtra("home_tag")
            getIntent().hasExtra("maps")
            if (tabIcons != null && tabIcons!!.size > 0) {
                var tabId = 0
                for ((index, tabIcon) in tabIcons!!.withIndex()) {
                    if (homeTag == tabIcon.key) {
                        tabId = index
                    }
                }
                showTab(tabId, tabIcons!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both BACK and HOME are consumed here and routed to the two-press exit, which closes every
     * activity through finishAll rather than finishing only this one.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            handleBackExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBackExit() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = now
        } else {
            App.getInstance().finishAll()
        }
    }

    /**
     * Asks the server whether to show the floating entrance. A "yes" answer shows the overlay and
     * loads bullIcon into it, which must be non-null. Any other answer hides the overlay. Errors
     * only show their message as a toast.
     */
    private fun loadFloatEntrance() {
        HttpUtil.getData("/investment/paradiseEntrance", HashMap<String, String>(), FloatBean::class.java)
            .subscribe(object : HttpObserver<FloatBean>() {
                override fun onNext(t: FloatBean) {
                    showFloatEntrance(t)
                }

                @SuppressLint("SetTextI18n", "NewApi")
                private fun showFloatEntrance(entrance: FloatBean) {
                    if ("yes" == entrance.show) {
                        findViewById<FloatImg>(R.id.fi_img)
                            .setCanShowBottom(false)
                        findViewById<FloatImg>(R.id.fi_img)
                            .setOnClickListener {
                                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                                if (token.isNotEmpty()) {
                                    WebJumpUtils.openWebviewWithTag(
                                        this@HomeActivity,
                                        entrance.goParadiseUrl!!,
                                        "",
                                        ""
                                    )
                                } else {
                                    startActivity(Intent(this@HomeActivity, PwdLoginActivity::class.java))
                                }
                            }
                        findViewById<RelativeLayout>(R.id.rl_float).visibility = View.VISIBLE
                        findViewById<FloatImg>(R.id.fi_img).visibility = View.VISIBLE
                        ImageLoader.loadImageFromFragment(
                            this@HomeActivity,
                            findViewById<FloatImg>(R.id.fi_img),
                            entrance.bullIcon!!
                        )
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_float).visibility = View.GONE
                        findViewById<FloatImg>(R.id.fi_img).visibility = View.GONE
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@HomeActivity, e.message ?: "")
                }
            })
    }

    /**
     * findViewById returns null when the layout has no such view, so these calls are no-ops rather
     * than crashes in that case.
     */
    fun hideFloat() {
        if (findViewById<RelativeLayout?>(R.id.rl_float) != null) {
            findViewById<RelativeLayout>(R.id.rl_float).visibility = View.GONE
        }
    }

    fun showFloat() {
        if (findViewById<RelativeLayout?>(R.id.rl_float) != null) {
            findViewById<RelativeLayout>(R.id.rl_float).visibility = View.VISIBLE
        }
    }

    /**
     * Passing null cancels any pending tab selection, which is what every tab click does before
     * switching.
     */
    fun setHomeTag(tag: String?) {
        homeTag = tag
    }
}
