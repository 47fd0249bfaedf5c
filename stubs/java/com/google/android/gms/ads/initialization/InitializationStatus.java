// Stand-in for Google Mobile Ads' InitializationStatus (no adapter statuses here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
