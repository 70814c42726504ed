package unnamed

import android.content.SharedPreferences

/** The app's default shared preferences, set by the Application before any activity starts. */
object PrefsHolder {
    lateinit var prefs: SharedPreferences
}
