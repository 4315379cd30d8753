/*
 * Binds each FeedDatas item to a card row: convert hands every row to bindFeedItem, which first
 * hides the count, description and tag views and clears dynamic tag images, because a recycled
 * holder keeps the state of earlier rows. It then shows only the parts chosen by the constructor's
 * mode string and the item's fields. The itemType, showBottomMore, isMoreShown, moreText and
 * moreBackgroundRes properties are adapter-wide state set from outside and read only when a row
 * binds, so callers must set them before a refresh. They decide whether a row shows the moreLabel
 * text or the insurance image, and which row carries the more strip. Clicks on the more,
 * down-more, more-container and claim views go to the adapter's child-click listener.
 */
package com.mivetia.rancher.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.FeedDatas
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpanUtils
import com.mivetia.rancher.utils.WebJumpUtils

class FeedCowAdapter(layoutResId: Int,private val mode: String?): BaseQuickAdapter<FeedDatas,BaseViewHolder>(layoutResId) {

   /**
    * The two itemType values that pick a row variant. They are private vars reachable only through
    * the getters, so callers pass getTypeMoreLabel() (1) or getTypeDownMore() (2) when setting
    * itemType.
    */
   companion object{
       fun getTypeMoreLabel() = TYPE_MORE_LABEL
       fun getTypeDownMore() = TYPE_DOWN_MORE
       private  var TYPE_MORE_LABEL = 1
       private var TYPE_DOWN_MORE = 2
   }
    /**
     * When false, the more strip ll_more_contain stays hidden on every row, even with the
     * down-more item type.
     */
    var showBottomMore: Boolean = false
    set(value) {
        field = value
    }
    /**
     * Background drawable resource for iv_down_more, applied only when itemType is the down-more
     * type.
     */
    var moreBackgroundRes = 0
    set(value) {
        field = value
    }
    /**
     * Label for tv_down_more, applied only when itemType is the down-more type.
     */
    var moreText = ""
    set(value) {
        field = value
    }
    /**
     * True while the whole list shows (CowAdapter sets it on a tap of the more row): the more row
     * then sits on the last row, else on row 3.
     */
    var isMoreShown: Boolean = false
    set(value) {
        field = value
    }

    /**
     * Picks the row variant. 1 shows moreLabel and hides the insurance image, 2 does the reverse
     * and enables the more strip, and any other value leaves the visibility of those views
     * untouched.
     */
    var itemType = 0
    set(value) {
        field = value
    }



    override fun convert(helper: BaseViewHolder?, item: FeedDatas?) {
        bindFeedItem(helper,item)
    }

