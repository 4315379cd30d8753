/*
 * Holds the deep-link prefix and builds two page addresses by appending a fixed path to what
 * RetrofitUtil.serverUrl returns for one shared default base.
 */
package com.mivetia.rancher

import com.mivetia.rancher.http.RetrofitUtil

/**
 * The web pages the app opens by itself, on the app's server, and the prefix of the deep links
 * the app is opened with (rancher://app/<key>?<params>).
 */
object AppUrls {
    val h5Scheme = "rancher://app/"

    fun getPrivacyUrl(): String = RetrofitUtil.serverUrl("https://app.host.example/") + "h5/privacy.html"

    fun getRegisterUrl(): String = RetrofitUtil.serverUrl("https://app.host.example/") + "h5/register.html"
}
