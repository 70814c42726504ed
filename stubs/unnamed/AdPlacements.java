// Stand-in for the ad-mediation library's placement group: a group name and the placement id of
// each ad format.
package unnamed;

public class AdPlacements {
    public final String groupName, interstitial, rewarded, banner, mrec, nativeAd, appOpenAd;

    public AdPlacements(String groupName, String interstitial, String rewarded, String banner, String mrec,
                        String nativeAd, String appOpenAd) {
        this.groupName = groupName;
        this.interstitial = interstitial;
        this.rewarded = rewarded;
        this.banner = banner;
        this.mrec = mrec;
        this.nativeAd = nativeAd;
        this.appOpenAd = appOpenAd;
    }
}
