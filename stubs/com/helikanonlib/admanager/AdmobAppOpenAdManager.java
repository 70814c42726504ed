// Stand-in for the ad manager library's AdMob app-open ad manager: when the app comes to the
// foreground it would show an app-open ad unless disabled, suppressed or told to skip this once.
// No ad network is reachable, so no app-open ad is ever loaded and the listener hears that.
package com.helikanonlib.admanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import unnamed.AdError;
import unnamed.AdListener;
import unnamed.AdProvider;

public class AdmobAppOpenAdManager implements Application.ActivityLifecycleCallbacks {
    /** Set while a screen that must not be covered is open. */
    public boolean suppressed;
    /** Set before starting another app's screen; the next return to the app shows no ad. */
    public boolean skipNextAd;
    private boolean enabled = true;
    private final AdListener listener;
    /** Started activities of the app; it is in the foreground while this is above 0. */
    private int startedActivities = 1; // the activity creating the manager

    public AdmobAppOpenAdManager(Activity activity, int loadDelaySeconds, AdListener listener, boolean testMode) {
        this.listener = listener;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ > 0 || !enabled || suppressed) {
            return;
        }
        if (skipNextAd) {
            skipNextAd = false;
            return;
        }
        if (listener != null) {
            listener.onAdError(new AdError("app open: no ad loaded"), "admob", AdProvider.ADMOB);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
