/*
 * Shows a bottom-anchored dialog listing promotional coupons for sourceId and lets the user claim
 * each one. onViewCreated builds the adapter over the shared coupons list, binds the close actions
 * and then requests the list. A successful response refills coupons in place and refreshes the
 * adapter. A claim tap disables the tapped button and sends a receive request handled by
 * ReceiveCouponObserver, which re-enables the button and refreshes this dialog's adapter. onStart
 * sizes the window to screen width and a fixed height.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.PreferentialPromotionAdapter
import com.mivetia.rancher.bean.BfCommonCouponModel
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.request.GoodsRequest
import unnamed.BaseView
import unnamed.getDimension
import unnamed.setSelfBackground

class PreferentialPromotionDialog(private val mContext: Context, private val sourceId : String?) : BaseView() {

    /**
     * Internal so ReceiveCouponObserver can refresh the list after a claim succeeds.
     */
    internal var adapter: PreferentialPromotionAdapter? = null
    /**
     * The adapter holds this same list instance, so clearing and refilling it followed by
     * notifyDataSetChanged updates the rows without building a new adapter.
     */
    private val coupons = ArrayList<BfCommonCouponModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BfCommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_preferential_pomotion, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupList runs before loadPopout so the adapter already exists when the success callback
        // calls notifyDataSetChanged.
        setupList()

        bindClickListeners()
        loadPopout()
    }

    override fun onStart() {
        super.onStart()
        // Window attributes are applied here, once the dialog's window exists, and are reapplied
        // on every start.
        updateDialogLayout()
    }

    private fun updateDialogLayout() {
        activity?.let { activity ->
            dialog?.let {
                val layoutParams = it.window?.attributes
                layoutParams?.width = activity.resources.displayMetrics.widthPixels
                layoutParams?.height = getDimension(R.dimen.dimen_484)
                layoutParams?.let { params -> it.window?.attributes = params }
                it.window?.setGravity(Gravity.BOTTOM)
            }
        }
    }

    private fun setupList() {
        requireView().findViewById<TextView>(R.id.tv_completed)?.setSelfBackground(R.color.color_fa5151,R.color.color_fcb4b4,R.dimen.dimen_4,orientation = GradientDrawable.Orientation.LEFT_RIGHT)
        adapter = PreferentialPromotionAdapter(coupons)
        requireView().findViewById<RecyclerView>(R.id.rv_coupon)?.layoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rv_coupon)?.adapter = adapter
        adapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_get_now) {
                // Ignores a position past the end of the adapter's data, so receiveCoupon's get
                // never goes out of range.
                if ((this.adapter?.data?.size ?: 0) > position) {
                    receiveCoupon(position, view)
                }
            }
        })
    }

    private fun receiveCoupon(position: Int,view : View?) {
        val coupon = this.adapter?.data?.get(position)
        coupon?.let {
            // The button stays disabled until the observer re-enables it on success or on either
            // failure, which blocks repeat taps while a request is in flight.
            view?.isEnabled = false
            GoodsRequest.receiveCoupon(this, it.id ,ReceiveCouponObserver(coupon,this,view))
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_completed)?.setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
    }

    private fun loadPopout(){
        GoodsRequest.getGoodsCouponPopout(this,sourceId,object : BaseObserver<List<BfCommonCouponModel>?>(){
            override fun onSuccess(t: List<BfCommonCouponModel>?) {
                // A null result keeps the current rows, while an empty list clears them.
                if (t != null) {
                    coupons.clear()
                    coupons.addAll(t)
                    adapter?.notifyDataSetChanged()
                }
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
