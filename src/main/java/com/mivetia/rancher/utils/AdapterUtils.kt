/*
 * Feeds one page of a paged list result into a BaseQuickAdapter, choosing whether to replace the
 * data, append to it or end load-more. Page 1 always clears the adapter and may install an empty
 * view built by EmptyViewFactory, and later pages append. The hasExtraPage flag, together with an
 * optional totalCount cap, decides whether load-more stays open.
 */
package com.mivetia.rancher.utils

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.CommonListModel

fun <T> BaseQuickAdapter<T, BaseViewHolder>.bindListData(
    context: Context?,
    model: CommonListModel<T>?,
    img: Int = R.mipmap.no_addre,
    defaultText: String = "暂无数据",
    layoutRes: Int = -1,
    totalCount: Int = -1
) {
    // A null model also lands here, and because its page reads as null it is treated as a later
    // page and only ends load-more.
    if (model?.list == null) {
        if (model?.page == 1) {
            data.clear()
            notifyDataSetChanged()
            // The empty view is installed only when none exists yet, so repeated empty first pages
            // do not stack views; a layoutRes of -1 picks the plain image-and-text view.
            if (emptyViewCount == 0 && context != null) {
                if (layoutRes == -1) {
                    setEmptyView(EmptyViewFactory.createEmptyView(context, img, defaultText))
                } else {
                    setEmptyView(
                        EmptyViewFactory.createEmptyViewFromLayout(
                            context,
                            layoutRes,
                            img,
                            defaultText
                        )
                    )
                }
            }
        } else {
            loadMoreEnd()
        }
    } else {
        if (model.page == 1) {
            //首次进页面需要调用clear
            data.clear()
            notifyDataSetChanged()
            if (model.list.isNullOrEmpty() && emptyViewCount == 0 && context != null) {
                if (layoutRes == -1) {
                    setEmptyView(EmptyViewFactory.createEmptyView(context, img, defaultText))
                } else {
                    setEmptyView(
                        EmptyViewFactory.createEmptyViewFromLayout(
                            context,
                            layoutRes,
                            img,
                            defaultText
                        )
                    )
                }
            }
        }
        for (list in model.list!!) {
            data.add(list)
        }

        notifyDataSetChanged()
        if (model.hasExtraPage == true) {
            // A totalCount of -1 means no cap; with totalCount 20 and 20 items loaded, load-more
            // ends even though the model reports more pages.
            if (totalCount == -1 || data.size < totalCount) {
                loadMoreComplete()
            } else {
                loadMoreEnd()
            }
        } else {
            loadMoreEnd()
        }
    }
}
