// Stand-in for the Umeng common SDK (com.umeng.commonsdk, not served by any registry here): there
// is no Umeng service here, so init has nothing to set up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
