/*
 * Sets up the Google Mobile Ads SDK for the activity and forwards its lifecycle calls to
 * AdMobBannerWrapper. initWithAppID records the activity and writes the app ID into the package
 * meta-data bundle. It then starts SDK initialization, which sets adsReady when it completes, and
 * registers test devices for later requests. debugLog, used throughout the banner code, writes
 * only after setLogActive(true). Back presses go to Chartboost.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class AdMobWrapper {

    private static Activity activity;
    private static String TAG="EDUCALOG:ADMOB";
    private static boolean logActive=false;
    /**
     * Set true from the SDK's initialization callback; nothing here resets it.
     */
    public static boolean adsReady;

    public static void setLogActive(boolean value){
        logActive=value;
    }

    public static void debugLog(String log){
        // Off by default, so debug lines are dropped unless setLogActive(true) has been called.
        if (logActive==false) return;
        Log.d(TAG,log);
    }

    public static void initWithAppID(Activity _activity,String app_id){
        activity=_activity;

        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A package without meta-data returns a null bundle; the NullPointerException is
            // caught and logged, and setup continues.
            info.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", app_id);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // Initialization completes asynchronously; adsReady stays false until this listener fires.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adsReady = true;
            }
        });

        // Devices in this list receive test ads for requests built after setRequestConfiguration,
        // including the banner's.
        List<String> testDeviceIdsList = new ArrayList<String>();
        testDeviceIdsList.add("3F92BB548ED7C9907ADBD48E0D04156B");
        testDeviceIdsList.add("DA45911DBD89E9570792A128CECDB426");
        testDeviceIdsList.add("04488556B4D9C54E6BCB648EBFBD17F3");
        testDeviceIdsList.add("418A2F3DFA19C836BBD58D39CA18986D");
        testDeviceIdsList.add("DE9D5B2CA2A4F0DDB40E8FA2768D8250");
        testDeviceIdsList.add("27990E5B90E5575BA5C26A0CD88A6B90");
        testDeviceIdsList.add("3426CB7559697D23050DA73CD35C2BCE");
        testDeviceIdsList.add("604a542f1e99696302e22d0f2570187e");
        testDeviceIdsList.add("DF529355B080768E2AC624E457E1C911");
        testDeviceIdsList.add("6BEA5C80652294E8245100D3DA51C308");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIdsList).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public static void onStart(Activity activity) {

    }

    public static void onStop(Activity activity) {

    }

    public static void onResume(Activity activity) {
        AdMobBannerWrapper.onResume();
    }

    public static void onPause(Activity activity) {
        AdMobBannerWrapper.onPause();
    }

    public static void onDestroy(Activity activity) {
        AdMobBannerWrapper.onDestroy();
    }

    public static boolean onBackPressed() {
        // Returns the boolean Chartboost.onBackPressed gives back, unchanged.
        return Chartboost.onBackPressed() ;
    }
}
