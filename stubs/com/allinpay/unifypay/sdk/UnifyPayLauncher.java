// Stand-in for the Allinpay UnifyPay SDK's pay entry (com.allinpay.unifypay.sdk, vendor aar, not
// served by any registry here). Billing stand-in: startPay opens no payment and pays nothing; it
// answers the activity as a payment the user cancelled: onActivityResult(2001, RESULT_CANCELED,
// extra "message"). Only a test's own call to setNextResultForTest can make it answer otherwise.
package com.allinpay.unifypay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UnifyPayLauncher {
    /** Request code the payment result comes back with. */
    public static final int REQUEST_CODE = 2001;

    private static Integer nextResultCode;
    private static Intent nextResultData;

    /** params: the payment parameters the server prepared. Pays nothing. */
    public static void startPay(final Activity activity, String params) {
        final int resultCode;
        final Intent data;
        if (nextResultCode != null) {
            resultCode = nextResultCode;
            data = nextResultData;
        } else {
            resultCode = Activity.RESULT_CANCELED;
            data = new Intent().putExtra("message", "支付已取消");
        }
        nextResultCode = null;
        nextResultData = null;
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(activity, resultCode, data));
    }

    /** For tests only: the next startPay answers with this result instead of "cancelled". */
    public static void setNextResultForTest(int resultCode, Intent data) {
        nextResultCode = resultCode;
        nextResultData = data;
    }

    private static void deliverResult(Activity activity, int resultCode, Intent data) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot answer the payment request", e);
        }
    }
}
