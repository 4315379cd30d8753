/*
 * Converts HTML markup into styled Spanned text through one shared HtmlParser.
 */
package com.mivetia.rancher.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

class HtmlHelper {

    companion object {
        val instance = HtmlParser()
    }

    class HtmlParser {
        fun fromHtml(str : String) : Spanned {
            // On N and later the two-argument overload is used with legacy mode, because older
            // releases offer only the one-argument form.
            val htmlStr : Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
            }else {
                Html.fromHtml(str)
            }
            return htmlStr
        }
    }
}
