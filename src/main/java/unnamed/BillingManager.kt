package unnamed

import android.app.Activity

import com.android.billingclient.api.BillingClient.BillingResponseCode

/** The user's premium state, from the store's answers, and the ways to ask the store. */
object BillingManager {
    internal var premium = false
    var purchaseRestoreCallback: PurchaseRestoreCallback? = null
    lateinit var billingHelper: BillingHelper

    fun isPremium() = premium

    /** Asks the store which purchases the user owns; the answer updates the premium state. */
    fun restorePurchases() {
        billingHelper.billingClient?.queryPurchases()
    }

    /** Opens the store's premium purchase; false when the store can't be reached. */
    fun purchasePremium(activity: Activity): Boolean =
        billingHelper.billingClient?.launchBillingFlow(activity)?.responseCode == BillingResponseCode.OK
}
