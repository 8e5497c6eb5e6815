/*
 * Part of the Mobile Ads SDK stand-in (see MobileAds): show() logs the ad and closes it at once, as
 * if the user had closed it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Without an ad unit id the load only fails to fill here, whereas the real InterstitialAd
     * throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(context, adUnitId, request, fills -> {
            loaded = fills;
            if (fills) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(MobileAds.noFill());
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.log("show interstitial " + adUnitId);
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
