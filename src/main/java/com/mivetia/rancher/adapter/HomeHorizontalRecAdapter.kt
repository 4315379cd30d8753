/*
 * Binds the Icons list passed to the constructor to rows with a title text and an icon. Glide
 * loads the icon and shows default_f until the image arrives.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.Icons
import java.util.ArrayList

class HomeHorizontalRecAdapter(layoutResId: Int, datas: ArrayList<Icons>): BaseQuickAdapter<Icons, BaseViewHolder>(layoutResId, datas) {
    override fun convert(helper: BaseViewHolder?, item: Icons?) {
        bindIcon(helper, item)
    }

    protected fun bindIcon(holder: BaseViewHolder?, icons: Icons?) {
        holder?.setText(R.id.name, icons?.title)
        // The holder is force-unwrapped here, so a null holder throws.
        Glide.with(mContext).load(icons?.path).placeholder(R.mipmap.default_f)
                .into(holder?.getView<ImageView>(R.id.icon)!!)

    }
}
