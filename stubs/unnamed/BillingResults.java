// Stand-in for the Play Billing library's internal set of fixed results.
package unnamed;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

public final class BillingResults {
    public static final BillingResult CONNECTION_VALID = new BillingResult(BillingResponseCode.OK, "");
    public static final BillingResult ALREADY_CONNECTING =
            new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.");
    public static final BillingResult CLIENT_CLOSED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is already closed.");
    public static final BillingResult SERVICE_DISCONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult BILLING_UNAVAILABLE =
            new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
}
