/*
 * A CountDownTimer that renders the remaining time as days, hours, minutes and seconds, followed
 * by suffix, into an optional TextView. formatRemaining splits the millis with the unit constants
 * through formatUnit and reuses one StringBuffer on every tick. When the separator is empty, each
 * part gets a Chinese unit suffix instead. Without a TextView, the timer only forwards tick and
 * finish to the listener. Colour and text resources set to zero fall back to built-in defaults.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

import com.mivetia.rancher.R

class FormatCountDownTimer : CountDownTimer {

    private val context: Context

    private var zeroPadded: Boolean = false//定义是否补零
    private var separator = ""//定义连接字符串
    private var tickColor: Int = 0//倒计时颜色
    private var finishColor: Int = 0//完成颜色
    private var finishTextRes: Int = 0//完成显示的文字
    private var tickBackground: Int = 0//倒计时背景
    private var finishBackground: Int = 0//完成背景
    private var tickEnabled: Boolean = false//倒计时中可以点击

    private val intervalMillis: Long = 1000

    /**
     * Gives 86,400,000 ms per day, and hourMillis gives 3,600,000 ms per hour.
     */
    val dayMillis: Long = (Math.pow(60.0, 2.0) * 24.0 * intervalMillis.toDouble()).toLong()
    val hourMillis: Long = (Math.pow(60.0, 2.0) * intervalMillis.toDouble()).toLong()
    val minuteMillis: Long = 60 * intervalMillis
    val secondMillis: Long = intervalMillis


    /**
     * The same buffer is cleared and refilled on each format, so its contents are only valid until
     * the next tick.
     */
    private val builder: StringBuffer

    var suffix = ""

    private var listener: TimerListener? = null

    fun setListener(listener: TimerListener?) {
        this.listener = listener
    }

    /**
     * @param context           上下文
     * @param millisInFuture    持续时间
     * @param countDownInterval 倒数间隔
     */
    constructor(context: Context, millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {
        builder = StringBuffer()
        this.context = context
    }

    constructor(context: Context, millisInFuture: Long, countDownInterval: Long, textView: TextView) : this(context, millisInFuture, countDownInterval) {
        this.textView = textView
        // The view's starting label is kept in its tag.
        this.textView!!.tag = textView.text
    }

    /**
     * This null initializer runs before either constructor body, so the assignment in the TextView
     * constructor is kept.
     */
    private var textView: TextView? = null


    interface TimerListener {
        fun onTick(millisUntilFinished: Long)

        fun onFinish()
    }


    override fun onTick(millisUntilFinished: Long) {
        if (textView != null) {
            textView!!.isEnabled = tickEnabled

            textView!!.text = "${formatRemaining(millisUntilFinished)}$suffix"

            if (tickColor == 0) {
                textView!!.setTextColor(context.resources.getColor(R.color.c_999999))
            } else {
                textView!!.setTextColor(context.resources.getColor(tickColor))
            }
            if (tickBackground != 0) {
                textView!!.setBackgroundResource(tickBackground)
            }
            listener?.onTick(millisUntilFinished)

        } else {
            listener?.onTick(millisUntilFinished)
        }


    }

    override fun onFinish() {
        if (textView != null) {
            textView!!.isEnabled = true
            if (finishTextRes == 0) {
                textView!!.text = context.resources.getString(R.string.get_code)
            } else {
                textView!!.text = context.resources.getString(finishTextRes)
            }

            if (finishColor == 0) {
                textView!!.setTextColor(context.resources.getColor(R.color.color_fff))
            } else {
                textView!!.setTextColor(context.resources.getColor(finishColor))
            }
            if (finishBackground != 0) {
                textView!!.setBackgroundResource(finishBackground)
            }
        }
        listener?.onFinish()

    }

    /**
     * 格式化显示时间
     *
     * @param millis 剩余毫秒
     * @return 返回该毫秒对应的字符串
     */
    private fun formatRemaining(millis: Long): StringBuffer {
        // With separator ":", 90,061,000 ms formats as "1:1:1:1". With 61,000 ms the empty day and
        // hour parts vanish with their separators, giving "1:1". Numbers are not padded, so 5
        // stays "5".
        if (!separator.isEmpty()) {
            builder.delete(0, builder.length)
            builder.append(formatUnit(millis, dayMillis, separator))
            // Each remainder strips the larger units, so every part holds only its own share of
            // the time.
            builder.append(formatUnit(millis % dayMillis, hourMillis, separator))
            builder.append(formatUnit(millis % hourMillis, minuteMillis, separator))
            builder.append(formatUnit(millis % minuteMillis, secondMillis, ""))
        } else {
            builder.delete(0, builder.length)
            // With no separator, 61,000 ms formats as "1分1秒".
            builder.append(formatUnit(millis, dayMillis, "天"))
            builder.append(formatUnit(millis % dayMillis, hourMillis, "时"))
            builder.append(formatUnit(millis % hourMillis, minuteMillis, "分"))
            builder.append(formatUnit(millis % minuteMillis, secondMillis, "秒"))
        }
        return builder
    }

    /**
     * 格式化单位
     *
     * @param millis 剩余毫秒
     * @param unit   获得单位
     * @param suffix 单位后缀
     * @return 返回时间
     */
    private fun formatUnit(millis: Long, unit: Long, suffix: String): String {
        // A part smaller than one unit becomes "00" plus its suffix when zeroPadded is set, and is
        // empty otherwise.
        if (millis >= unit) {
            // Integer division truncates, so 125,000 ms with a minute unit gives "2".
            return (millis / unit).toString() + suffix
        } else {
            return if (zeroPadded) "00$suffix" else ""
        }
    }


//======================getter/setter======================

    fun setTickColor(tickColor: Int) {
        // Takes a colour resource id, and 0 restores the default tick colour.
        this.tickColor = tickColor
    }

    /**
     * Takes a string resource id, and 0 restores the default finish label.
     */
    fun setFinishTextRes(finishTextRes: Int) {
        this.finishTextRes = finishTextRes
    }
}
