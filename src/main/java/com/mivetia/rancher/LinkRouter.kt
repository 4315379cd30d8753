/*
 * Maps a jump key to an Intent for one screen and starts it. launch is the single entry point: a
 * single when picks the target class and a few fixed extras for the key. Everything after the key
 * in linkUrl is parsed into a map that rides along with the screen. start only adds the task flag
 * the context needs before starting.
 */
package com.mivetia.rancher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mivetia.rancher.activity.AddressManageActivity1
import com.mivetia.rancher.activity.BindCardActivity
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.MyBankActivity
import com.mivetia.rancher.activity.MyCouponsActivity
import com.mivetia.rancher.activity.MyCowActivity
import com.mivetia.rancher.activity.MyGroupBullsDetailActivity
import com.mivetia.rancher.activity.MyPinBullsDetailActivity
import com.mivetia.rancher.activity.MyShopActivity
import com.mivetia.rancher.activity.MyShopCarActivity
import com.mivetia.rancher.activity.MyShopDetailActivity
import com.mivetia.rancher.activity.ShopConfirmOrderActivityNew
import com.mivetia.rancher.activity.ShopTypeActivity
import com.mivetia.rancher.utils.WebJumpUtils

/**
 * The app's router: a jump key (from a web page's http://jump/key#params link, a push, an icon or
 * a deep link) names a screen; the params after the key ("a=1&b=2") go to that screen as the
 * HashMap extra "maps" that the screens read.
 */
object LinkRouter {

    object ExplorerLauncher {
        /**
         * Opens the screen the key names and answers true, or answers false for a key the app
         * has no screen for. "openInExplorer" opens linkUrl itself in the phone's browser.
         */
        fun launch(context: Context, scheme: String, linkUrl: String, token: String): Boolean {
            // Checked before any parsing, so the whole linkUrl, not just its params, becomes the
            // browser URI.
            if (scheme == "openInExplorer") {
                start(context, Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                return true
            }
            // Parsed once for every key. shopConfirmOrder also copies goodsIds and counts out of
            // this map. A key missing from the map puts a null extra, so that screen reads null.
            val maps = WebJumpUtils.parseQueryParams(linkUrl, "&")
            // Keys that share a target differ only in their extras: myCattle,
            // myPinCattle/orderPinCattleDetail and myGroupBulls all open MyCowActivity, with type
            // "0", "1" and "3". An unknown key returns false before anything is started.
            val intent = when (scheme) {
                // The home screen's tabs; the bulls tab reads its filter from "maps_cow".
                "index", "shop", "user" -> Intent(context, HomeActivity::class.java).putExtra("home_tag", scheme)
                "bulls" -> Intent(context, HomeActivity::class.java).putExtra("home_tag", scheme).putExtra("maps_cow", maps)
                "myCattle" -> Intent(context, MyCowActivity::class.java).putExtra("type", "0")
                "myPinCattle", "orderPinCattleDetail" -> Intent(context, MyCowActivity::class.java).putExtra("type", "1")
                "myGroupBulls" -> Intent(context, MyCowActivity::class.java).putExtra("type", "3")
                "myCoupons" -> Intent(context, MyCouponsActivity::class.java)
                "myGroupBullsDetail" -> Intent(context, MyGroupBullsDetailActivity::class.java)
                "myPinBullsDetail" -> Intent(context, MyPinBullsDetailActivity::class.java)
                "myOrder" -> Intent(context, MyShopActivity::class.java)
                "myOrderDetail" -> Intent(context, MyShopDetailActivity::class.java)
                "shoppingCar" -> Intent(context, MyShopCarActivity::class.java)
                "shopType" -> Intent(context, ShopTypeActivity::class.java)
                "shopConfirmOrder" -> Intent(context, ShopConfirmOrderActivityNew::class.java)
                    .putExtra("goodsIds", maps["goodsIds"]).putExtra("counts", maps["counts"])
                "myAddress" -> Intent(context, AddressManageActivity1::class.java)
                "myBankList" -> Intent(context, MyBankActivity::class.java)
                "bindCard" -> Intent(context, BindCardActivity::class.java)
                else -> return false
            }
            // bulls is the only branch that puts maps_cow. Every other intent gets the full map as
            // "maps", while bulls sees its params under maps_cow alone.
            if (!intent.hasExtra("maps_cow")) {
                intent.putExtra("maps", maps)
            }
            start(context, intent)
            return true
        }

        /**
         * From a context that is not a screen (a push, the application), the screen opens in a
         * new task.
         */
        private fun start(context: Context, intent: Intent) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity; without it startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
