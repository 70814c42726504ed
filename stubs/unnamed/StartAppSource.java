// Stand-in for the ad-mediation library's StartApp wrapper: the StartApp SDK is not on this device.
package unnamed;

public class StartAppSource extends AdSource {
    public StartAppSource(String appId) {
        super(AdProvider.STARTAPP, appId);
    }
}
