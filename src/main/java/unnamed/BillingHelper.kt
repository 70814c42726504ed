package unnamed

import android.content.Context

import com.android.billingclient.api.BillingClientImpl

/** The app's billing client and the listener that hears about purchases. */
class BillingHelper(val context: Context?, val purchaseListener: BillingPurchaseListener) {
    var billingClient: BillingClientImpl? = null
}
