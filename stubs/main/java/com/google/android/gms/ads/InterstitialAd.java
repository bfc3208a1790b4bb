// Stand-in for Google Mobile Ads' interstitial (play-services-ads is not served at the version the
// code calls). Ads are not rebuilt: this interstitial never loads, so every job starts at once.
package com.google.android.gms.ads;

public class InterstitialAd {

    /**
     * The listener is kept but never called.
     */
    private AdListener adListener;

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
