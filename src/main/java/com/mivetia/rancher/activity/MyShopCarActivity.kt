/*
 * Shows the user's shopping cart from the shoppingcart/list endpoint and lets them tick items,
 * change counts through bus events and delete items by long press. It then passes the ticked items
 * to ShopConfirmOrderActivityNew. loadCartData replaces the whole list and the totals, while
 * updateGoodsOnServer and removeGoods post single changes. loadCartData and updateGoodsOnServer
 * also render the subsidy banner through showCouponInfo. Row changes are applied locally through
 * updateItemState, keyed by numeric tags, and the adapter's requesting flag blocks a second tick
 * until the server answers. selectedFlags and subsidyId carry state from these responses into
 * submitOrder, and needRefresh makes onDestroy post a change event.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyShopCarAdapter
import com.mivetia.rancher.bean.CarUpdateBean
import com.mivetia.rancher.bean.MyGoodsBean
import com.mivetia.rancher.bean.MyGoodsBeanTag
import com.mivetia.rancher.bean.MyGoodsListBean
import com.mivetia.rancher.bean.Subsidy
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.GoodsCarUtils
import java.io.Serializable
import java.util.TreeMap
import kotlinx.android.synthetic.main.activity_my_shop_car1.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ItemClickListener
import unnamed.PromptDialog
import unnamed.RefreshActivity
import unnamed.getColor
import unnamed.getDimension

/**
 * Implements ItemClickListener so the adapter reports long presses here; the tap callback is left
 * empty.
 */
