// Stand-in for the ad manager of the ad-mediation library (no registry serves it): it keeps the
// settings and platforms it is given and asks the platforms for ads in the sort order of each
// format. No ad network is reachable here, so no ad is ever filled and nothing is shown.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSettings {
    public List<String> testKeywords = new ArrayList<>();
    public boolean adsEnabled = true;
    public boolean canLoadInterstitialAgain;
    public long interstitialTimeoutSeconds;
    public int interstitialRandomIntervalSeconds;
    public int interstitialMinimumIntervalSeconds;
    public List<AdPlatform> adPlatforms = new ArrayList<>();
    public boolean testMode;
    public String appId;
    public AdListener adListener;

    /** "group:format" to the comma-separated platform names in the order they are asked. */
    private final Map<String, String> sorts = new HashMap<>();

    /** Starts the platforms' SDKs; none is on this device, so there is nothing to start. */
    public void init(Context context) {
    }

    /** Gives the SDKs the activity; none is on this device. */
    public void initActivity(AppCompatActivity activity) {
    }

    /** Preloads the first interstitial when autoloading is on; the request finds no fill. */
    public void initCanvasAdManagers(AppCompatActivity activity) {
        if (adsEnabled && canLoadInterstitialAgain) {
            request(0, "interstitial", adListener);
        }
    }

    public void setSort(int placementGroup, String format, String platformNames) {
        sorts.put(placementGroup + ":" + format, platformNames);
    }

    public AdPlatform getSourceById(AdProvider provider) {
        for (AdPlatform platform : adPlatforms) {
            if (platform.provider.type == provider) {
                return platform;
            }
        }
        return null;
    }

    public void showAdBeforeEdit(Activity activity, AdListener showListener, AdListener loadListener, int placementGroup) {
        if (adsEnabled) {
            request(placementGroup, "interstitial", showListener != null ? showListener : adListener);
        }
    }

    /** A filled banner would go into the container; none is filled, so it stays as it is. */
    public void loadBanner(Activity activity, RelativeLayout container) {
        if (adsEnabled) {
            request(0, "banner", adListener);
        }
    }

    public void showExitAd(Activity activity) {
        if (adsEnabled) {
            request(0, "interstitial", adListener);
        }
    }

    /** A filled medium rectangle would go into the container; none is filled. */
    public void showDialogNativeAd(Activity activity, RelativeLayout container) {
        if (adsEnabled) {
            request(0, "mrec", adListener);
        }
    }

    /** Asks each platform in the format's sort order until one fills; returns whether one did. */
    private boolean request(int placementGroup, String format, AdListener listener) {
        String order = sorts.get(placementGroup + ":" + format);
        if (order == null) {
            return false;
        }
        for (String name : order.split(",")) {
            for (AdPlatform platform : adPlatforms) {
                if (platform.provider.type.name().equalsIgnoreCase(name.trim())
                        && platform.provider.request(format, listener)) {
                    return true;
                }
            }
        }
        return false;
    }
}
