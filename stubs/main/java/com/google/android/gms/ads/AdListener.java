// Stand-in for Google Mobile Ads' ad listener (play-services-ads is not served at the version the
// code calls). Ads are not rebuilt; no ad ever loads, so nothing calls it.
package com.google.android.gms.ads;

/**
 * Has only onAdClosed; the SDK's class also has onAdLoaded and others.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
