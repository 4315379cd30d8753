/*
 * Shows three guide pages in a ViewPager on first launch and goes straight to HomeActivity on
 * later launches. The "firstTime" preference drives the choice: an empty value means first launch,
 * and tapping the image on the last guide page stores "1", closes this screen and opens home.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.ViewListPagerAdapter
import com.mivetia.rancher.utils.SpUtil

import unnamed.BaseActivity

class SplashActivity: BaseActivity(), ViewPager.OnPageChangeListener {
	/**
	 * Parallel per-page arrays: a background image and an overlay image; guideGroupIds must be at
	 * least as long as guideImageIds, since the loop reads both with the same index.
	 */
	private  val guideImageIds = arrayOfNulls<Int>(3)
	private  val guideGroupIds = arrayOfNulls<Int>(3)
	private lateinit var guideViews:ArrayList<View>

	override fun getLayoutId(): Int {
		return R.layout.activity_splash
	}

	override  fun initView() {
		super.initView()
		// Any stored value other than "" skips the guide.
		if (SpUtil.getInstance().getString("firstTime") == "") {//第一次加载启动页
			initGuidePages()
		} else {
			finish()
			startActivity(Intent(this, HomeActivity::class.java))
		}
	}

	private fun initGuidePages() {
		guideImageIds[0] = R.mipmap.guide1
		guideImageIds[1] = R.mipmap.guide2
		guideImageIds[2] = R.mipmap.guide3

		guideGroupIds[0] = R.mipmap.group1
		guideGroupIds[1] = R.mipmap.group2
		guideGroupIds[2] = R.mipmap.group3

		guideViews = ArrayList()

		val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
		for (i in guideImageIds.indices) {
			val view = View.inflate(this, R.layout.item_guide_layout, null)
			val itemLl = view.findViewById<LinearLayout>(R.id.ll_item)
			val itemImg = view.findViewById<ImageView>(R.id.item_des)
			itemLl.setBackgroundResource(guideImageIds[i]!!)
			itemImg.setBackgroundResource(guideGroupIds[i]!!)
			// Only the last page's image gets a listener, so the guide can be left only from that
			// page.
			if (i == guideImageIds.size - 1) {
				itemImg.setOnClickListener(View.OnClickListener {
					SpUtil.getInstance().putString("firstTime", "1")
					finish()
					val intent = Intent(this@SplashActivity, HomeActivity::class.java)
					startActivity(intent)
				})
			}
			guideViews.add(view)
		}
		findViewById<ViewPager>(R.id.guide_vp).adapter = ViewListPagerAdapter(guideViews)
		// The page change callbacks below are all empty.
		findViewById<ViewPager>(R.id.guide_vp).setOnPageChangeListener(this)
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

	override fun onPageSelected(position: Int) {}

	override fun onPageScrollStateChanged(state: Int) {}

}
