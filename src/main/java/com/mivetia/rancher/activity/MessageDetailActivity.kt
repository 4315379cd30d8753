/*
 * Shows one message, passed as a serialized MsgBean under the "data" extra, and reports it to the
 * server as read. initView fills the title bar, copies title, receive_time and content into the
 * text views, and then calls markAsRead.
 */
package com.mivetia.rancher.activity

import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MsgBean
import com.mivetia.rancher.bean.MsgListBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_message_detail.*

import unnamed.BaseActivity

class MessageDetailActivity : BaseActivity(){

    lateinit var message:MsgBean

    override fun getLayoutId(): Int = R.layout.activity_message_detail

    override fun initView() {
        super.initView()
        // The "data" extra is required, because a missing or differently typed extra makes this
        // cast throw.
        message = intent.getSerializableExtra("data") as MsgBean

        tv_title.text = "详情"
        back.setOnClickListener {
            finish()
        }

        tv_time.text = message.title
        tv_date.text = message.receive_time
        tv_content.text = message.content

        markAsRead(message.id.toString())
    }


    override fun initListener() {
        super.initListener()

    }

    /**
     * This posts the id with status "1" and type "1" to message/update, the same endpoint the
     * message list uses with status "2" to delete. A successful response is ignored, and a failure
     * only shows its message as a toast.
     */
    private  fun markAsRead( id :String){
        val params = HashMap<String, String>()
        params["id"] = id
        params["status"] = "1"
        params["type"] = "1"
        HttpUtil.postData("message/update", params, MsgListBean::class.java)
            .subscribe(object : HttpObserver<MsgListBean>() {
                override fun onNext(response: MsgListBean) {
                }

                override fun onError(e: Throwable) {
                    sr_refresh.isRefreshing = false
                    ToastUtils.showToast(this@MessageDetailActivity, e.message ?: "")
                }
            })
    }
}
