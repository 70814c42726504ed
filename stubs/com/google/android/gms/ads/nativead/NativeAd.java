// Stand-in for the Google Mobile Ads native ad: a loaded ad's content. None is loaded here.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();
}
