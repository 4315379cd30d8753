/*
 * Shows a bottom-anchored dialog for choosing one coupon for a product and price. The list comes
 * from the server, and an extra entry with a null id is appended at the end. Once the list loads,
 * the entry whose id equals couponId is pre-marked, and tapping an entry's select icon moves the
 * single mark to it. selectedCoupon records the marked entry. The complete button reports it to
 * listener and dismisses, while the close button only dismisses.
 */
package com.mivetia.rancher.view

import android.content.Context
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
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.BfSelectCouponAdapter
import com.mivetia.rancher.bean.BfGoodsCoupon
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.request.GoodsRequest
import unnamed.BaseView
import unnamed.getDimension
import unnamed.setSelfBackground

class SelectCouponDialog(private val mContext: Context, private val couponId :Int?,private val goodsId :Int?,private val price :Double?,private val excludeIds :String?) : BaseView() {

    private val coupons = mutableListOf<BfGoodsCoupon>()
    /**
     * Holds the marked entry, or null when no entry has been marked. Both the preselect pass and
     * row taps write it, and the complete button reads it.
     */
    private var selectedCoupon :BfGoodsCoupon? = null
    private var adapter : BfSelectCouponAdapter? = null
    /**
     * Receives the entry that was marked when complete was pressed. This can be the appended
     * null-id entry, or null if nothing was ever marked.
     */
    interface OnCouponSelectedListener{
        fun onCouponSelected(coupon :BfGoodsCoupon?)
    }
    /**
     * The caller assigns this before showing the dialog. If it stays null, the selection is
     * dropped on completion.
     */
    var listener :OnCouponSelectedListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BfCommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_coupon, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCompleteButton()

        bindClickListeners()
        // The adapter is created only inside the success callback, so the RecyclerView has no
        // adapter until a response arrives.
        loadCoupons()
    }

    private fun setupCompleteButton() {
        requireView().findViewById<TextView>(R.id.tv_completed)?.setSelfBackground(R.color.color_08e8b7,R.color.color_1ee8ee,R.dimen.dimen_7)
    }

    override fun onStart() {
        super.onStart()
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

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_completed)?.setOnClickListener {
            // The listener fires only when the picked entry's id differs from couponId; the close
            // button never notifies.
            if(selectedCoupon?.id != couponId){
                listener?.onCouponSelected(selectedCoupon)
            }
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
    }

    private fun loadCoupons(){
        GoodsRequest.getGoodsAvailableCoupons(this,couponId,goodsId,price,excludeIds,object : BaseObserver<List<BfGoodsCoupon>?>(){
            override fun onSuccess(t: List<BfGoodsCoupon>?) {
                if (t != null) {
                    coupons.addAll(t)
                    // Appended after the server entries, so it is always the last row. Its null id
                    // is what it matches against.
                    coupons.add(BfGoodsCoupon(null, "\u4e0d\u4f7f\u7528\u4f18\u60e0", "\u4e0d\u4f7f\u7528\u4f18\u60e0", null, null, null, null, null, "\u4e0d\u4f7f\u7528\u4f18\u60e0", null))
                    coupons.forEach {
                        // Pre-marks entries whose id equals couponId; with a null couponId that is
                        // the appended null-id entry.
                        it.isChosen = it.id == couponId
                        // Example: with couponId 5 and entries with ids 3, 5 and null, only the
                        // entry with id 5 is marked and becomes selectedCoupon. If no entry
                        // matches, selectedCoupon stays null, and pressing complete then reports
                        // null unless couponId is also null.
                        if(it.isChosen == true){
                            selectedCoupon = it
                        }
                    }
                    adapter = BfSelectCouponAdapter(coupons)
                    adapter?.setOnItemChildClickListener { adapter, view, position ->
                        if(position in 0 until coupons.size && view != null && view.id == R.id.iv_select){
                            // Rewrites every flag so that exactly one entry stays chosen, and
                            // selectedCoupon follows the tapped row.
                            coupons.forEachIndexed {index, bfGoodsCoupon ->
                                bfGoodsCoupon.isChosen = index == position
                                if(index == position){
                                    selectedCoupon = bfGoodsCoupon
                                }
                            }
                            // Refreshes the whole list because two rows change state: the
                            // previously chosen row and the newly chosen one.
                            this@SelectCouponDialog.adapter?.notifyDataSetChanged()
                        }
                    }
                    // If the view is destroyed before the response arrives, these safe calls leave
                    // the list unbound.
                    this@SelectCouponDialog.view?.findViewById<RecyclerView>(R.id.rv_coupon)?.layoutManager = LinearLayoutManager(this@SelectCouponDialog.context,RecyclerView.VERTICAL,false)
                    this@SelectCouponDialog.view?.findViewById<RecyclerView>(R.id.rv_coupon)?.adapter = adapter
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
