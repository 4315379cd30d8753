/*
 * Binds tasks into a list: each row gets its title, a large picture loaded with Glide, a marker
 * that is invisible on the first row and shown on the others, and a title colour chosen by
 * comparing the row's position with finishedPosition.
 */
package com.mivetia.rancher.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.bean.Task

class TaskAdapter(layoutId: Int) : BaseQuickAdapter<Task, BaseViewHolder>(layoutId) {
    /**
     * setFinishedPosition changes this value without notifying the adapter, so rows show the new
     * colour only after they are bound again.
     */
    private var finishedPosition: Int = 0
    override fun convert(helper: BaseViewHolder?, item: Task) {
        bindTask(helper, item)
    }

    fun setFinishedPosition(position: Int) {
        finishedPosition = position
    }

    protected fun bindTask(holder: BaseViewHolder?, item: Task) {
        // R here is androidx.core.R because of the import. App resources need the full
        // com.mivetia.rancher.R prefix.
        holder?.setText(R.id.title, item.title)

        //显示大图
        Glide.with(mContext).load(item.missionPicture)
            .placeholder(com.mivetia.rancher.R.mipmap.default_f)
            .into(holder?.getView<ImageView>(com.mivetia.rancher.R.id.path)!!)

        // INVISIBLE keeps the marker's space on the first row, while setGone with true makes it
        // visible on every other row.
        if (holder!!.position == 0) {
            holder.getView<ImageView>(com.mivetia.rancher.R.id.iv_nar).visibility = View.INVISIBLE
        } else {
            holder.setGone(com.mivetia.rancher.R.id.iv_nar, true)
        }

        //任务标题设置
        if (holder.position > finishedPosition) {
            // Rows after finishedPosition get cCCCCCC and the rest get c666666; with
            // finishedPosition 2, rows 0 to 2 use c666666 and row 3 uses cCCCCCC.
            holder.setTextColor(R.id.title, mContext.resources.getColor(com.mivetia.rancher.R.color.cCCCCCC))
        } else {
            holder.setTextColor(R.id.title, mContext.resources.getColor(com.mivetia.rancher.R.color.c666666))
        }

        holder.addOnClickListener(com.mivetia.rancher.R.id.ll_item_tasl)
    }

}
