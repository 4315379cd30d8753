/*
 * Handles a tap on one icon of the shop grid by looking up the icon at the tapped position. A
 * non-empty key wins over the link: the key goes through WebJumpUtils and the explorer launcher,
 * while a link opens a web view directly.
 */
package com.mivetia.rancher.view

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.bean.GoodsIndexBean
import com.mivetia.rancher.bean.Icons
import com.mivetia.rancher.utils.WebJumpUtils

class IconClickListener(private val iconList: java.util.ArrayList<Icons>, private val shopEventView: ShopEventView, private val bean: GoodsIndexBean) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        val icon = iconList[position]
        if (icon.key != null && icon.key != "") {
            val link = WebJumpUtils.handleJumpUrl(
                icon.key ?: "",
                "#"
            )
            // Requires WebJumpUtils.token to be set before an icon with a key is tapped.
            val token = WebJumpUtils.token!!
            LinkRouter.ExplorerLauncher.launch(shopEventView.context, token, link, "")
        } else if (icon.link != null && icon.link != "") {
            //特定跳转
            icon.link!!.let {
                if (it.isNotEmpty()) {
                    WebJumpUtils.openWebviewWithTag(shopEventView.context, icon.link ?: "", "", "")
                }
            }
        }
    }
}
