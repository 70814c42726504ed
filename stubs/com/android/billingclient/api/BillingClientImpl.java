// Stand-in for the Play Billing library's client. It connects to the Play Store's billing service
// through the fields AdController.initBilling sets up; that service is not on this device, so the
// client never becomes ready: purchases can't start and the owned-purchase query is refused.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;

import java.util.ArrayList;

import unnamed.BillingResults;
import unnamed.PurchasesReceiver;

public class BillingClientImpl extends BillingClient {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version sent to the store service. */
    public final String b;
    /** Receives the store's purchase broadcasts. */
    public final BroadcastManager d;
    public final Context e;
    /** Connection to the store's billing service, set when binding. */
    public ServiceConnection g;

    public BillingClientImpl(String version, Context context, PurchasesUpdatedListener listener) {
        b = version != null ? version : "stand-in";
        e = context.getApplicationContext();
        d = new BroadcastManager(e, listener);
    }

    /** Whether the client is connected to the billing service. */
    public boolean a() {
        return a == 2 && g != null;
    }

    /** Starts the store's purchase screen; its outcome comes through the purchase broadcast. */
    public BillingResult launchBillingFlow(Activity activity) {
        if (!a()) {
            d.listener.onPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED, null);
            return BillingResults.SERVICE_DISCONNECTED;
        }
        return BillingResults.CONNECTION_VALID;
    }

    /** Asks the service for the purchases the user owns; the answer goes to the purchases listener. */
    public void queryPurchases() {
        d.listener.onPurchasesUpdated(a() ? BillingResults.CONNECTION_VALID : BillingResults.SERVICE_DISCONNECTED,
                new ArrayList<>());
    }

    public static class BroadcastManager {
        public final Context context;
        public final BroadcastReceiver receiver;
        public final PurchasesUpdatedListener listener;

        BroadcastManager(Context context, PurchasesUpdatedListener listener) {
            this.context = context;
            this.listener = listener;
            receiver = new PurchasesReceiver(this);
        }
    }
}
