/*
 * Shows the rancher home tab. On setup and on each pull-to-refresh it fetches a RancherBean from
 * "user/home" and fills the header, balance block, shop tabs and icon grid from it. It keeps the
 * bean and a few URLs in fields that later click handlers read. Nearly every click handler first
 * checks for a stored user token and sends the user to PwdLoginActivity when it is empty;
 * otherwise it opens the matching screen or web page. An interstitial advert popup is offered from
 * onResume and when the tab is shown again, but only when this fragment's pageKey matches the host
 * HomeActivity's currentKey and no popup is already showing.
 */
package com.mivetia.rancher.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.AboutActivity
import com.mivetia.rancher.activity.AccountCentralActivity
import com.mivetia.rancher.activity.AddressManageActivity1
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.MessegeCentralActivity
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.activity.MyShopActivity
import com.mivetia.rancher.activity.MyShopCarActivity
import com.mivetia.rancher.activity.WithdrawActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.RancherAdapter
import com.mivetia.rancher.adapter.RancherNoBullAdapter
import com.mivetia.rancher.bean.RancherBean
import com.mivetia.rancher.bean.RancherIcon
import com.mivetia.rancher.bean.Tabicons
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.StatusBarHelper
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import kotlinx.android.synthetic.main.fragment_cowhost.*
import unnamed.AdverHelper
import unnamed.AdvertPopup
import unnamed.BaseFragment

/**
 * The no-argument constructor is the one the system uses when it recreates the fragment, so
 * pageKey must then come from the saved arguments.
 */
