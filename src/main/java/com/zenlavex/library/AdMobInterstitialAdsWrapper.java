/*
 * Keeps one interstitial ad in static state and asks for the next one each time one is closed.
 * init must run first: it stores the offline drawable and package that OfflineAdsActivity reads,
 * builds the ad and sends the first request. isLoaded and show can be called before init; they
 * just report false and do nothing. Every request carries the child-directed flag given to init.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Static wrapper around one interstitial per process. The next ad is requested when one closes;
 * the offline image and package stand in for it in OfflineAdsActivity while none is loaded.
 */
public class AdMobInterstitialAdsWrapper {
    private static Activity activity;
    private static InterstitialAd interstitialAd;
    private static boolean isDirectedForKids;
    /**
     * Read directly by OfflineAdsActivity, so they hold nothing until init has run.
     */
    static int INTERSTITIAL_OFFLINE;
    static String PACKAGE_OFFLINE;

    public static void init(Activity _activity, String interstitial_key, int drawable, String package_offline_ad_key, boolean children) {
        activity = _activity;
        INTERSTITIAL_OFFLINE = drawable;
        PACKAGE_OFFLINE = package_offline_ad_key;
        isDirectedForKids = children;

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(interstitial_key);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdMobWrapper.debugLog("interstitial onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMobWrapper.debugLog("interstitial onAdFailedToLoad: " + loadAdError);
            }

            @Override
            public void onAdClosed() {
                AdMobWrapper.debugLog("interstitial onAdClosed: ");
                // This is the only place a new ad is requested after the first, so a load that
                // failed is not retried here.
                interstitialAd.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(isDirectedForKids).build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(isDirectedForKids).build());
    }

    public static boolean isLoaded() {
        // The null check covers calls made before init.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public static void show() {
        // When nothing is loaded, show does nothing, so the caller must choose a fallback itself.
        if (isLoaded()) {
            interstitialAd.show();
        }
    }
}
