package altezo.photo.editor.photoblur;

import android.app.Application;

import androidx.preference.PreferenceManager;

import unnamed.AdController;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsHolder;
import unnamed.PrefsHolder;

/** Sets up what every screen reads before its onCreate: preferences, analytics and billing. */
public class PhotoBlurApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsHolder.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AnalyticsHolder.firebaseAnalyticWrapper = new AnalyticsEvent();
        AdController.INSTANCE.initBilling(getApplicationContext());
    }
}
