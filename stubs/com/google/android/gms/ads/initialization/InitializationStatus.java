// Stand-in for Google Mobile Ads' initialization status (no ad network adapters in the stand-in).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
