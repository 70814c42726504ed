// Stand-in for Firebase's remote-config component: one RemoteConfig per namespace.
package unnamed;

public class RemoteConfigRegistry {
    private RemoteConfig defaultConfig;

    public synchronized RemoteConfig getDefault() {
        if (defaultConfig == null) {
            defaultConfig = new RemoteConfig();
        }
        return defaultConfig;
    }
}
