/*
 * Reads the installed package's version name and its CHANNEL manifest value through
 * PackageManager. Each call queries the package again, and both depend on an application context:
 * App.getAppContext() or the caller's.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.content.pm.PackageManager
import com.mivetia.rancher.App

/**
 * The app's version name and the channel it was shipped through (the data source every request
 * reports).
 */
class AppInfo {
    companion object {
        val appVersion: String
            get() {
                val context = App.getAppContext()
                // A package without a version name reads as an empty string.
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            }

        /**
         * The channel code is the manifest's CHANNEL meta-data, named through ChannelMapper.
         */
        fun getDataSource(context: Context): String {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return ChannelMapper.getChannelName(info.metaData?.get("CHANNEL")?.toString() ?: "")
        }
    }
}
