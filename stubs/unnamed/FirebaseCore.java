// Stand-in for FirebaseApp: the default app and its components (here the remote-config registry).
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCore {
    private static FirebaseCore instance;

    public final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseCore() {
        components.put(RemoteConfigRegistry.class, new RemoteConfigRegistry());
    }

    public static synchronized FirebaseCore getInstance() {
        if (instance == null) {
            instance = new FirebaseCore();
        }
        return instance;
    }

    /** Checks the app was not deleted; nothing deletes it here. */
    public void ensureActive() {
    }
}
