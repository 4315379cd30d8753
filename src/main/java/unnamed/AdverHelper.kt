/*
 * Keeps all of its state in SpUtil rather than in fields, so every call reads the stored lists
 * anew and every write commits at once. load sends the given flag with the stored logout flag,
 * clears that flag when a list arrives, and replaces the stored adverts with the filtered list.
 * markClicked appends the id to the clicked ids and removes that advert from the stored list in
 * the same call. The two report paths post a map to advert/device and only log failures.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.InterstitialBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil

/**
 * The interstitial adverts of the tab pages, kept in the preferences under
 * SpUtil.keyInterstitialBean: a page shows the first advert whose key is its page key, until the
 * advert is clicked (the clicked ids stay under SpUtil.keyClickedAdverts and no load brings them
 * back). The launch and a login load them from the server (advert/list), with the logout flag set
 * since the last load; an advert that needs a login is kept only for a signed-in user. The device
 * reports go to advert/device.
 */
object AdverHelper {

    /**
     * A null from getList, meaning nothing is stored, becomes an empty mutable list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun interstitials(): MutableList<InterstitialBean> =
        (SpUtil.getInstance().getList(SpUtil.keyInterstitialBean, InterstitialBean::class.java)
                as List<InterstitialBean>?)?.toMutableList() ?: ArrayList()

    /**
     * Returns the first advert in stored order whose key equals pageKey, or null when none does.
     */
    fun getInterstitial(activity: Activity, pageKey: String?): InterstitialBean? =
        interstitials().firstOrNull { it.key == pageKey }

    @Suppress("UNCHECKED_CAST")
    private fun clicked(): List<String> =
        (SpUtil.getInstance().getList(SpUtil.keyClickedAdverts, String::class.java) as List<String>?) ?: emptyList()

    /**
     * The clicked advert is not shown again.
     */
    @Suppress("UNCHECKED_CAST")
    fun markClicked(activity: Activity, id: String) {
        // The id is appended without a duplicate check, so marking the same id twice stores it
        // twice.
        SpUtil.getInstance().putList(SpUtil.keyClickedAdverts, (clicked() + id) as List<Any>)
        // Removing the advert here stops the page from showing it right away, without waiting for
        // the next load.
        val rest = interstitials().filter { it.id != id }
        SpUtil.getInstance().putList(SpUtil.keyInterstitialBean, rest as List<Any>)
    }

    @Suppress("UNCHECKED_CAST")
    private fun load(flag: String) {
        val map = HashMap<String, String>()
        map["flag"] = flag
        // getString's "" default is sent when no flag has been set since the last successful load.
        map["logout"] = SpUtil.getInstance().getString(SpUtil.keyLogoutFlag)
        HttpUtil.getListData("advert/list", map, InterstitialBean::class.java)
            .subscribe(object : HttpObserver<List<InterstitialBean>>() {
                override fun onNext(t: List<InterstitialBean>) {
                    // The flag is cleared only on a successful reply, so after an error it is sent
                    // again with the next load.
                    SpUtil.getInstance().putString(SpUtil.keyLogoutFlag, "")
                    // A non-empty stored user token counts as signed in.
                    val signedIn = SpUtil.getInstance().getString(SpUtil.keyUserToken).isNotEmpty()
                    val clicked = clicked()
                    // E.g. signed out with clicked ids ["7"]: adverts 7, 8 (needLogin) and 9 leave
                    // only [9] stored.
                    SpUtil.getInstance().putList(SpUtil.keyInterstitialBean, t.filter { (signedIn || !it.needLogin) && it.id !in clicked } as List<Any>)
                }

                override fun onError(e: Throwable) {
                    // On error the stored adverts stay as they were.
                    e.printStackTrace()
                }
            })
    }

    private fun report(ids: Map<String, String>) {
        // The reply is discarded; only failures reach the log.
        HttpUtil.postData("advert/device", HashMap(ids), BaseBean::class.java)
            .subscribe(object : HttpObserver<BaseBean>() {
                override fun onNext(t: BaseBean) {
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * This overload and show both reload the advert list, while the id overload of reportAd posts
     * device ids to advert/device.
     */
    fun reportAd(context: Context, flag: String) {
        load(flag)
    }

    fun reportAd(context: Context, androidId: String, imei: String) {
        report(mapOf("androidId" to androidId, "imei" to imei))
    }

    fun uploadDeviceInfo(context: Context, deviceToken: String, imsi: String) {
        report(mapOf("deviceToken" to deviceToken, "imsi" to imsi))
    }

    /**
     * The flag is sent with the next load and cleared once that load succeeds.
     */
    fun setLogoutFlag(context: Context, flag: String) {
        SpUtil.getInstance().putString(SpUtil.keyLogoutFlag, flag)
    }

    fun show(activity: Activity, flag: String) {
        load(flag)
    }
}
