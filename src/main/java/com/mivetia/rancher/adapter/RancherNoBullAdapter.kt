/*
 * Binds each Tabicons item into one bottom-tab cell: convert passes the holder to bindTabIcon,
 * which loads the icon from the item's path with Glide behind a placeholder, sets the title text
 * and shows the count badge only when the subtitle carries a value.
 */
package com.mivetia.rancher.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.Tabicons

class RancherNoBullAdapter(layoutId: Int) : BaseQuickAdapter<Tabicons, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder?, item: Tabicons?) {
        bindTabIcon(helper, item)
    }

    @SuppressLint("ResourceType")
    protected fun bindTabIcon(helper: BaseViewHolder?, tabicons: Tabicons?) {

        Glide.with(mContext).load(tabicons!!.path).placeholder(R.mipmap.default_f)
            .into(helper?.getView<ImageView>(R.id.bottom_tab_icon)!!)
        helper?.setText(R.id.bottom_tab_text, tabicons.title)

        // The badge is shown only for a non-null subtitle that is neither empty nor "0"; for
        // example "3" shows it, while "0" or null hides it.
        if (tabicons.subtitle != "" && tabicons.subtitle != null && tabicons.subtitle != "0") {
            helper!!.setVisible(R.id.tv_numbers, true)
            helper.setText(R.id.tv_numbers, tabicons.subtitle)
        } else {
            helper!!.setVisible(R.id.tv_numbers, false)
        }
    }

}
