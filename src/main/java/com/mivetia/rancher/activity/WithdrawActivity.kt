/*
 * Balance, withdrawal form and withdrawal history on one screen. initView wires the list and the
 * button, then fires the balance and record loads side by side. A submitted withdrawal clears the
 * field and repeats both loads so the new balance and record appear. The balance and withdraw
 * calls share toLogin as their onFinish, while the record list has no onFinish at all.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.WithdrawRecordAdapter
import com.mivetia.rancher.bean.RancherBean
import com.mivetia.rancher.bean.WithdrawRecordBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import unnamed.BaseActivity

/**
 * Withdraws from the balance, opened from the "Me" tab's withdraw button (with a login). The
 * balance is the one the "Me" tab shows (user/home: lableBance, banceAmountStrValue); a withdrawal
 * posts the amount to assets/withdraw, and the past ones come from assets/withdrawRecords. A
 * "login required" answer opens the login screen.
 */
class WithdrawActivity : BaseActivity() {

    /**
     * Set in initView before either load starts, so the record callback always finds it.
     */
    private lateinit var recordAdapter: WithdrawRecordAdapter

    override fun getLayoutId(): Int = R.layout.activity_withdraw

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "提现"
        recordAdapter = WithdrawRecordAdapter(R.layout.item_withdraw_record)
        val rvRecord = findViewById<RecyclerView>(R.id.rv_withdraw_record)
        rvRecord.layoutManager = LinearLayoutManager(this)
        rvRecord.adapter = recordAdapter
        findViewById<Button>(R.id.bt_withdraw).setOnClickListener { withdraw() }
        loadBalance()
        loadRecords()
    }

    private fun loadBalance() {
        val map = HashMap<String, String>()
        // The only parameter is the app's data source.
        map["dataSource"] = AppInfo.getDataSource(this)
        HttpUtil.getData("user/home", map, RancherBean::class.java)
            .subscribe(object : HttpObserver<RancherBean>() {
                override fun onNext(t: RancherBean) {
                    // A non-empty lableWithdraw from the server replaces the fixed title 提现.
                    if (!t.lableWithdraw.isNullOrEmpty()) findViewById<TextView>(R.id.tv_title).text = t.lableWithdraw
                    findViewById<TextView>(R.id.tv_balance_label).text = t.lableBance
                    findViewById<TextView>(R.id.tv_balance).text = t.banceAmountStrValue
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@WithdrawActivity, e.message.toString())
                }

                override fun onFinish() {
                    toLogin()
                }
            })
    }

    private fun loadRecords() {
        // The history request takes no parameters.
        HttpUtil.getListData("assets/withdrawRecords", HashMap(), WithdrawRecordBean::class.java)
            .subscribe(object : HttpObserver<List<WithdrawRecordBean>>() {
                override fun onNext(t: List<WithdrawRecordBean>) {
                    // The list is replaced, not appended, so reloading after a withdrawal shows no
                    // duplicates.
                    recordAdapter.data.clear()
                    recordAdapter.addData(t)
                    recordAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@WithdrawActivity, e.message.toString())
                }
            })
    }

    private fun withdraw() {
        val amount = findViewById<EditText>(R.id.et_amount).text.toString().trim()
        // Only an empty field is stopped here; any other text goes to the server as typed, e.g. "
        // 100.50 " is sent as "100.50".
        if (amount.isEmpty()) {
            ToastUtils.showToast(this, "请输入提现金额")
            return
        }
        val map = HashMap<String, String>()
        map["amount"] = amount
        HttpUtil.postData("assets/withdraw", map, WithdrawRecordBean::class.java)
            .subscribe(object : HttpObserver<WithdrawRecordBean>() {
                override fun onNext(t: WithdrawRecordBean) {
                    // The toast only confirms submission; the reply body is not read.
                    ToastUtils.showToast(this@WithdrawActivity, "提现申请已提交")
                    // With the field cleared, a second tap meets the empty check instead of
                    // sending the same amount again.
                    findViewById<EditText>(R.id.et_amount).setText("")
                    // Both reloads show the new withdrawal in the balance and in the history.
                    loadBalance()
                    loadRecords()
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@WithdrawActivity, e.message.toString())
                }

                override fun onFinish() {
                    toLogin()
                }
            })
    }

    /**
     * Shared by the balance and withdrawal calls; the history load never leads here.
     */
    private fun toLogin() {
        startActivity(Intent(this, PwdLoginActivity::class.java))
    }
}
