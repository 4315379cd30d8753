/*
 * Shows a tabbed list of cow feed groups fetched from "project/list", plus a rotating notice
 * banner and an interstitial popup. initData and pull-to-refresh call loadData. On success,
 * loadData hands the response to bindBulls, which builds one tab per bulls entry and picks the
 * selected tab, then calls showFeedList to fill a single CowAdapter. A background ticker thread
 * posts messages to noticeHandler, which cycles notice_cow through horseStrings using the shared
 * index field. bullsType and displayMode are shared between tab binding, tab clicks and the pause
 * and hide callbacks, which reset bullsType to "".
 */
package com.mivetia.rancher.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.adapter.CowAdapter
import com.mivetia.rancher.adapter.FeedCowAdapter
import com.mivetia.rancher.adapter.FeedTabAdapter
import com.mivetia.rancher.bean.BullsTypeData
import com.mivetia.rancher.bean.FeedCowBean
import com.mivetia.rancher.bean.FeedTabBean
import com.mivetia.rancher.bean.FeedTypeData
import com.mivetia.rancher.bean.HorseString
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HtmlHelper
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.StatusBarHelper
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import kotlinx.android.synthetic.main.fragment_feedcow_new.*
import unnamed.AdverHelper
import unnamed.AdvertPopup
import unnamed.BaseFragment

/**
 * Fields below such as tabs, adapter and index belong to this instance, so a recreated fragment
 * starts over from its first load.
 */
class FeedCowFragment() : BaseFragment() {

    /** The tab key is kept in the arguments, so a page the system recreates has it too. */
    constructor(pageKey: String?) : this() {
        arguments = Bundle().apply { putString("pageKey", pageKey) }
    }

    /**
     * Read from the arguments on every access; requireArguments throws when no arguments were set,
     * so showAdver needs the pageKey constructor or explicitly set arguments.
     */
    private val pageKey: String? get() = requireArguments().getString("pageKey")
    /**
     * Assigned in onNext just before bindBulls reads it; reading it before the first successful
     * load throws UninitializedPropertyAccessException.
     */
    lateinit var data: FeedCowBean

    private var horseStrings: ArrayList<HorseString>? = null
    private var imageUrl: String? = null
    private var paused = false
    private var adverDialog: AdvertPopup? = null

    private var adapter: CowAdapter? = null
    /**
     * Request type handed to CowAdapter: first taken from bullsType as an Int, then replaced in
     * showFeedList by the first item's projectType.
     */
    private var displayMode = 0
    /**
     * Lazily created id-to-view lookup filled by getCachedView and emptied in onDestroyView.
     */
    private var cowCache: HashMap<Int, View>? = null

    /**
     * Query parameters for "project/list"; when HomeActivity has a non-empty paramMap, that same
     * map object is used rather than a copy.
     */
    private var params = HashMap<String, String>()
    private var sortStr = ""

    /**
     * True from the start of a request until onNext or onError runs; loadData refuses to start a
     * second request while it is set.
     */
    private var isLoading = false

