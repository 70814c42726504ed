/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package unnamed

object BillingUtils {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
