// Stand-in for Google's Mobile Ads SDK (play-services-ads), which is not served here: no network, draws nothing.
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public class AdRequest {

    /**
     * Error code when no ad is available.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Builds an AdRequest.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
