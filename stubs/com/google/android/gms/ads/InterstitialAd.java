// Stand-in for Google's Mobile Ads SDK (play-services-ads), which is not served here: no network, draws nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Here no ad ever loads: loadAd reports no fill to the listener.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Names the ad unit to load; no unit is asked for here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports onAdFailedToLoad(ERROR_CODE_NO_FILL), since there is no network here.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * Would show the loaded ad; nothing loads here.
     */
    public void show() {
    }
}
