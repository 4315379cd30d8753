/*
 * Binds order records from MyCowBean to list rows: labels, photo, and status-dependent buttons,
 * interest rows and a payment countdown. convert hands each row to bindCowData, which first
 * cancels any timer left on a recycled VH and then branches on orderStatus. For an unpaid order
 * with positive lockTime, a one-second FormatCountDownTimer is kept on the VH and also put into
 * the shared countDownTimers array, keyed by the stay_time view's hash code. When that countdown
 * ends, the row is removed. clearTimers cancels every timer found in that array.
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

class MyCowAdapter(layoutResId: Int, countDownTimers: SparseArray<CountDownTimer>?) :
    BaseQuickAdapter<MyCowBean, MyCowAdapter.VH>(
        layoutResId
    ) {
    /**
     * Shared with the caller. It may be null only if no bound row is unpaid with positive
     * lockTime, since registering a timer dereferences it. A reused stay_time view has the same
     * key, so its new timer replaces the earlier entry.
     */
    private val countDownTimers: SparseArray<CountDownTimer>? = countDownTimers

    public override fun convert(vh: VH, cowBean: MyCowBean) {
        bindCowData(vh, cowBean)
    }

    @SuppressLint("SetTextI18n")
    protected fun bindCowData(helper: VH, bean: MyCowBean?) {
        helper?.setText(R.id.order_no, bean?.orderNoLable + ":" + bean?.orderNo)
        helper?.setText(R.id.order_des, bean?.orderStatusStr)
        helper?.setText(R.id.sex, bean?.sexLable + ":" + SexLabels.getSexLabel(bean?.sex!!))
        // The ear-number row is hidden when the value is null or empty, but its text is still set
        // below.
        if (bean?.earNumber != null && bean?.earNumber!!.length > 0) {
            helper?.setVisible(R.id.ear_numner, true)
        } else {
            helper?.setVisible(R.id.ear_numner, false)
        }
        helper?.setText(R.id.ear_numner, bean?.earNumberLable + ":" + bean?.earNumber)
        helper?.setText(R.id.dead_time, bean?.termLabel + ":" + bean?.termStr)
        // Blanked first so a recycled row does not keep a previous order's countdown text.
        helper?.setText(R.id.stay_time, "")
        helper?.setText(R.id.lable_interestAmount, bean?.interestAmountLabel + ":")
        helper?.setText(R.id.sale_age, bean?.interestAmountStr)
        helper?.setText(R.id.lable_amount, bean?.totalAmountLabel + ":")
        helper?.setText(R.id.amount, bean?.amountStr)
        val req = Glide.with(mContext).load(bean?.path).placeholder(R.mipmap.default_f)
        req.into(helper?.getView<ImageView>(R.id.avatar)!!)
        helper?.setText(R.id.go_pay, "付款")!!.addOnClickListener(R.id.go_pay)
        helper?.setText(R.id.cancel_order, "取消订单")!!.addOnClickListener(R.id.cancel_order)
        helper?.setText(
            R.id.sale_interest,
            bean?.interestAmountLabel + ":" + bean?.interestAmountStr
        )
        helper?.setVisible(R.id.sale_time, false)
        // The interest rows as the layout has them; only status 2 changes them.
        helper?.setGone(R.id.sale_interest, false)
        helper?.setGone(R.id.ll_interest, true)
        // Holders are recycled, so an old timer would keep writing into this row and its onFinish
        // would remove a row.
        if (helper.timer != null) {
            helper.timer!!.cancel()
        }
        if (bean!!.orderStatus == 0) {
            helper?.setVisible(R.id.go_pay, true)
            helper?.setVisible(R.id.cancel_order, true)
            //订单待支付
            helper?.setVisible(R.id.ll_pay_time, true)
            helper?.setText(R.id.remain_pay_time_tag, bean?.remainPayTimeLable + ": ")

            // lockTime is in seconds: 90 gives a 90000 ms countdown ticking every 1000 ms.
            if (bean?.lockTime!! > 0) {
                helper.timer =
                    FormatCountDownTimer(
                        mContext, bean?.lockTime!!.toLong() * 1000,
                        1000
                    )
                helper.timer!!.setListener(object : FormatCountDownTimer.TimerListener {

                    override fun onTick(millisUntilFinished: Long) {
                        // If the unit fields are the day, hour, minute and second lengths in ms,
                        // then 3725000 ms gives "01:", "02" and "05", so the row shows "01:02:05".
                        // Under an hour the same code shows only "mm:ss".
                        var hours: String =
                            formatTimeValue(
                                millisUntilFinished % helper.timer!!.dayMillis,
                                helper.timer!!.hourMillis
                            ) + ":"
                        val minutes: String =
                            formatTimeValue(
                                millisUntilFinished % helper.timer!!.hourMillis,
                                helper.timer!!.minuteMillis
                            )
                        val seconds: String =
                            formatTimeValue(
                                millisUntilFinished % helper.timer!!.minuteMillis,
                                helper.timer!!.secondMillis
                            )
                        // the leading field is left out while it is zero
                        if (hours == "00:") {
                            hours = ""
                        }
                        helper.setText(R.id.stay_time, "$hours$minutes:$seconds")
                    }

                    override fun onFinish() {
                        // Removes whichever position the holder holds when time runs out, not the
                        // position it was bound at.
                        remove(helper.getPosition())
                    }
                })
                helper.timer!!.start()
                countDownTimers!!.put(helper.getView<TextView>(R.id.stay_time).hashCode(), helper.timer!!)
            } else {
                // With no lock time left, no timer is started and the row shows a fixed zero.
                helper?.setText(R.id.stay_time, "00:00")
            }
        } else if (bean?.orderStatus == 2) {
            // setGone shows the view when passed true. This case shows ll_interest and hides the
            // interest line and the sell date. Every other status-2 order shows the sell date
            // instead.
            if (bean?.projectType == 2 && bean?.projectId == -1) {
                helper.setGone(R.id.sale_interest, true)
                helper.setGone(R.id.ll_interest, false)
                helper.setGone(R.id.sale_time, false)
            } else {
                helper.setGone(R.id.sale_interest, false)
                helper.setGone(R.id.ll_interest, true)
                helper.setGone(R.id.sale_time, true)
                helper?.setText(R.id.sale_time, bean.sellDateLable + ":" + bean.updateDateStr)
            }
            helper?.setVisible(R.id.ll_pay_time, false)
            helper?.setVisible(R.id.go_pay, false)
            helper?.setVisible(R.id.cancel_order, false)
        } else {
            helper?.setVisible(R.id.ll_pay_time, false)
            helper?.setVisible(R.id.go_pay, false)
            helper?.setVisible(R.id.cancel_order, false)
        }
    }

    /**
     * Remembers the timer driving this row, so that the next bind can cancel it.
     */
    class VH(view: View) : BaseViewHolder(view) {

        var timer: FormatCountDownTimer? = null

    }

    /**
     * Cancels every stored timer but leaves the entries in the array.
     */
    fun clearTimers() {
        if (countDownTimers != null) {
            if (countDownTimers.size() != 0) {
                for (i in 0 until countDownTimers.size()) {
                    if (countDownTimers.get(countDownTimers.keyAt(i)) != null) {
                        val countDownTimer: CountDownTimer =
                            countDownTimers.get(countDownTimers.keyAt(i))
                        countDownTimer.cancel()
                    }
                }
            }
        }
    }

    /**
     * Counts whole units and pads them to two digits, so 5000 ms at 1000 ms per unit gives "05".
     * Anything under one unit gives "00", and values of 100 or more keep all their digits.
     */
    private fun formatTimeValue(millis: Long, unitMillis: Long): String {
        if (millis < unitMillis) {
            return "00"
        }
        val value: Long = millis / unitMillis
        return if (value.toString().length == 1) {
            "0$value"
        } else value.toString()
    }
}
