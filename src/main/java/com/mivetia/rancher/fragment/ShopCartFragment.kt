/*
 * Shows the shopping cart, lets the user select or deselect and delete rows, and hands the
 * selected goods to the order confirmation screen. loadCartData fetches the whole list from the
 * server and fills the adapter, the totals and the subsidy banner. A selection tap changes the row
 * locally through updateItemState first, then posts it through updateGoods. On success the
 * server's recalculated totals are shown; on error the toggle is reversed. EventBus events can
 * also trigger updateGoods or a full reload. confirmOrder builds comma-separated id and count
 * lists from the selected rows and passes them, with subsidyId, to the confirmation activity.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ShopConfirmOrderActivityNew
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
import java.util.TreeMap
import kotlinx.android.synthetic.main.fragment_my_shop_cart.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseFragment
import unnamed.ItemClickListener
import unnamed.PromptDialog
import unnamed.getColor
import unnamed.getDimension

/**
 *
 * 购物车
 *
 */
class ShopCartFragment : unnamed.BaseFragment(), unnamed.ItemClickListener {

    /**
     * Created in initAdapter, so it stays null until initView has run.
     */
    private var adapter: MyShopCarAdapter? = null
    private var confirmDialog: unnamed.PromptDialog? = null
    /**
     * When true, loadCartData leaves the refresh spinner alone and instead re-enables the quantity
     * widget at updatePosition, then resets this flag in both onNext and onError.
     */
    private var isItemUpdating = false      //item正在数量递增减操作
    /**
     * Holds the last list response received by loadCartData.
     */
    private var cartData: MyGoodsListBean? = null
    /**
     * Row whose quantity widget loadCartData re-enables while isItemUpdating is set.
     */
    private var updatePosition = 0
    /**
     * confirmOrder only checks whether this list is empty. loadCartData adds "1" for each selected
     * row, and updateGoods adds "1" for each select request. Nothing in this class removes
     * entries.
     */
    private val selectedFlags = ArrayList<String>()

    /**
     * Set from the latest subsidy in updateSubsidy, or null when there is none, and forwarded to
     * the confirmation screen as the "subsidyId" extra.
     */
    private var subsidyId: Int? = null

    override fun initView() {
        super.initView()
        initAdapter()
        initListeners()
    }

    override fun initData() {
        super.initData()
        loadCartData()
    }

    private fun initListeners() {
        tv_commit_order?.setOnClickListener { confirmOrder() }
        sr_refresh?.setOnRefreshListener { loadCartData() }
    }

