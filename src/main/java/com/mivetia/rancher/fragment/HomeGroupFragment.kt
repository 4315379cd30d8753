package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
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
 * The image, type and feed list come in through the constructor instead of arguments.
 */
@SuppressLint("ValidFragment")
class HomeGroupFragment(private var imageUrl: String?, private val bullsType: Int?, private var feedDatas: ArrayList<FeedDatas>) : BaseFragment() {

  override fun initView() {
    super.initView()
    // A null bullsType reaches the adapter as the string "null".
    var feedCowAdapter = FeedCowAdapter(R.layout.item_feed_cow_layout, bullsType.toString())
    feedCowAdapter.itemType = FeedCowAdapter.getTypeMoreLabel()
    // A null imageUrl throws here.
    ImageLoader.loadImageFromFragment(activity, requireView().findViewById<ImageView>(R.id.iv_group), imageUrl!!)
    if (feedDatas.size > 0) {
      feedCowAdapter.setOnItemChildClickListener { adapter, view, position ->
        var feedData = adapter.getItem(position) as FeedDatas
        when (view.id) {
          R.id.moreLabel -> {
            var moreKey = feedData.moreKey
            // Without a more key the tap does nothing.
            if (moreKey.isNullOrEmpty()) {
              return@setOnItemChildClickListener
            }
            var url = WebJumpUtils.handleJumpUrl(feedData.moreKey, "#")
            // WebJumpUtils.token must be set before this tap, or it throws.
            ExplorerLauncher.launch(activity!!, WebJumpUtils.token!!, url, "")
          }
          else -> {
            // Any child other than moreLabel opens the detail screen, which receives these extras
            // under these exact keys.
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
      feedCowAdapter.addData(feedDatas)
    } else {
      feedCowAdapter.setEmptyView(EmptyViewFactory.createEmptyView(activity!!, R.mipmap.no_addre, "暂无数据"))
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