    private var tabs = arrayListOf<FeedTabBean>()
    private var tabAdapter: FeedTabAdapter? = null
    /**
     * Tab type to force-select, as a string; "" means no forced tab. It is cleared after each
     * bind, on hide and on pause.
     */
    private var bullsType: String? = ""


    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        // activity!! throws if the fragment is not attached at this point.
        StatusBarHelper.setupStatusBar(activity!!)
    }

    override fun initData() {
        super.initData()
        // A pull gesture reloads through the same guarded path as the first load.
        sr_home_feed_refresh.setOnRefreshListener {
            refreshData()
        }
        // Both branches load once; they differ only in whether the activity's map or a fresh empty
        // map supplies the request parameters.
        if ((activity as HomeActivity).paramMap != null && (activity as HomeActivity).paramMap!!.isNotEmpty()) {
            params = (activity as HomeActivity).paramMap!!
            loadData(false)
        } else {
            params = HashMap()
            loadData(false)
        }

    }

    //刷新数据
    fun refreshData() {
        loadData(true)
    }

    /**
     * Lets the anonymous observer below clear the in-flight flag.
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    private fun loadData(isRefresh: Boolean) {
        // A call made while a request is running returns here without queuing, so that call is
        // dropped rather than run later.
        if (isLoading) return
        isLoading = true
        sr_home_feed_refresh.isRefreshing = true
        // The adapter is locked for the duration of the request and unlocked in both onError and
        // onNext.
        adapter?.setLock(true)
        HttpUtil.getData<FeedCowBean>("project/list", params, FeedCowBean::class.java)
            .subscribe(object : HttpObserver<FeedCowBean>() {
                override fun onError(e: Throwable) {
                    setLoading(false)
                    sr_home_feed_refresh.isRefreshing = false
                    adapter?.setLock(false)
                    // Shows the exception message, or an empty toast when it has none.
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }

                override fun onNext(t: FeedCowBean) {
                    Log.e("Click", "FeedCow completed")
                    setLoading(false)
                    sr_home_feed_refresh.isRefreshing = false
                    adapter?.setLock(false)

                    // Stored first because bindBulls checks data.bulls again; bulls!! throws if
                    // the response has no bulls list.
                    data = t
                    bindBulls(data.bulls!!, isRefresh)

                    // The notice list and banner image must both be set before startNotice, which
                    // reads both.
                    setHorseStrings(t.horseList)
                    setImageUrl(t.horseImage)
                    startNotice()
                }
            })
    }

    /**
     * Builds one FeedTabBean per bulls entry, in order, so a tab's position is also its index into
     * bulls. Example: types 1, 2 and 3 with a "maps_cow" projectType of "2" select the tab at
     * index 1, set preIndex to 1 and give displayMode 2 before showFeedList runs.
     */
    fun bindBulls(bulls: ArrayList<BullsTypeData>, isRefresh: Boolean) {
        if (data?.bulls != null && data?.bulls!!.size > 0) {
            tabs.clear()
            var preIndex = 0
            var lookLimitDay = ""

            // Launch extras win over the saved tab: "lookLimitDay" becomes the scroll key and
            // "projectType" the forced tab. The extra is then removed so a later bind falls back
            // to the saved record.
            if (activity!!.intent!!.hasExtra("maps_cow")) {
                if (activity!!.intent.hasExtra("maps_cow")) {
                    val map =
                        activity!!.intent.getSerializableExtra("maps_cow") as HashMap<String, String>
                    if (map.containsKey("lookLimitDay")) {
                        lookLimitDay = map["lookLimitDay"]!!
                    }
                    if (map.containsKey("projectType")) {
                        bullsType = map["projectType"]!!
                    }
                }
                removeMapsCowExtra()
            } else {
                // With no extra, bullsType is reset, so the selection below uses the saved tab
                // record.
                bullsType = ""
            }

            // The type of the tab last clicked, written in the click listener below.
            val cacheBulls = SpUtil.getInstance().getString(SpUtil.keyFeedCowTabRecord)
            bulls.forEachIndexed { index, bullsTypeData ->
                if (bullsType != null && bullsType != "") {
                    if (bullsType != bullsTypeData.bullsType.toString()) {
                        tabs.add(
                            FeedTabBean(
                                bullsTypeData.tabTitle!!,
                                bullsTypeData.bullsType.toString(),
                                false,
                                bullsTypeData.newUserProjectImagePath
                            )
                        )
                    } else {
                        tabs.add(
                            FeedTabBean(
                                bullsTypeData.tabTitle!!,
                                bullsTypeData.bullsType.toString(),
                                true,
                                bullsTypeData.newUserProjectImagePath
                            )
                        )
                        preIndex = index
                    }
                } else {
                    // Without a forced type, the saved record decides the selected tab.
                    if (cacheBulls != bullsTypeData.bullsType.toString()) {
                        tabs.add(
                            FeedTabBean(
                                bullsTypeData.tabTitle!!,
                                bullsTypeData.bullsType.toString(),
                                false,
                                bullsTypeData.newUserProjectImagePath
                            )
                        )
                    } else {
                        tabs.add(
                            FeedTabBean(
                                bullsTypeData.tabTitle!!,
                                bullsTypeData.bullsType.toString(),
                                true,
                                bullsTypeData.newUserProjectImagePath
                            )
                        )
                        preIndex = index
                    }
                }
            }
            // When nothing matched, preIndex stays 0 and the first tab is selected. When tab 0
            // matched, it is already selected.
            if (preIndex == 0) tabs[0].select = true
            // The span count equals the number of tabs, so every tab sits in one row. The size
            // check above keeps the span count at 1 or more.
            rv_home_feed_layout.layoutManager = GridLayoutManager(activity, tabs.size)
            tabAdapter =
                FeedTabAdapter(R.layout.item_feed_tab_layout, tabs)
            tabAdapter!!.setOnItemChildClickListener(object :
                BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // A clicked tab drops the launch extra so it can no longer override the user's
                    // choice.
                    removeMapsCowExtra()
                    tabs.forEachIndexed { index, bean ->
                        if (index == position) {
                            // The clicked tab's type becomes the saved record that the next bind
                            // selects when no extra is present.
                            SpUtil.getInstance().putString(SpUtil.keyFeedCowTabRecord, tabs[index].bullsType!!)
                            tabs[index].select = true
                            bullsType = bean.bullsType.toString()
                        } else {
                            tabs[index].select = false
                        }
                        rv_feed_list.smoothScrollToPosition(0)
                    }
                    tabAdapter!!.notifyDataSetChanged()

                    // displayMode follows the clicked tab, but showFeedList replaces it with the
                    // first item's projectType.
                    if (bullsType != null && bullsType != "") {
                        displayMode = bullsType!!.toInt()
                    }
                    // position indexes bulls directly, which holds because tabs were built one per
                    // bulls entry in the same order.
                    val sources = filterNonEmptyTypes(bulls[position].data)
                    // Passing "" as key takes the key branch of showFeedList, which scrolls only
                    // to a group whose key is "". The smoothScrollToPosition(0) calls above bring
                    // the list back to the top.
                    showFeedList(
                        sources,
                        "",
                        bulls[position].noDataDescription,
                        bulls[position].noDataImageUrl
                    )
                }
            })
            rv_home_feed_layout.adapter = tabAdapter

            // A forced type sets the starting displayMode; with none, it is 0.
            displayMode = if (bullsType.isNullOrEmpty()) {
                0
            } else {
                bullsType!!.toInt()
            }
            // Cleared so a forced type applies to this bind only.
            bullsType = ""
            val sources = filterNonEmptyTypes(bulls[preIndex].data)
            // lookLimitDay acts as the scroll key. When no extra supplied one, it stays "".
            showFeedList(sources, lookLimitDay, bulls[preIndex].noDataDescription, bulls[preIndex].noDataImageUrl)

        }
    }


    //避免下次这个Fragment再进时候使用上次的限制参数  这里清除掉
    private fun removeMapsCowExtra() {
        if (activity!!.intent!!.hasExtra("maps_cow"))
            activity!!.intent.removeExtra("maps_cow")
    }

    fun getTabs(): ArrayList<FeedTabBean> {
        return tabs
    }

    fun getTabAdapter(): FeedTabAdapter? {
        return tabAdapter
    }

    fun getBullsType(): String? {
        return bullsType
    }

    fun setBullsType(value: String?) {
        bullsType = value
    }


    /**
     * Position of the notice last advanced to; it starts at 1 while startNotice shows item 0
     * directly. With three notices the handler then shows items 2, 0, 1, 2, 0 and so on, because
     * it increments before showing and resets to 0 on reaching the size.
     */
    private var index = 1
    /**
     * Kept so startNotice can tell whether a ticker is still alive and avoid starting a second
     * one.
     */
    private var noticeThread: Thread? = null

    //公告 set 数据
    fun setHorseStrings(list: ArrayList<HorseString>?) {
        horseStrings = list
    }

    fun getHorseStrings(): ArrayList<HorseString>? {
        return horseStrings
    }

    //广告底部图片
    fun setImageUrl(value: String?) {
        imageUrl = value
    }

    fun startNotice() {
        // A null list returns without changing ll_adver's visibility.
        if (horseStrings == null) return;
        //有数据才显示出来
        if (horseStrings!!.size > 0) {
            // A TextSwitcher takes its factory once; a second setFactory throws.
            if (notice_cow.childCount < 2) notice_cow.setFactory {
                // Each TextView the switcher alternates between is single-line, 15sp and
                // ellipsized at the end.
                val textView = TextView(activity!!)
                textView.setSingleLine()
                textView.textSize = 15f
                textView.ellipsize = TextUtils.TruncateAt.END
                val params =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                params.gravity = Gravity.CENTER_VERTICAL
                textView.layoutParams = params
                textView.gravity = Gravity.CENTER_VERTICAL
                textView
            }
            ll_adver.visibility = View.VISIBLE
            // The first notice appears at once; horseString!! throws if that entry has no text.
            notice_cow.setText(HtmlHelper.instance.fromHtml(horseStrings!![0].horseString!!))

            // One ticker at a time; it ends once the fragment is removed.
            if (noticeThread?.isAlive != true) noticeThread = object : Thread() {
                override fun run() {
                    // Background ticker: every 4000 ms it posts a message while index is below the
                    // list size, and the handler advances the notice. Because the handler wraps
                    // index back to 0, the loop never ends once there are two or more notices.
                    // With a single notice, 1 < 1 fails at once, so the thread exits and the first
                    // text stays; so it does once a later load brings no notice list.
                    while (index < (getHorseStrings()?.size ?: 0) && isAdded) {
                        synchronized(this) {
                            // Sleeping before each post puts the first change 4000 ms after
                            // startNotice.
                            SystemClock.sleep(4000)
                            getNoticeHandler().sendEmptyMessage(getNoticeWhat())
                        }
                    }
                }
            }.apply { start() }
            // imageUrl!! throws when the response had no horseImage but did have notices.
            ImageLoader.loadImage(activity, iv_cow, imageUrl!!)
        } else {
            // An empty notice list hides the whole banner.
            ll_adver.visibility = View.GONE
        }
    }

    fun getNoticeHandler(): Handler {
        return noticeHandler
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper. When the
     * fragment is built on the main thread, the ticker's messages update notice_cow there.
     */
    private val noticeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == getNoticeWhat()) {
                index++
                try {
                    // The modulo keeps the lookup in range. A list that became null or empty after
                    // a reload throws here, and the exception is printed and skipped.
                    notice_cow.setText(Html.fromHtml(getHorseStrings()?.get(index % getHorseStrings()!!.size)?.horseString))
                    if (index == getHorseStrings()!!.size) { //无限循环
                        index = 0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        /**
         * The message code shared by the ticker's sendEmptyMessage and the handler's what check.
         */
        private var noticeWhat = 102
        private const val loopWhat = 103
        fun getNoticeWhat(): Int {
            return noticeWhat
        }
    }


    /**
     * Re-showing the page refreshes the status bar and the request parameters without reloading.
     * The new params apply from the next loadData.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatusBarHelper.setupStatusBar(activity!!)

            if ((activity as HomeActivity).paramMap != null && (activity as HomeActivity).paramMap!!.isNotEmpty()) {
                params = (activity as HomeActivity).paramMap!!
            } else {
                params = HashMap()
            }

            // paused is true only between onPause and onResume. While paused, unhiding does not
            // show the popup and leaves that to onResume.
            if (!paused) {
                showAdver()
                paused = false
            }
        } else {
            // Hiding the page discards any forced tab so it cannot leak into the next bind.
            bullsType = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume; showAdver's own checks keep a popup from being stacked or
        // shown for another page.
        showAdver()
        paused = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // Pausing drops both the forced tab and the launch extra so a later bind uses the saved
        // record.
        bullsType = ""
        removeMapsCowExtra()
    }

    fun getAdverDialog(): AdvertPopup? {
        return adverDialog
    }

    private fun showAdver() {
        // The popup is shown only when none is already showing, this page is the activity's
        // current page, an interstitial exists for pageKey, and it has an image.
        if (adverDialog != null && adverDialog!!.popup.isShowing) return
        if (pageKey != (activity as HomeActivity).currentKey) return
        val bean = AdverHelper.getInterstitial(activity!!, pageKey) ?: return
        if (bean.imagePath.isNullOrEmpty()) return
        Log.e("Adver", "FeedCowType")
        adverDialog = AdvertPopup(activity, bean.imagePath!!, null,
            object : AdvertPopup.AdvertClickListener {
                override fun onClick() {
                    // The popup is dismissed and the click recorded by id before the link is
                    // opened.
                    getAdverDialog()!!.dismissIfShowing()
                    AdverHelper.markClicked(activity!!, bean.id)
                    WebJumpUtils.openJumpUrl(activity!!, bean.appKey, bean.link)
                }
            })
        adverDialog!!.buildPopup().showAtLocation(
            sr_home_feed_refresh,
            Gravity.TOP,
            -1,
            -1
        )
    }

    fun getCowAdapter(): CowAdapter? {
        return adapter
    }

    fun setDisplayMode(value: Int) {
        this.displayMode = value
    }

    /**
     * key names the group to scroll to ("0" or null means the top), while des and icon fill the
     * empty state.
     */
    private fun showFeedList(
        sources: List<FeedTypeData>?,
        key: String?,
        des: String?,
        icon: String?
    ) {
        // No groups: existing rows are cleared and the empty view shows the given description and
        // image.
        if (sources.isNullOrEmpty()) {
            if (adapter != null) {
                adapter!!.data.clear()
                adapter!!.notifyDataSetChanged()
            }
            rl_empty.visibility = View.VISIBLE
            ImageLoader.loadImage(activity!!, iv_no_feed, icon)
            tv_no_feed_des.text = des
        } else {
            rl_empty.visibility = View.GONE
            // Both callers pass lists already filtered to non-empty groups, so this always
            // applies, and projectType!! throws if the first item has none.
            if (sources[0].data != null && sources[0].data!!.size > 0)
                displayMode = sources[0].data!![0].projectType!!
            // The adapter and the scroll listener are created once, on the first non-empty show.
            // Later shows reuse the adapter and swap its rows.
            if (adapter == null) {
                rv_feed_list.layoutManager = LinearLayoutManager(activity)
                adapter = CowAdapter(
                    activity!!,
                    R.layout.item_feed_type_layout,
                    FeedCowAdapter.getTypeDownMore(),
                    filterNonEmptyTypes(sources)
                ).apply {
                    setRequestType(displayMode)
                    rv_feed_list.adapter = this
                    bindToRecyclerView(rv_feed_list)
                }
                // Pull-to-refresh is enabled only when the first attached row's top is not above
                // the list's top edge.
                rv_feed_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val recycleTop =
                            if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                        sr_home_feed_refresh.isEnabled = recycleTop >= 0

                        // At exactly 0 the list sits at its top edge and the floating header is
                        // hidden.
                        if (recycleTop == 0) {
                            ll_sticky_header_view1.visibility = View.GONE
                        } else {
                            ll_sticky_header_view1.visibility = View.VISIBLE

                            // A row under a point 5 px below the top, at the header's horizontal
                            // centre, supplies the header text through its contentDescription. A
                            // row without one hides the inner header.
                            val groupIsVisible = recyclerView.findChildViewUnder(
                                (ll_sticky_header_view1.measuredWidth / 2).toFloat(),
                                5f
                            )?.let {
                                if (it.contentDescription != null && it.contentDescription.length > 0) {
                                    ll_sticky_header?.visibility =
                                        View.VISIBLE
                                    tv_sticky_header_view1.text = it.contentDescription.toString()
                                    true
                                } else {
                                    false
                                }
                            } ?: false

                            if (!groupIsVisible) {
                                ll_sticky_header?.visibility =
                                    View.GONE
                            }

                            // Moves the sticky header along with the next group's title row
                            recyclerView.findChildViewUnder(
                                (ll_sticky_header_view1.measuredWidth / 2).toFloat(),
                                (ll_sticky_header_view1.measuredHeight + 1).toFloat()
                            )?.let {
                                // Rows without an Int tag do not move the header.
                                if (it.tag == null) return@let
                                val tag = it.tag as Int
                                // Example: with a 40 px header and the next title row's top at 25,
                                // translationY becomes -15, pushing the old header up as the new
                                // title arrives.
                                val dealtY =
                                    it.top - ll_sticky_header_view1.measuredHeight
                                if (tag == CowAdapter.titleChangedTag) {
                                    if (it.top > 0) {
                                        ll_sticky_header_view1.translationY = dealtY.toFloat()
                                    } else {
                                        ll_sticky_header_view1.translationY = 0f
                                    }
                                } else if (tag == CowAdapter.sameTitleTag) {
                                    ll_sticky_header_view1.translationY = 0f
                                }else{
                                    ll_sticky_header_view1.translationY = 0f
                                }
                            }
                        }
                    }
                })
            } else {
                adapter!!.setRequestType(displayMode)
                adapter!!.data.clear()
                adapter!!.addData(filterNonEmptyTypes(sources))
            }
            // Each matching group scrolls the list, so with duplicate keys the last match decides
            // the final position. Indices come from the same filtered list the adapter holds.
            if (key != null && key != "0") {
                filterNonEmptyTypes(sources).forEachIndexed { index, feedData ->
                    if (feedData.key == key) {
                        (rv_feed_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            index,
                            0
                        )
                    }
                }
            } else {
                rv_feed_list.scrollToPosition(0)
            }
        }
    }

    /**
     * Keeps, in order, only groups whose data is non-null and non-empty. Null or empty input gives
     * a new empty list.
     */
    private fun filterNonEmptyTypes(sources: List<FeedTypeData>?): MutableList<FeedTypeData> {
        val filterData = arrayListOf<FeedTypeData>()
        if (!sources.isNullOrEmpty()){
            sources.forEach {
                if (it.data != null && it.data!!.size > 0) {
                    filterData.add(it)
                }
            }
        }
        return filterData
    }

    fun clearViewCache() {
        cowCache?.clear()
    }

    /**
     * A miss searches the fragment's root view. When there is no root or no such id, it returns
     * null without caching.
     */
    fun getCachedView(id: Int): View? {
        var view: View?
        if (cowCache == null) {
            cowCache = HashMap<Int, View>()
        }
        view = cowCache!![id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            cowCache!![id] = view
        }
        return view
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedcow_new
    }

    /**
     * Cached views belong to the view hierarchy being destroyed, so they are dropped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
