/*
 * Shows a swipeable full-screen gallery of pictures that arrive as intent extras. The pictures
 * come either as a serialized list of Banners under "data", whose pictureUrl values are collected,
 * or as a plain list of URL strings under "array". Both paths go through showPictures, which
 * installs a pager adapter with one PictureSlideFragment per URL. It also adds a scroll listener
 * that keeps the "n/total" counter in tv_amount current. The "position" extra is read first, so it
 * drives both the counter's first text and the final jump to that page.
 */
package com.mivetia.rancher.activity

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.mivetia.rancher.R
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.fragment.PictureSlideFragment

import kotlinx.android.synthetic.main.activity_large_pic.*

import unnamed.BaseActivity

class LargePicActivity : BaseActivity() {

    /**
     * Page index to open. It stays 0 when the "position" extra is absent.
     */
    private var position: Int = 0
    lateinit var banners: ArrayList<Banners>
    lateinit var pictureUrls: ArrayList<String>

    override fun getLayoutId(): Int = R.layout.activity_large_pic

    override fun initView() {
        super.initView()

        if (intent.hasExtra("position")) {
            position = intent.getIntExtra("position",0)
        }
        if (intent.hasExtra("data")){
            // This is an unchecked cast of the serialized extra, so it fails when the extra holds
            // another type.
            banners = intent.getSerializableExtra("data") as ArrayList<Banners>
            if (banners.size > 0){
                pictureUrls = ArrayList()
                for (b in banners) {
                    // Every banner must carry a pictureUrl, because the !! throws on a null one.
                    pictureUrls.add(b.pictureUrl!!)
                }
                showPictures(pictureUrls)
            }

            // The first counter text is "1/n" for position 0; otherwise it is the raw position,
            // e.g. position 2 of 5 banners shows "2/5" until a scroll callback rewrites it.
            if (position == 0){
                tv_amount.text = "1/${banners.size}"
            }else{
                tv_amount.text = "$position/${banners.size}"
            }
        }
        // When both extras are present, this block runs second and replaces the adapter and
        // counter set from "data".
        if (intent.hasExtra("array")){
            val pictures = intent.getSerializableExtra("array") as ArrayList<String>
            if (pictures.size > 0){
                showPictures(pictures)
                if (position == 0){
                    tv_amount.text = "1/${pictures.size}"
                }else{
                    tv_amount.text = "$position/${pictures.size}"
                }
            }
        }


        // This runs after any adapter was installed, so the pager can jump to the requested page;
        // without either extra the pager has no adapter here.
        largePic_banner.setCurrentItem(position, true)

        iv_finish.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    fun showPictures(pictures: ArrayList<String>) {
        largePic_banner.adapter = PicturePagerAdapter(supportFragmentManager, pictures)
        // Each call adds a further listener, and the earlier ones stay attached.
        largePic_banner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The pager index is 0-based, so it adds one, e.g. index 0 of 4 pictures shows
                // "1/4".
                tv_amount.text = "${position+1}/${pictures.size}"
            }

            override fun onPageScrollStateChanged(position: Int) {

            }

        })
    }


    private class PicturePagerAdapter(fm: FragmentManager, private val pictures: ArrayList<String>) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int = pictures.size
        override fun getItem(position: Int): Fragment {

            return PictureSlideFragment.newInstance(pictures[position])
        }
    }
}
