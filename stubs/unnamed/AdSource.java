// Stand-in for the ad-mediation library's platform wrapper (base of the four ad sources). No ad
// network SDK or connection exists here: every request ends without fill, reported to the
// listener, so no interstitial shows and the native-ad list stays empty.
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

public abstract class AdSource {
    public final AdProvider type;
    public final String appId;
    public final List<AdPlacements> adPlacements = new ArrayList<>();
    /** Native ads loaded so far; a load only adds one when the network fills it. */
    private final List<NativeAd> nativeAds = new ArrayList<>();

    protected AdSource(AdProvider type, String appId) {
        this.type = type;
        this.appId = appId;
    }

    /** Requests an ad of the format; returns whether one was filled. */
    boolean request(String format, AdListener listener) {
        if (listener != null) {
            listener.onAdError(new AdError(format + ": no fill, ad network unreachable"), type.name().toLowerCase(), type);
        }
        return false;
    }

    /** Loads an interstitial and shows it once loaded; it is never loaded here. */
    public void loadAndShowInterstitial(AppCompatActivity activity, int frequency, AdListener listener, int placementGroup) {
        request("interstitial", listener);
    }

    public List<NativeAd> getNativeAds(Activity activity) {
        return nativeAds;
    }

    public NativeAd getNativeAd(Activity activity, int index, AdListener listener, int placementGroup) {
        return nativeAds.get(index);
    }
}
