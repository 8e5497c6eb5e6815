/*
 * Sends one rewarded-ad request at init and keeps the result in a static field: the ad once it
 * arrives, or null if loading fails. The request carries the child-directed flag given to init.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Static wrapper that loads one rewarded ad per process.
 */
public class AdMobRewardedVideoWrapper {
    private static Activity activity;
    private static RewardedAd rewardedAd;
    private static boolean isDirectedForKids;

    public static void init(Activity _activity, String rewarded_key, boolean children) {
        activity = _activity;
        isDirectedForKids = children;

        // Loading is asynchronous; rewardedAd stays at its old value until one of the callbacks
        // runs.
        RewardedAd.load(activity, rewarded_key, new AdRequest.Builder().tagForChildDirectedTreatment(isDirectedForKids).build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                AdMobWrapper.debugLog("rewarded onAdLoaded: ");
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMobWrapper.debugLog("rewarded onAdFailedToLoad: " + loadAdError);
                // A failed load also drops any ad kept from an earlier init call.
                rewardedAd = null;
            }
        });
    }
}
