/*
 * Builds a black full-screen layout with one centred image button that uses the drawable and
 * package set by AdMobInterstitialAdsWrapper.init, so init must run before this activity starts. A
 * tap opens that package's store page. initTimer, started from another activity, decides each
 * period whether the loaded interstitial or this activity is shown.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Full-screen ad shown when no interstitial is loaded: the interstitial's offline image, which opens
 * the store page of its package. Back closes it.
 */
public class OfflineAdsActivity extends Activity {

    /**
     * Every given number of seconds, on the UI thread, shows the loaded interstitial or else this
     * activity. Stops once the activity that started it is finishing.
     */
    public static void initTimer(final Activity activity, final int seconds) {
        // The main looper makes run execute on the UI thread even when initTimer is called from
        // another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the timer for good.
                if (activity.isFinishing()) {
                    return;
                }
                if (AdMobInterstitialAdsWrapper.isLoaded()) {
                    AdMobInterstitialAdsWrapper.show();
                } else {
                    activity.startActivity(new Intent(activity, OfflineAdsActivity.class));
                }
                // The runnable posts itself again, so the period repeats. The long literal keeps
                // the product from overflowing int; seconds = 180 gives 180000 ms.
                handler.postDelayed(this, seconds * 1000L);
            }
        }, seconds * 1000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);

        ImageButton offlineAd = new ImageButton(this);
        offlineAd.setBackgroundResource(AdMobInterstitialAdsWrapper.INTERSTITIAL_OFFLINE);
        offlineAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openStorePage(AdMobInterstitialAdsWrapper.PACKAGE_OFFLINE);
            }
        });
        // WRAP_CONTENT with CENTER keeps the image at its own size in the middle of the black
        // background.
        layout.addView(offlineAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
    }

    private void openStorePage(String app_id) {
        try {
            // The market scheme opens the store app when one is installed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id)));
        } catch (ActivityNotFoundException e) {
            // With no app for the market scheme, the same page is opened as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_id)));
        }
    }
}
