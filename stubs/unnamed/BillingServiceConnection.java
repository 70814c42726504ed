// Stand-in for the Play Billing library's connection to the store's billing service: a connected
// service makes the client ready and finishes setup; a lost one disconnects the client.
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.BillingClientImpl;

public class BillingServiceConnection implements ServiceConnection {
    private final BillingClientImpl client;
    private final BillingSetupListener listener;

    public BillingServiceConnection(BillingClientImpl client, BillingSetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.a = 2;
        listener.onSetupFinished(BillingResults.CONNECTION_VALID);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.a = 0;
    }
}
