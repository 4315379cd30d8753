/*
 * Lists the user's shipping addresses in a paged list with pull-to-refresh, where each row can be
 * edited, deleted or made the default. loadData fetches user/addressList for the current page, and
 * showAddresses either replaces or extends the adapter's rows depending on page. Delete and
 * set-default each ask for confirmation in a PromptDialog before posting to the server. Delete
 * changes the list only after the reply. Set-default updates the rows first and resets the picked
 * row if the request fails. setDefaultAddress treats the adapter's selectedPosition as the row
 * that currently holds the default.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.AddressManageAdapter
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.bean.UserAddressList
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_address.*
import unnamed.BaseDialog
import unnamed.PromptDialog
import unnamed.RefreshActivity

class AddressManageActivity : RefreshActivity() {

    lateinit var adapter: AddressManageAdapter

    /**
     * Both dialogs are kept as fields so the button listeners, built in the same chained
     * expression, can dismiss the dialog that holds them.
     */
    lateinit var dialog: PromptDialog
    lateinit var dialogDel: BaseDialog

    /**
     * Page number sent to the server; 1 makes showAddresses replace the rows.
     */
    var page = 1

    override fun initView() {
        super.initView()
        tv_title.text = "收货地址"
        tv_right.text = "添加地址"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            startActivity(Intent(this@AddressManageActivity, AddAddressActivity::class.java))
        }

        back.setOnClickListener {
            finish()
        }

        adapter = AddressManageAdapter(R.layout.item_address_manage_layout)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val address = adapter.data[position] as UserAddress
            when (view?.id) {
                R.id.iv_update_addre -> {
                    val intent = Intent(this@AddressManageActivity, AddAddressActivity::class.java)
                    intent.putExtra("data", address)
                    startActivity(intent)
                }
                R.id.ll_update_default_addre -> {
                    // A row whose reserve is already 1 is the default, so the tap is ignored and
                    // no dialog opens.
                    if (address.reserve != null && address.reserve == 1) return@setOnItemChildClickListener
                    // Here the left button "是" confirms, while the delete dialog puts "是" on the
                    // right instead.
                    dialog = PromptDialog(this@AddressManageActivity)
                        .setContent("确认添加为默认地址？")
                        .setLeftButton("是", object : PromptDialog.ClickListener {
                            override fun onClick() {
                                if (dialog.isShowing) dialog.dismiss()
                                setDefaultAddress(address, position)
                            }
                        })
                        .setRightButton("否", object : PromptDialog.ClickListener {
                            override fun onClick() {
                                if (dialog.isShowing) dialog.dismiss()
                            }
                        })
                    dialog.show()
                }
                R.id.iv_delete_addre -> {
                    // id!! throws if the row has no id, before any dialog is shown.
                    showDeleteDialog(position, address.id!!)
                }
            }
        }

        rv_list.layoutManager = LinearLayoutManager(this@AddressManageActivity)
        rv_list.adapter = adapter

        sr_refresh.setOnRefreshListener {// 我的收货地址列表的刷新监听
            page = 1
            // Unlike the clear in showAddresses, which waits for the reply, this empties the list
            // at once, so the rows disappear while page 1 loads.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            adapter.setEnableLoadMore(true)
            loadData()
        }

        adapter.setOnLoadMoreListener { // 加载更多
            page++
            loadData()
        }
    }

    override fun initListener() {
        super.initListener()
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address
    }

    override fun onRefresh(str: String) {
        when (str) {
            RefreshActivity.eventTags.refreshTag() -> {
                page = 1
                loadData()
            }
            RefreshActivity.eventTags.finishTag() -> finish()
        }
    }

    fun loadData() {

        sr_refresh.isRefreshing = true
        val map = hashMapOf("page" to page.toString())
        HttpUtil.getData("user/addressList", map, UserAddressList::class.java).subscribe(object : HttpObserver<Any>() {

            override fun onNext(o: Any) {
                showAddresses(o as UserAddressList)
            }

            // For example, with pages = 2, the reply for page 1 keeps load-more on and the reply
            // for page 2 turns it off.
            private fun showAddresses(data: UserAddressList) {

                sr_refresh.isRefreshing = false
                if (page == 1) {// 下拉刷新的时候会触发,删除所有的
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }

                if (page == data.pages) { // 加载到底了
                    adapter.loadMoreEnd(false)
                    adapter.setEnableLoadMore(false)

                } else {  // 加载更多
                    adapter.setEnableLoadMore(true)
                }

                // 如果第一页就没有数据，显示没有收货的地址
                if (page == 1 && data.list.size == 0) {
                    adapter.emptyView = EmptyViewFactory.createEmptyView(
                        this@AddressManageActivity,
                        R.mipmap.no_addre,
                        "你还没有收货地址请添加"
                    )
                    // 没有收货地址的时候跳转到添加地址的界面
                    startActivity(Intent(this@AddressManageActivity, AddAddressActivity::class.java))
                }
                // The rows are added after any clear above, so a page-1 reply leaves only its own
                // rows.
                adapter.addData(data.list)
                adapter.loadMoreComplete()
            }

            override fun onError(e: Throwable) {
                sr_refresh.isRefreshing = false
                ToastUtils.showToast(this@AddressManageActivity, e.message.toString())
            }

            override fun onFinish() {
                super.onFinish()
                startActivity(Intent(this@AddressManageActivity, PwdLoginActivity::class.java))
            }
        })
    }


    /**
     * The left button "否" only dismisses the dialog. The right button "是" dismisses it and then
     * sends the delete request for the row at position.
     */
    private fun showDeleteDialog(position: Int, id: Int) {
        dialogDel = PromptDialog(this)
            .setContent("确认删除地址？")
            .setLeftButton("否", object : PromptDialog.ClickListener {
                override fun onClick() {
                    if (dialogDel.isShowing) dialogDel.dismiss()
                }
            }).setRightButton("是", object : PromptDialog.ClickListener {
                override fun onClick() {
                    if (dialogDel.isShowing) dialogDel.dismiss()
                    deleteAddress(position, id)
                }
            })
        dialogDel.show()
    }

    /**
     * The row is removed only once the server replies. The position used is the one captured when
     * the delete icon was tapped.
     */
    private fun deleteAddress(position: Int, id: Int) {
        val map = hashMapOf("id" to id.toString())
        HttpUtil.postData("user/deleteAddress", map, CommonBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(o: Any) {
                    onDeleted(o as CommonBean)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@AddressManageActivity, e.message ?: "")
                }

                // When the removal leaves the list empty, it gets the same placeholder as an empty
                // first page, but the add screen is not opened.
                private fun onDeleted(t: CommonBean) {
                    ToastUtils.showToast(this@AddressManageActivity, "删除成功")
                    adapter.remove(position)
                    if (adapter.data.size == 0) {
                        adapter.emptyView = EmptyViewFactory.createEmptyView(
                            this@AddressManageActivity,
                            R.mipmap.no_addre,
                            "你还没有收货地址请添加"
                        )
                    }
                }
            })
    }


    /**
     * This is only reached for rows whose reserve is not 1, so the toggle below always yields 1
     * and the branch that follows runs.
     */
    private fun setDefaultAddress(address: UserAddress, position: Int) {
        address.reserve = if (address.reserve != null && address.reserve == 1) {
            0
        } else {
            1
        }

        // The old default row at selectedPosition is cleared and the picked row is marked before
        // the request, so the list changes at once. selectedPosition must index an existing row,
        // or the lookup throws.
        if (address.reserve == null || address.reserve != 0) {
            adapter.data[adapter.selectedPosition].reserve = 0
            adapter.notifyItemChanged(adapter.selectedPosition)

            adapter.data[position].reserve = 1
            adapter.selectedPosition = position
            adapter.notifyItemChanged(position)
            // Only the id of the new default is sent to the server.
            val map = hashMapOf("id" to address.id.toString())
            HttpUtil.postData("user/editDefaultAddress", map, CommonBean::class.java)
                .subscribe(object : HttpObserver<Any>() {

                    override fun onNext(o: Any) {
                        onSet(o as CommonBean)
                    }

                    override fun onError(e: Throwable) {
                        // On failure the picked row is set back to 0 and redrawn, and the error
                        // message is shown.
                        adapter.data[position].reserve = 0
                        adapter.notifyItemChanged(position)
                        ToastUtils.showToast(this@AddressManageActivity, e.message ?: "")
                    }

                    private fun onSet(t: CommonBean) {

                    }
                })
        }
    }
}
