/*
 * Renders grouped feed lists: each FeedTypeData row hosts its own RecyclerView, filled by a fresh
 * FeedCowAdapter on every bind. The request type set through setRequestType decides the fill.
 * Types 0 and 3 show a four-item preview with a more/less toggle, type 1 shows everything, and
 * other types add no items. Taps inside a nested list either open ClaimDetailActivity or swap the
 * list between preview and full. Each row also shows or hides a sticky title by comparing its
 * title with the previous item's title, and tags the row view with one of the companion markers.
 */
package com.mivetia.rancher.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ClaimDetailActivity
import com.mivetia.rancher.bean.FeedDatas
import com.mivetia.rancher.bean.FeedTypeData

class CowAdapter(context: Context, layoutId: Int, groupSize: Int, datas: List<FeedTypeData>) :
    BaseQuickAdapter<FeedTypeData, BaseViewHolder>(layoutId, datas) {
    private val context: Context
    private val layoutId: Int
    private val groupSize: Int
    private val datas: List<FeedTypeData>

    /**
     * While true, convertHelper stops before building the nested list, so a bound row is not
     * refilled.
     */
    private var isLock = false
    private var type = 0
    /**
     * Every bind appends the row's nested RecyclerView here, so the same view can be added more
     * than once.
     */
    private val recyclerViews = ArrayList<RecyclerView>()

    init {
        this.context = context
        this.layoutId = layoutId
        this.groupSize = groupSize
        this.datas = datas
    }

    override fun convert(helper: BaseViewHolder?, item: FeedTypeData?) {
        convertHelper(helper, item)
    }

    fun setLock(lockTag: Boolean) {
        isLock = lockTag
    }

    fun setRequestType(type: Int) {
        this.type = type
    }

    protected fun convertHelper(helper: BaseViewHolder?, item: FeedTypeData?) {
        val feedDataList = item!!.data
        // Rows with a null or empty data list are skipped completely, including the sticky-title
        // and tag logic below.
        if (feedDataList == null || feedDataList.size == 0) return
        if (isLock) return // 锁定
        val cowAdapter = FeedCowAdapter(R.layout.item_feed_cow_layout, type.toString())
        // groupSize is handed to every nested adapter as its itemType.
        cowAdapter.itemType = groupSize
        cowAdapter.getData().clear()
        val rvList = helper!!.getView<RecyclerView>(R.id.rv_list_type)
        rvList.layoutManager = LinearLayoutManager(mContext)
        helper.getView<RecyclerView>(R.id.rv_list_type).adapter = cowAdapter
        recyclerViews.add(helper.getView(R.id.rv_list_type))
        helper.getView<RecyclerView>(R.id.rv_list_type).smoothScrollToPosition(0)
        cowAdapter.bindToRecyclerView(helper.getView(R.id.rv_list_type))
        if (type == 0) {
            //限制为4条数据
            limitPreview(cowAdapter, item)
        }
        if (type == 3) {
            limitPreview(cowAdapter, item)
        }
        // Type 1 shows the whole list and never shows the bottom toggle.
        if (type == 1) {
            cowAdapter.showBottomMore = false
            cowAdapter.addData(feedDataList)
        }
        cowAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // This guard checks the outer adapter's list, not the nested one.
                if (mData == null || mData.size == 0) return
                when (view.id) {
                    R.id.ll_contain_claim -> {
                        //需要跳转页面
                        val intent = Intent(context, ClaimDetailActivity::class.java)
                        intent.putExtra("projectId", cowAdapter.getItem(position)!!.id)
                        intent.putExtra("tag", "cowList1")
                        intent.putExtra(
                            "totalAmount",
                            cowAdapter.getItem(position)!!.total_amount
                        )
                        context.startActivity(intent)
                    }
                    R.id.ll_more_contain -> {
                        var expand = false
                        // The current nested size tells the state apart. With 7 items the preview
                        // holds 4, and 4 <= 4 means expand to all 7. On the next tap 7 > 4 means
                        // collapse back to 4.
                        if (cowAdapter.getData().size <= maxPreviewCount) expand = true
                        cowAdapter.isMoreShown = expand
                        val viewByPosition = cowAdapter.getViewByPosition(
                            position, R.id.ll_more_contain
                        )
                        // The tapped toggle view is hidden at once, before toggleMore refills the
                        // list and calls notifyDataSetChanged.
                        viewByPosition?.visibility = View.GONE

                        //显示更多
                        toggleMore(
                            cowAdapter.isMoreShown, item.data!!, cowAdapter
                        )
                    }
                }
            }
        })

        // 吸顶标题：与上一条的title不同时显示
        val title = item.title
        // The first row shows its header only when its title is non-empty, and it always gets
        // firstItemTag.
        if (helper.position == 0) {
            if (title != null && !title.isEmpty()) {
                helper.setGone(R.id.llStickyHeaderView, true)
                helper.setGone(R.id.iv_sticky_header_view1, true)
                helper.setText(R.id.tvStickyHeaderView, item.title)
            } else {
                helper.setGone(R.id.llStickyHeaderView, false)
                helper.setGone(R.id.iv_sticky_header_view1, false)
            }
            helper.itemView.tag = firstItemTag
        } else {
            helper.setGone(R.id.iv_sticky_header_view1, false)
            // Later rows compare with the previous item. A different title (null counts as a
            // value) shows the header and tags titleChangedTag, and an equal one hides it and tags
            // sameTitleTag.
            val previous = getItem(helper.position - 1)
            if (title != previous!!.title) {
                helper.setGone(R.id.llStickyHeaderView, true)
                helper.setText(R.id.tvStickyHeaderView, item.title)
                helper.itemView.tag = titleChangedTag
            } else {
                helper.setGone(R.id.llStickyHeaderView, false)
                helper.itemView.tag = sameTitleTag
            }
        }
        // The row's content description carries the title, which may be null.
        helper.itemView.contentDescription = item.title
    }

    /**
     * Lists longer than maxPreviewCount show their first four items plus a "显示更多" footer with the
     * down arrow. Lists of four or fewer are added whole with no footer, so they never offer the
     * toggle.
     */
    private fun limitPreview(feedCowAdapter: FeedCowAdapter, feedTypeData: FeedTypeData) {
        val feedDataList = feedTypeData.data!!
        if (feedDataList.size > Companion.maxPreviewCount) {
            val tmp: MutableList<FeedDatas> = ArrayList(Companion.maxPreviewCount)
            tmp.clear()
            for (fd in feedTypeData.data!!) {
                // continue rather than break, so the loop still walks the rest of the list but
                // adds nothing past four.
                if (tmp.size >= Companion.maxPreviewCount) continue
                tmp.add(fd)
            }
            feedCowAdapter.showBottomMore = true
            feedCowAdapter.moreText = "显示更多"
            feedCowAdapter.moreBackgroundRes = R.mipmap.down_more
            feedCowAdapter.addData(tmp)
        } else {
            feedCowAdapter.showBottomMore = false
            feedCowAdapter.addData(feedTypeData.data!!)
        }
    }

    /**
     * Clears the nested data first, then refills it. flag false keeps the first four items with
     * the down arrow, and flag true adds the full list with "隐藏更多" and the up arrow.
     */
    private fun toggleMore(flag: Boolean, feedDataList: ArrayList<FeedDatas>, adapter: FeedCowAdapter) {
        adapter.data.clear()
        if (!flag) {
            val tmp: MutableList<FeedDatas> = ArrayList(Companion.maxPreviewCount)
            for (fd in feedDataList) {
                if (tmp.size >= Companion.maxPreviewCount) continue
                tmp.add(fd)
            }
            adapter.addData(tmp)
            adapter.moreText = "显示更多"
            adapter.moreBackgroundRes = R.mipmap.down_more
        } else {
            adapter.addData(feedDataList)
            adapter.moreText = "隐藏更多"
            adapter.moreBackgroundRes = R.mipmap.up_less
        }
        // A full refresh is required because the data list was changed in place.
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Preview limit shared by limitPreview, the toggle test and toggleMore.
         */
        private const val maxPreviewCount = 4
        // 与上一个item的title不同时的条目标记
        var titleChangedTag = 2
        // 与上一个item的title相同时的条目标记
        var sameTitleTag = 3
        // 第一个条目的标记
        var firstItemTag = 1
    }
}
