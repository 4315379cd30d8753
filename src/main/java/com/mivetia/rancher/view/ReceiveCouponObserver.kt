/*
 * Handles the result of a coupon claim started from PreferentialPromotionDialog. Every outcome
 * re-enables the tapped button, and only success marks the model as received and refreshes the
 * dialog's list.
 */
package com.mivetia.rancher.view

import android.view.View
import com.mivetia.rancher.bean.BfCommonCouponModel
import com.mivetia.rancher.http.BaseObserver

class ReceiveCouponObserver(private val model :BfCommonCouponModel,private val dialog : PreferentialPromotionDialog,private val view: View?) : BaseObserver<Any?>() {

    override fun onSuccess(t: Any?) {
        view?.isEnabled = true
        model.receive = true
        dialog.adapter?.notifyDataSetChanged()
    }

    override fun onFailure(code: String?, msg: String?) {
        super.onFailure(code, msg)
        view?.isEnabled = true
    }

    override fun onFailure(t: Throwable?) {
        super.onFailure(t)
        view?.isEnabled = true
    }
}
