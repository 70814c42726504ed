// Stand-in for the ad-mediation library's platform type enum.
package unnamed;

public enum AdProvider {
    ADMOB, STARTAPP, IRONSOURCE, UNITYADS
}
