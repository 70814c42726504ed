package unnamed

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/** Hands the billing client's purchase updates to the helper's purchase listener. */
class PurchasesUpdatedCallback(private val billingHelper: BillingHelper, operation: Int) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        billingHelper.purchaseListener.onPurchasesUpdated(result, purchases)
    }
}
