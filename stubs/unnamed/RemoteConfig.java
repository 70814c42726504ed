// Stand-in for FirebaseRemoteConfig. The config server is not reachable from here: a fetch
// completes with nothing new, and getString answers from the activated values (none, so "").
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RemoteConfig {
    public final Executor executor = Executors.newCachedThreadPool();
    /** The activated values, by key. */
    final Map<String, String> activated = new HashMap<>();
    volatile RemoteConfigSettings settings;

    /** Fetches and activates the server's values; the result tells whether any were activated. */
    public Task<Boolean> fetchConfig() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = activated.get(key);
        return value != null ? value : "";
    }
}
