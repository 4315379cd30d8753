/*
 * Binds one livestock order (MyCowBean) to a list row: labelled text fields, a Glide image and
 * click hooks for the pay and cancel buttons. It then picks which parts to show by orderStatus.
 * For unpaid orders with a positive lockTime, it starts a FormatCountDownTimer stored on the
 * recycled VH and also put into the shared timers SparseArray. That timer writes the remaining
 * time into tv41 every second and removes the row when it finishes. Any timer left on the holder
 * from an earlier bind is cancelled first, so only the current order's countdown drives the row.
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

//组牛
class MyGroupBullsAdapter(layoutId: Int, private val timers: SparseArray<CountDownTimer>?)
    : BaseQuickAdapter<MyCowBean, MyGroupBullsAdapter.VH>(layoutId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: VH?, bean: MyCowBean?) {
        helper?.setText(R.id.order_no, "${bean?.orderNoLable}:${bean?.orderNo}")

        helper?.setText(R.id.order_des, bean?.orderStatusStr)

        helper?.setText(R.id.tv_sex_value, "${bean?.sexLable}:${bean!!.sexStr}")

        helper?.setText(R.id.tv_remain_count, "${bean?.totalCountLabel}:${bean?.totalCountStr}")

        helper?.setText(R.id.tv_term, "${bean?.termLabel}:${bean?.termStr}")

        helper?.setText(R.id.tv_start_time, "${bean?.orderTimeLable}:${bean?.createDateStr}")

        Glide.with(mContext)
            .load(bean?.path)
            .placeholder(R.mipmap.default_f)
            .into(helper!!.getView<ImageView>(R.id.iv_cow_img))

        helper?.setText(R.id.go_pay, "付款")
        helper.addOnClickListener(R.id.go_pay)

        helper?.setText(R.id.cancel_order, "取消订单")
        helper.addOnClickListener(R.id.cancel_order)

        helper?.setText(R.id.tv_lirui, "${bean?.interestAmountLabel}:")
        helper?.setText(R.id.tv_lirui_value, bean?.interestAmountStr)
        helper?.setText(R.id.tv_zijin, "${bean?.totalAmountLabel}:")
        helper?.setText(R.id.tv_zijin_value, bean?.amountStr)

        // Holders are reused, so without this cancel an earlier order's countdown would keep
        // writing into this row's tv41 and, on finishing, remove whatever row the holder now sits
        // at.
        if (helper.timer != null)
            helper.timer!!.cancel()

        when(bean!!.orderStatus){
            0 -> {
                //未支付
                helper?.setVisible(R.id.go_pay, true)
                helper?.setVisible(R.id.cancel_order, true)
                helper?.setVisible(R.id.ll_pay_time, true)
                helper?.setVisible(R.id.tv_end_time, false)

                // Unpaid orders reuse tv_start_time as the label for the pay countdown, replacing
                // the creation date set above; a null lockTime throws on the check below.
                helper?.setText(R.id.tv_start_time, "${bean.remainPayTimeLable}: ")

                if (bean.lockTime!! > 0) {
                    // lockTime is taken as seconds: 90 becomes 90000 ms, ticking once per 1000 ms.
                    helper.timer = FormatCountDownTimer(mContext, bean.lockTime!! * 1000L, 1000L)

                    helper.timer!!.setListener(object : FormatCountDownTimer.TimerListener{
                        override fun onTick(millisUntilFinished: Long) {
                            // Each part is the remainder by the next larger unit divided by its
                            // own unit, with unit sizes read from the timer.
                            val hourPart = "${formatTimeUnit(millisUntilFinished % helper.timer!!.dayMillis, helper.timer!!.hourMillis)}:"
                            val minutePart = formatTimeUnit(millisUntilFinished % helper.timer!!.hourMillis, helper.timer!!.minuteMillis)
                            val secondPart = formatTimeUnit(millisUntilFinished % helper.timer!!.minuteMillis, helper.timer!!.secondMillis)
                            // the hour part is left out while it is zero
                            val pre = if (hourPart == "00:") "" else hourPart
                            //设置倒计时
                            helper.setText(R.id.tv41, "${pre}${minutePart}:${secondPart}")
                        }

                        override fun onFinish() {
                            // Uses the holder's current position at finish time, so the expired
                            // order drops out of the list.
                            remove(helper.position)
                        }
                    })

                    helper.timer!!.start()

                    // Keyed by the TextView's hash code; timers must be non-null whenever such a
                    // row is bound, or this throws.
                    timers!!.put(helper.getView<TextView>(R.id.tv41).hashCode(), helper.timer!!)

                } else {
                    // A zero or negative lockTime starts no timer and shows a fixed 00:00.
                    helper?.setText(R.id.tv41, "00:00")
                }
            }
            // Statuses 1 and 100 hide the pay controls and both time fields; any status other than
            // 0, 1, 2 or 100 changes no visibility, so the row keeps what its previous binding
            // set.
            1,100 -> {
                //已付款, 待审核
                helper?.setVisible(R.id.ll_pay_time, false)
                helper?.setVisible(R.id.tv_end_time, false)
                helper?.setVisible(R.id.go_pay, false)
                helper?.setVisible(R.id.cancel_order, false)
            }
            2 -> {
                helper?.setVisible(R.id.ll_pay_time, false)
                helper?.setVisible(R.id.tv_end_time, true)
                helper?.setVisible(R.id.go_pay, false)
                helper?.setVisible(R.id.cancel_order, false)
                // Paid-out orders show the sell date label with updateDateStr in tv_end_time.
                helper?.setText(R.id.tv_end_time, "${bean?.sellDateLable}:${bean?.updateDateStr}")
            }
        }
    }

    /**
     * Returns the whole quotient padded to two digits, or "00" when left is below divide: left
     * 125000, divide 60000 gives 2 and "02"; left 500, divide 1000 gives "00". Quotients of three
     * or more digits stay unpadded.
     */
    private fun formatTimeUnit(left: Long, divide: Long) : String {
        return if(left  >= divide) {
            if ((left / divide).toString().length == 1) {
                "0${left / divide}"
            } else {
                "${left / divide}"
            }
        } else {
            "00"
        }
    }

    /**
     * Holds the row's current countdown so the next convert on this holder can cancel it.
     */
    class VH(view: View) : BaseViewHolder(view) {
        var timer: FormatCountDownTimer? = null
    }
}
