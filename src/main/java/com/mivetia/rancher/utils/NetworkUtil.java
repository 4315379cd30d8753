/*
 * Answers connectivity questions through ConnectivityManager's active network: whether one exists
 * and reports itself available, and whether it is a mobile-data connection. A missing service or
 * no active network yields false.
 */
package com.mivetia.rancher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivetia.rancher.App;

public class NetworkUtil {
    /**
     * Null when the connectivity service or the active network is missing. Callers treat null as
     * offline.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        } else {
            return cm.getActiveNetworkInfo();
        }
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable() {
        // Takes its context from App.Companion.getAppContext(), so that must be set before this is
        // called.
        NetworkInfo mNetworkInfo = getActiveNetworkInfo(App.Companion.getAppContext());
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Returns a boxed Boolean. It is true only for TYPE_MOBILE, so Wi-Fi and other network types
     * also give false.
     */
    public static Boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
