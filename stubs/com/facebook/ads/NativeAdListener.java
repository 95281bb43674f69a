// Stand-in for Audience Network's native ad listener: told when the ad has loaded.
package com.facebook.ads;

public interface NativeAdListener {
    void onAdLoaded(Ad ad);
}
