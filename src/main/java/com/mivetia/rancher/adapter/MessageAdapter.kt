/*
 * Binds MsgBean messages into list rows that each carry a SlidingButtonView swipe menu, and keeps
 * at most one menu open at a time. Each bind registers the adapter as the row's sliding listener.
 * onButtonOpened remembers the opened view, and onOtherButtonOpened or a row tap closes it through
 * closeButton. Row taps and delete taps go to clickListener with the holder's position, but a row
 * tap while a menu is open only closes that menu.
 */
package com.mivetia.rancher.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MsgBean
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.SlidingButtonView
import unnamed.ItemClickListener

class MessageAdapter(layout: Int) : BaseQuickAdapter<MsgBean, BaseViewHolder>(layout), SlidingButtonView.SlidingButtonListener {

    /**
     * The sliding view last reported open, or null when none is; only closeButton clears it.
     */
    private var openedSlidingButton: SlidingButtonView? = null

    /**
     * Row taps arrive as onItemClick and delete taps as onItemLongClick; the handlers dereference
     * it with !!, so it must be set before rows are tapped.
     */
    var clickListener: ItemClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: MsgBean?) {
        bindMessage(helper, item)
    }

    override fun onButtonOpened(view: View) {
        openedSlidingButton = view as SlidingButtonView
    }

    /**
     * A view that is already the remembered one is left open; any different one closes the
     * remembered menu first.
     */
    override fun onOtherButtonOpened(slidingButtonView: SlidingButtonView) {
        if (hasOpenedButton() && openedSlidingButton != slidingButtonView) {
            closeButton()
        }
    }

    /**
     * Callers check hasOpenedButton first; clearing the field afterwards lets the next row tap
     * count as a click again.
     */
    private fun closeButton() {
        openedSlidingButton!!.closeMenu()
        openedSlidingButton = null
    }

    private fun hasOpenedButton(): Boolean {
        return openedSlidingButton != null
    }

    protected fun bindMessage(helper: BaseViewHolder?, item: MsgBean?) {
        val slidingButtonView: SlidingButtonView? = helper?.getView(R.id.sb)
        // Registering on every bind keeps recycled rows reporting to this adapter.
        slidingButtonView!!.setSlidingButtonListener(this)
        helper!!.addOnClickListener(R.id.layout_content)
        val layoutContent = helper.getView<RelativeLayout>(R.id.layout_content)
        val layoutParams = layoutContent.layoutParams
        // The content width is the screen width less 30 dp (dipToPx(mContext, 30f)), recomputed on
        // each bind.
        layoutParams.width = (WebJumpUtils.getScreenWidth(mContext) - WebJumpUtils.dipToPx(mContext, 30f))
        helper.getView<RelativeLayout>(R.id.rl_root).setOnClickListener { v ->
            if (hasOpenedButton()) {
                closeButton()
            } else {
                // The position is read at tap time, so it reflects moves made since the bind.
                val pos = helper.position
                clickListener!!.onItemClick(v, pos)
            }
        }
        helper.getView<TextView>(R.id.tv_delete).setOnClickListener { v ->
            val pos = helper.position
            // The delete button is reported through onItemLongClick rather than a separate
            // callback.
            clickListener!!.onItemLongClick(v, pos)
        }
        // Status 0 gets darker text and the messge_new icon; every other status, for example 1,
        // gets c999999 text and messge_old.
        if (item?.status == 0) {
            helper.setTextColor(R.id.tv_messege_name, ContextCompat.getColor(mContext, R.color.c323232))
            helper.setTextColor(R.id.tv_messege_content, ContextCompat.getColor(mContext, R.color.c666666))
            helper.setTextColor(R.id.tv_messege_time, ContextCompat.getColor(mContext, R.color.c666666))
            helper.setImageDrawable(R.id.msg_icon, ContextCompat.getDrawable(mContext, R.mipmap.messge_new))
        } else {
            helper.setTextColor(R.id.tv_messege_name, ContextCompat.getColor(mContext, R.color.c999999))
            helper.setTextColor(R.id.tv_messege_content, ContextCompat.getColor(mContext, R.color.c999999))
            helper.setTextColor(R.id.tv_messege_time, ContextCompat.getColor(mContext, R.color.c999999))
            helper.setImageDrawable(R.id.msg_icon, ContextCompat.getDrawable(mContext, R.mipmap.messge_old))
        }
        helper.setText(R.id.tv_messege_name, item!!.title)
        helper.setText(R.id.tv_messege_content, item.content)
        helper.setText(R.id.tv_messege_time, item.receive_time)
    }
}
