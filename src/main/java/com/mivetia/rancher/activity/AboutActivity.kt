/*
 * Shows a service-contact block and a list of link entries, both fetched once from user/about in
 * initView. The response fills four label views, stores the phone number in tel and replaces the
 * adapter's rows. The two click handlers read tel and the row's link, so both depend on that load
 * having succeeded; a failed load only shows its error message.
 */
package com.mivetia.rancher.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.AccountAdapter
import com.mivetia.rancher.bean.AboutBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import unnamed.BaseActivity

/**
 * "About us", opened from the "Me" tab without a login: the service phone and hours from
 * user/about, then its entries; an entry with a link opens it, the phone row offers a call.
 */
class AboutActivity : BaseActivity() {

    private lateinit var adapter: AccountAdapter
    /**
     * Stays empty until user/about answers, which keeps the phone row inert before the load or
     * after a failure.
     */
    private var tel = ""

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        adapter = AccountAdapter(R.layout.item_list_layout)
        val rvAbout = findViewById<RecyclerView>(R.id.rv_about)
        rvAbout.layoutManager = LinearLayoutManager(this)
        rvAbout.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)!!
            // Entries with an empty link do nothing on tap.
            if (item.link.isNotEmpty()) {
                WebJumpUtils.openWebviewWithTag(this, item.link, "", "")
            }
        }
        findViewById<View>(R.id.ll_about_tel).setOnClickListener {
            if (tel.isNotEmpty()) {
                // The call dialog opens only after CALL_PHONE is granted; only onGranted is
                // implemented here, so a denial has no visible effect.
                requestPermissions(1, arrayOf(Manifest.permission.CALL_PHONE), object : PermissionCallback {
                    override fun onGranted() {
                        WebJumpUtils.showCallDialog(this@AboutActivity, "", "确认拨打？", tel)
                    }
                })
            }
        }
        loadAbout()
    }

    private fun loadAbout() {
        HttpUtil.getData("user/about", HashMap(), AboutBean::class.java)
            .subscribe(object : HttpObserver<AboutBean>() {
                override fun onNext(t: AboutBean) {
                    // Kept for the phone-row handler, which reads it at tap time rather than
                    // reading the text view.
                    tel = t.lable_tel_value
                    findViewById<TextView>(R.id.tv_tel_label).text = t.lable_tel
                    findViewById<TextView>(R.id.tv_tel).text = t.lable_tel_value
                    findViewById<TextView>(R.id.tv_time_label).text = t.lable_time
                    findViewById<TextView>(R.id.tv_time).text = t.lable_time_value
                    // Clearing before adding keeps the list equal to the latest response instead
                    // of appending to earlier rows.
                    adapter.data.clear()
                    adapter.addData(t.icons)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@AboutActivity, e.message.toString())
                }
            })
    }
}
