package com.norvivik.applekeyboard.adsmob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.norvivik.applekeyboard.utils.TinyDB;

/**
 * Shows full-screen ads now and then.
 */
public class AdmobController {

    /**
     * Counts this call under key; an ad is due on call number first and every `every` calls after
     * it (first 2, every 3: calls 2, 5, 8...). When due, loads an interstitial for unitId and shows
     * it once loaded. Returns whether an ad was due.
     */
    public static boolean adFullScreen(String appId, String unitId, Activity activity, String key, int first, int every) {
        TinyDB tinyDB = new TinyDB(activity);
        int count = tinyDB.getInt(key) + 1;
        tinyDB.putInt(key, count);
        boolean due = count >= first && (count - first) % every == 0;
        if (due) {
            MobileAds.initialize(activity, appId);
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(unitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return due;
    }
}
