/*
 * Receives fetched share data; the default body does nothing, so overriding is optional.
 */
package unnamed

import com.mivetia.rancher.bean.ShareBean

interface ShareCallback {
    fun onShareResult(shareBean: ShareBean) {}
}
