/*
 * Stand-in for the Google Mobile Ads SDK 19 (no served version compiles with the project): no ad
 * server is reached. A load fills when the device has a connected network and an ad unit id is set,
 * else it fails; callbacks come on the main looper. Each request's restrictions, load, show and
 * lifecycle call are logged under the tag "MobileAds".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.function.Consumer;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static float appVolume = 1;

    /**
     * Completes with an empty status, whereas the real SDK reports the state of each mediation
     * adapter.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        log("initialize");
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Test devices matter only to a real ad server, so the configuration is not kept. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }

    /** The stand-in's own: answers a load of adUnitId on the main looper, true when an ad fills it. */
    public static void load(Context context, String adUnitId, AdRequest request, Consumer<Boolean> answer) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        boolean fills = network != null && network.isConnected() && !TextUtils.isEmpty(adUnitId);
        log("request " + adUnitId + ": " + request.restrictions());
        log((fills ? "loaded " : "failed to load ") + adUnitId);
        post(() -> answer.accept(fills));
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }

    static void log(String message) {
        Log.i("MobileAds", message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
