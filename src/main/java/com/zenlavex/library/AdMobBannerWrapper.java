/*
 * Manages one AdMob banner, a local fallback image and a translucent backdrop, all laid over the
 * activity's content and switched by visibility. init builds the three views, leaves them hidden,
 * and starts a timer that every 250 ms brings visibility back in line with isBannerShouldShow.
 * showBanner raises that flag, shows the fallback image and requests an ad. The ad listener's
 * refresh then swaps the fallback for the live banner and reports to native code through
 * onBannerLoaded or onBannerNotLoaded. hideBanner clears the flag and hides everything. init must
 * run first: the show, hide, position and lifecycle methods return early while activity is null.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static, so there is one banner per process, tied to the activity passed to init.
 */
public class AdMobBannerWrapper {
    /**
     * Set by init; nearly all view work is posted to the UI thread through this activity.
     */
    private static Activity activity;
    private static Bundle extras;
    private static boolean isDirectedForKids;
    private static FrameLayout.LayoutParams bannerBackdropParams;
    private static FrameLayout.LayoutParams bannerOfflineParams;
    private static ImageButton bannerBackdrop;
    private static ImageButton bannerOffline;
    private static AdView adView;
    private static boolean isUsed = false;
    /**
     * Set true in refresh only when a load succeeds while the banner is wanted;
     * showOfflineBannerAds then reuses the loaded ad instead of requesting again. A failed load
     * clears it.
     */
    private static boolean isLoaded;
    private static boolean isPhone = true;
    private static int adHeight = 95;
    /**
     * Drawable resource ID of the fallback image, reapplied each time the fallback is shown.
     */
    public static int BANNER_OFFLINE;
    /**
     * Vertical placement from init, combined with Gravity.CENTER when the AdView is added.
     */
    private static int BANNER_GRAVITY = Gravity.TOP;
    private static String BANNER_KEY = "";
    /**
     * When false, none of the show paths makes the backdrop visible.
     */
    private static boolean useBackdrop = true;
    private static boolean isShowingOnlineAds;
    /**
     * The caller's intent: set by showOfflineBannerAds, cleared by hideBannerAds, and read by
     * refresh and the timer check to decide what stays visible.
     */
    public static boolean isBannerShouldShow;

