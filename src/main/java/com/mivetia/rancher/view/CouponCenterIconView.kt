/*
 * Shows one coupon-centre icon that starts hidden and becomes visible only when setData gets a
 * model. Glide loads the model's image into the inflated ImageView. A tap opens the model's link,
 * or opens the password login screen when no user token is stored.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.CouponCenterIconModel
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.WebJumpUtils
import java.util.HashMap

class CouponCenterIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.layout_coupon_center_icon, this, true)
        visibility = View.GONE
    }

    fun setData(model: CouponCenterIconModel?) {
        if (model == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        Glide.with(context).load(model.path).placeholder(R.mipmap.default_f).into(findCachedView(R.id.iv_center_icon) as ImageView)
        // The token is read on each tap, not when setData runs, so logging in after the icon
        // appears still lets the tap open the link; each setData call replaces the previous
        // listener.
        setOnClickListener {
            val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
            if (token.isNotEmpty()) {
                WebJumpUtils.openWebviewWithTag(context, model.link ?: "", "", "")
            } else {
                context.startActivity(Intent(context, PwdLoginActivity::class.java))
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Looks up a child once and keeps it, but a null result counts as a miss, so it is looked up
     * again on the next call.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.set(id, view)
        }
        return view
    }

}
