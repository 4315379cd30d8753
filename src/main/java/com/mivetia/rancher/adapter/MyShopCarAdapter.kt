/*
 * Binds each cart goods row: image, name, unit, price, a quantity stepper, a selection icon, a
 * subsidy tag and a swipe-to-reveal delete button. The adapter registers itself as each row's
 * SlidingButtonView listener and keeps the one opened row in slidingButton. Opening another row
 * closes the previous one, and a tap on row content closes an open row instead of reporting a
 * click. Quantity changes are not applied to the item here: the stepper callbacks post a
 * MyGoodsBeanTag on EventBus with the wanted count and set requesting. While requesting is set,
 * further stepper taps are ignored until a caller calls setRequesting(false). Row and delete taps
 * go to the ItemClickListener, which must be set before any row is tapped because the handlers
 * call it with !!.
 */
package com.mivetia.rancher.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MyGoodsBean
import com.mivetia.rancher.bean.MyGoodsBeanTag
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.GoodsCarUtils
import com.mivetia.rancher.widget.SlidingButtonView
import org.greenrobot.eventbus.EventBus
import unnamed.AddCallback
import unnamed.ItemClickListener
import unnamed.OnReduceListener
import unnamed.setViewVisibility

class MyShopCarAdapter(layoutResId: Int) : BaseQuickAdapter<MyGoodsBean, BaseViewHolder>(layoutResId), SlidingButtonView.SlidingButtonListener {
    private var slidingButton: SlidingButtonView? = null
    /**
     * Set to true when a count change is posted; both stepper callbacks return early while it is
     * true, so only one change is pending at a time. Nothing in this class sets it back to false.
     */
    private var requesting = false

    override fun convert(helper: BaseViewHolder, item: MyGoodsBean) {
        bindGoods(helper, item)
    }

    fun setRequesting(isRequest: Boolean) {
        requesting = isRequest
    }

    fun getRequesting() = requesting

    private var editMode = false

    fun setEditMode(isEdit: Boolean) {
        editMode = isEdit
    }

    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun getItemClickListener() = itemClickListener


    override fun onButtonOpened(view: View) {
        this.slidingButton = view as SlidingButtonView
    }

    /**
     * Called when a row starts opening. If a different row is remembered as open, that row is
     * closed first, so at most one row stays open.
     */
    override fun onOtherButtonOpened(slidingButtonView: SlidingButtonView) {
        if (hasOpenSlidingButton() && slidingButton !== slidingButtonView) {
            closeOpenSlidingButton()
        }
    }

    /**
     * Does nothing to the rows when none is remembered open. Clearing it makes
     * hasOpenSlidingButton false again.
     */
    fun closeOpenSlidingButton() {
        slidingButton?.closeMenu()
        slidingButton = null
    }

    private fun hasOpenSlidingButton() = slidingButton != null


    protected fun bindGoods(helper: BaseViewHolder?, goods: MyGoodsBean) {
        val ivGoods = helper?.getView<ImageView>(R.id.iv_goods)
        // The !! throws when path is null, so each bound item needs an image path.
        val imgUrl = goods.path!!
        ImageLoader.loadImage(mContext, ivGoods, imgUrl)
        val sb = helper?.getView<SlidingButtonView>(R.id.sb)
        // Only an opened row is remembered (onButtonOpened), which the content click checks before
        // dispatching.
        sb!!.setSlidingButtonListener(this)
        helper?.setText(R.id.tv_goods_name, goods?.goodsName)
        helper?.setText(R.id.tv_stockUnit, goods?.stockUnit)
        helper?.setText(R.id.tv_price, goods?.salingPriceStr)

        helper?.addOnClickListener(R.id.tv_delete)!!.addOnClickListener(R.id.iv_select)
        helper?.getView<GoodsCarUtils>(R.id.num)!!.needRequest = true

        // The stepper shows the stored goodsCount. The callbacks below build the new count from
        // goods.goodsCount, not from the stepper text.
        helper?.getView<GoodsCarUtils>(R.id.num)!!.setAmount(goods?.goodsCount.toString())
        helper?.getView<GoodsCarUtils>(R.id.num)!!.setReduceCall(object : OnReduceListener {
            override fun onReduce(count: String) {
                var tag: MyGoodsBeanTag? = null
                Log.i("tag21", "------")
                if (getRequesting()) {
                    return
                }
                val gcu = helper!!.getView<GoodsCarUtils>(R.id.num)
                // At a count of "1" the stepper is reset to "1" with a toast and nothing is
                // posted, so a row never asks for fewer than one.
                if (gcu.getAmount() == "1") {
                    ToastUtils.showToast(mContext, "不能再减少啦！")
                    gcu.setAmount("1")
                } else {
                    setRequesting(true)
                    // Posts the holder position, goodsId, isSelected and goodsCount − 1; a count
                    // of 3 asks for 2. The last argument is 100004 on this path and 10003 on the
                    // add path.
                    tag = MyGoodsBeanTag(helper.position, goods.goodsId, goods.isSelected, goods.goodsCount - 1, 100004)
                    EventBus.getDefault().post(tag)
                }
            }
        })

        helper?.getView<GoodsCarUtils>(R.id.num)!!.setAddCall(object : AddCallback {
            override fun onAdd(count: String) {
                Log.i("tag21", "+++++")
                var tag: MyGoodsBeanTag? = null
                if (getRequesting()) {
                    Log.e("Main", "正在请求")
                    return
                }

                val gcu = helper!!.getView<GoodsCarUtils>(R.id.num)
                // Counts of 99 or more are clamped to "99" and nothing is posted. toInt() throws
                // on stepper text that is not a number.
                if (gcu.getAmount().toInt() >= 99) {
                    gcu.setAmount("99")
                    ToastUtils.showToast(mContext, "不能再添加啦！")
                } else {
                    setRequesting(true)
                    // Requests goodsCount + 1, so a count of 5 asks for 6.
                    tag = MyGoodsBeanTag(helper.position, goods.goodsId, goods.isSelected, goods.goodsCount + 1, 10003)
                    EventBus.getDefault().post(tag)
                }
            }
        })

        // An isSelected of 1 shows the chosen icon; any other value shows the unchosen one.
        if (goods.isSelected == 1) {
            helper!!.getView<ImageView>(R.id.iv_select).background = mContext.getDrawable(R.mipmap.choose_pay)
        } else {
            helper!!.getView<ImageView>(R.id.iv_select).background = mContext.getDrawable(R.mipmap.unchoose_pay)
        }

        val layoutContent = helper.getView<RelativeLayout>(R.id.layout_content)
        val lp = layoutContent.layoutParams
        // Content width = screen width − 30 dp (dipToPx(mContext, 30f)).
        lp.width = WebJumpUtils.getScreenWidth(mContext) - WebJumpUtils.dipToPx(mContext, 30f)

        val rlContent = helper.getView<RelativeLayout>(R.id.rl)
        rlContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap while any row is open only closes that row. The next tap reports
                // onItemClick with the holder's current position.
                if (hasOpenSlidingButton()) {
                    closeOpenSlidingButton()
                } else {
                    val position = helper.position
                    getItemClickListener()!!.onItemClick(v, position)
                }
            }
        })
        helper.getView<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val position = helper.position
                // The delete button reports through onItemLongClick, not onItemClick, with the
                // holder's current position.
                getItemClickListener()!!.onItemLongClick(v, position)
            }
        })

        helper.itemView?.findViewById<TextView>(R.id.tv_subsidy_tag)?.apply {
            // The tag is shown only when isSubsidies is false; null and true both hide it.
            setViewVisibility(goods.isSubsidies == false)
        }

    }
}
