/*
 * Holds the analytics wrapper that AnalyticsLogger reads; assign it before logging.
 */
package unnamed

object AnalyticsHolder {
    lateinit var firebaseAnalyticWrapper: AnalyticsEvent
}
