/* Part of the Mobile Ads SDK stand-in (see MobileAds): a banner view that draws nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Without an ad unit id the load only fails to fill, and an unset size is never checked. The
     * real AdView throws IllegalStateException in both cases.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(getContext(), adUnitId, request, fills -> {
            if (fills) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(MobileAds.noFill());
        });
    }

    public void pause() {
        MobileAds.log("pause banner");
    }

    public void resume() {
        MobileAds.log("resume banner");
    }

    public void destroy() {
        MobileAds.log("destroy banner");
    }
}
