/*
 * Shows the user's bank cards from the server in a list, enables the add-card button only when the
 * server allows it, and in select mode hands a tapped card back over EventBus. initView reads the
 * mode from the intent, wires the buttons and starts the first load. Each load, including one
 * triggered by onRefresh, rebuilds the adapter and overwrites the add-card flag and the tip texts.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.MyBankAdapter
import com.mivetia.rancher.bean.BankBean
import com.mivetia.rancher.bean.BankBeanList
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_my_bank.*
import org.greenrobot.eventbus.EventBus
import unnamed.RefreshActivity

class MyBankActivity : RefreshActivity() {
    /**
     * True only when the starting intent carries a true "tag" extra; otherwise tapping an item
     * does nothing.
     */
    var selectMode = false
    /**
     * Stays false until the first load returns, so tapping the add button before then shows the
     * toast with canAddBankCardsTips, which is still empty.
     */
    var canAddBankCards = false
    var canAddBankCardsTips = ""
    lateinit var adapter: MyBankAdapter
    override fun initView() {
        super.initView()

        tv_title.text = "我的银行卡"
        tv_right.text = "添加银行卡"
        tv_right.visibility = View.VISIBLE

        if (intent.hasExtra("tag")) {
            selectMode = intent.getBooleanExtra("tag", false)
        }

        tv_right.setOnClickListener {
            if (canAddBankCards) {

                var intent = Intent(this, BindCardActivity::class.java)
                intent.putExtra("bindTag", true)
                startActivity(intent)
            } else {
                ToastUtils.showToast(this, canAddBankCardsTips)
            }


        }

        back.setOnClickListener { finish() }

        loadBankCards()
    }

    /**
     * 获取银行卡列表
     */
    fun loadBankCards() {
        HttpUtil.getData("user/getBankCardList", HashMap(), BankBeanList::class.java)
                .subscribe(object : HttpObserver<BankBeanList>() {
                    override fun onNext(bankBeans: BankBeanList) {
                        // The flag is replaced on every load, but the tip text below keeps its
                        // previous value when the server sends null or empty.
                        canAddBankCards = bankBeans.canAddBankCards
                        if (!bankBeans.canAddBankCardsTips.isNullOrEmpty()) {
                            canAddBankCardsTips = bankBeans.canAddBankCardsTips!!
                        }
                        // A new adapter is created on every load, so a refresh replaces the list
                        // instead of appending cards to the old one.
                        adapter = MyBankAdapter(R.layout.item_my_bank_layout, bankBeans.cardType)
                        adapter.setOnItemClickListener { adapter1, view, position ->
                            if (!selectMode) {
                                return@setOnItemClickListener
                            }

                            val bankBean = adapter1.getItem(position) as BankBean
                            // finish() only schedules the close, so the post below still runs and
                            // delivers the card to any subscriber registered for BankBean.
                            finish()
                            EventBus.getDefault().post(bankBean)
                        }
                        rv_list.layoutManager = LinearLayoutManager(this@MyBankActivity)
                        rv_list.adapter = adapter
                        tv_tip.text = bankBeans.rule_lable
                        adapter.addData(bankBeans.bankCards)
                        tv_tips.text = "${bankBeans.tips}\n${bankBeans.telphoneTips}"
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(this@MyBankActivity, e.message ?: "")
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_bank
    }

    /**
     * Any refresh string, whatever its value, reloads the list.
     */
    override fun onRefresh(str: String) {
        loadBankCards()
    }


}
