// Stand-in for the Play Billing library's purchase broadcast receiver: passes the store's
// PURCHASES_UPDATED broadcast (response code and purchase JSON list) to the purchases listener.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchasesReceiver extends BroadcastReceiver {
    public final BillingClientImpl.BroadcastManager manager;
    public boolean registered;

    public PurchasesReceiver(BillingClientImpl.BroadcastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Purchase> purchases = new ArrayList<>();
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        try {
            for (int i = 0; data != null && i < data.size(); i++) {
                purchases.add(new Purchase(data.get(i), ""));
            }
        } catch (Exception e) {
            purchases = null;
        }
        int code = purchases == null ? BillingResponseCode.ERROR : intent.getIntExtra("RESPONSE_CODE", BillingResponseCode.ERROR);
        manager.listener.onPurchasesUpdated(new BillingResult(code, ""), purchases);
    }
}
