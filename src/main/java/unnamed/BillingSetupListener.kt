package unnamed

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/** Hears how billing setup ended; once connected, the purchases are restored when due. */
class BillingSetupListener(private val billingHelper: BillingHelper) {
    fun onSetupFinished(result: BillingResult) {
        AppLogger.log("Billing setup finished: ${result.responseCode} ${result.debugMessage}")
        if (result.responseCode == BillingResponseCode.OK) {
            BillingManager.purchaseRestoreCallback?.restorePurchasesIfDue()
        }
    }
}
