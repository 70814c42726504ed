// Stand-in for the ad-mediation library's platform entry: one ad source and the formats it serves.
package unnamed;

public class AdPlatform {
    public final AdSource provider;
    public boolean interstitialEnabled;
    public boolean bannerEnabled;
    public boolean rewardedEnabled;
    public boolean mrecEnabled;

    public AdPlatform(AdSource provider) {
        this.provider = provider;
    }
}