class RancherHomeFragment() : BaseFragment(),
    View.OnClickListener {

    /** The tab key is kept in the arguments, so a page the system recreates has it too. */
    constructor(pageKey: String) : this() {
        arguments = Bundle().apply { putString("pageKey", pageKey) }
    }

    /**
     * Read from the arguments on every access. requireArguments throws if no arguments were set,
     * and !! throws if the key is absent, so a fragment built with the bare constructor and no
     * arguments fails on first use.
     */
    private val pageKey: String get() = requireArguments().getString("pageKey")!!

    /**
     * Kept so showInterstitial can skip building a second popup while one is still showing, and so
     * the popup's click listener can dismiss it.
     */
    var adDialog: AdvertPopup?=null

    /**
     * Runs the one-time view setup and then the first load. Pull-to-refresh reuses loadHomeData,
     * so listeners and adapters are set only here and not on every refresh.
     */
    override fun initData() {
        super.initData()
        ns_scroll.smoothScrollTo(0,0)
        if (activity != null){
            // Uses a null check plus !!, so the status bar is set up only while the fragment is
            // attached.
            StatusBarHelper.setupStatusBar(activity!!)
        }
        rl_info.setOnClickListener(this)
        lableWithdraw.setOnClickListener(this)
        lable_more.setOnClickListener(this)
        ll_user_info.setOnClickListener(this)
        ll_yuji.setOnClickListener(this)
        lableCharge.setOnClickListener(this)
        // The user icon grid uses four columns. The shop tabs get their own grid, sized on each
        // load in setupShopTabs.
        rv_user_data.layoutManager = GridLayoutManager(activity,4)
        otherAdapter = RancherAdapter(R.layout.item_rancher_layout)
        rv_user_data.adapter = otherAdapter
        otherAdapter.bindToRecyclerView(rv_user_data)
        // Items are cast to RancherIcon, so this adapter must only ever hold the bean's icons
        // list.
        otherAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as RancherIcon
            handleIcon(data)
        }
        // A pull runs the same full load as the first display, including the scroll back to the
        // top.
        sr_refresh.setOnRefreshListener { loadHomeData() }
        loadHomeData()
    }
    /**
     * Starts false, so the tab being shown before any pause can still offer the popup.
     */
    private var paused = false
    /**
     * Every entry except ll_yuji needs a stored token. An empty token opens the password login
     * screen instead of the requested target.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.lableWithdraw -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    startActivity(Intent(activity,WithdrawActivity::class.java))
                }else{
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            }
            R.id.lableCharge -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    // rechargeUrl comes from the last loaded bean and is read with !!.
                    WebJumpUtils.openWebviewWithTag(activity!!,rancherData.rechargeUrl!!,"","")
                }else{
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            }
            R.id.lable_more -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val intent = Intent(activity, MyShopActivity::class.java)
                    intent.putExtra("title",rancherData.shopLableTitle)
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            }
            R.id.rl_info -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    startActivity(Intent(activity, MessegeCentralActivity::class.java))
                }else{
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            }
            R.id.ll_user_info -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token != null && token.isNotEmpty()){
                    val intent = Intent(activity, AccountCentralActivity::class.java)
                    intent.putExtra("url",headIconUrl)
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            }
            // There is no login check here. ll_yuji opens lockUrl whenever an earlier load
            // supplied one, and it does nothing while lockUrl is still empty.
            R.id.ll_yuji -> {
                if (lockUrl.isNotEmpty()){
                    WebJumpUtils.openWebviewWithTag(activity!!,lockUrl,"","")
                }
            }
        }
    }
    /**
     * Sends the app's dataSource to the server and shows the refresh spinner until onNext or
     * onError clears it. onNext then rebuilds every section from the returned bean.
     */
    private fun loadHomeData() {
        ns_scroll.smoothScrollTo(0,0)
        sr_refresh.setRefreshing(true)
        val map: MutableMap<String, String> = HashMap()
        map["dataSource"] = AppInfo.getDataSource(activity!!)
        HttpUtil.getData<RancherBean>(
            "user/home",
            map,
            RancherBean::class.java
        ).subscribe(object : HttpObserver<RancherBean>(){
            override fun onNext(bean: RancherBean) {
                rancherData = bean
                sr_refresh.setRefreshing(false)
                ns_scroll.setVisibility(View.VISIBLE)
                // The info icon variant depends only on whether message equals "0". Any other
                // value, including null, picks info1.
                if (bean.message == "0"){
                    iv_info.setImageResource(R.mipmap.info)
                }else{
                    iv_info.setImageResource(R.mipmap.info1)
                }
                // The member level badge replaces the phone number only when both the page URL and
                // the image are non-empty. Otherwise the phone text is shown and the level view is
                // hidden.
                if (bean.memberLevelHtml != null && bean.memberLevelHtml!=""
                    && bean.memberLevelImage!=null && bean.memberLevelImage!=""){
                    phone.visibility = View.GONE
                    level.visibility = View.VISIBLE
                    ImageLoader.loadImage(activity,level,bean.memberLevelImage!!)
                    level.setOnClickListener {
                        WebJumpUtils.openWebviewWithTag(activity!!,bean.memberLevelHtml!!,"","")
                    }
                }else{
                    level.visibility = View.GONE
                    phone.visibility = View.VISIBLE
                    phone.text = bean.phone
                }
                tv_nick_name.text = bean.userName
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                // Only with a token and a non-empty headIcon is the URL kept for
                // AccountCentralActivity and the phone saved under keyOldPhone. Otherwise the head
                // image is loaded from the literal string "error".
                if (token.isNotEmpty() && bean.headIcon!!.isNotEmpty()){
                    headIconUrl = bean.headIcon.toString()
                    iv_info.visibility = View.VISIBLE
                    ImageLoader.loadImage(activity,headIcon,bean.headIcon!!)
                    SpUtil.getInstance().putString(SpUtil.keyOldPhone,bean.phone)
                }else{
                    ImageLoader.loadImage(activity,headIcon,"error")
                }
                setupShopTabs(bean)
                // bulls_show controls the whole balance block and the withdraw row. When it is
                // false both are hidden, and lockUrl keeps whatever value an earlier load gave it.
                if (bean.bulls_show!!){
                    ll_zc.visibility = View.VISIBLE
                    rl_withdraw.visibility = View.VISIBLE
                    // lockUrl changes only when the bean carries a non-null value, so a null value
                    // leaves the previous URL in place.
                    if (bean.lableLockUrl!=null){
                        lockUrl = bean.lableLockUrl!!
                    }
                    lableTotal.text = bean.lableTotal
                    // Each amount is parsed as a float and compared with 1. For example, "0.5" is
                    // set as plain text, while "12.3" is passed to setNumberString. A value that
                    // does not parse throws NumberFormatException inside onNext.
                    if (bean.lableTotalAmount!!.toFloat() < 1){
                        lableTotalAmount.text = bean.lableTotalAmountStrValue
                    }else{
                        lableTotalAmount.setNumberString(bean.lableTotalAmountStrValue)
                    }

                    lableLock.text = bean.lableLock
                    if (bean.lockAmount!!.toFloat() < 1){
                        lockAmount.text = bean.lockAmountStrValue
                    }else{
                        lockAmount.setNumberString(bean.lockAmountStrValue!!)
                    }

                    lableInterest.text = bean.lableInterest
                    if (bean.interestAmount!!.toFloat() < 1){
                        interestAmount.text = bean.interestAmountStrValue
                    }else{
                        interestAmount.setNumberString(bean.interestAmountStrValue!!)
                    }

                    lableBance.text = bean.lableBance
                    // Unlike the three amounts above, the balance parses the same StrValue string
                    // that it displays.
                    if (bean.banceAmountStrValue!!.toFloat() < 1){
                        banceAmount.text = bean.banceAmountStrValue
                    }else{
                        banceAmount.setNumberString(bean.banceAmountStrValue!!)
                    }

                    lableWithdraw.text = bean.lableWithdraw
                    lableWithdraw.visibility = View.VISIBLE
                    // The recharge entry is shown only when rechargeShow is true, even though
                    // withdraw is always shown inside this block.
                    if (bean.rechargeShow!!){
                        lableCharge.visibility = View.VISIBLE
                    }else{
                        lableCharge.visibility = View.GONE
                    }
                    ll_zc.visibility = View.VISIBLE
                    rl_withdraw.visibility = View.VISIBLE

                }else{
                    ll_zc.visibility = View.GONE
                    rl_withdraw.visibility = View.GONE
                }

                lable_class1.text = bean.otherTitle
                // Clearing before addData makes each refresh replace the grid instead of appending
                // to it. An empty list hides the grid.
                if (bean.icons!!.isNotEmpty() && bean.icons!!.size != 0){
                    rv_user_data.visibility = View.VISIBLE
                    otherAdapter.data.clear()
                    otherAdapter.addData(bean.icons!!)
                }else{
                    rv_user_data.visibility = View.GONE
                }
                ns_scroll.smoothScrollTo(0,0)
            }
            // Only stops the spinner and shows the error message. The views keep whatever the last
            // successful load set.
            override fun onError(e: Throwable) {
                sr_refresh.setRefreshing(false)
                activity?.let { ToastUtils.showToast(it, e.message.toString()) }
            }
        })
    }
    /**
     * Set only in onNext. The lableCharge and lable_more clicks read it, so they depend on a
     * completed load; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rancherData:RancherBean
    private lateinit var otherAdapter: RancherAdapter
    /**
     * Passed to AccountCentralActivity. It stays empty until a load arrives with a token and a
     * head icon.
     */
    var headIconUrl = ""
    var lockUrl = ""
    /**
     * Creates a fresh RancherNoBullAdapter on every load, so tabs from the previous load are
     * replaced rather than duplicated. A missing or empty shopIcons list hides the shop section
     * instead.
     */
    fun setupShopTabs(bean: RancherBean) {
        if (bean.shopIcons != null && bean.shopIcons!!.size > 0){
            ll_shop.visibility = View.VISIBLE
            lable_class.text = bean.shopLableTitle
            lable_more.text = bean.shopLableOperator
            val shopAdapter = RancherNoBullAdapter(R.layout.layout_bottom_tab_defalut1)
            shopAdapter.setOnItemClickListener { adapter, _, position ->
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val item = adapter.data[position] as Tabicons
                    if (bean != null){
                        // the shop status is the part of the key after '='
                        val index: Int = item.key!!.indexOf("=")
                        // For example, the key "status=2" gives index 6 and the status "2". A key
                        // without '=' gives index -1, so the whole key is used.
                        val key = item.key!!.subSequence(index+1,item.key!!.length)
                        val shopIntent = Intent(activity, MyShopActivity::class.java)
                        shopIntent.putExtra("status",key)
                        shopIntent.putExtra("title",bean.shopLableTitle)
                        // The extras carry the status from the key and the bean's shop title.
                        activity!!.startActivity(shopIntent)
                    }
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            // The span count equals the number of shop icons, so all tabs sit in one row. The size
            // > 0 check above keeps the span count at least 1.
            rv_shop_tabs.layoutManager = GridLayoutManager(activity!!,bean.shopIcons!!.size)
            rv_shop_tabs.adapter = shopAdapter
            shopAdapter.addData(bean.shopIcons!!)
            return
        }

        ll_shop.visibility = View.GONE
    }

    /**
     * Dispatches on the icon key, then continues to the shared link check at the end for every key
     * except myTrans, which returns early. So an icon with a matched key and a non-empty link
     * opens both its screen and its link, and an unmatched key reaches only the link.
     */
    private fun handleIcon(icon: RancherIcon) {
        Log.e("Main","当前的key值是:${icon.key}")
        when (icon.key) {
            "myCattle" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val intent:Intent = Intent(activity, MyCowActivity::class.java)
                    intent.putExtra("title",icon.title)
                    // The type is "0" for myCattle, "1" for orderPinCattleDetail and myPinCattle,
                    // and "3" for myGroupBulls. The status is always empty from this grid.
                    intent.putExtra("type","0")
                    intent.putExtra("status","")
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "shoppingCar" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    startActivity(Intent(activity,MyShopCarActivity::class.java))
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "orderPinCattleDetail" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val intent:Intent = Intent(activity,MyCowActivity::class.java)
                    intent.putExtra("title",icon.title)
                    intent.putExtra("type","1")
                    intent.putExtra("status","")
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "myPinCattle" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val intent:Intent = Intent(activity,MyCowActivity::class.java)
                    intent.putExtra("title",icon.title)
                    intent.putExtra("type","1")
                    intent.putExtra("status","")
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "about" -> {
                // about is the only key that opens its screen without a token check.
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            "myOrder" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val intent = Intent(activity, MyShopActivity::class.java)
                    intent.putExtra("title",icon.title)
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "myTrans" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    // myTrans opens its link here and then returns, so the shared link block below
                    // does not open it a second time.
                    WebJumpUtils.openWebviewWithTag(activity!!,icon.link!!,"","")
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
                return
            }
            "myAddress" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    startActivity(Intent(activity, AddressManageActivity1::class.java))
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "myGroupBulls" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    val intent:Intent = Intent(activity, MyCowActivity::class.java)
                    intent.putExtra("title",icon.title)
                    intent.putExtra("type","3")
                    intent.putExtra("status","")
                    startActivity(intent)
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
            "myCoupons" -> {
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                if (token.isNotEmpty()){
                    // myCoupons passes the key itself, not the icon link, to the router.
                    LinkRouter.ExplorerLauncher.launch(activity!!, icon.key!!, "", "")
                }else{
                    startActivity(Intent(activity!!,PwdLoginActivity::class.java))
                }
            }
        }
        // icon.link is read with !!, so every icon that reaches this point must carry a non-null
        // link. Keys handled only above would carry an empty one.
        if (icon.link!!.isNotEmpty()){
            val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
            if (token.isNotEmpty()){
                WebJumpUtils.openWebviewWithTag(activity!!,icon.link!!,"","")
            }else{
                startActivity(Intent(activity!!,PwdLoginActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Offers the popup each time the fragment resumes. showInterstitial itself decides whether
        // this tab is the current one.
        showInterstitial()
        paused = false
    }

    override fun onHiddenChanged(isVisible: Boolean) {
        super.onHiddenChanged(isVisible)
        // onHiddenChanged passes false when the fragment becomes shown, so this branch resets the
        // status bar and hides the host's float each time the tab reappears.
        if (!isVisible){
            StatusBarHelper.setupStatusBar(activity!!)
            (activity as HomeActivity).hideFloat()
            // paused is set to true by onPause() and reset to false by onResume(). The popup is shown here
            // only while it is false.
            if (!paused){
                showInterstitial()
            }
        }
    }
    override fun onPause() {
        super.onPause()
        paused = true
    }
    /**
     * Returns early while a previous popup is still showing. Otherwise it shows a new popup only
     * if this fragment's pageKey is the host's currentKey and AdverHelper returns an interstitial
     * with a non-empty imagePath.
     */
    private fun showInterstitial() {
        if (adDialog!=null){
            if (adDialog!!.popup.isShowing){
                return
            }
        }
        // The cast means the host must be a HomeActivity. Tabs that are not current skip the
        // lookup entirely.
        if (pageKey == (activity as HomeActivity).currentKey){
            val interstitial = AdverHelper.getInterstitial(activity!!, pageKey)
            if (interstitial?.imagePath!=null && interstitial.imagePath!!.isNotEmpty()){
                Log.e("Adver","RancherFragment")
                adDialog = AdvertPopup(activity, interstitial.imagePath!!, null, object:AdvertPopup.AdvertClickListener{
                    override fun onClick() {
                        // A click dismisses the popup, records the click for this interstitial's
                        // id, and then opens its target through appKey and link.
                        adDialog!!.dismissIfShowing()
                        AdverHelper.markClicked(activity!!,interstitial.id)
                        WebJumpUtils.openJumpUrl(activity!!, interstitial.appKey, interstitial.link)
                    }
                })
                // The popup is anchored to sr_refresh with Gravity.TOP, with -1 as both offsets.
                adDialog!!.buildPopup().showAtLocation(sr_refresh,Gravity.TOP,-1,-1)
            }
        }
    }

    override fun getLayoutId(): Int {
        // The synthetic view references used throughout this class, such as ns_scroll and
        // rv_user_data, come from this layout.
        return R.layout.fragment_cowhost
    }
}
