// Stand-in for the Play Billing library's internal logger: zza logs verbose, zzb logs a warning.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zza {
    public static void zza(String tag, String message) {
        Log.v(tag, message);
    }

    public static void zzb(String tag, String message) {
        Log.w(tag, message);
    }
}
