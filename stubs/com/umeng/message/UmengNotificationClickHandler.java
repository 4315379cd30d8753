// Stand-in for the Umeng push SDK (com.umeng.message; served, but a remote push service that no run
// here may reach, see PushAgent): what to do when a push notification is tapped. Subclasses
// override the steps; on their own they do nothing except launchApp, which brings the app to the
// front.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /**
     * Empty here, unlike the SDK, whose handleMessage picks launchApp, openUrl, openActivity or
     * dealWithCustomAction from the message's after_open.
     */
    public void handleMessage(Context context, UMessage msg) {
    }

    public void launchApp(Context context, UMessage msg) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    public void openActivity(Context context, UMessage msg) {
    }

    public void openUrl(Context context, UMessage msg) {
    }

    public void dismissNotification(Context context, UMessage msg) {
    }

    public void autoUpdate(Context context, UMessage msg) {
    }
}
