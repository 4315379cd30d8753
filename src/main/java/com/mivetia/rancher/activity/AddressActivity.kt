/*
 * Shows the user's shipping addresses in a paged list with pull-to-refresh. When started with an
 * "id" extra, it also lets the caller pick one. loadData asks user/addressList for the current
 * page. The swipe listener and refresh events reset page to 1, and the load-more listener advances
 * it, so page tells the reply handler whether to replace the list or add to it. A picked address
 * goes back to the caller through EventBus, and then the screen closes. Both add and edit open
 * AddAddressActivity.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.AddressListAdapter
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.bean.UserAddressList
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_address.*
import org.greenrobot.eventbus.EventBus
import unnamed.RefreshActivity

class AddressActivity : RefreshActivity() {

    lateinit var adapter: AddressListAdapter
    /**
     * An empty value means plain browsing, and a non-empty one turns on pick mode. It must be a
     * decimal integer, because it goes through toInt to become the adapter's selectedId.
     */
    var addressId = ""
        private set

    /**
     * Page number sent to the server; 1 means the next reply replaces the list instead of
     * extending it.
     */
    var page = 1

    override fun initView() {
        super.initView()
        tv_title.text = "收货地址"
        tv_right.text = "添加地址"
        tv_right.visibility = View.VISIBLE

        if (intent.hasExtra("id")) addressId = intent.getStringExtra("id")

        tv_right.setOnClickListener { startActivity(Intent(this@AddressActivity, AddAddressActivity::class.java)) }
        back.setOnClickListener {
            // In pick mode, leaving by the back button posts the address at selectedPosition over
            // EventBus, so the caller still receives an address while the list has one.
            if (addressId.isNotEmpty()) adapter.data.getOrNull(adapter.selectedPosition)
                ?.let { EventBus.getDefault().post(it) }
            finish()
        }

        adapter = AddressListAdapter(R.layout.item_address_layout)
        if (addressId.isNotEmpty()) adapter.selectedId = addressId.toInt()
        // Tapping a row posts that address over EventBus and closes the screen, in browsing mode
        // as well as pick mode.
        adapter.setOnItemClickListener { adapter, _, position ->
            EventBus.getDefault().post(adapter.data[position])
            finish()
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            val address = adapter.data[position] as UserAddress
            when (view?.id) {
                R.id.iv_update_addre -> {
                    // The tapped row goes to AddAddressActivity under the "data" extra.
                    val intent = Intent(this@AddressActivity, AddAddressActivity::class.java)
                    intent.putExtra("data", address)
                    startActivity(intent)
                }
            }
        }

        rv_list.layoutManager = LinearLayoutManager(this@AddressActivity)
        rv_list.adapter = adapter

        sr_refresh.setOnRefreshListener {
            // Load-more is turned back on here because showAddresses turns it off once the last
            // page has arrived.
            adapter.setEnableLoadMore(true)
            page = 1
            loadData()
        }

        adapter.setOnLoadMoreListener {
            page++
            loadData()
        }
    }

    override fun initListener() {
        super.initListener()
        loadData()
    }

    override fun onRefresh(str: String) {
        when (str) {
            // This reloads from page 1, so the reply replaces the list.
            RefreshActivity.eventTags.refreshTag() -> {
                page = 1
                loadData()
            }
            RefreshActivity.eventTags.finishTag() -> finish()
        }
    }

    /**
     * 我的收货地址列表
     */
    fun loadData() {
        sr_refresh.isRefreshing = true
        val map = hashMapOf("page" to page.toString())
        HttpUtil.getData("user/addressList", map, UserAddressList::class.java).subscribe(object : HttpObserver<Any>() {

            override fun onNext(o: Any) {

                showAddresses(o as UserAddressList)
            }

            // For example, with pages = 3, the replies for pages 1 and 2 keep load-more on and the
            // reply for page 3 ends it.
            private fun showAddresses(data: UserAddressList) {

                sr_refresh.isRefreshing = false
                if (page == 1) { adapter.data.clear(); adapter.notifyDataSetChanged() }
                if (page == data.pages) {
                    adapter.loadMoreEnd(false)
                    adapter.setEnableLoadMore(false)
                } else {
                    adapter.setEnableLoadMore(true)
                    adapter.loadMoreComplete()
                }

                // An empty first page shows the placeholder and also sends the user straight to
                // the add screen.
                if (page == 1 && data.list.size == 0) {
                    adapter.emptyView = EmptyViewFactory.createEmptyView(
                        this@AddressActivity,
                        R.mipmap.no_addre,
                        "你还没有收货地址请添加"
                    )
                    openAddAddress()
                }

                // This runs after the clear above, so on page 1 the list holds only this reply.
                adapter.addData(data.list)
            }

            override fun onError(e: Throwable) {
                // The spinner is stopped here too, because showAddresses is not reached on
                // failure.
                sr_refresh.isRefreshing = false
                ToastUtils.showToast(this@AddressActivity, e.message.toString())
            }

            override fun onFinish() {
                super.onFinish()
                startActivity(Intent(this@AddressActivity, PwdLoginActivity::class.java))
            }
        })
    }

    fun openAddAddress() {
        startActivity(Intent(this, AddAddressActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address
    }
}
