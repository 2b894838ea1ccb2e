// Stand-in for Google's Mobile Ads SDK (play-services-ads), which is not served here: no network, draws nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ads SDK.
 */
public class MobileAds {

    /**
     * Initialises the SDK for an app id; does nothing here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
