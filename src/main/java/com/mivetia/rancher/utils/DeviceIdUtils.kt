/*
 * Builds a device id by concatenating the ANDROID_ID setting and Build.SERIAL and passing the
 * result to Md5Utils.md5.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceIdUtils {

    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)
        val sb = StringBuilder()
        sb.append(androidId).append(Build.SERIAL)
        return Md5Utils.md5(sb.toString())
    }
}
