/*
 * Shows the shop's icon grid, its activity entries and a flash-sale countdown, all taken from one
 * GoodsIndexBean. The view inflates its layout hidden. initViews must be called to give the grid
 * its four-column layout manager and to wire the clicks, and setData then fills everything and
 * shows the view. setData stores the three activity links in fields that onClick reads later: it
 * opens a web view when a saved token exists and the password login otherwise. A status of 0
 * starts a FormatCountDownTimer whose ticks write hours, minutes and seconds, whose finish is
 * passed to the OnShopEventListener, and which cancelTimer stops.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.ShopTypeActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.HomeHorizontalRecAdapter
import com.mivetia.rancher.bean.GoodsIndexBean
import com.mivetia.rancher.utils.FormatCountDownTimer
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.EventBus

class ShopEventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {
    /**
     * Links from the activity icons, filled by setData and read by onClick, where an empty value
     * makes the matching tap do nothing. They are never reset, so a key missing from a later bean
     * keeps the earlier link.
     */
    private var secondBuyLink = ""
    private var hotLink = ""
    private var recommendLink = ""
    /**
     * Receives onFinish when the countdown ends; while null, the finish is dropped.
     */
    private var shopEventListener: OnShopEventListener? = null
    /**
     * Holds at most one timer: startTimer cancels the old one first, and cancelTimer sets this to
     * null so a late onTick returns early.
     */
    private var countDownTimer: FormatCountDownTimer? = null
    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // The layout is attached to this view, so the findViewById calls below search its
        // children. The view stays GONE until setData gets a non-null bean.
        LayoutInflater.from(context).inflate(R.layout.layout_shop_event, this, true)
        visibility = View.GONE
    }

    fun initViews() {
        // Without a layout manager the RecyclerView lays out no items, so this must run before the
        // grid is expected to show what setData gives it.
        findViewById<RecyclerView>(R.id.rv_shop_adver)?.layoutManager = GridLayoutManager(context, 4)
        findViewById<TextView>(R.id.tv_look_more_goods)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.ll_second_buy)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_baokuang)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_recommend)?.setOnClickListener(this)
    }

    fun setOnShopEventListener(listener: OnShopEventListener?) {
        shopEventListener = listener
    }

    /**
     * 初始值的数据
     */
    fun setData(bean: GoodsIndexBean?) {
        // A null bean hides the whole view and leaves every child and field as it was last set.
        if (bean == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        //菜单类目展示
        val iconList = bean.icons
        if (iconList.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rv_shop_adver)?.visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_shop_adver)?.visibility = View.VISIBLE
            // A new adapter and listener are built on each call over the same iconList, so a
            // tapped position indexes the list the grid shows.
            val mAdapter = HomeHorizontalRecAdapter(R.layout.item_shop_adver_layout, iconList)
            mAdapter.setOnItemClickListener(IconClickListener(iconList, this, bean))
            findViewById<RecyclerView>(R.id.rv_shop_adver)?.adapter = mAdapter
        }

        //秒杀等活动入口
        if (bean.activity_icons != null && bean.activity_icons!!.size > 0) {
            findViewById<LinearLayout>(R.id.ll_shop_activity)?.visibility = View.VISIBLE
            // Keys other than these four are ignored. secondKillGoods and defaultGoods both write
            // iv_ms and secondBuyLink, so whichever comes later in activity_icons wins, and
            // defaultGoods also blanks the title.
            bean.activity_icons?.forEach {
                when (it.key) {
                    "secondKillGoods" -> {
                        Glide.with(context).load(it.path).placeholder(R.mipmap.default_f)
                            .into(findViewById<ImageView>(R.id.iv_ms))
                        findViewById<TextView>(R.id.tv_ms_title).text = it.title
                        secondBuyLink = it.link ?: ""
                    }
                    "hotGoods" -> {
                        hotLink = it.link ?: ""
                        Glide.with(context).load(it.path).placeholder(R.mipmap.default_f)
                            .into(findViewById<ImageView>(R.id.iv_baokuang))
                    }
                    "recommendGoods" -> {
                        Glide.with(context).load(it.path).placeholder(R.mipmap.default_f)
                            .into(findViewById<ImageView>(R.id.iv_recommend))
                        recommendLink = it.link ?: ""
                    }
                    "defaultGoods" -> {
                        Glide.with(context).load(it.path).placeholder(R.mipmap.default_f)
                            .into(findViewById<ImageView>(R.id.iv_ms))
                        findViewById<TextView>(R.id.tv_ms_title).text = ""
                        secondBuyLink = it.link ?: ""
                    }
                }
            }
            val secondKillInfo = bean.secondKillInfo
            // Only an activityId turns on the picture, the time row and the sale frame. Their
            // texts are then set only from non-null fields, so a null price or weekday keeps the
            // old text.
            if (secondKillInfo?.activityId != null) {
                findViewById<ImageView>(R.id.iv_activity_pic).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_kill).visibility = View.VISIBLE
                Glide.with(context).load(secondKillInfo.picPath).placeholder(R.mipmap.default_f)
                    .into(findViewById<ImageView>(R.id.iv_activity_pic))
                if (secondKillInfo.memberPrice != null) {
                    findViewById<TextView>(R.id.tv_goods_price).text = secondKillInfo.memberPriceStr
                }
                if (secondKillInfo.weekDayStr != null) {
                    findViewById<TextView>(R.id.tv_time).text = secondKillInfo.weekDayStr
                }
                if (secondKillInfo.status != null) {
                    // Status may arrive as a decimal string: removing ".0" turns "1.0" into 1 and
                    // "-1.0" into -1. Text that is still not an integer makes toInt throw. A value
                    // other than 0, 1 or -1 matches no branch and leaves the views unchanged.
                    val status = secondKillInfo.status!!.replace(".0", "").toInt()
                    when (status) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_time_stutas)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.VISIBLE
                            // lockTime is taken as seconds, so a value of 90 runs a 90,000 ms
                            // countdown.
                            startTimer(secondKillInfo.lockTime)
                        }
                        1 -> {
                            val lockTimeDays = secondKillInfo.lockTimeDays
                            // When lockTimeDays is set, the sale frame is hidden and tv_time shows
                            // lockTimeDaysStr followed by the days, instead of the status text.
                            if (lockTimeDays.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tv_time_stutas)?.visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.GONE
                                findViewById<TextView>(R.id.tv_time_stutas)?.text = secondKillInfo.statusStr
                            } else {
                                findViewById<FrameLayout>(R.id.fl_kill).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_time).text = "${secondKillInfo.lockTimeDaysStr}" + lockTimeDays
                            }
                        }
                        -1 -> {
                            findViewById<TextView>(R.id.tv_time_stutas)?.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_time_stutas)?.text = secondKillInfo.statusStr
                        }
                    }

                } else {
                    // With no status, the timer row is hidden and the status text shows only when
                    // statusStr is non-empty.
                    findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.GONE
                    if (secondKillInfo.statusStr == "" || secondKillInfo.statusStr == null) {
                        findViewById<TextView>(R.id.tv_time_stutas).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_time_stutas).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.tv_time_stutas)?.text = secondKillInfo.statusStr

                }
            } else {
                // Without an active sale the texts are cleared and the picture and time row are
                // hidden; fl_kill keeps its last visibility.
                findViewById<TextView>(R.id.tv_ms_title)?.text = ""
                findViewById<TextView>(R.id.tv_goods_price)?.text = ""
                findViewById<TextView>(R.id.tv_time)?.text = ""
                findViewById<ImageView>(R.id.iv_activity_pic)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time)?.visibility = View.GONE
            }


        } else {
            // An empty or null activity_icons hides the whole activity section, leaving the stored
            // links as they were.
            findViewById<LinearLayout>(R.id.ll_shop_activity)?.visibility = View.GONE
        }

    }

    /**
     * Shows the h/m/s countdown and replaces countDownTimer, cancelling the one running, with a
     * timer that ticks once per second.
     */
    private fun startTimer(seconds: Int) {
        findViewById<TextView>(R.id.tv_time_stutas)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.VISIBLE
        // Multiplying by a Long keeps the product in Long, so large second counts do not overflow
        // Int.
        val time = 1000L * seconds
        cancelTimer()
        countDownTimer = FormatCountDownTimer(context, time, 1000L)
        countDownTimer?.let {
            it.setListener(object : FormatCountDownTimer.TimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    // A tick that arrives after cancelTimer finds null and is ignored, which also
                    // keeps the !! reads below from throwing.
                    if (countDownTimer == null) {
                        return
                    }
                    // Hours are not capped, so the field can exceed two digits. For example, with
                    // hourMillis 3,600,000 and minuteMillis 60,000, 3,725,000 ms shows
                    // 01:02:05.
                    val hours = millisUntilFinished / countDownTimer!!.hourMillis
                    var aStr = hours.toString() + ""
                    // Only single-digit values are padded, so 5 becomes 05 and 12 stays 12.
                    if (aStr.length == 1) {
                        aStr = "0$aStr"
                    }
                    findViewById<TextView>(R.id.tv_time_h)?.text = aStr

                    // Minutes come from what is left after whole hours: for 3,725,000 ms the
                    // remainder is 125,000, giving 2 minutes.
                    var remainder = millisUntilFinished - countDownTimer!!.hourMillis * hours
                    val minutes = remainder / countDownTimer!!.minuteMillis
                    aStr = minutes.toString() + ""
                    if (aStr.length == 1) {
                        aStr = "0$aStr"
                    }
                    findViewById<TextView>(R.id.tv_time_m)?.text = aStr

                    remainder = millisUntilFinished - hours * countDownTimer!!.hourMillis
                    // Seconds recompute the after-hours remainder and remove whole minutes:
                    // 125,000 − 120,000 = 5,000, which gives 5. Integer division drops leftover
                    // milliseconds.
                    val secs = (remainder - minutes * countDownTimer!!.minuteMillis) / 1000
                    aStr = secs.toString() + ""
                    if (aStr.length == 1) {
                        aStr = "0$aStr"
                    }
                    findViewById<TextView>(R.id.tv_time_s)?.text = aStr
                }

                override fun onFinish() {
                    // Only passes on the end of the countdown; the view's own timer fields and
                    // texts are left as the last tick set them.
                    shopEventListener?.onFinish()
                }
            })
        }
       countDownTimer?.start()

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_look_more_goods -> {
                //全部商品分类
                if (HomeActivity.getShopListIndex() == -1) {
                    context?.startActivity(Intent(context, ShopTypeActivity::class.java))
                } else {
                    EventBus.getDefault().post("switchShopType")
                }
            }
            R.id.ll_second_buy -> {
                // All three activity entries follow one rule. An empty link ignores the tap, and a
                // non-empty saved user token opens the link in a web view. With no token, the
                // password login opens and the link is not kept.
                if (secondBuyLink.isNotEmpty()) {
                    val token =
                        SpUtil.getInstance()
                            .getString(SpUtil.keyUserToken)
                    if (token.isNotEmpty()) {
                        WebJumpUtils.openWebviewWithTag(context, secondBuyLink, "'", "")
                    } else {
                        context.startActivity(Intent(context, PwdLoginActivity::class.java))
                    }
                }
            }
            R.id.iv_baokuang -> {
                if (hotLink.isNotEmpty()) {
                    val token =
                        SpUtil.getInstance()
                            .getString(SpUtil.keyUserToken)
                    if (token.isNotEmpty()) {
                        WebJumpUtils.openWebviewWithTag(context, hotLink, "'", "")
                    } else {
                        context.startActivity(Intent(context, PwdLoginActivity::class.java))
                    }
                }
            }

            R.id.iv_recommend -> {
                if (recommendLink.isNotEmpty()) {
                    val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                    if (token.isNotEmpty()) {
                        WebJumpUtils.openWebviewWithTag(context, recommendLink, "'", "")
                    } else {
                        context.startActivity(Intent(context, PwdLoginActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no timer is running. Otherwise it stops the timer and clears the field, so
     * pending ticks stop updating the texts and a later startTimer begins from scratch.
     */
    fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    fun setGoodTag(text: String?) {
        // A null text clears the tag, since TextView shows null as empty.
        findViewById<TextView>(R.id.tv_goods_tag)?.text = text
    }

    /**
     * Callback for the owner of this view, fired only from the countdown's onFinish.
     */
    interface OnShopEventListener {
        fun onFinish()
    }
}
