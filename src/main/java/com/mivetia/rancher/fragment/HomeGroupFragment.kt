/*
 * Shows one HomeCowType's header image and its feed list, built from the constructor's values kept
 * in the arguments bundle. initView loads the image, then attaches a FeedCowAdapter to the
 * RecyclerView. When there are items, a child-click listener either passes the item's more link to
 * ExplorerLauncher or opens its claim detail. When there are none, an empty view is shown and no
 * listener is set.
 */
package com.mivetia.rancher.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.LinkRouter.ExplorerLauncher
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ClaimDetailActivity
import com.mivetia.rancher.adapter.FeedCowAdapter
import com.mivetia.rancher.bean.FeedDatas
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.WebJumpUtils
import unnamed.BaseFragment

/**
 * The image, type and feed list are kept in the fragment's arguments, so a page the system
 * recreates has them too.
 */
class HomeGroupFragment() : BaseFragment() {

  /**
   * bullsType is stored as Serializable so that null survives. These keys must match the getters
   * below.
   */
  constructor(imageUrl: String?, bullsType: Int?, feedDatas: ArrayList<FeedDatas>) : this() {
    arguments = Bundle().apply {
      putString("imageUrl", imageUrl)
      putSerializable("bullsType", bullsType)
      putSerializable("feedDatas", feedDatas)
    }
  }

  /**
   * Each getter rereads the bundle on every access.
   */
  private val imageUrl: String? get() = requireArguments().getString("imageUrl")
  private val bullsType: Int? get() = requireArguments().getSerializable("bullsType") as Int?
  @Suppress("UNCHECKED_CAST")
  private val feedDatas: ArrayList<FeedDatas> get() = requireArguments().getSerializable("feedDatas") as ArrayList<FeedDatas>

  override fun initView() {
    super.initView()
    // A null bullsType reaches the adapter as the string "null".
    var feedCowAdapter = FeedCowAdapter(R.layout.item_feed_cow_layout, bullsType.toString())
    feedCowAdapter.itemType = FeedCowAdapter.getTypeMoreLabel()
    // imageUrl must be non-null here.
    ImageLoader.loadImageFromFragment(activity, requireView().findViewById<ImageView>(R.id.iv_group), imageUrl!!)
    if (feedDatas.size > 0) {
      feedCowAdapter.setOnItemChildClickListener { adapter, view, position ->
        var feedData = adapter.getItem(position) as FeedDatas
        when (view.id) {
          R.id.moreLabel -> {
            var moreKey = feedData.moreKey
            // An item without a moreKey ignores the click.
            if (moreKey.isNullOrEmpty()) {
              return@setOnItemChildClickListener
            }
            var url = WebJumpUtils.handleJumpUrl(feedData.moreKey, "#")
            // WebJumpUtils.token must be set before this click, and the fragment must still be
            // attached to its activity.
            ExplorerLauncher.launch(activity!!, WebJumpUtils.token!!, url, "")
          }
          else -> {
            // Any other child view opens the claim detail for this item, tagged as coming from
            // home.
            var intent = Intent(activity, ClaimDetailActivity::class.java)
            intent.putExtra("projectId", feedData.id)
            intent.putExtra("tag", "home")
            intent.putExtra("totalAmount",feedData.total_amount)
            activity!!.startActivity(intent)

          }
        }
      }
      requireView().findViewById<RecyclerView>(R.id.rv_home_group).layoutManager = LinearLayoutManager(activity)
      requireView().findViewById<RecyclerView>(R.id.rv_home_group).adapter = feedCowAdapter
      // Items are added after the adapter is attached to the list.
      feedCowAdapter.addData(feedDatas)
    } else {
      // With no items the adapter gets only an empty view showing the no-data image and text, and
      // no click listener.
      feedCowAdapter.setEmptyView(EmptyViewFactory.createEmptyView(activity!!, R.mipmap.no_addre, "暂无数据"))
      requireView().findViewById<RecyclerView>(R.id.rv_home_group).layoutManager = LinearLayoutManager(activity)
      requireView().findViewById<RecyclerView>(R.id.rv_home_group).adapter = feedCowAdapter
    }

  }

  override fun onHiddenChanged(visible: Boolean) {
    super.onHiddenChanged(visible)
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_home_group
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
