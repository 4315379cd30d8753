/*
 * Gives BaseQuickAdapter's load-more footer the app's layout and the ids of its loading and
 * load-end views, which the library switches between as the load state changes.
 */
package com.mivetia.rancher.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.mivetia.rancher.R

/**
 * The footer of the paged goods lists: "loading" while the next page loads, "no more" at the end.
 */
class LoadMoreFooterView : LoadMoreView() {
    override fun getLayoutId() = R.layout.view_load_more_footer

    override fun getLoadingViewId() = R.id.load_more_loading_view

    override fun getLoadEndViewId() = R.id.load_more_load_end_view
}
