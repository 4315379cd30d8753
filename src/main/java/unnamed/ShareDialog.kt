/*
 * Bottom sheet offering three actions for a ShareBean: WeChat chat, WeChat moments and copy link.
 * The constructor inflates the layout and wires each action to dismiss first. Both WeChat actions
 * go through share, which loads the share picture with Glide. ShareImageTarget then sends the
 * content once the image is ready or has failed. Copy puts the bean's link on the clipboard.
 */
package unnamed

import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.text.ClipboardManager
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.ShareBean
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils

class ShareDialog(context: Context, theme: Int, private val shareBean: ShareBean?) :
        Dialog(context, theme) {

    init {
        val view = View.inflate(context, R.layout.layout_share_grid, null)
        view.findViewById<ImageView>(R.id.iv_del).setOnClickListener {
            dismiss()
        }
        // shareBean must not be null, because the !! here throws during construction otherwise.
        val link = shareBean!!.link
        view.findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener {
            dismiss()
            share(context, "WeChatSession", shareBean)
        }
        view.findViewById<LinearLayout>(R.id.ll_circle).setOnClickListener {
            dismiss()
            share(context, "WeChatTimeLine", shareBean)
        }
        view.findViewById<LinearLayout>(R.id.ll_copy).setOnClickListener {
            dismiss()
            ToastUtils.showToast(context, "复制成功")
            // On version 11 and up, the text ClipboardManager's setter is used. Below that, a
            // plain-text ClipData is set as the primary clip.
            if (WebJumpUtils.getSdkVersion() >= 11) {
                val cmb =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text = link
            } else {
                val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clipData = ClipData.newPlainText(null, link)
                clipboard.setPrimaryClip(clipData)
            }

        }
        setContentView(view)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Full screen width plus bottom gravity pins the sheet along the bottom edge.
        window!!.attributes.width = WebJumpUtils.getScreenWidth(context)
        window!!.setGravity(Gravity.BOTTOM)
    }


    /**
     * Uses the action_sheet style as the theme.
     */
    constructor(context: Context, shareBean: ShareBean?) : this(
            context,
            R.style.action_sheet,
            shareBean
    )

    companion object{
        // The share itself happens later, in the Glide target. The tag passes through unchanged.
        fun share(context: Context,tag:String,bean: ShareBean?) {
            val requestManager = Glide.with(context)
            requestManager.load(bean!!.sharePic)
                .into(ShareImageTarget(context, tag, bean))

        }
    }

}