    public static void init(Activity _activity, int device_size, final String banner_key, int drawable, final String package_offline_ad_key, int banner_gravity, boolean children, boolean customTestDevice) {
        activity = _activity;
        BANNER_KEY = banner_key;
        BANNER_GRAVITY = banner_gravity;
        isDirectedForKids = children;

        // device_size is a string resource ID. A value other than "phone" still gets the 320x50
        // banner if isLongPhone is true, otherwise the 728x90 leaderboard.
        String size = activity.getResources().getString(device_size);

        if (size.equals("phone") || isLongPhone()) {
            isPhone = true;
            adHeight = pxToDp(50);
        } else {
            isPhone = false;
            adHeight = pxToDp(90);
        }

        BANNER_OFFLINE = drawable;

        // Both param objects are kept in fields so changeBannerToTop and changeBannerToBottom can
        // edit and reapply them.
        bannerOfflineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        bannerBackdropParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

        bannerOfflineParams.gravity = banner_gravity | Gravity.CENTER;
        bannerBackdropParams.gravity = banner_gravity | Gravity.CENTER;

        //ALLOCATE THE BANNER_
        bannerBackdrop = new ImageButton(activity);
        // Alpha 150 of 255 gives a semi-transparent black strip behind the banner.
        bannerBackdrop.setBackgroundColor(Color.argb(150, 0, 0, 0));
        bannerBackdrop.setVisibility(View.GONE);
        bannerBackdrop.invalidate();
        // Added first, so the fallback image and the AdView, added later to the same content
        // layout, draw above it.
        activity.addContentView(bannerBackdrop, bannerBackdropParams);

        bannerOffline = new ImageButton(activity);
        bannerOffline.setBackgroundResource(BANNER_OFFLINE);
        bannerOffline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap on the fallback image opens the store page of the package passed to init.
                openOtherApp(package_offline_ad_key);
            }
        });
        activity.addContentView(bannerOffline, bannerOfflineParams);
        bannerOffline.setVisibility(View.GONE);

        extras = new Bundle();
        // Sent with each banner request through the AdMobAdapter extras to cap ad content at the G
        // rating.
        extras.putString("max_ad_content_rating", "G");

        // Created after the backdrop and fallback so the AdView sits on top; it stays hidden until
        // showOnlineBannerAds.
        createBanner();

        // First check after 5 s, then every 250 ms on the timer's own thread;
        // scheduleCheckDoubleBanner moves its work to the UI thread itself.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               scheduleCheckDoubleBanner();
                           }
                       },
                5000,
                250
        );
    }

    /**
     * Runs after a successful load and when an opened ad closes. The native callback is posted
     * either way, but the swap to the live banner happens only while isBannerShouldShow is set. A
     * load that finishes after hideBanner does not set isLoaded here.
     */
    private static void refresh() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBannerLoaded();
                }
            });
        }
        if (isBannerShouldShow) {
            isLoaded = true;
            hideOfflineBannerAds();
            showOnlineBannerAds();

            if (useBackdrop && bannerBackdrop != null) {
                bannerBackdrop.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams bannerBackdropLayout = bannerBackdrop.getLayoutParams();
                if (isPhone) {
                    // Backdrop height matches the size chosen in createBanner, converted to pixels
                    // for this screen.
                    bannerBackdropLayout.height = AdSize.BANNER.getHeightInPixels(activity);
                } else {
                    bannerBackdropLayout.height = AdSize.LEADERBOARD.getHeightInPixels(activity);
                }

                bannerBackdrop.setLayoutParams(bannerBackdropLayout);
                bannerBackdrop.invalidate();
            }
        }
    }

    /**
     * Builds the single AdView. No ad is requested here; requests come only from
     * showOfflineBannerAds.
     */
    private static void createBanner() {
        adView = new AdView(activity);

        if (isPhone) {
            adView.setAdSize(AdSize.BANNER);
        } else {
            adView.setAdSize(AdSize.LEADERBOARD);
        }
        adView.setAdUnitId(BANNER_KEY);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdMobWrapper.debugLog("onAdLoaded: ");
                refresh();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMobWrapper.debugLog("onAdFailedToLoad: ");
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBannerNotLoaded();
                        }
                    });
                }
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                AdMobWrapper.debugLog("onAdOpened:");

            }

            @Override
            public void onAdClicked() {
                AdMobWrapper.debugLog("onAdClicked: ");
                super.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                AdMobWrapper.debugLog("onAdLeftApplication: ");
            }

            // Closing an opened ad reruns refresh, which posts onBannerLoaded again and re-shows
            // the banner if it is still wanted.
            @Override
            public void onAdClosed() {
                AdMobWrapper.debugLog("onAdClosed: ");
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        });

        FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adViewParams.gravity = BANNER_GRAVITY | Gravity.CENTER;

        activity.addContentView(adView, adViewParams);
        adView.setVisibility(View.GONE);
        isUsed = false;
    }

    /**
     * All showing comes through here. Only the first call after a hide does anything, because the
     * flag is set here and cleared by hideBannerAds.
     */
    private static void showOfflineBannerAds() {
        AdMobWrapper.debugLog("showOfflineBannerAds: ");
        if (activity == null) {
            return;
        }
        if (!isBannerShouldShow) {
            isBannerShouldShow = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No ad yet: show the fallback image and request one; refresh swaps it out
                    // when the load succeeds.
                    if (!isLoaded) {
                        isShowingOnlineAds = false;

                        //SHOW CUSTOM ADS INSTEAD
                        if (bannerOffline != null) {
                            bannerOffline.setBackgroundResource(BANNER_OFFLINE);
                            bannerOffline.setVisibility(View.VISIBLE);
                            bannerOffline.invalidate();
                        }

                        if (useBackdrop) {
                            // The 250 ms delay gives the fallback image time to be laid out, so
                            // getHeight returns its drawn height for the backdrop rather than 0.
                            Timer timer2 = new Timer();
                            timer2.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bannerBackdrop != null) {
                                                bannerBackdrop.setVisibility(View.VISIBLE);
                                                ViewGroup.LayoutParams bannerBackdropLayout = bannerBackdrop.getLayoutParams();
                                                bannerBackdropLayout.height = bannerOffline.getHeight();
                                                bannerBackdrop.setLayoutParams(bannerBackdropLayout);
                                                bannerBackdrop.invalidate();
                                            }
                                        }
                                    });
                                }
                            },
                                    250
                            );
                        }

                        // Each request carries the content-rating extras and the child-directed
                        // flag from init.
                        adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(isDirectedForKids).build());
                    } else {
                        // An ad is already loaded, so the same swap as refresh runs without a new
                        // request; the flag is checked again because a hide may have cleared it
                        // first.
                        if (isBannerShouldShow) {
                            hideOfflineBannerAds();
                            showOnlineBannerAds();

                            if (useBackdrop && bannerBackdrop != null) {
                                bannerBackdrop.setVisibility(View.VISIBLE);

                                ViewGroup.LayoutParams bannerBackdropLayout = bannerBackdrop.getLayoutParams();
                                if (isPhone) {
                                    bannerBackdropLayout.height = AdSize.BANNER.getHeightInPixels(activity);
                                } else {
                                    bannerBackdropLayout.height = AdSize.LEADERBOARD.getHeightInPixels(activity);
                                }

                                bannerBackdrop.setLayoutParams(bannerBackdropLayout);
                                bannerBackdrop.invalidate();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches to the live banner only while the AdView is not yet visible, so repeated calls do
     * not redo the work.
     */
    private static void showOnlineBannerAds() {
        AdMobWrapper.debugLog("showOnlineBannerAds: ");
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null && adView.getVisibility() != View.VISIBLE) {
                    // On the UI thread runOnUiThread runs at once, so this also hides the backdrop
                    // while the AdView is still hidden; the inner block below resizes it and makes
                    // it visible again.
                    hideOfflineBannerAds();

                    isShowingOnlineAds = true;
                    isUsed = true;

                    adView.setVisibility(View.VISIBLE);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (useBackdrop && bannerBackdrop != null) {
                                ViewGroup.LayoutParams bannerBackdropLayout = bannerBackdrop.getLayoutParams();
                                if (isPhone) {
                                    bannerBackdropLayout.height = AdSize.BANNER.getHeightInPixels(activity);
                                } else {
                                    bannerBackdropLayout.height = AdSize.LEADERBOARD.getHeightInPixels(activity);
                                }

                                bannerBackdrop.setLayoutParams(bannerBackdropLayout);
                                bannerBackdrop.invalidate();
                                bannerBackdrop.setVisibility(View.VISIBLE);
                                bannerBackdrop.invalidate();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Decides nothing itself; showOfflineBannerAds picks between the fallback and an already
     * loaded ad.
     */
    private static void showBannerAds() {
        showOfflineBannerAds();
    }

    /**
     * Leaves the backdrop in place while the AdView is visible, because the live banner still sits
     * on it.
     */
    private static void hideOfflineBannerAds() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerOffline != null) {
                    bannerOffline.setVisibility(View.GONE);
                }
                if (bannerBackdrop != null && adView.getVisibility() != View.VISIBLE) {
                    bannerBackdrop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the flags first, so the timer check and any later refresh keep everything hidden.
     * isLoaded is kept, so the next show reuses a loaded ad.
     */
    private static void hideBannerAds() {
        if (activity == null) {
            return;
        }
        isBannerShouldShow = false;
        isShowingOnlineAds = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                if (bannerOffline != null) {
                    bannerOffline.setVisibility(View.GONE);
                }
                if (bannerBackdrop != null) {
                    bannerBackdrop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Either value hides a visible backdrop here. With true, the next show path that sizes the
     * backdrop makes it visible again.
     */
    public static void setBackdropVisibility(final boolean value) {
        if (activity == null) {
            return;
        }
        useBackdrop = value;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerBackdrop != null) {
                    if (bannerBackdrop.getVisibility() == View.VISIBLE) {
                        bannerBackdrop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Tries the store app's market: scheme first. If starting that activity throws, it falls back
     * to the web store page, and a second failure is ignored.
     */
    private static void openOtherApp(String app_id) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + app_id)));
        } catch (Exception anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=" + app_id)));
            } catch (Exception nfe) {
            }
        }
    }

    /**
     * Run by init's timer. While the banner is wanted and the AdView is visible, it hides the
     * fallback so the two do not show together. While the banner is not wanted, it forces the
     * AdView hidden; hideOfflineBannerAds then hides the backdrop too, because the AdView is no
     * longer visible.
     */
    private static void scheduleCheckDoubleBanner() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerShouldShow) {
                    if (adView.getVisibility() == View.VISIBLE) {
                        hideOfflineBannerAds();
                    }
                } else {
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }

                    hideOfflineBannerAds();
                }
            }
        });
    }

    /**
     * Divides by ydpi/160: with ydpi 320, 50 becomes 25. The result goes into adHeight.
     */
    private static int pxToDp(int px) {
        return Math.round(px / (activity.getResources().getDisplayMetrics().ydpi / 160f));
    }

    /**
     * Inverse of pxToDp: with ydpi 320, 25 becomes 50.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * (activity.getResources().getDisplayMetrics().ydpi / 160f));
    }

    /**
     * The ratio is always long side over short, so orientation does not change it, but the height
     * test does. 411 x 869 dp gives 2.11 and 869 > 720, so true; the same screen in landscape has
     * height 411, so false.
     */
    public static boolean isLongPhone() {
        int phone_height = getScreenHeightInDP();
        int phone_width = getScreenWidthInDP();
        float ratio = phone_width > phone_height ? ((float) phone_width / phone_height) : ((float) phone_height / phone_width);
        Log.d("ADS", "PHONE SIZE : " + phone_width + ", " + phone_height);
        if (ratio > 1.75f && phone_height > 720) {
            return true;
        }
        return false;
    }

    /**
     * Pixel width over density, rounded: 1080 px at density 2.625 gives 411 dp.
     */
    public static int getScreenWidthInDP() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public static int getScreenHeightInDP() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    /**
     * Posts to the UI thread; showOfflineBannerAds then posts its own work, which runs at once
     * there.
     */
    public static void showBanner() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerAds();
            }
        });
    }

    /**
     * Safe to call from any thread; the work is posted to the UI thread, after any show posted before.
     */
    public static void hideBanner() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBannerAds();
            }
        });
    }

    /**
     * Sets gravity to top centre on the stored params of the fallback and backdrop and on the
     * AdView's own params, replacing the gravity set in init.
     */
    public static void changeBannerToTop() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams adViewParams;
                    // The stored params stay null until init has run.
                    if (bannerOfflineParams != null && bannerBackdropParams != null) {
                        bannerOfflineParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        bannerBackdropParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        bannerOffline.setLayoutParams(bannerOfflineParams);
                        bannerBackdrop.setLayoutParams(bannerBackdropParams);
                        bannerOffline.invalidate();
                        bannerBackdrop.invalidate();
                    }

                    if (adView != null) {
                        // The AdView was added with FrameLayout params, so this cast matches what
                        // was set.
                        adViewParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                        adViewParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        adView.setLayoutParams(adViewParams);
                        adView.invalidate();
                    }
                }
            });
        }
    }

    /**
     * Same as changeBannerToTop, with BOTTOM in place of TOP.
     */
    public static void changeBannerToBottom() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams adViewParams;
                    if (bannerOfflineParams != null && bannerBackdropParams != null) {
                        bannerOfflineParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        bannerBackdropParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        bannerOffline.setLayoutParams(bannerOfflineParams);
                        bannerBackdrop.setLayoutParams(bannerBackdropParams);
                        bannerOffline.invalidate();
                        bannerBackdrop.invalidate();
                    }

                    if (adView != null) {
                        adViewParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                        adViewParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        adView.setLayoutParams(adViewParams);
                        adView.invalidate();
                    }
                }
            });
        }
    }

    /**
     * Reached through AdMobWrapper.onPause; pauses the AdView on the UI thread.
     */
    public static void onPause() {
        AdMobWrapper.debugLog("onPause: A");
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    AdMobWrapper.debugLog("onPause: B");
                    adView.pause();
                }
            }
        });
    }

    /**
     * Reached through AdMobWrapper.onResume; resumes the AdView on the UI thread.
     */
    public static void onResume() {
        AdMobWrapper.debugLog("onResume: A");
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    AdMobWrapper.debugLog("onResume: B");
                    adView.resume();
                }
            }
        });
    }

    /**
     * Destroys the AdView, but activity and adView stay set, so the other methods still act on it.
     */
    public static void onDestroy() {
        AdMobWrapper.debugLog("onDestroy: A");
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    AdMobWrapper.debugLog("onDestroy: B");
                    adView.destroy();
                }
            }
        });
    }

    /**
     * Implemented in native code through JNI. It is posted to the UI thread from refresh after
     * each successful load or closed ad.
     */
    public static native void onBannerLoaded();

    /**
     * Native counterpart posted to the UI thread when a load fails.
     */
    public static native void onBannerNotLoaded();
}
