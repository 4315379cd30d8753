/*
 * Starts WebviewActivity from the given context, with the address passed under the "url" extra.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.mivetia.rancher.activity.WebviewActivity

fun openWebView(ct: Context, url: String){
    ct.startActivity(Intent(ct,WebviewActivity::class.java).putExtra("url", url))
}
