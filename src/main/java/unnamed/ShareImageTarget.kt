/*
 * Glide target that turns the loaded share picture into a bitmap. It hands that bitmap, with the
 * bean's link, title and text, to ShareHelper.shareContent under the given tag.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.ShareBean

class ShareImageTarget(
        private val context: Context,
        private val tag: String,
        private val bean: ShareBean?
) : SimpleTarget<Drawable>() {
    /**
     * Only a BitmapDrawable result can be shared here. The !! throws for other drawable types, and
     * also if link, title or context is null.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        ShareHelper.shareContent(
                context,
                tag, "YOUR_WECHAT_APP_ID", bean!!.link!!, bean.title!!, bean.context!!,
                (resource as? BitmapDrawable)?.bitmap!!
        )
    }

    /**
     * A failed load still shares, using the logo1 bitmap instead of the picture.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)


        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.logo1)
        ShareHelper.shareContent(
                context,
                tag, "YOUR_WECHAT_APP_ID", bean!!.link!!, bean.title!!, bean.context!!,
                bitmap
        )
    }
}
