/*
 * Loads one project by its projectId extra and fills the detail views, the ear-number list and the
 * buy button. The loaded ProjectIVO is kept in project, which the picture and buy handlers both
 * need, so neither does anything until the load succeeds. The list price from the extras is shown
 * only when positive, and the loaded data never replaces it.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.ClaimDetailAdapter
import com.mivetia.rancher.bean.ProjectIVO
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import unnamed.BaseActivity

/**
 * One cattle project, opened from the Bulls list, the home recommendation block and an order's
 * picture. Extras: projectId (Int), tag (where the purchase returns to: "home", "cowList1"),
 * totalAmount (Int, the price the list showed). project/detail gives the project; the buy button
 * opens CowConfirmOrderActivity with the project (a login first, without a token). The picture
 * opens the project's pictures full screen.
 */
class ClaimDetailActivity : BaseActivity() {

    /**
     * -1 when the extra is missing. It is still sent as "-1" to project/detail and forwarded as a
     * string to the order screen.
     */
    private var projectId = -1
    /**
     * Forwarded only when present, so the order screen gets no "tag" extra when none came in.
     */
    private var tag: String? = null
    private var project: ProjectIVO? = null
    private lateinit var earAdapter: ClaimDetailAdapter

    override fun getLayoutId(): Int = R.layout.activity_claim_detail

    override fun initView() {
        super.initView()
        projectId = intent.getIntExtra("projectId", -1)
        tag = intent.getStringExtra("tag")
        val totalAmount = intent.getIntExtra("totalAmount", 0)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "项目详情"
        // A missing or zero extra leaves the layout's own text; 1200 shows as ¥1200.
        if (totalAmount > 0) findViewById<TextView>(R.id.tv_claim_amount).text = "¥$totalAmount"
        earAdapter = ClaimDetailAdapter(R.layout.item_claim_detail)
        val rvEars = findViewById<RecyclerView>(R.id.rv_claim_ears)
        rvEars.layoutManager = LinearLayoutManager(this)
        rvEars.adapter = earAdapter
        findViewById<View>(R.id.iv_claim_pic).setOnClickListener { openPictures() }
        findViewById<View>(R.id.tv_claim_buy).setOnClickListener { buy() }
        loadDetail()
    }

    private fun loadDetail() {
        val map = HashMap<String, String>()
        map["projectId"] = projectId.toString()
        HttpUtil.getData("project/detail", map, ProjectIVO::class.java)
            .subscribe(object : HttpObserver<ProjectIVO>() {
                override fun onNext(t: ProjectIVO) {
                    project = t
                    // The toolbar title gives way to the project title once the load completes.
                    findViewById<TextView>(R.id.tv_title).text = t.title
                    findViewById<TextView>(R.id.tv_claim_title).text = t.title
                    findViewById<TextView>(R.id.tv_claim_desc).text = t.extraDescription
                    findViewById<TextView>(R.id.tv_claim_interest_label).text = t.intersetLabel
                    findViewById<TextView>(R.id.tv_claim_interest).text = t.annualizedStr
                    findViewById<TextView>(R.id.tv_claim_limit_label).text = t.limitDaysLabel
                    findViewById<TextView>(R.id.tv_claim_limit).text = t.limitDaysStr
                    findViewById<TextView>(R.id.tv_claim_ear_label).text = t.bullsEarNumberLabel
                    findViewById<TextView>(R.id.tv_claim_residue).text = t.residuePointStr
                    findViewById<TextView>(R.id.tv_claim_tip).text = t.noBuyMsg
                    findViewById<TextView>(R.id.tv_claim_buy).text = t.buttonText
                    ImageLoader.loadImage(this@ClaimDetailActivity, findViewById<ImageView>(R.id.iv_claim_pic), t.littleImagePath)
                    earAdapter.data.clear()
                    // A null ear-number array leaves the list empty after the clear.
                    earAdapter.addData(t.bullsEarNumber?.toList() ?: emptyList())
                    // clear() on the backing list does not notify the adapter, so this full
                    // refresh keeps the rows and the views in step.
                    earAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@ClaimDetailActivity, e.message.toString())
                }
            })
    }

    private fun openPictures() {
        val pictures = project?.projectPictures
        // Covers both cases: no project loaded yet, and a project with no pictures.
        if (pictures.isNullOrEmpty()) return
        val intent = Intent(this, LargePicActivity::class.java)
        intent.putExtra("data", pictures)
        // The viewer always opens at the first picture.
        intent.putExtra("position", 0)
        startActivity(intent)
    }

    private fun buy() {
        val detail = project ?: return
        // An empty stored token counts as logged out. The login screen opens and the purchase is
        // not started, so the user taps buy again after logging in.
        if (SpUtil.getInstance().getString(SpUtil.keyUserToken).isEmpty()) {
            startActivity(Intent(this, PwdLoginActivity::class.java))
            return
        }
        val intent = Intent(this, CowConfirmOrderActivity::class.java)
        // Sent as a String, though this screen received it as an Int.
        intent.putExtra("projectId", projectId.toString())
        intent.putExtra("cowPicture", detail.littleImagePath ?: "")
        intent.putExtra("allowSale", true)
        // A null projectType is sent as 0; allowSale above is always true from this screen.
        intent.putExtra("type", detail.projectType ?: 0)
        if (tag != null) intent.putExtra("tag", tag)
        startActivity(intent)
    }
}
