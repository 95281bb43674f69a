// Stand-in for Audience Network's native ad: the stand-in serves no ads.
package com.facebook.ads;

public class NativeAd {
}
