// Stand-in for Google's Mobile Ads SDK (play-services-ads), which is not served here: no network, draws nothing.
package com.google.android.gms.ads;

/**
 * Told how an ad load went; override what is needed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
