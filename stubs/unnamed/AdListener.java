// Stand-in for the ad-mediation library's show listener.
package unnamed;

public abstract class AdListener {
    public abstract void onAdError(AdError error, String providerName, AdProvider provider);

    public abstract void onAdClosed(AdProvider provider);
}
