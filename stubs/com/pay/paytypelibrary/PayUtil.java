// Stand-in for the Sandpay cashier SDK (com.pay.paytypelibrary, vendor aar, not served by any
// registry here). Billing stand-in: CashierPay opens no cashier and pays nothing; it answers the
// activity as a cashier the user left without paying: onActivityResult(100, RESULT_CANCELED, no
// data). Only a test's own call to setNextResultForTest can make it answer otherwise.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class PayUtil {
    /** Request code the cashier's result comes back with. */
    public static final int REQUEST_CODE = 100;

    private static Integer nextResultCode;
    private static Intent nextResultData;

    /** json: the order as the server prepared it for the cashier. Pays nothing. */
    public static void CashierPay(final Activity activity, String json) {
        final int resultCode = nextResultCode != null ? nextResultCode : Activity.RESULT_CANCELED;
        final Intent data = nextResultCode != null ? nextResultData : null;
        nextResultCode = null;
        nextResultData = null;
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(activity, resultCode, data));
    }

    /** For tests only: the next CashierPay answers with this result instead of "cancelled". */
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
            throw new IllegalStateException("cannot answer the cashier request", e);
        }
    }
}
