/* Part of the Mobile Ads SDK stand-in (see MobileAds). */
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        MobileAds.load(context, adUnitId, request, fills -> {
            // The loaded ad has no show(), unlike the real RewardedAd.
            if (fills) callback.onAdLoaded(new RewardedAd());
            else callback.onAdFailedToLoad(MobileAds.noFill());
        });
    }
}
