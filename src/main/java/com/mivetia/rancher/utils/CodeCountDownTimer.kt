/*
 * A CountDownTimer that drives a TextView. On each tick it sets the view's enabled state from
 * tickEnabled (false unless changed), writes the remaining seconds through a format string and
 * applies tick styling. On finish it re-enables the view and shows a finish label. A zero colour
 * or text resource means use the built-in default, and a zero background means leave the
 * background as it is. The optional listener is notified after the view is updated.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

import com.mivetia.rancher.R

/**
 * 倒计时类
 */

class CodeCountDownTimer(private val context: Context, millisInFuture: Long, countDownInterval: Long, private val textView: TextView, private var tickColor: Int, private var finishColor: Int) : CountDownTimer(millisInFuture, countDownInterval) {
    private var tickEnabled: Boolean = false//倒计时中可以点击
    private var retryFormatRes: Int = 0//倒计时显示的文字
    private var finishTextRes: Int = 0//完成显示的文字
    private var tickBackground: Int = 0//倒计时背景
    private var finishBackground: Int = 0//完成背景

    private var listener: CountDownListener? = null//监听

    interface CountDownListener {
        fun onTick(millisUntilFinished: Long)

        fun onFinish()
    }

    /**
     * The background resources are assigned after the primary constructor's init block has already
     * run.
     */
    constructor(context: Context, millisInFuture: Long, countDownInterval: Long, textView: TextView, tickColor: Int, finishColor: Int, tickBackground: Int, finishBackground: Int) : this(context, millisInFuture, countDownInterval, textView, tickColor, finishColor) {
        this.tickBackground = tickBackground
        this.finishBackground = finishBackground
    }

    //初始化TextView
    init {
        // The view's starting label is kept in its tag.
        textView.tag = textView.text
    }

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = tickEnabled//点击事件设置

        val retryFormat = context.resources.getString(if (retryFormatRes == 0) R.string.seconds_later_retry else retryFormatRes)
        // Whole seconds are truncated, so 59,800 ms left shows 59. The format string receives a
        // single Long argument.
        val text = String.format(retryFormat, millisUntilFinished / 1000)
        textView.text = text

        if (tickColor == 0) {
            textView.setTextColor(context.resources.getColor(R.color.c_999999))
        } else {
            // tickColor is a colour resource id, not a colour value, because it goes through
            // getColor.
            textView.setTextColor(context.resources.getColor(tickColor))
        }
        if (tickBackground != 0) {
            textView.setBackgroundResource(tickBackground)
        }

        if (listener != null) {
            listener!!.onTick(millisUntilFinished)
        }
    }

    override fun onFinish() {
        // Finishing always re-enables the view, whatever tickEnabled was.
        textView.isEnabled = true
        textView.text = context.resources.getString(if (finishTextRes == 0) R.string.get_code else finishTextRes)

        if (finishColor == 0) {
            textView.setTextColor(context.resources.getColor(R.color.color_fff))
        } else {
            textView.setTextColor(context.resources.getColor(finishColor))
        }
        if (finishBackground != 0) {
            textView.setBackgroundResource(finishBackground)
        }

        if (listener != null) {
            listener!!.onFinish()
        }
    }
}
