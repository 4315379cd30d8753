/*
 * Shows the user's own cattle orders as tabs, with one page for each order state the server
 * returns and the page class chosen by the type extra ("0", "1" or "3"). initView reads the intent
 * extras into fields, then starts two requests. loadOrders builds the tab titles and fragments and
 * binds them to the pager, and loadFloatInfo shows or hides a floating entrance icon. The
 * fragments list is shared with the pager and exposed through getters together with type and
 * orderStatus. A refresh event reruns initView, which rebuilds the tabs from a fresh request,
 * while a finish event or the back button closes the page.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TabHost
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.mivetia.rancher.ActivityStack
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.FloatBean
import com.mivetia.rancher.bean.MyCowList
import com.mivetia.rancher.fragment.MyCowNoPayFragment
import com.mivetia.rancher.fragment.MyGroupCowFragment
import com.mivetia.rancher.fragment.MyPinCowOrderFragment
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AuthChecker
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.FloatImg
import org.greenrobot.eventbus.EventBus
import unnamed.PayActivity
import unnamed.RefreshActivity
import unnamed.setPageListener

class MyCowActivity : PayActivity() {

    /**
     * Assigned only when the intent carries a "title" extra; reading it before that would throw.
     */
    private lateinit var title: String
    private var currentTab = 0 // 当前选中的tab
    /**
     * Holds one fragment per order state from the latest response, in tab order. The page listener
     * indexes it by pager position, so it must line up with the titles passed to setViewPager.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * The tab listener in loadOrders calls this with the tapped index; it only records the value
     * and does not move the pager.
     */
    fun setCurrentTab(index: Int) {
        currentTab = index
    }

    override fun getLayoutId(): Int = R.layout.activity_my_cow

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent means later reads of intent, such as initView rerun by onRefresh,
        // see the newest extras; nothing is reloaded here.
        setIntent(intent)
    }

    override fun initView() {
        // Runs on every initView call, including reruns from onRefresh; onDestroy removes the
        // activity again.
        ActivityStack.push(this)
        // A non-empty tag stops handleBack from opening HomeActivity.
        if (intent.hasExtra(tagKeyValue())) {
            tag = intent.getStringExtra(tagKeyValue())!!
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")!!
            findViewById<TextView>(R.id.tv_title).text = title
        }
        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status")!!
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type")!!
        }
        if (intent.hasExtra("maps")) {
            // A passed map replaces the default empty one and becomes the request parameters in
            // loadOrders. Its orderStatus picks the tab to open, and its title overrides the title
            // extra.
            maps = intent.getSerializableExtra("maps") as HashMap<String, String>
            if (maps.containsKey("orderStatus")) {
                orderStatus = maps["orderStatus"]!!
            }
            if (maps.containsKey("title")) {
                findViewById<TextView>(R.id.tv_title).text = maps["title"]
            }
        }
        var view = findViewById<TextView>(R.id.tv_title)
        // Type picks the title and button label only when no extra has set a title, meaning the
        // text is still "标题" or empty. Any type other than "0", "1" or "3" leaves both unchanged.
        if ("标题" == view.text || "" == view.text) {
            if (type == "0") {
                findViewById<TextView>(R.id.tv_title).text = "我的牧场"
                findViewById<Button>(R.id.next).text = "前去领养"
            }
            if (type == "1") {
                findViewById<TextView>(R.id.tv_title).text = "我的拼牛"
                findViewById<Button>(R.id.next).text = "前去拼牛"
            }
            if (type == "3") {
                findViewById<TextView>(R.id.tv_title).text = "我的群牛"
                findViewById<Button>(R.id.next).text = "前去群购"
            }
        }
        super.initView()
        findViewById<LinearLayout>(R.id.back).setOnClickListener { handleBack() }
        findViewById<Button>(R.id.next).setOnClickListener {
            // Opens the bulls page filtered by the current type as projectType. handleJumpUrl
            // sets the token, so it runs before the token is read.
            val params = WebJumpUtils.handleJumpUrl("bulls#projectType=$type", "#")
            LinkRouter.ExplorerLauncher.launch(
                this@MyCowActivity,
                WebJumpUtils.token!!,
                params,
                ""
            )
        }
        // Both requests start here, and each one updates its own views in onNext.
        loadOrders()
        loadFloatInfo()

        // 页面切换时通知对应的Fragment
        var viewPager = findViewById<ViewPager>(R.id.vp_cow)
        // Calls onHiddenChanged(false) on the page that comes to the front. loadOrders registers
        // the same listener again after it rebuilds the pages, unless it returns early after
        // preselecting a tab.
        viewPager?.setPageListener {
            onPageSelected { position: Int ->
                fragments[position].onHiddenChanged(false)
            }
        }
    }

    override fun onRefresh(eventTag: String) {
        if (eventTag == RefreshActivity.eventTags.refreshTag()) {
            // Rerunning all of initView rereads the extras, pushes the activity again and sends
            // both requests again.
            initView()
        } else if (eventTag == RefreshActivity.eventTags.finishTag()) {
            finish()
        }
    }

    override fun handleBack() {
        super.handleBack()
        finish()
        // Only when no tag extra was given does leaving also open HomeActivity on its "user" tab;
        // with a tag, the page just closes.
        if (tag.isEmpty()) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("home_tag", "user")
            startActivity(intent)
        }
    }

    fun getType(): String {
        return type
    }

    fun getOrderStatus(): String {
        return orderStatus
    }

    fun getFragments(): ArrayList<Fragment> {
        return fragments
    }

    /**
     * Tab to preselect, taken from maps and compared against state codes once ".0" is removed.
     */
    private var orderStatus = ""
    /**
     * Sent as the orderStatus request parameter, overwriting any orderStatus that came in maps.
     */
    private var status = ""
    /**
     * Picks the title, button text and fragment class, and is also sent as projectType and put
     * into the bulls link.
     */
    private var type = ""
    private var tag = ""
    private var maps = HashMap<String, String>()


    private fun loadOrders() {
        // projectType is added only when no maps came in. For example, type "1" with no maps extra
        // gives {projectType=1, page=1, orderStatus=status}. On a rerun the map is already filled,
        // so projectType stays as first set unless the intent supplies maps again.
        if (maps.isEmpty()) {
            maps["projectType"] = type
        }
        maps["page"] = "1"
        maps["orderStatus"] = status
        HttpUtil.getData("investment/getOrderList", maps, MyCowList::class.java)
            .subscribe(object : HttpObserver<MyCowList>() {
                override fun onNext(orderList: MyCowList) {
                    // A refresh runs this again; the pages are rebuilt, not added to, and the old
                    // ones leave the fragment manager, where the pager would find them again.
                    supportFragmentManager.beginTransaction().apply { fragments.forEach { remove(it) } }.commitNowAllowingStateLoss()
                    fragments.clear()
                    // Sized to the number of states and filled in the loop below; description!!
                    // throws if a state has no description.
                    val orderStates = arrayOfNulls<String>(
                        orderList.orderState.size
                    )
                    // tab
                    for ((index, state) in orderList.orderState.withIndex()) {
                        orderStates[index] = state.description!!
                        // Each state adds one fragment built from its code, so the fragment count
                        // matches the title count only for types "0", "1" and "3".
                        if (type == "0") {
                            findViewById<TextView>(R.id.tv_title).text = "我的牧场"
                            fragments.add(MyCowNoPayFragment(state.code.toString()))
                        }
                        if (type == "1") {
                            findViewById<TextView>(R.id.tv_title).text = "我的拼牛"
                            fragments.add(MyPinCowOrderFragment(
                                state.code + "", type
                            ))
                        }
                        if (type == "3") {
                            findViewById<TextView>(R.id.tv_title).text = "我的群牛"
                            fragments.add(MyGroupCowFragment(
                                state.code + "", type
                            ))
                        }
                    }
                    // The go button shows only when the first page has no orders. Its label
                    // follows type, and any type other than "0" or "1" gets the group-buy text.
                    if (orderList.list != null && orderList.list.size > 0) {
                        findViewById<Button>(R.id.next).visibility = View.GONE
                    } else {
                        if (type == "0") {
                            findViewById<Button>(R.id.next).text = "前去领养"
                        } else if (type == "1") {
                            findViewById<Button>(R.id.next).text = "前去拼牛"
                        } else {
                            findViewById<Button>(R.id.next).text = "前去群购"
                        }
                        findViewById<Button>(R.id.next).visibility = View.VISIBLE
                    }
                    // 与ViewPager绑定
                    findViewById<SlidingTabLayout>(R.id.st_layout).setOnTabSelectListener(object :
                        OnTabSelectListener, TabHost.OnTabChangeListener {
                        override fun onTabSelect(position: Int) {
                            setCurrentTab(position)
                            Log.i("tag11", "1  $position")
                        }

                        override fun onTabReselect(position: Int) {}
                        override fun onTabChanged(tabId: String) {}
                    })
                    // Hands the titles and fragments to the tab layout and pager in one call, so
                    // both must keep the same length and order.
                    findViewById<SlidingTabLayout>(R.id.st_layout).setViewPager(
                        findViewById(R.id.vp_cow),
                        orderStates, this@MyCowActivity, fragments
                    )
                    // A code can arrive as "2.0" while orderStatus is "2"; dropping ".0" makes
                    // them match. The first match moves to that tab and returns, which skips the
                    // listener registration below and leaves the one set in initView.
                    if (orderStatus.isNotEmpty()) {
                        for ((index, state) in orderList.orderState.withIndex()) {
                            if (state.code!!.isNotEmpty()) {
                                if (state.code!!
                                        .replace(".0", "") == orderStatus
                                ) {
                                    findViewById<SlidingTabLayout>(R.id.st_layout).setCurrentTab(index)
                                    return
                                }
                            }
                        }
                    }

                    // 页面切换时通知对应的Fragment
                    var viewPager = findViewById<ViewPager>(R.id.vp_cow)
                    viewPager?.setPageListener {
                        onPageSelected { position: Int ->
                            fragments[position].onHiddenChanged(false)
                        }
                    }
                }

                // A failed list request closes the page and shows the error text, which is empty
                // when the throwable has no message.
                override fun onError(throwable: Throwable) {
                    finish()
                    ToastUtils.showToast(
                        this@MyCowActivity,
                        throwable.message ?: ""
                    )
                }

                // Whenever the observer reports onFinish, the password login screen is started
                // after the base handling.
                override fun onFinish() {
                    super.onFinish()
                    startActivity(
                        Intent(
                            this@MyCowActivity,
                            PwdLoginActivity::class.java
                        )
                    )
                }
            })
    }

    /**
     * bullIcon	文本	图标地址
     * goParadiseUrl	文本	天堂跳转地址
     * show	文本	是否显示入口（yes/no）
     */
    private fun loadFloatInfo() {
        // Sent with no parameters; the response decides whether the floating entrance appears.
        HttpUtil.getData(
            "/investment/paradiseEntrance",
            HashMap<String, String>(),
            FloatBean::class.java
        ).subscribe(object : HttpObserver<FloatBean>() {
            @SuppressLint("SetTextI18n", "NewApi")
            override fun onNext(entrance: FloatBean) {
                // Only the exact string "yes" shows the icon; any other value, or null, hides the
                // layout.
                if ("yes" == entrance.show) {
                    findViewById<RelativeLayout>(R.id.rl_float).visibility = View.VISIBLE
                    findViewById<FloatImg>(R.id.fi_img_cow).setCanShowBottom(false)
                    ImageLoader.loadImageFromFragment(
                        this@MyCowActivity, findViewById(R.id.fi_img_cow), entrance.bullIcon!!
                    )
                    findViewById<FloatImg>(R.id.fi_img_cow).setOnClickListener {
                        // Each tap checks auth first. A pass opens goParadiseUrl in a web view,
                        // and a failure opens the password login screen.
                        AuthChecker.checkAuth(this@MyCowActivity, object :
                            AuthChecker.AuthCallback {

                            override fun onAuthPassed() {
                                WebJumpUtils.openWebviewWithTag(
                                    this@MyCowActivity,
                                    entrance.goParadiseUrl!!, "", ""
                                )
                            }

                            override fun onAuthFailed() {
                                startActivity(
                                    Intent(
                                        this@MyCowActivity, PwdLoginActivity::class.java
                                    )
                                )
                            }
                        })
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.rl_float).visibility = View.GONE
                }
            }

            // Unlike a failure in loadOrders, an error here only shows a toast and the page stays
            // open.
            override fun onError(throwable: Throwable) {
                ToastUtils.showToast(
                    this@MyCowActivity,
                    throwable.message ?: ""
                )
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the default EventBus and removes the entry pushed in initView.
        EventBus.getDefault().unregister(this)
        ActivityStack.remove(this)
    }

    companion object {

        /**
         * Extra key for the tag read in initView; callers put the tag under tagKeyValue().
         */
        private var tagKey = "MYCOW_TAG"

        fun tagKeyValue(): String {
            return tagKey
        }
    }
}
