// Stand-in for the ad-mediation library's UnityAds wrapper: the UnityAds SDK is not on this device.
package unnamed;

public class UnityAdsSource extends AdSource {
    public UnityAdsSource(String appId) {
        super(AdProvider.UNITYADS, appId);
    }
}
