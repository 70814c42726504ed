// Stand-in for the Firebase Analytics wrapper: no analytics service is reachable here, so each
// event and its parameters are written to the log.
package unnamed;

import android.os.Bundle;
import android.util.Log;

public class AnalyticsEvent {
    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " " + (params == null ? "{}" : params.toString()));
    }
}
