package unnamed

import android.app.Activity
import android.content.Context
import com.mivetia.rancher.bean.InterstitialBean
import com.mivetia.rancher.utils.SpUtil

/**
 * The interstitial adverts of the tab pages, kept in the preferences under
 * SpUtil.keyInterstitialBean: a page shows the first advert whose key is its page key, until the
 * advert is clicked. The advert reports (start-up, device, login and logout) have no server path
 * in the app, so they send nothing.
 */
object AdverHelper {

    @Suppress("UNCHECKED_CAST")
    private fun interstitials(): MutableList<InterstitialBean> =
        (SpUtil.getInstance().getList(SpUtil.keyInterstitialBean, InterstitialBean::class.java)
                as List<InterstitialBean>?)?.toMutableList() ?: ArrayList()

    fun getInterstitial(activity: Activity, pageKey: String?): InterstitialBean? =
        interstitials().firstOrNull { it.key == pageKey }

    /**
     * The clicked advert is not shown again.
     */
    @Suppress("UNCHECKED_CAST")
    fun markClicked(activity: Activity, id: String) {
        val rest = interstitials().filter { it.id != id }
        SpUtil.getInstance().putList(SpUtil.keyInterstitialBean, rest as List<Any>)
    }

    fun reportAd(context: Context, flag: String) {
    }

    fun reportAd(context: Context, androidId: String, imei: String) {
    }

    fun uploadDeviceInfo(context: Context, deviceToken: String, imsi: String) {
    }

    fun setLogoutFlag(context: Context, flag: String) {
    }

    fun show(activity: Activity, flag: String) {
    }
}
