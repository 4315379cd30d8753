// Stand-in for the Umeng push SDK (com.umeng.message). Its artifact com.umeng.umsdk:push is served,
// but it is a remote push service: at every start the real SDK tries to reach Umeng's public
// servers and a fixed public address, which no run here may call, and it never calls back. There is
// no push service here, so register() reports a failure (on the main thread) and no message
// arrives.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;

    private int displayNotificationNumber;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Whether notifications show while the app is in front; no notification arrives here. */
    public void setNotificationOnForeground(boolean notificationOnForeground) {
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int displayNotificationNumber) {
        this.displayNotificationNumber = displayNotificationNumber;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onFailure("-1", "no push service in this build"));
    }
}
