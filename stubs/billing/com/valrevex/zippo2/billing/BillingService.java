/*
 * STAND-IN for the app store's in-app billing service, which cannot be had here. It answers
 * every purchase request unpaid; only a test's own call to setPaid makes it answer paid.
 */
package com.valrevex.zippo2.billing;

import android.content.Context;

public class BillingService {

    private static boolean paid;

    static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Whether the purchase of sku went through.
     */
    public static boolean requestPurchase(Context ctx, String sku) {
        return paid;
    }
}
