package unnamed

/** Restores the user's purchases when the last restore is old enough. */
interface PurchaseRestoreCallback {
    fun restorePurchasesIfDue()
}
