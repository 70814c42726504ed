// Stand-in for FirebaseRemoteConfigSettings and its builder.
package unnamed;

/**
 * Keeps only the minimum fetch interval; Firebase's settings also carry a fetch timeout.
 */
public class RemoteConfigSettings {
    public final long minimumFetchIntervalSeconds;

    public RemoteConfigSettings(Builder builder, Object unused) {
        minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
    }

    public static class Builder {
        public long minimumFetchIntervalSeconds;
    }
}