    /**
     * holder and datas are force-unwrapped, so a null holder or item throws, as do null
     * annualizedStr or limitDayStr.
     */
    protected open fun bindFeedItem(holder: BaseViewHolder?,datas:FeedDatas?){
        Glide.with(mContext).load(datas?.littleImagePath).placeholder(R.mipmap.default_f).into(holder?.getView<ImageView>(R.id.littleImagePath)!!)

        // Resets every mode-dependent view to gone, so a recycled holder from another mode or
        // position shows none of them. Clearing ll_new_tag drops tag images added by an earlier
        // bind; without it they would pile up on each rebind.
        holder!!.setGone(R.id.qun_counts,false)
        holder.setGone(R.id.pin_counts,false)
        holder.setGone(R.id.ll_cow_des,false)
        holder.setGone(R.id.ll_pin_content_tag_bottom,false)
        holder.setGone(R.id.ll_pin_content_tag_top,false)
        holder.getView<LinearLayout>(R.id.ll_new_tag).removeAllViews()

        // Mode "0" shows only the description block. "1" adds the buy-point count and, on a
        // first-row newcomer item, the tag banners. "3" shows the bulls count. Null or any other
        // mode leaves them all hidden.
        when(mode){
            "0"->{

                holder.setGone(R.id.ll_cow_des,true)
            }
            "1"->{

                // The elvis operator binds tighter than the comparison, so a null string counts as
                // length 0 and the count stays hidden.
                if(datas!!.enabelBuyPointStr?.length?:0>0){
                    holder.setGone(R.id.pin_counts,true)
                    holder.setText(R.id.pin_counts,datas.enabelBuyPointStr)
                }
                holder.setGone(R.id.ll_cow_des,true)
                // Banners appear only when the row bound is position 0 and noob converts to 1.
                // Every other row keeps them hidden from the reset.
                if(holder.position == 0 && datas?.noob?.toInt() == 1){
                    holder.setGone(R.id.ll_pin_content_tag_bottom,true)
                    holder.setGone(R.id.ll_pin_content_tag_top,true)
                    Log.e("Main","显示，topTip:"+datas.topTip)
                    holder.setText(R.id.pin_tag_title_top,datas.topTip)
                    holder.setText(R.id.pin_tag_title_bottom,datas.bottomTip)
                    if(datas.tagImagePaths?.isNotEmpty() == true){
                        // Each path gets a new 72 by 17 dp ImageView appended to ll_new_tag.
                        datas.tagImagePaths!!.forEach {path->
                          val imageView = ImageView(mContext)
                            imageView.layoutParams = LinearLayout.LayoutParams(WebJumpUtils.dipToPx(mContext!!,72f),WebJumpUtils.dipToPx(mContext!!,17f))
                            Glide.with(mContext!!).load(path).into(imageView)
                            holder.getView<LinearLayout>(R.id.ll_new_tag).addView(imageView)
                        }
                    }
                }
            }
            "3"->{
                holder.setGone(R.id.qun_counts,true)
                holder.setText(R.id.qun_counts,datas!!.bullsCountStr)
                holder.setGone(R.id.ll_cow_des,false)
            }
        }
        // moreLabel is made visible here, but the check near the end still sets it INVISIBLE when
        // the item has no label text.
        if (TYPE_MORE_LABEL == itemType){
            holder.setGone(R.id.moreLabel,true)
            holder.setGone(R.id.insurance_img,false)
        }
        if (TYPE_DOWN_MORE == itemType ){
            holder.setGone(R.id.insurance_img,true)
            holder.setGone(R.id.moreLabel,false)
            holder.setText(R.id.tv_down_more,moreText)
            holder.setBackgroundRes(R.id.iv_down_more,moreBackgroundRes)
            // the "more" row is shown at position 3 while collapsed, on the last item while expanded
            if (showBottomMore ){
                // Example: with showBottomMore true and 10 items, while isMoreShown is false only
                // position 3 (the fourth row) shows the strip. Once it is true, the strip moves to
                // position 9, which is data.size-1. Every other row hides it, so a recycled holder
                // does not carry it along.
                if (!isMoreShown && holder.position == 3){
                    holder.setGone(R.id.ll_more_contain,true)
                    holder.setText(R.id.tv_down_more,moreText)
                    holder.setBackgroundRes(R.id.iv_down_more,moreBackgroundRes)
                }else if(isMoreShown && holder.position == data.size-1) {
                    holder.setGone(R.id.ll_more_contain, true)
                    holder.setText(R.id.tv_down_more,moreText)
                    holder.setBackgroundRes(R.id.iv_down_more,moreBackgroundRes)
                }else{
                    holder.setGone(R.id.ll_more_contain,false)
                }
            }else{
                holder.setGone(R.id.ll_more_contain,false)
            }
        }
        // These are registered on every bind, whatever the mode or type, so the child-click
        // listener can tell the views apart by id.
        holder.addOnClickListener(R.id.moreLabel)
        holder.addOnClickListener(R.id.ll_down_more)
        holder.addOnClickListener(R.id.ll_more_contain)
        holder.addOnClickListener(R.id.ll_contain_claim)
        // datas is force-unwrapped here in every mode, so a null item throws even in modes "0" and
        // "3".
        ImageLoader.loadImage(mContext!!,holder.getView<ImageView>(R.id.insurance_img), datas!!.insuranceImagePath)
        // The type tag image shows only for a non-empty path. Otherwise it is hidden so an old
        // image from a recycled row does not stay.
        if(datas.tagImagePath?.length?:0>0){
            ImageLoader.loadImage(mContext!!,holder.getView<ImageView>(R.id.iv_cow_type), datas.tagImagePath)
            holder.setGone(R.id.iv_cow_type,true)
        }else{
            holder.setGone(R.id.iv_cow_type,false)
        }
        holder.setText(R.id.producttypestr,datas.productTypeStr)
        holder.setText(R.id.limitDayLable,datas.limitDayLabel)


        if(datas.moreLabel?.length?:0>0){
            holder.setText(R.id.moreLabel,datas.moreLabel)
            holder.getView<TextView>(R.id.moreLabel).visibility = View.VISIBLE
        }else{
            // INVISIBLE rather than gone keeps the label's space, so the row layout does not
            // shift.
            holder.getView<TextView>(R.id.moreLabel).visibility = View.INVISIBLE
        }
        holder.setText(R.id.nhxx,datas.annualizedLabel)
        // Example: for "12.5%" the length is 5, so the range 4 to 5 covers only the final
        // character, which is drawn at 0.6 relative size. The same applies to limitDayStr.
        val year = datas.annualizedStr!!.length
        val day = datas.limitDayStr!!.length
        holder.setText(R.id.annualizedStr, SpanUtils.instance.setRelativeSize(datas.annualizedStr!!, 0.6f, year - 1,year))
        holder.setText(R.id.limitDayStr, SpanUtils.instance.setRelativeSize(datas.limitDayStr!!, 0.6f,day- 1,day))
        holder.setText(R.id.total_amount,datas.buttonLabel)
        if(datas.sexImagePath?.length?:0>0) {
            Glide.with(mContext).load(datas.sexImagePath).into(holder.getView<ImageView>(R.id.iv_sex_flag))
            holder.setGone(R.id.iv_sex_flag,true)
        }else{
            holder.setGone(R.id.iv_sex_flag,false)
        }
        // The new-customer badge is hidden on every bind, whatever the item holds.
        holder.setGone(R.id.iv_new_customer,false)
    }
}
