/*
 * Binds order rows from MyCowBean into a list, filling label:value texts, the cow image and the
 * pay and cancel buttons, then switching which sections show by orderStatus. For status 0 with a
 * positive lockTime it starts a per-row FormatCountDownTimer that writes the remaining pay time
 * each second and removes the row when it ends. Each timer is kept on its VH and also stored in
 * the caller's countDownTimers map, keyed by the stay_time view's hash code. Keeping it on the VH
 * lets a rebind cancel it; the map lets the owner of the list reach every running timer.
 */
package com.mivetia.rancher.adapter

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MyCowBean
import com.mivetia.rancher.utils.FormatCountDownTimer
import com.mivetia.rancher.utils.SexLabels
import com.mivetia.rancher.utils.SpanUtils

/**
 * countDownTimers belongs to the caller and must be non-null once a status 0 row with a positive
 * lockTime is bound, because the put on it uses !!.
 */
class MyPinBullsAdapter(layoutResId: Int, private val countDownTimers: SparseArray<CountDownTimer>?) :
    BaseQuickAdapter<MyCowBean, MyPinBullsAdapter.VH>(layoutResId) {
    override fun convert(holder: VH?, bean: MyCowBean?) {
        bindCowItem(holder, bean)
    }

    /**
     * Holds the countdown driving this row, so the next bind of the same holder can cancel it.
     */
    class VH(view: View) : BaseViewHolder(view) {
        var timer: FormatCountDownTimer? = null
    }

    @SuppressLint("SetTextI18n")
    protected fun bindCowItem(viewHolder: VH?, bean: MyCowBean?) {
        viewHolder?.setText(R.id.create_date, "${bean?.orderTimeLable}:${bean?.createDateStr}")
        // sex is unwrapped with !!, so a bean without a sex value throws here.
        viewHolder?.setText(R.id.days, "${bean?.sexLable}:${SexLabels.getSexLabel(bean?.sex!!)}")
        viewHolder?.setText(R.id.order_no, "${bean?.orderNoLable}:${bean?.orderNo}")
        viewHolder?.setText(R.id.rate, "${bean?.pinRateLable}:${bean?.pinRateStr}")
        viewHolder?.setText(R.id.ear_numner, "${bean?.earNumberLable}:${bean?.earNumber}")
        viewHolder?.setText(R.id.amount, bean?.amountStr)
        viewHolder?.setText(R.id.order_des, bean?.orderStatusStr)
        Glide.with(mContext).load(bean?.path).placeholder(R.mipmap.default_f).into(viewHolder?.getView<ImageView>(R.id.cow_iv)!!)
        // addOnClickListener passes taps on go_pay and cancel_order to the adapter's child click
        // listener, not to this class.
        viewHolder?.setText(R.id.go_pay, "付款")!!.addOnClickListener(R.id.go_pay)
        viewHolder?.setText(R.id.cancel_order, "取消订单")!!.addOnClickListener(R.id.cancel_order)
        // A recycled holder may still have a timer from an earlier row writing into its stay_time
        // view, so it is stopped before the new row's state is applied.
        viewHolder.timer?.let { viewHolder.timer!!.cancel() }
        // Hidden as the layout has it; only status 4 shows it.
        viewHolder?.setGone(R.id.tv_divide, false)
        // A status outside 0, 1, 2 and 4 matches no branch, so a recycled row keeps the visibility
        // and texts left by its previous bind.
        when (bean!!.orderStatus) {
            0 -> {
                viewHolder?.setVisible(R.id.go_pay, true)
                viewHolder?.setVisible(R.id.cancel_order, true)
                viewHolder?.setVisible(R.id.ll_pay_time, true)
                viewHolder?.setText(R.id.tv_paytime, "${bean.remainPayTimeLable}:")
                viewHolder.setGone(R.id.ll_pin_bought, false)
                viewHolder.setGone(R.id.ll_pin_interest, false)
                // lockTime counts seconds and is turned into milliseconds for a one-second tick,
                // so a lockTime of 90 gives 90,000 ms.
                if (bean.lockTime!! > 0) {
                    viewHolder.timer = FormatCountDownTimer(mContext, bean.lockTime!! * 1000L, 1000L)
                    viewHolder.timer!!.setListener(object : FormatCountDownTimer.TimerListener {
                        override fun onTick(time: Long) {
                            // With hourMillis 3,600,000, minuteMillis 60,000 and secondMillis
                            // 1,000, a time of 3,725,000 gives hours "01:", minutes "02" and
                            // seconds "05". Whole days are dropped by the modulo.
                            var hours: String =
                                formatPart(time % viewHolder.timer!!.dayMillis, viewHolder.timer!!.hourMillis)
                            hours += ":"
                            var minutes: String = formatPart(time % viewHolder.timer!!.hourMillis, viewHolder.timer!!.minuteMillis)
                            var seconds: String = formatPart(time % viewHolder.timer!!.minuteMillis, viewHolder.timer!!.secondMillis)
                            // Under one hour the hours part is dropped, so 125,000 ms shows
                            // "02:05" rather than "00:02:05".
                            if (hours == "00:") hours = ""
                            viewHolder.setText(R.id.stay_time, "$hours$minutes:$seconds")
                        }

                        override fun onFinish() {
                            // When the pay window runs out, the row is removed at the holder's
                            // current position.
                            remove(viewHolder?.position!!)
                        }
                    })
                    viewHolder.timer!!.start()
                    // Keying by the view's hash code means a recycled view overwrites its old
                    // entry instead of adding another.
                    countDownTimers!!.put(viewHolder.getView<TextView>(R.id.stay_time).hashCode(), viewHolder.timer!!)
                } else viewHolder?.setText(R.id.stay_time, "00:00")
            }
            // Statuses 1 and 2 bind the same way: both action buttons and the pay-time row are
            // hidden, and the bought and interest rows are filled.
            1 -> {
                viewHolder?.setVisible(R.id.go_pay, false)
                viewHolder?.setVisible(R.id.cancel_order, false)
                viewHolder?.setVisible(R.id.ll_pay_time, false)
                viewHolder.setGone(R.id.ll_pin_bought, true)
                viewHolder.setGone(R.id.ll_pin_interest, true)
                viewHolder.setText(R.id.tv1_1, bean.pinBuyedAmountLable)
                viewHolder.setText(R.id.tv1_2, bean.pinBuyedAmount)
                viewHolder.setText(R.id.tv2_1, bean.pinInterestAmountLable)
                viewHolder.setText(R.id.tv2_2, bean.pinInterestAmount)
            }
            2 -> {
                viewHolder?.setVisible(R.id.go_pay, false)
                viewHolder?.setVisible(R.id.cancel_order, false)
                viewHolder?.setVisible(R.id.ll_pay_time, false)
                viewHolder.setGone(R.id.ll_pin_bought, true)
                viewHolder.setGone(R.id.ll_pin_interest, true)
                viewHolder.setText(R.id.tv1_1, bean.pinBuyedAmountLable)
                viewHolder.setText(R.id.tv1_2, bean.pinBuyedAmount)
                viewHolder.setText(R.id.tv2_1, bean.pinInterestAmountLable)
                viewHolder.setText(R.id.tv2_2, bean.pinInterestAmount)
            }

            // Status 4 shows tv_divide with its text built by SpanUtils.highlight from the residue
            // label, the residue point, the colour #EE4035 and 5, and keeps the pay-time row
            // visible.
            4 -> {
                viewHolder?.setVisible(R.id.go_pay, false)
                viewHolder?.setVisible(R.id.tv_divide, true)
                viewHolder?.setText(R.id.tv_divide,SpanUtils.instance.highlight(bean.pinResiduePointLable!!,
                    "${bean.pinResiduePoint}","#EE4035",5))
                viewHolder?.setVisible(R.id.cancel_order, false)
                viewHolder?.setVisible(R.id.ll_pay_time, true)
                viewHolder.setGone(R.id.ll_pin_bought, false)
                viewHolder.setGone(R.id.ll_pin_interest, false)
            }

        }
    }

    /**
     * Gives the number of whole duration units in value, padded to two digits: 125,000 over 60,000
     * gives "02", 30,000 over 60,000 gives "00", and a count of three or more digits is kept as it
     * is.
     */
    private fun formatPart(value: Long, duration: Long): String {
        var parts = ""
        if (value >= duration) {
            val count = value / duration
            parts = if (count.toString().length == 1) "0$count" else "$count"
        } else parts += "00"
        return parts
    }
}
