/*
 * Consent dialog that shows itself when constructed. Either agree button dismisses it, stores
 * "yes" under SpUtil.keyUserPrivate and calls the listener's onAgree. The tips text carries two
 * clickable ranges, which open the register and privacy pages through openWebView.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.AppUrls
import com.mivetia.rancher.utils.SpUtil

class TencentAgreeDialog(context: Context, private val url: String,val listener: AgreementListener) : BaseDialog(context){
    init {
        // Because show() runs here, creating the dialog is enough to display it.
        show()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_user_agree1).setOnClickListener {
            dismiss()
            SpUtil.getInstance().putString(SpUtil.keyUserPrivate,"yes")
            listener.onAgree()
        }
        findViewById<TextView>(R.id.tv_user_agree).setOnClickListener {
            dismiss()
            SpUtil.getInstance().putString(SpUtil.keyUserPrivate,"yes")
            listener.onAgree()
        }
        val registerListener = View.OnClickListener { openWebView(context, AppUrls.getRegisterUrl())}
        val privacyListener = View.OnClickListener { openWebView(context, AppUrls.getPrivacyUrl())}
        val spannableString = SpannableString(context.resources.getString(R.string.tencent_tips_agree))
        // Example with these offsets: characters 0 to 7 are grey and 8 to the end are blue.
        // Characters 6 to 15 open the register page and 17 to the end open the privacy page, so
        // the ranges depend on the tips string's exact layout.
        val subStr1Len = 8
        val length = spannableString.length
        spannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.c666666)), 0, subStr1Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.c576B95)), subStr1Len, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(TextAppearanceSpan(context, 16), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ClickableLinkSpan(registerListener), 6, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ClickableLinkSpan(privacyListener), 17, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_tencent_agree).text = spannableString
        findViewById<TextView>(R.id.tv_tencent_agree).isClickable = true
        // LinkMovementMethod lets taps on ClickableLinkSpan fire, and the transparent highlight
        // hides the press tint.
        findViewById<TextView>(R.id.tv_tencent_agree).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_tencent_agree).highlightColor = Color.TRANSPARENT
    }

    override fun dismiss() {
        super.dismiss()

    }

    override fun getLayoutId(): Int = R.layout.dialog_tencent_agree_layout
}
