/*
 * A quantity stepper: a row with reduce and add buttons around a count text, inflated from
 * view_car_cal_layout. Only the constructor with attributes inflates the layout and wires the
 * buttons. Each click either changes the count here or leaves it alone, depending on needRequest,
 * and then passes the count text to reduceListener or addListener. Both listeners are lateinit, so
 * they must be set before the first click.
 */
package com.mivetia.rancher.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import unnamed.AddCallback
import unnamed.OnReduceListener
import java.util.HashMap

class GoodsCarUtils : LinearLayout {
    private var viewCache: HashMap<Int, View>? = null

    private lateinit var amountView: TextView

    lateinit var addListener: AddCallback

    lateinit var reduceListener: OnReduceListener

    /**
     * When true, clicks leave the count unchanged and only pass on its current text.
     */
    var needRequest = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    // Looks up a child view by id and caches it
    fun findCachedView(id: Int): View? {
        // The map is created on first lookup.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view =
            viewCache!![id]
        // A null result is stored as well, but a stored null reads back as null, so the next call
        // looks the id up again.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun getText(): String {
        return (findCachedView(R.id.tv_car_amount) as TextView).text.toString()
    }

    fun setAmount(str: String) {
        (findCachedView(R.id.tv_car_amount) as TextView).text = str
    }

    fun setReduceCall(reduceListener: OnReduceListener) {
        this.reduceListener = reduceListener
    }

    fun setAddCall(addListener: AddCallback) {
        this.addListener = addListener
    }

    fun initView() {

        val view = View.inflate(context, R.layout.view_car_cal_layout, this)
        val car_view_reduce_btn =
            view.findViewById<LinearLayout>(R.id.car_view_reduce_btn)
        val car_view_add_btn = view.findViewById<LinearLayout>(R.id.car_view_add_btn)
        amountView = view.findViewById(R.id.tv_car_amount)
        car_view_reduce_btn.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                Log.e("Main", "数量减少")
                if (!needRequest) {
                    // Empty text or a value of 0 or less becomes "0", so the count stops at zero.
                    // For example, "3" becomes "2" and "0" stays "0". Text that is not a number
                    // makes toInt throw.
                    if (amountView.text.toString() != "" && amountView.text.toString().toInt() > 0) {
                        val amount: Int = amountView.text.toString().toInt() - 1
                        amountView.text = "" + amount.toString()
                    } else {
                        amountView.text = "0"
                    }
                    reduceListener.onReduce(amountView.text.toString())
                } else {
                    reduceListener.onReduce(amountView.text.toString())
                }
            }
        })
        car_view_add_btn.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                Log.e("Main", "数量增加")
                if (!needRequest) {
                    // Empty text becomes "0", not "1". Otherwise "4" becomes "5", with the same
                    // toInt rule as reduce.
                    if (amountView.text.toString() == "") {
                        amountView.text = "0"
                    } else {
                        val amount: Int = amountView.text.toString().toInt() + 1
                        amountView.text = "" + amount.toString()
                    }
                    addListener.onAdd(amountView.text.toString())
                } else {
                    addListener.onAdd(amountView.text.toString())
                }
            }
        })

    }

    fun getAmount(): String {
        return amountView.text.toString()
    }

    /**
     * The four ids are looked up through the view cache. These are different ids from the buttons
     * wired in initView.
     */
    fun setEnable(enable: Boolean) {
        (findCachedView(R.id.tv_car_add) as TextView).isEnabled = enable
        (findCachedView(R.id.tv_car_reduce) as TextView).isEnabled = enable
        (findCachedView(R.id.ll_car_reduce) as LinearLayout).isEnabled = enable
        (findCachedView(R.id.ll_car_add) as LinearLayout).isEnabled = enable
    }
}