class MyShopCarActivity : RefreshActivity(), unnamed.ItemClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_shop_car1
    }
    /**
     * Last full cart response, set in showCart, so it stays uninitialised until the first load
     * succeeds.
     */
    lateinit var goodsListBean: MyGoodsListBean
    /**
     * Subsidy id from the latest list or update response, forwarded to the order confirmation
     * screen; it is null when the response has no subsidy.
     */
    private var subsidyId: Int? = null
    /**
     * Set after a successful update or delete while HomeActivity.getShoppingCarIndex() is not -1,
     * and read in onDestroy.
     */
    private var needRefresh = false

    /**
     * When true, loadCartData leaves the swipe spinner alone and instead re-enables the count
     * widget at position once the request ends; either callback sets it back to false.
     */
    var refreshing = false

    override fun initView() {
        super.initView()
        val barTitle: TextView = findViewById(R.id.tv_title)
        barTitle.text = "购物车"
        val back: LinearLayout = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val tvCommitOrder: TextView = findViewById(R.id.tv_commit_order)       // 	去结算
        tvCommitOrder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitOrder()
            }
        })

        // The adapter is bound to rv_list before the layout manager is set. Both swipe refresh and
        // load more reload the whole cart, and showCart ends load more after every load.
        adapter = MyShopCarAdapter(R.layout.item_shop_car_layout)
        adapter.bindToRecyclerView(rv_list)
        adapter.setItemClickListener(this)
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        sr_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadCartData()
            }

        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                loadCartData()
            }
        })

        // Tapping the tick icon flips the selection locally first and then asks the server.
        // Example: a ticked row (isSelected 1) becomes 0, gets tag 10002 and the unticked icon; if
        // the request fails, onError applies 10000 to tick it again.
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            val item = baseQuickAdapter.data[position] as MyGoodsBean
            if (view?.id == R.id.iv_select){
                // Taps are ignored while an earlier update is still pending; the flag is cleared
                // by updateItemState and by the request callbacks.
                if ((baseQuickAdapter as MyShopCarAdapter).getRequesting()) return@setOnItemChildClickListener
                baseQuickAdapter.setRequesting(true)
                if (item.isSelected == 1){
                    item.isSelected = 0
                    updateItemState(position, 10002)
                    updateGoodsOnServer(MyGoodsBeanTag(position,item.goodsId,0,item.goodsCount,10002))
                }else{
                    item.isSelected = 1
                    updateItemState(position, 10000)
                    updateGoodsOnServer(MyGoodsBeanTag(position,item.goodsId,1,item.goodsCount,10000))
                }
            }
        }
    }
    /**
     * The first cart load is triggered from initListener.
     */
    override fun initListener() {
        super.initListener()
        loadCartData()
    }
    /**
     * Handles RefreshActivity events: the refresh tag reloads the cart and the finish tag closes
     * the screen; other tags are ignored.
     */
    override fun onRefresh(eventTag: String) {
        when(eventTag){
            RefreshActivity.eventTags.refreshTag() -> loadCartData()
            RefreshActivity.eventTags.finishTag() -> finish()
        }
    }

    /**
     * These buffers are reused across submits and cleared at the start of each one; they end up as
     * comma-separated lists in the same item order.
     */
    private var countsBuffer = StringBuffer()                             //购物车商品数量
    private var goodsIdsBuffer = StringBuffer()                         //购物车商品ID

    /**
     * Collects the goods id and count of each ticked item whose count is above zero. Example: rows
     * (id 5, count 2, ticked), (id 7, count 1, unticked) and (id 9, count 3, ticked) give counts
     * "2,3" and goodsIds "5,9". A trailing comma, left when the last ticked row is not the last
     * row, is removed before the intent is built.
     */
    private fun submitOrder() {
        // selectedFlags only needs one entry here; whether anything is actually ticked now is
        // checked again from the built string.
        if (!selectedFlags.isEmpty() && selectedFlags.size != 0) {      // 获取结算
            countsBuffer.delete(0, countsBuffer!!.length)
            goodsIdsBuffer.delete(0, goodsIdsBuffer!!.length)
            for (i in adapter.data.indices) {
                val datum = adapter.data[i]
                if (datum.isSelected == 1) {
                    if (i == adapter.data.size - 1) {
                        if (datum.goodsCount > 0) {
                            countsBuffer!!.append(datum.goodsCount)        //拼接购物车商品数量
                            goodsIdsBuffer!!.append(datum.goodsId)         //拼接购物车商品ID
                        }
                    } else {
                        if (datum.goodsCount > 0) {
                            countsBuffer!!.append(datum.goodsCount.toString() + ",")        //拼接购物车商品数量
                            goodsIdsBuffer!!.append(datum.goodsId.toString() + ",")         //拼接购物车商品ID
                        }
                    }
                }
            }
            // An empty string means no ticked row had a positive count, so the user is told
            // nothing is selected.
            if (countsBuffer.toString() != "0" && countsBuffer.toString() != "") {
                if (countsBuffer.endsWith(",")) {
                    countsBuffer.deleteCharAt(countsBuffer.length - 1)
                }
                if (goodsIdsBuffer.endsWith(",")) {
                    goodsIdsBuffer.deleteCharAt(goodsIdsBuffer.length - 1)
                }
                val params = HashMap<String, String>()
                params!!["goodsIds"] = goodsIdsBuffer.toString()        //购物车商品ID
                params!!["counts"] = countsBuffer.toString()                //购物车商品数量
                val intent = Intent(this, ShopConfirmOrderActivityNew::class.java) //跳转确认页
                intent.putExtra("counts", countsBuffer.toString())        //购物车商品数量
                intent.putExtra("goodsIds", goodsIdsBuffer.toString())    //购物车商品ID
                // subsidyId may be null; it is passed as a Serializable extra either way.
                intent.putExtra("subsidyId", subsidyId as Serializable?) //补贴ID
                startActivity(intent)
            } else {
                ToastUtils.showToast(this, "还未勾选商品")
            }
        } else {
            ToastUtils.showToast(this, "还未勾选商品")
        }
    }

    lateinit var adapter: MyShopCarAdapter
    /**
     * Gains a "1" for each ticked row on every list load and for each select request; submitOrder
     * only checks that it is non-empty.
     */
    val selectedFlags = ArrayList<String>()                  //选择商品标记

    /**
     * Fetches the full cart and rebuilds the list, the totals and the subsidy banner from it.
     */
    fun loadCartData() {
        if (!refreshing){
            sr_refresh.isRefreshing = true
        }
        HttpUtil.getData("shoppingcart/list", HashMap<String, String>(), MyGoodsListBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                // On failure the loading indicator is stopped the same way as on success, then the
                // error message is shown.
                override fun onError(e: Throwable) {
                    if (!refreshing) {
                        sr_refresh.isRefreshing = false
                    } else {
                        refreshing = false
                        (adapter.getViewByPosition(position, R.id.num) as GoodsCarUtils).setEnable(true)
                    }
                    ToastUtils.showToast(this@MyShopCarActivity,e.message.toString())
                }
                override fun onNext(t: Any) {
                    showCart(t as MyGoodsListBean)
                }

                @SuppressLint("SetTextI18n")
                private fun showCart(t: MyGoodsListBean) {
                    // The cart container is revealed on the first successful load.
                    if (rl_car.visibility == View.GONE) {
                        rl_car.visibility = View.VISIBLE
                    }
                    goodsListBean = t
                    if (refreshing) {
                        refreshing = false
                        (adapter.getViewByPosition(position, R.id.num) as GoodsCarUtils).setEnable(true)
                    } else {
                        sr_refresh.isRefreshing = false
                    }
                    // tv_my_car_data is hidden for an empty cart; updateEmptyView below applies
                    // the same rule.
                    if (t.list.isEmpty())
                        tv_my_car_data.visibility = View.GONE
                    else
                        tv_my_car_data.visibility = View.VISIBLE
                    // The list is replaced rather than appended, and load more is ended each time,
                    // since one response holds the whole cart.
                    adapter.data.clear()
                    adapter.addData(t.list)
                    adapter.setEditMode(false)
                    adapter.loadMoreEnd(true)
                    // Selected rows are found by comparing isSelected as text with "1".
                    for (i in adapter.data.indices) {
                        if (adapter.data[i].isSelected.toString() == "1") {
                            selectedFlags.add("" + adapter.data[i].isSelected)
                        }
                    }
                    updateEmptyView()
                    tv_total_amount.text = t.totalAmoutStr          //总金额
                    tv_goods_amount.text = "共" + t.selectedGoodsCount + "件"  //全选商品数量
                    //优惠券和选择商品之间的关系
                    showCouponInfo(t.subsidy, t.selectedGoodsCount, t.showSubsidy)
                }

                // Whenever HttpObserver calls onFinish, the password login screen is started;
                // every request in this class overrides onFinish the same way.
                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@MyShopCarActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * Sends one item's id, count and selection to the server, which replies with new totals and
     * subsidy data. On success the row is updated through updateItemState with the tag's own
     * position and code, so for count tags 10003 and 100004 the local count changes only after
     * success.
     */
    private fun updateGoodsOnServer(tag: MyGoodsBeanTag) {
        val params = HashMap<String, String>()
        params["goodsId"] = tag.goodsId.toString()
        params["goodsCount"] = tag.goodsCount.toString()
        params["isSelected"] = tag.isSelected.toString()
        // Only a select request adds to selectedFlags; an unselect removes nothing.
        if (tag.isSelected.toString() == "1"){
            selectedFlags.add("1")
        }
        HttpUtil.postData("shoppingcart/updateGoodsOrCalculatedAmount",params, CarUpdateBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(t: Any) {
                    applyUpdate(t as CarUpdateBean)
                }

                @SuppressLint("SetTextI18n")
                private fun applyUpdate(t: CarUpdateBean) {
                    tv_goods_amount.text = "共" +t.selectedGoodsCount + "件"
                    tv_total_amount.text = t.totalAmountStr
                    // For tick tags this repeats the change the click handler already made, which
                    // leaves the row as it was.
                    updateItemState(tag.position, tag.tag)
                    adapter.setRequesting(false)
                    showCouponInfo(t.subsidy, t.selectedGoodsCount, t.showSubsidy)
                    if (HomeActivity.getShoppingCarIndex() != -1) {
                        needRefresh = true
                    }
                }

                // Undoes a tick change: 10002 becomes 10000 and 10000 becomes 10002. Any other tag
                // maps to 0, which matches no branch of updateItemState, so a failed count change
                // only clears the requesting flag.
                override fun onError(e: Throwable) {
                    adapter.setRequesting(false)
                    ToastUtils.showToast(this@MyShopCarActivity, e.message.toString())
                    updateItemState(tag.position,
                        if (tag.tag == 10002) 10000
                        else if (tag.tag == 10000) 10002
                        else 0)
                }
                override fun onFinish() {
                    adapter.setRequesting(false)
                    super.onFinish()
                    startActivity(Intent(this@MyShopCarActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * Receives MyGoodsBeanTag events on the main thread and sends them through the same server
     * path as a tick tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun GoodsChange(tag: MyGoodsBeanTag) {
        updateGoodsOnServer(tag)
    }

    /**
     * Deletes one item on the server. A ticked item changes the totals, so the whole cart is
     * reloaded; an unticked one is only removed from the adapter at its position.
     */
    private fun removeGoods(position: Int, goodsId: Int, isSelected: Int) {
        val params = HashMap<String, String>()
        params["goodsId"] = goodsId.toString()
        HttpUtil.postData("shoppingcart/delShoppingCartGoods",params, CarUpdateBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(t: Any) {
                    applyRemove(t as CarUpdateBean)
                }

                private fun applyRemove(t: CarUpdateBean) {
                    // Any row left swiped open is closed before the list changes.
                    adapter.closeOpenSlidingButton()
                    if (isSelected == 1){
                        loadCartData()
                    }else{
                        adapter.remove(position)
                        updateEmptyView()
                    }
                    if (HomeActivity.getShoppingCarIndex() != -1) {
                        needRefresh = true
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@MyShopCarActivity, e.message.toString())
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@MyShopCarActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * Always 0. It is the row whose count widget loadCartData re-enables, while updateItemState
     * uses its own parameter of the same name.
     */
    val position = 0
    /**
     * Applies a tag to the row at position: 10000 ticks it, 10002 unticks it, 10003 adds one to
     * the count and 100004 takes one away; any other value changes nothing. The bean is always
     * changed, but the view only when its holder is currently bound. The requesting flag is
     * cleared in every case.
     */
    private fun updateItemState(position: Int, tag: Int) {
        when (tag) {
            10002 -> {
                val myGoodsBean = adapter.getItem(position) as MyGoodsBean
                myGoodsBean.isSelected = 0
                val holder = rv_list.findViewHolderForAdapterPosition(position)
                if (holder != null && holder is BaseViewHolder)
                    holder.getView<ImageView>(R.id.iv_select).setBackground(resources.getDrawable(R.mipmap.unchoose_pay))
            }
            100004 -> {
                val goodsBean = (adapter.getItem(position) as MyGoodsBean)
                goodsBean.goodsCount = goodsBean.goodsCount - 1
                val holder = rv_list.findViewHolderForAdapterPosition(position)
                if (holder != null && holder is BaseViewHolder) {
                    holder.getView<GoodsCarUtils>(R.id.num).setAmount((adapter.getItem(position) as MyGoodsBean).goodsCount.toString())
                }
            }
            10003 -> {
                val goodsBean = (adapter.getItem(position) as MyGoodsBean)
                goodsBean.goodsCount = goodsBean.goodsCount + 1
                val holder = rv_list.findViewHolderForAdapterPosition(position)
                if (holder != null && holder is BaseViewHolder) {
                    holder.getView<GoodsCarUtils>(R.id.num).setAmount((adapter.getItem(position) as MyGoodsBean).goodsCount.toString())
                }
            }
            10000 -> {
                (adapter.getItem(position) as MyGoodsBean).isSelected = 1
                val holder = rv_list.findViewHolderForAdapterPosition(position)
                if (holder != null && holder is BaseViewHolder)
                    holder.getView<ImageView>(R.id.iv_select).setBackground(resources.getDrawable(R.mipmap.choose_pay))
            }
        }
        adapter.setRequesting(false)
    }

    /**
     * Holds the delete dialog from the latest long press so that its button listeners can dismiss
     * it.
     */
    lateinit var dialog: PromptDialog

    override fun onItemClick(view: View, position: Int) {
    }

    /**
     * Builds a delete confirmation. The "是" button dismisses it and calls removeGoods with the
     * row's id and selection state, read from adapter.data when the button is clicked.
     */
    override fun onItemLongClick(view: View, position: Int) {
        dialog = PromptDialog(this@MyShopCarActivity)
            .setContent("确认删除？")
            .setLeftButton("否", object : PromptDialog.ClickListener{
                override fun onClick() {
                    dialog.dismiss()
                }

            })
            .setRightButton("是", object : PromptDialog.ClickListener{
                override fun onClick() {
                    if (dialog.isShowing){
                        dialog.dismiss()
                    }
                    removeGoods(position,adapter.data[position].goodsId,adapter.data[position].isSelected)
                }
            })
    }

    /**
     * Shows or hides the subsidy banner and the discounted amount. The banner is hidden when there
     * is no subsidy, no selected goods, or showSubsidy is false; a null showSubsidy does not hide
     * it. subsidyId is stored before this check, so it follows the response even when the banner
     * is hidden.
     */
    private fun showCouponInfo(
        subsidy: Subsidy?,
        selectedGoodsCount: Int,
        showSubsidy: Boolean?
    ) {
        subsidyId = subsidy?.subsidyId
        if (subsidy == null || selectedGoodsCount == 0 || showSubsidy == false) {
            findViewById<ConstraintLayout>(R.id.cl_coupon_info)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_fact_money)?.visibility = View.GONE
            applyAmountTextSize(R.dimen.dimen_16)
            return
        }
        subsidy?.let {
            findViewById<ConstraintLayout>(R.id.cl_coupon_info)?.visibility = View.VISIBLE
            // With a discounted amount, the total shrinks to dimen_12 to make room for it;
            // otherwise it stays at dimen_16.
            if (it.discountedAmountStr.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_fact_money)?.visibility = View.GONE
                applyAmountTextSize(R.dimen.dimen_16)
            } else {
                findViewById<LinearLayout>(R.id.ll_fact_money)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fact_money)?.text = it.discountedAmountStr
                applyAmountTextSize(R.dimen.dimen_12)
            }
            // Tapping the banner opens the subsidy rule url in the in-app web view; nothing
            // happens when the url is null.
            findViewById<ConstraintLayout>(R.id.cl_coupon_info)?.setOnClickListener {
                subsidy.subsidyRuleUrl?.let {
                    Log.e("Main", "subsidyRuleUrl:$it")
                    WebJumpUtils.openWebviewWithTag(
                        this@MyShopCarActivity,
                        it,
                        "",
                        ""
                    )
                }
            }

            Log.e("MyShop","模板的类型:${it.subsidyTipsType}")

            // Each % in subsidyTips is replaced, in order, by subsidy.getValue(index), and each
            // inserted value is coloured with color_ff0000. Example: "Buy % get %" with values "3"
            // and "1" splits into "Buy ", " get " and "". Spans 4..5 and 10..11 are recorded,
            // giving "Buy 3 get 1" with 3 and 1 highlighted.
            val subsidyTips = it.subsidyTips
            subsidyTips?.let {subsidyTips1 ->
                var count = 0
                for (i in 0 until subsidyTips1.length){
                    if (subsidyTips1[i].toString() == "%") count++
                }
                val split = subsidyTips1.split("%")
                // start -> end offsets of the inserted values, to be highlighted
                val spans = TreeMap<Int, Int>()
                val stringBuilder =StringBuilder()
                for ((index, item) in split.withIndex()){
                    stringBuilder.append(item)
                    // Splitting on n percent signs yields n+1 pieces, so a value follows every
                    // piece except the last.
                    if (index<count){
                        spans[stringBuilder.length] = stringBuilder.length + subsidy.getValue(index).length
                        stringBuilder.append(subsidy.getValue(index))
                    }
                }
                val builder = SpannableString(stringBuilder.toString())
                for (item in spans.entries){
                    // SPAN_INCLUSIVE_EXCLUSIVE covers exactly the inserted characters, from the
                    // key offset up to the value offset.
                    builder.setSpan(ForegroundColorSpan(getColor(R.color.color_ff0000)), item.key, item.value, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                findViewById<TextView>(R.id.tv_coupon_info)?.text = builder
            }
        }
    }
    /**
     * Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension resource is applied as a pixel size
     * to both the label and the amount.
     */
    private fun applyAmountTextSize(textSize: Int) {
        findViewById<TextView?>(R.id.tv_total_tag)?.setTextSize(0, getDimension(textSize).toFloat())
        findViewById<TextView?>(R.id.tv_total_amount)?.setTextSize(0, getDimension(textSize).toFloat())
    }
    /**
     * The empty view is added only once, when the adapter has none yet.
     */
    private fun updateEmptyView() {
        if (adapter.data.isNullOrEmpty()){
            findViewById<LinearLayout>(R.id.tv_my_car_data)?.visibility = View.GONE
            if (adapter.emptyViewCount == 0){
                adapter.setEmptyView(EmptyViewFactory.createEmptyView(this@MyShopCarActivity, R.mipmap.no_car, "购物车为空"))
            }
        }else{
            findViewById<LinearLayout>(R.id.tv_my_car_data)?.visibility = View.VISIBLE
        }
    }
    /**
     * Posts "changeAddedGood" on the default EventBus when any update or delete succeeded while
     * HomeActivity.getShoppingCarIndex() was not -1.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (needRefresh) {
            EventBus.getDefault().post("changeAddedGood")
        }
    }

}
