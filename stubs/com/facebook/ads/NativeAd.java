// Stand-in for Audience Network's native ad: it holds its placement; the stand-in serves no ads.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }
}
