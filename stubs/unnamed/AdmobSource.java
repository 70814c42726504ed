// Stand-in for the ad-mediation library's Admob wrapper: the Admob SDK is not on this device.
package unnamed;

public class AdmobSource extends AdSource {
    public AdmobSource(String appId) {
        super(AdProvider.ADMOB, appId);
    }
}
