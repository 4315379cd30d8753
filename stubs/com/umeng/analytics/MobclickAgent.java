// Stand-in for the Umeng analytics SDK (com.umeng.analytics, not served by any registry here):
// page statistics are not collected, so these do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
