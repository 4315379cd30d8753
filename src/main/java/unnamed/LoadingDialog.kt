/*
 * Shows a loading dialog that starts loading_animation on load_img when its views are initialised.
 * setTip replaces the tip text, and a null tip leaves it empty.
 */
package unnamed

import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.mivetia.rancher.R

class LoadingDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId() = R.layout.dialog_loading_layout

    fun setTip(tip: String?) {
        findViewById<TextView>(R.id.tipTextView).text = tip
    }

    override fun initView() {
        // 动画资源文件,用于获取imageview设置
        val operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation)
        val mImageView = findViewById<ImageView>(R.id.load_img)
        mImageView.startAnimation(operatingAnim)
    }
}
