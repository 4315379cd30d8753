// Stand-in for the UnionPay payment plugin (com.unionpay, vendor jar, not served by any registry
// here). Billing stand-in: it starts nothing that pays, so no order is ever paid through it. The
// app reads no result from this plugin; the last request is kept for tests to look at.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    private static String lastTn;

    /** tn: the trade number to pay; mode "00" = production. Pays nothing. */
    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
    }

    /** The trade number of the last startPay call (for tests), or null. */
    public static String getLastTn() {
        return lastTn;
    }
}
