/*
 * Shows the user's delivery addresses as a paged list and lets them add, edit, delete or mark one
 * as default. Loading starts in initListener and runs again on retry, load-more and a refresh
 * event. Each time it goes through loadAddresses, which sends the base class's current page and
 * hands the reply to setListData. Row buttons in onItemChildClick either open AddAddressActivity
 * or confirm through a PromptDialog before requestSetDefault or requestDeleteAddress posts to the
 * server. A successful default change resets page to 1 and reloads, while a delete only removes
 * the row locally. Views are looked up once and kept in viewCache.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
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
import unnamed.BaseDialog
import unnamed.BaseListActivity
import unnamed.EventTags
import unnamed.PromptDialog

/**
 * 收货地址
 */
class AddressManageActivity1 : BaseListActivity() {

    override fun createLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(this)
    }

    override fun createAdapter(): BaseQuickAdapter<*, *>? {
        return AddressManageAdapter(R.layout.item_address_manage_layout)
    }

    override fun initView() {
        super.initView()
        (findCachedView(R.id.tv_title) as TextView).setText("收货地址")
        (findCachedView(R.id.tv_right) as TextView).setText("添加地址")
        (findCachedView(R.id.tv_right) as TextView).visibility = View.VISIBLE
        /**
         * 添加地址
         */
        (findCachedView(R.id.tv_right) as TextView).setOnClickListener {
            startActivity(Intent(this,AddAddressActivity::class.java))
        }
        (findCachedView(R.id.back) as LinearLayout).setOnClickListener {
            finish()
        }
    }

    override fun initListener() {
        super.initListener()
        loadAddresses()
    }
    override fun onRetry() {
        loadAddresses()
    }

    override fun onLoadMore() {
        loadAddresses()
    }

    /**
     * Events from elsewhere arrive here as tag strings. The refresh tag restarts from page 1 so
     * the list is rebuilt, the finish tag closes the screen, and any other string is ignored.
     */
    override fun onRefresh(str: String) {
        if (str == EventTags.refreshTag()) {
            page = 1
            loadAddresses()
        }else if (str == EventTags.finishTag()){
            finish()
        }
    }

    /**
     * 编辑
     * 删除
     * 设为默认地址
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        super.onItemChildClick(adapter, view, position)
        // The adapter's item at this position is cast to UserAddress; an item of any other type
        // would throw ClassCastException here.
        val address = getItem(position) as UserAddress
        when(view?.id){
            /**
             * 编辑地址
             */
            R.id.iv_update_addre-> {
                var intent = Intent(this, AddAddressActivity::class.java)
                intent.putExtra("data", address)
                startActivity(intent)
            }
            /**
             * 设为默认地址
             */
            R.id.ll_update_default_addre-> {
                // A row already marked default (reserve 1) opens no dialog, so requestSetDefault
                // is only reached with reserve 0, null or another value.
                if (address.reserve == 1){
                    return
                }else {
                    dialog = PromptDialog(this).setContent("确认添加为默认地址？")
                            .setLeftButton("是"){
                                if (dialog.isShowing) dialog.dismiss()
                                requestSetDefault(address,position)
                            }
                            .setRightButton("否") {
                                if (dialog.isShowing) dialog.dismiss()
                            }
                    dialog.show()
                }
            }
            /**
             * 删除地址
             */
            R.id.iv_delete_addre -> {
                // The !! throws a NullPointerException if the address has no id, before any dialog
                // appears.
                showDeleteDialog(position,address.id!!)
            }
        }
    }
    /**
     * Holds the set-default prompt. It is lateinit because it is first assigned on a click, so
     * reading it earlier throws.
     */
    lateinit var dialog: PromptDialog

    lateinit var dialogDel: BaseDialog

    /**
     * 加载地址列表
     */
    fun loadAddresses() {
        (findCachedView(R.id.sr_refresh) as SwipeRefreshLayout).isRefreshing = true
        var params: MutableMap<String, String> = HashMap()
        params["page"] = page.toString()
        HttpUtil.getData<UserAddressList>("user/addressList",params,UserAddressList::class.java)
                .subscribe(object : HttpObserver<UserAddressList>() {
                    override fun onNext(data: UserAddressList) {
                        (findCachedView(R.id.sr_refresh) as SwipeRefreshLayout).isRefreshing = false
                        hideLoading()
                        setPages(data.pages)
                        // Only an empty first page counts as having no addresses. It shows the
                        // empty view and also opens AddAddressActivity straight away, and
                        // setListData still runs with the empty list.
                        if (page == 1 && data.list.size == 0) {
                            showEmptyView(R.mipmap.no_addre, "你还没有收货地址请添加")
                            startActivity(Intent(this@AddressManageActivity1, AddAddressActivity::class.java))
                        }
                        setListData(data.list)
                    }

                    override fun onError(e: Throwable) {
                        (findCachedView(R.id.sr_refresh) as SwipeRefreshLayout).isRefreshing = false
                        ToastUtils.showToast(this@AddressManageActivity1,e.message.toString())
                    }

                    /**
                     * 跳转登录页
                     */
                    override fun onFinish() {
                        super.onFinish()
                        (findCachedView(R.id.sr_refresh) as SwipeRefreshLayout).isRefreshing = false
                        // Whenever HttpObserver calls onFinish, the password login screen is
                        // opened on top of this one.
                        startActivity(Intent(this@AddressManageActivity1,PwdLoginActivity::class.java))
                    }

                })
    }

    /**
     * 删除地址
     */
    private fun showDeleteDialog(position: Int,id:Int) {
        dialogDel = PromptDialog(this).setContent("确认删除地址？")
                .setLeftButton("否") {
                    if (dialogDel.isShowing)
                        dialogDel.dismiss()
                }
                .setRightButton("是") {
                    if (dialogDel.isShowing)
                        dialogDel.dismiss()
                    requestDeleteAddress(position,id)
                }
        dialogDel.show()
    }
    private fun requestDeleteAddress(position: Int,id:Int) {
        var  params: MutableMap<String, String> = HashMap()
        params["id"] = id.toString()
        HttpUtil.postData("user/deleteAddress",params, CommonBean::class.java)
                .subscribe(object : HttpObserver<CommonBean>(){
                    override fun onNext(t: CommonBean) {
                        ToastUtils.showToast(this@AddressManageActivity1,"删除成功")
                        // The position was captured when the dialog opened, so the row removed is
                        // whatever sits at that index when the reply arrives.
                        adapter.remove(position)
                        // Once the last row is gone, the empty view is set on the adapter directly
                        // rather than through showEmptyView.
                        if (adapter.data.size == 0){
                            adapter.emptyView = EmptyViewFactory.createEmptyView(this@AddressManageActivity1,R.mipmap.no_addre,"你还没有收货地址请添加")
                        }
                    }

                    override fun onError(e: Throwable) {
                        // An error that carries no message shows no toast.
                        ToastUtils.showToast(this@AddressManageActivity1,e.message ?: "")
                    }

                })
    }

    /**
     * 设为默认地址
     */
    private fun requestSetDefault(address: UserAddress,position: Int) {
        // Flips reserve locally. A value of 1 becomes 0 and the method returns without a request;
        // anything else, including null, becomes 1 and the request is sent. Given the check in
        // onItemChildClick, a row with reserve 0 goes from 0 to 1 and posts its id. The row object
        // is changed before the server replies.
        address?.reserve = if (address?.reserve!=null && address?.reserve == 1){
            0
        }else {
            1
        }
        if (address?.reserve == 0){
            return
        }
        var  params: MutableMap<String, String> = HashMap()
        params["id"] = address.id.toString()
        HttpUtil.postData("user/editDefaultAddress",params,CommonBean::class.java)
                .subscribe(object : HttpObserver<CommonBean>(){
                    override fun onNext(t: CommonBean) {
                        ToastUtils.showToast(this@AddressManageActivity1,"设置成功")
                        // Reloads because setting one default may change other rows' reserve
                        // flags. It starts again from page 1, so the reply replaces the list.
                        page = 1
                        loadAddresses()
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(this@AddressManageActivity1,e.message ?: "")
                    }

                })
    }

    //-----------------------View对象缓存------------------
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Finds each view once: the first call for an id runs findViewById and stores the result, and
     * later calls return the stored view. A null result is stored too, but because the map then
     * returns null, the lookup is simply repeated on the next call.
     */
    override fun findCachedView(id: Int): View? {
        var v: View? = null
        if (viewCache == null)
            viewCache = HashMap()
        v = viewCache!![id]
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }
        return v
    }
}
