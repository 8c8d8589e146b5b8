// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads): the status handed to
// the initialization listener (no adapters to report here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
