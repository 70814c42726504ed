// Stand-in for the ad-mediation library's IronSource wrapper: the IronSource SDK is not on this device.
package unnamed;

public class IronSourceSource extends AdSource {
    public IronSourceSource(String appId) {
        super(AdProvider.IRONSOURCE, appId);
    }
}
