// Stand-in for Firebase's task that applies new settings to a RemoteConfig.
package unnamed;

import java.util.concurrent.Callable;

public class ConfigSettingsTask implements Callable<Void> {
    private final RemoteConfig remoteConfig;
    private final RemoteConfigSettings settings;

    public ConfigSettingsTask(RemoteConfig remoteConfig, RemoteConfigSettings settings, int operation) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
    }

    @Override
    public Void call() {
        remoteConfig.settings = settings;
        return null;
    }
}
