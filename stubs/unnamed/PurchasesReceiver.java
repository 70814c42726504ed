// Stand-in for the Play Billing library's purchase broadcast receiver: passes the store's
// PURCHASES_UPDATED broadcast on to the purchases listener. No store is reachable here.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClientImpl;

public class PurchasesReceiver extends BroadcastReceiver {
    public final BillingClientImpl.BroadcastManager manager;
    public boolean registered;

    public PurchasesReceiver(BillingClientImpl.BroadcastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The store's billing service isn't on this device, so no broadcast here is the store's:
        // it is answered as the library answers without a connection, and no purchase is passed on.
        manager.listener.onPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED, null);
    }
}
