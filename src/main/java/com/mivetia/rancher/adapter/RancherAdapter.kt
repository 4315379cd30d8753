/*
 * Binds a grid icon: its title, an image loaded by Glide with a default placeholder, and a number
 * badge. The bare R here is androidx.core.R, so the title id resolves through that class, while
 * the other ids use the app's R by full name.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import androidx.core.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.bean.RancherIcon

class RancherAdapter(layoutResId: Int) : BaseQuickAdapter<RancherIcon, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: RancherIcon) {
        bindIcon(helper, item)
    }

    protected fun bindIcon(helper: BaseViewHolder?, item: RancherIcon) {
        helper?.setText(R.id.title, item.title)
        Glide.with(mContext).load(item.path)
            .placeholder(com.mivetia.rancher.R.mipmap.default_f)
            .into(helper?.getView<ImageView>(com.mivetia.rancher.R.id.path)!!)
        // The badge shows only for a subtitle that is non-null, non-empty and not "0". For
        // example, "3" shows and "0" hides.
        if (item.subtitle != "" && item.subtitle != null && item.subtitle != "0") {
            helper!!.setVisible(com.mivetia.rancher.R.id.tv_numbers, true)
            helper!!.setText(com.mivetia.rancher.R.id.tv_numbers, item.subtitle)
        } else {
            helper!!.setVisible(com.mivetia.rancher.R.id.tv_numbers, false)
        }

    }

}
