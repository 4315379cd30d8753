/*
 * Renders the FeedTabBean list passed to the constructor as tabs. The selected tab (select true)
 * gets a white underline and white bold text sized from 8, and the others get an app-coloured
 * underline and lighter regular text sized from 7. Taps on rl_feed_tab reach the adapter's
 * child-click listener. The underline shows only when the list holds more than one tab.
 */
package com.mivetia.rancher.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.FeedTabBean
import com.mivetia.rancher.utils.WebJumpUtils
import com.bumptech.glide.Glide
import android.widget.ImageView
import java.util.ArrayList

class FeedTabAdapter(layoutResId: Int, arrayList: ArrayList<FeedTabBean>): BaseQuickAdapter<FeedTabBean,BaseViewHolder>(layoutResId,arrayList) {
    override fun convert(helper: BaseViewHolder, item: FeedTabBean) {
        bindTab(helper,item)
    }

    protected open fun bindTab(helper: BaseViewHolder, item:FeedTabBean){
        helper.setText(R.id.tab_title,item.title)
        // select is force-unwrapped, so a null flag throws. Both branches set the colour, size and
        // typeface, so a recycled view never keeps the other tab's style.
        if(item.select!!){
            helper.setBackgroundColor(R.id.tab_line,mContext.resources.getColor(R.color.color_fff))
            helper.setTextColor(R.id.tab_title,mContext.resources.getColor(R.color.color_fff))
            helper.getView<TextView>(R.id.tab_title).textSize = WebJumpUtils.spToPx(mContext,8f).toFloat()
            helper.getView<TextView>(R.id.tab_title).typeface = Typeface.DEFAULT_BOLD
        }else{
            helper.setBackgroundColor(R.id.tab_line,mContext.resources.getColor(R.color.app_color))
            helper.setTextColor(R.id.tab_title, mContext.resources.getColor(R.color.cFFD5FFF6))
            helper.getView<TextView>(R.id.tab_title).textSize = WebJumpUtils.spToPx(mContext,7f).toFloat()
            helper.getView<TextView>(R.id.tab_title).typeface = Typeface.DEFAULT
        }
        helper.addOnClickListener(R.id.rl_feed_tab)
        // The tag image is loaded only for a non-empty path; an empty or null path skips the load.
        if(item.newUserProjectImagePath?.length?:0>0){
            Glide.with(mContext).load(item.newUserProjectImagePath).into(helper.getView<ImageView>(R.id.iv_tab_tag))
        }
        // With a single tab, its underline is gone whether or not it is selected.
        if(data.size> 1){
            helper.setGone(R.id.tab_line,true)
        }else{
            helper.setGone(R.id.tab_line,false)
        }
    }
}
