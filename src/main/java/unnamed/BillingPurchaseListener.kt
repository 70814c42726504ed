package unnamed

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/** Hears the store's answers about purchases: a completed purchase makes the user premium. */
class BillingPurchaseListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingResponseCode.OK) {
            AppLogger.log("Billing > purchases not updated: ${result.responseCode} ${result.debugMessage}")
            return
        }
        BillingManager.premium = purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }
}
