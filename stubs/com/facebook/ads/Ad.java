// Stand-in for Audience Network's ad type: what a listener is told about.
package com.facebook.ads;

public interface Ad {
}
