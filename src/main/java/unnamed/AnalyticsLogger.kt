/*
 * Each event follows one chain. logEvent(name) derives a value, logEventWithValue sets the key
 * "eventValue", and the six-argument logEvent puts that value in a one-entry Bundle for the
 * wrapper.
 */
package unnamed

import android.os.Bundle

/** Logs an app event with its value through the analytics wrapper. */
object AnalyticsLogger {
    @JvmStatic
    fun logEvent(name: String) {
        val analytics = AnalyticsHolder.firebaseAnalyticWrapper
        // For example, logEvent("blur_frg_show_diff") sends the Bundle entry eventValue =
        // "blur_frg_show_diff_val".
        logEventWithValue(name, formatEventValue(analytics, name, "_val", "eventValue"), analytics, name)
    }

    @JvmStatic
    fun logEvent(value: String, valueKey: String, name: String, sameValue: String, analytics: AnalyticsEvent, sameName: String) {
        val bundle = Bundle()
        bundle.putString(valueKey, value)
        analytics.logEvent(name, bundle)
    }

    @JvmStatic
    fun logEventWithValue(name: String, value: String, analytics: AnalyticsEvent, sameName: String) {
        logEvent(value, "eventValue", name, value, analytics, name)
    }

    @JvmStatic
    fun formatEventValue(analytics: AnalyticsEvent, name: String, suffix: String, valueKey: String): String = name + suffix
}