    /**
     * Load-more calls loadCartData, which ends with loadMoreEnd(true), so the list never asks for
     * a second page.
     */
    private fun initAdapter() {
        adapter = MyShopCarAdapter(R.layout.item_shop_car_layout)
        adapter?.bindToRecyclerView(rv_list)
        adapter?.setItemClickListener(this)
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter
        adapter?.setOnLoadMoreListener({ loadCartData() })
        // Only taps on the iv_select child are handled; taps on any other child of the row do
        // nothing here.
        adapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int ->
            val goodsItem = adapter.data[position] as MyGoodsBean
            if (view?.id == R.id.iv_select) {
                val myAdapter = adapter as MyShopCarAdapter
                // The adapter's requesting flag drops taps that arrive while another toggle is
                // being processed; updateItemState and the updateGoods callbacks clear it again.
                if (myAdapter.getRequesting()) return@setOnItemChildClickListener
                else myAdapter.setRequesting(true)
                //切换选中状态并提交
                if (goodsItem.isSelected == 1) {
                    goodsItem.isSelected = 0
                    updateItemState(position, 10002)
                    updateGoods(MyGoodsBeanTag(position, goodsItem.goodsId, 0, goodsItem.goodsCount, 10002))
                } else {
                    goodsItem.isSelected = 1
                    updateItemState(position, 10000)
                    updateGoods(MyGoodsBeanTag(position, goodsItem.goodsId, 1, goodsItem.goodsCount, 10000))
                }
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
    }

    /**
     * Builds a delete confirmation for the long-pressed row; "是" deletes it and "否" only
     * dismisses.
     */
    override fun onItemLongClick(view: View, position: Int) {
        context?.let { context ->
            confirmDialog = unnamed.PromptDialog(context)
                .setContent("确认删除？")
                .setLeftButton("否", object : unnamed.PromptDialog.ClickListener {
                    override fun onClick() {
                        confirmDialog?.dismiss()
                    }
                })
                .setRightButton("是", object : unnamed.PromptDialog.ClickListener {
                    override fun onClick() {
                        if (confirmDialog != null && confirmDialog?.isShowing == true) {
                            confirmDialog?.dismiss()
                        }
                        // goodsId and isSelected are read from the adapter at the position
                        // captured when the long press happened.
                        adapter?.let {
                            deleteGoods(
                                position, it.data[position].goodsId,
                                it.data[position].isSelected
                            )
                        }
                    }
                })
        }
    }

    /**
     * A selected row affects the server-computed count and amount, so deleting one reloads the
     * whole cart. An unselected row is only removed from the adapter, and the empty view is
     * rechecked.
     */
    private fun deleteGoods(position: Int, goodsId: Int, selected: Int) {
        val params = HashMap<String, String>().apply {
            put("goodsId", goodsId.toString())
        }
        HttpUtil.postData("shoppingcart/delShoppingCartGoods", params, CarUpdateBean::class.java)
            .subscribe(object : HttpObserver<CarUpdateBean>() {
                override fun onNext(data: CarUpdateBean) {
                    // Closes any swiped-open row before the list changes underneath it.
                    adapter?.closeOpenSlidingButton()
                    if (selected == 1) {
                        loadCartData()
                    } else {
                        adapter?.remove(position)
                        updateEmptyViewState()
                    }
                }

                override fun onError(e: Throwable) {
                    context?.let { ToastUtils.showToast(it, e.message.toString()) }
                }

                override fun onFinish() {
                    super.onFinish()
                    context?.let { it.startActivity(Intent(it, PwdLoginActivity::class.java)) }
                }
            })
    }

    /**
     * Replaces the entire adapter content with the server list, then refreshes the totals and the
     * subsidy banner from the same response.
     */
    fun loadCartData() {
        if (!isItemUpdating) {
            sr_refresh.isRefreshing = true
        }
        HttpUtil.getData("shoppingcart/list", HashMap(), MyGoodsListBean::class.java).subscribe(object : HttpObserver<MyGoodsListBean>() {
            @SuppressLint("SetTextI18n")
            override fun onNext(data: MyGoodsListBean) {
                cartData = data
                // Two callers share this method: a pull-to-refresh, which owns the spinner, and an
                // item update, which owns the disabled quantity widget. Each branch releases only
                // what its caller set up.
                if (isItemUpdating) {
                    isItemUpdating = false
                    (adapter?.getViewByPosition(updatePosition, R.id.num) as GoodsCarUtils).setEnable(true)
                } else {
                    sr_refresh.isRefreshing = false
                }
                adapter?.let {
                    // clear plus addData replaces the list instead of appending to it.
                    // setEditMode(false) leaves edit mode, and loadMoreEnd(true) marks that there
                    // are no more pages.
                    it.data.clear()
                    it.addData(data.list)
                    it.setEditMode(false)
                    it.loadMoreEnd(true)
                    // For example, three selected rows add three "1" entries. Entries from earlier
                    // loads remain in the list.
                    for (i in (0 until it.data.size)) {
                        if (it.data[i].isSelected.toString() == 1.toString()) {
                            selectedFlags.add(it.data[i].isSelected.toString())
                        }
                    }
                    updateEmptyViewState()
                }
                // "共N件" takes N from the server's selectedGoodsCount, not from counting adapter
                // rows.
                tv_total_amount.text = data.totalAmoutStr
                tv_goods_amount.text = "共" + data.selectedGoodsCount + "件"
                // region 购物车优惠券样式
                updateSubsidy(data.subsidy, data.selectedGoodsCount!!, data.showSubsidy)
                // endregion
            }
            override fun onError(e: Throwable) {
                if (!isItemUpdating) {
                    sr_refresh.isRefreshing = false
                } else {
                    isItemUpdating = false
                    (adapter?.getViewByPosition(updatePosition, R.id.num) as GoodsCarUtils).setEnable(true)
                }
                context?.let { ToastUtils.showToast(it, e.message.toString()) }
            }

            override fun onFinish() {
                super.onFinish()
                context?.let { it.startActivity(Intent(it, PwdLoginActivity::class.java)) }
            }
        })
    }

    /**
     * Applies a tag to the adapter item, and also to its row view when that row is currently laid
     * out. Tags: 10002 deselects, 10000 selects, 10003 adds one to the quantity, 100004 subtracts
     * one. For an off-screen row, findViewHolderForAdapterPosition returns null, so only the model
     * changes and the next bind shows it.
     */
    private fun updateItemState(position: Int, tag: Int) {
        adapter?.let {
            when (tag) {
                10002 -> {
                    //改为未选中
                    it.getItem(position)!!.isSelected = 0
                    val holder = rv_list.findViewHolderForAdapterPosition(position)
                    if (holder is BaseViewHolder) {
                        val view = holder.getView<ImageView>(R.id.iv_select)
                        view.background = resources.getDrawable(R.mipmap.unchoose_pay)
                    }
                }
                // 数量加一
                10003 -> {
                    val bean = it.getItem(position) as MyGoodsBean
                    bean.goodsCount = bean.goodsCount.plus(1)
                    val holder = rv_list.findViewHolderForAdapterPosition(position)
                    if (holder is BaseViewHolder) {
                        val view = holder.getView<GoodsCarUtils>(R.id.num)
                        view.setAmount((it.getItem(position) as MyGoodsBean).goodsCount.toString())
                    }
                }
                // 数量减一
                100004 -> {
                    val bean = it.getItem(position) as MyGoodsBean
                    bean.goodsCount = bean.goodsCount.minus(1)
                    val holder = rv_list.findViewHolderForAdapterPosition(position)
                    if (holder is BaseViewHolder) {
                        val view = holder.getView<GoodsCarUtils>(R.id.num)
                        view.setAmount((it.getItem(position) as MyGoodsBean).goodsCount.toString())
                    }
                }
                10000 -> {
                    //改为选中
                    it.getItem(position)!!.isSelected = 1
                    val holder = rv_list.findViewHolderForAdapterPosition(position)
                    if (holder is BaseViewHolder) {
                        val view = holder.getView<ImageView>(R.id.iv_select)
                        view.background = resources.getDrawable(R.mipmap.choose_pay)
                    }
                }
            }
            // Runs for every tag, including unmatched ones such as 0, so the requesting flag is
            // always released.
            it.setRequesting(false)
        }
    }

    /**
     * Sends the row's goodsId, goodsCount and isSelected; the response carries the recalculated
     * selected count, total amount and subsidy.
     */
    private fun updateGoods(goodsTag: MyGoodsBeanTag) {
        val params = HashMap<String, String>().apply {
            put("goodsId", goodsTag.goodsId.toString())
            put("goodsCount", goodsTag.goodsCount.toString())
            put("isSelected", goodsTag.isSelected.toString())
        }
        // The "1" is added before the request is sent, so it stays even if the request fails.
        if (goodsTag.isSelected.toString() == "1") {
            selectedFlags.add(1.toString())
        }
        HttpUtil.postData("shoppingcart/updateGoodsOrCalculatedAmount", params, CarUpdateBean::class.java)
            .subscribe(object : HttpObserver<CarUpdateBean>() {
                @SuppressLint("SetTextI18n")
                override fun onNext(data: CarUpdateBean) {
                    tv_goods_amount.text = "共" + data.selectedGoodsCount + "件"
                    tv_total_amount.text = data.totalAmountStr
                    // For a toggle, the model already holds the new state from the tap, so this
                    // sets the same value again.
                    updateItemState(goodsTag.position, goodsTag.tag)
                    adapter?.setRequesting(false)
                    // region 购物车优惠券样式
                    updateSubsidy(data.subsidy, data.selectedGoodsCount!!, data.showSubsidy)
                    // endregion
                }
                override fun onError(e: Throwable) {
                    adapter?.setRequesting(false)
                    context?.let { ToastUtils.showToast(it, e.message.toString()) }
                    // Reverses a failed toggle by swapping 10002 and 10000. Any other tag maps to
                    // 0, which updateItemState ignores, so quantity changes are not reversed here.
                    var tag = 0
                    if (goodsTag.tag == 10002) tag = 10000
                    if (goodsTag.tag == 10000) tag = 10002
                    updateItemState(goodsTag.position, tag)
                }
                override fun onFinish() {
                    adapter?.setRequesting(false)
                    super.onFinish()
                    context?.let { it.startActivity(Intent(it, PwdLoginActivity::class.java)) }
                }
            })
    }

    private fun confirmOrder() {
        // Uses selectedFlags rather than the rows' current isSelected values to decide whether
        // anything is selected.
        if (selectedFlags.isEmpty() || selectedFlags.size == 0) {
            context?.let { ToastUtils.showToast(it, "还未勾选商品") }
            return
        }
        val counts = StringBuffer()
        val goodsIds = StringBuffer()
        adapter?.let {
            // Selected rows with a quantity above zero are joined with commas. Example: rows 0 and
            // 2 of three are selected, with counts 2 and 5 and ids 11 and 13, giving counts "2,5"
            // and goodsIds "11,13". If the last selected row is not the last index, a trailing
            // comma is left, which is trimmed below.
            for (i in (0 until it.data.size)) {
                if (it.data[i].isSelected == 1) {
                    if (i == it.data.size - 1) {
                        if (it.data[i].goodsCount > 0) {
                            counts.append(it.data[i].goodsCount)
                            goodsIds.append(it.data[i].goodsId)
                        }
                    } else {
                        if (it.data[i].goodsCount > 0) {
                            counts.append(it.data[i].goodsCount.toString() + ",")
                            goodsIds.append(it.data[i].goodsId.toString() + ",")
                        }
                    }
                }
            }
        }
        // Reached when no selected row has a positive count, even though selectedFlags is
        // non-empty.
        if (counts.toString() == "0" || counts.toString() == "") {
            context?.let { ToastUtils.showToast(it, "还未勾选商品") }
            return
        }
        if (counts.endsWith(",")) counts.deleteCharAt(counts.length - 1)
        if (goodsIds.endsWith(",")) goodsIds.deleteCharAt(goodsIds.length - 1)
        val params = HashMap<String, String>().apply {
            put("goodsIds", goodsIds.toString())
            put("counts", counts.toString())
        }
        val it = context
        if (it != null) {
            it.startActivity(
                Intent(it, ShopConfirmOrderActivityNew::class.java)
                    .putExtra("counts", counts.toString())
                    .putExtra("goodsIds", goodsIds.toString())
                    .putExtra("subsidyId", subsidyId)
                    .putExtra("from", "tab")
            )
        }
    }

    /**
     * Runs on the main thread. MyGoodsBeanTag events go through the same update path as a
     * selection tap, and the three listed string events reload the cart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: Any) {
        when (event) {
            is MyGoodsBeanTag -> updateGoods(event)
            "addGoodSuccess", "confirmGood", "changeAddedGood" -> loadCartData()
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_shop_cart

    /**
     * The banner shows only when a subsidy exists, the selected count is not zero, and showSubsidy
     * is not explicitly false; null counts as show. A discounted amount reveals the fact-money row
     * and shrinks the total text from dimen_16 to dimen_12.
     */
    private fun updateSubsidy(subsidy: Subsidy?, selectedCount: Int, showSubsidy: Boolean?) {
        subsidyId = subsidy?.subsidyId
        if (subsidy != null && selectedCount != 0 && showSubsidy != false) {
            cl_coupon_info?.visibility = View.VISIBLE
            if (subsidy.discountedAmountStr.isNullOrEmpty()) {
                ll_fact_money?.visibility = View.GONE
                updateTotalTextSize(R.dimen.dimen_16)
            } else {
                ll_fact_money?.visibility = View.VISIBLE
                tv_fact_money?.text = subsidy.discountedAmountStr
                updateTotalTextSize(R.dimen.dimen_12)
            }
            // A new listener replaces the old one on every call. Without a subsidyRuleUrl, the
            // click does nothing.
            cl_coupon_info?.setOnClickListener {
                subsidy.subsidyRuleUrl?.let { rUrl ->
                    Log.e("Main", "subsidyRuleUrl:" + rUrl)
                    context?.let { context -> WebJumpUtils.openWebviewWithTag(context, rUrl, "", "") }
                }
            }
            // region 补贴附信息模板类型
            Log.e("MyShop", "模板的类型:" + subsidy.subsidyTipsType)
            // Each "%" marks a slot. The text is split on "%", and after each piece except the
            // last, subsidy.getValue(slot) is inserted and its start and end are recorded.
            // Example: "满%元减%元" with values "100" and "10" gives "满100元减10元", with ranges [1,4)
            // and [6,8) painted in color_ff0000.
            subsidy.subsidyTips?.let {
                var replaceValue = 0
                for (i in it.indices) if (it[i].toString() == "%") ++replaceValue
                val values = it.split("%")
                //获取替换值的位置
                val indexBuilder = StringBuilder()
                val range = TreeMap<Int, Int>()
                values.forEachIndexed { count, value ->
                    indexBuilder.append(value)
                    if (count < replaceValue) {
                        val slotValue = subsidy.getValue(count)
                        range[indexBuilder.length] = indexBuilder.length + slotValue.length
                        indexBuilder.append(subsidy.getValue(count))
                    }
                }
                val spannableString = SpannableString(indexBuilder.toString())
                for (entry in range.entries) {
                    spannableString.setSpan(ForegroundColorSpan(getColor(R.color.color_ff0000)),
                        entry.key, entry.value, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                tv_coupon_info?.text = spannableString
            }
            // endregion
        } else {
            cl_coupon_info?.visibility = View.GONE
            ll_fact_money?.visibility = View.GONE
            updateTotalTextSize(R.dimen.dimen_16)
        }
    }

    /**
     * Applies the same dimension resource, in pixels, to both the total label and the amount so
     * they stay the same size.
     */
    private fun updateTotalTextSize(dimension: Int) {
        tv_total_tag?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getDimension(dimension).toFloat())
        tv_total_amount?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getDimension(dimension).toFloat())
    }

    /**
     * The emptyViewCount check attaches the empty view only once. The bottom bar with the totals
     * and the order button is hidden while the cart is empty.
     */
    private fun updateEmptyViewState() {
        if (adapter?.data.isNullOrEmpty()) {
            if (adapter?.emptyViewCount == 0) {
                context?.let { adapter?.setEmptyView(EmptyViewFactory.createEmptyView(it, R.mipmap.no_car, "购物车为空")) }
            }
            ll_bottom?.visibility = View.GONE
        } else {
            ll_bottom?.visibility = View.VISIBLE
        }
    }
}
