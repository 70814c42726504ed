/*
 * Writes debug messages and errors to the Android log under one tag, with the stack trace when a
 * Throwable is given.
 */
package unnamed

import android.util.Log

object AppLogger {
    private const val TAG = "PhotoBlur"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun logError(error: Throwable) {
        Log.e(TAG, error.toString(), error)
    }

    fun logError(message: String) {
        Log.e(TAG, message)
    }
}
