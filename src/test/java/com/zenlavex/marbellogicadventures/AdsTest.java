/*
 * Robolectric tests of the banner, interstitial, rewarded and offline ads. Each test resets
 * StartedApp and starts AppActivity with or without a network. The tests then check view
 * visibility and gravity, the messages logged under the MobileAds tag, NativeGame callbacks, and
 * the activities started. Looper idling and short sleeps let work posted to the UI thread run
 * before each assertion.
 */
package com.zenlavex.marbellogicadventures;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.OfflineAdsActivity;

import game.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Prefix of the store URI that OfflineAdsActivity and the banner's offline image open.
     */
    private static final String STORE_PAGE = "market://details?id=";

    /**
     * Set by startWithBannerHidden for the banner tests; the interstitial tests use local
     * variables instead.
     */
    private AppActivity app;
    private View backdrop;
    private View offline;
    private AdView adView;

    @Before
    public void reset() throws Exception {
        // Clears the state shared between tests, which static wrappers would otherwise carry over.
        StartedApp.reset();
    }

    /** Starts the app and lets the game set up its banner for children, as the game does on a phone. */
    private ActivityController<AppActivity> startWithBannerHidden(boolean network) {
        ActivityController<AppActivity> controller = StartedApp.start(network);
        app = controller.get();
        // The banner is set up after start with its own offline drawable and package, bottom
        // gravity and the child-directed flag.
        AdMobBannerWrapper.init(app, R.string.device_size, "banner-unit", R.drawable.android_free_download595, "com.zenlavex.other", Gravity.BOTTOM, true, false);
        ViewGroup content = app.findViewById(android.R.id.content);
        // The tests expect banner init to add the backdrop, offline image and ad view as children
        // 1 to 3 of the content view, after whatever is at index 0.
        backdrop = content.getChildAt(1);
        offline = content.getChildAt(2);
        adView = (AdView) content.getChildAt(3);
        return controller;
    }

    /** As startWithBannerHidden, then the game puts up its banner. */
    private ActivityController<AppActivity> startWithBanner(boolean network) {
        ActivityController<AppActivity> controller = startWithBannerHidden(network);
        AdMobBannerWrapper.showBanner();
        // Lets the work that showBanner posts to the UI thread run before the assertions.
        StartedApp.idle();
        return controller;
    }

    private static List<String> adsLog() {
        List<String> messages = new ArrayList<>();
        // Collects the messages logged under the MobileAds tag, which the tests search for
        // request, load, show and lifecycle lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAds")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void bannerShowsTheLoadedAdOverItsBackdropAndHides() {
        startWithBanner(true);

        assertEquals(AdSize.BANNER, adView.getAdSize());
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(NativeGame.calls.contains("onBannerLoaded"));
        // With a network the banner loads at standard banner size, and its request is tagged
        // child-directed with rating G.
        assertTrue(adsLog().contains("request banner-unit: child-directed true, max_ad_content_rating G"));

        AdMobBannerWrapper.hideBanner();
        // One hideBanner call hides the ad, its backdrop and the offline image together.
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), List.of(adView.getVisibility(), backdrop.getVisibility(), offline.getVisibility()));
    }

    @Test
    public void bannerHiddenFromTheGameThreadRightAfterItsShowStaysHidden() throws Exception {
        startWithBannerHidden(true);
        // Both calls are made from a thread other than the UI thread. The banner must stay hidden,
        // so the posted hide must not run before the show.
        Thread game = new Thread(() -> {
            AdMobBannerWrapper.showBanner();
            AdMobBannerWrapper.hideBanner();
        });
        game.start();
        game.join();
        StartedApp.idle();

        assertEquals(List.of(View.GONE, View.GONE), List.of(adView.getVisibility(), offline.getVisibility()));
    }

    @Test
    public void bannerWithoutNetworkKeepsTheOfflineImageThatOpensTheStorePage() {
        startWithBanner(false);

        // Without a network the offline image stands in for the banner and the game is told the ad
        // did not load.
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, adView.getVisibility());
        assertTrue(NativeGame.calls.contains("onBannerNotLoaded"));

        offline.performClick();
        // The package comes from the banner's own init, not the interstitial's.
        assertEquals(STORE_PAGE + "com.zenlavex.other", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerMovesToTopAndBottomAndItsBackdropStaysHiddenWhenAsked() throws Exception {
        startWithBanner(true);
        Thread.sleep(300); // the first show sizes and shows the backdrop again after 250 ms
        StartedApp.idle();

        AdMobBannerWrapper.changeBannerToTop();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) backdrop.getLayoutParams()).gravity);
        AdMobBannerWrapper.changeBannerToBottom();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) offline.getLayoutParams()).gravity);

        // With the backdrop turned off, showing the banner again keeps it gone while the ad itself
        // shows.
        AdMobBannerWrapper.setBackdropVisibility(false);
        AdMobBannerWrapper.hideBanner();
        AdMobBannerWrapper.showBanner();
        StartedApp.idle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    @Test
    public void bannerIsPausedResumedAndDestroyedWithTheActivity() {
        // Each lifecycle step must reach the banner; the test checks the log lines it leaves.
        startWithBanner(true).pause().resume().pause().stop().destroy();
        StartedApp.idle();

        assertTrue(adsLog().containsAll(List.of("pause banner", "resume banner", "destroy banner")));
    }

    @Test
    public void interstitialAndRewardedAdLoadAtStartOnlyWithANetwork() {
        AppActivity app = StartedApp.start(true).get();
        // With a network the interstitial is ready as soon as start returns.
        assertTrue(AdMobInterstitialAdsWrapper.isLoaded());
        assertTrue(adsLog().contains("loaded " + app.getString(R.string.ADMOB_REWARDED_ID)));
        assertTrue(adsLog().contains("request " + app.getString(R.string.ADMOB_INTERSTITIAL_ID) + ": child-directed true, max_ad_content_rating unset"));
        assertTrue(adsLog().contains("request " + app.getString(R.string.ADMOB_REWARDED_ID) + ": child-directed true, max_ad_content_rating unset"));

        // A second start without a network runs init again, which replaces the loaded interstitial
        // with one that fails.
        StartedApp.start(false);
        assertFalse(AdMobInterstitialAdsWrapper.isLoaded());
        assertTrue(adsLog().contains("failed to load " + app.getString(R.string.ADMOB_REWARDED_ID)));
    }

    @Test
    public void offlineAdTimerShowsTheLoadedInterstitialAndLoadsTheNext() {
        AppActivity app = StartedApp.start(true).get();

        // Idling 180 s lets the timer set up by initTimer fire, as the log assertions show.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(180));

        assertTrue(adsLog().contains("show interstitial " + app.getString(R.string.ADMOB_INTERSTITIAL_ID)));
        assertTrue(AdMobInterstitialAdsWrapper.isLoaded());
        // When an interstitial is available, no offline activity is started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineAdTimerWithoutAnInterstitialOpensTheOfflineAdThatLinksToTheStore() {
        AppActivity app = StartedApp.start(false).get();

        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(180));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineAdsActivity.class.getName(), started.getComponent().getClassName());

        // setup takes the activity through create, start and resume, so onCreate has built its
        // layout.
        OfflineAdsActivity offlineAd = Robolectric.buildActivity(OfflineAdsActivity.class, started).setup().get();
        View image = ((ViewGroup) offlineAd.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 of the content view is the FrameLayout from onCreate, and its child 0 is the
        // image button.
        View button = ((ViewGroup) image).getChildAt(0);
        assertEquals(R.drawable.android_free_download595, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        // This package comes from the interstitial init done during app start, unlike the
        // banner's.
        assertEquals(STORE_PAGE + "com.zenlavex.marbeltatasurya", shadowOf(offlineAd).getNextStartedActivity().getDataString());

        // Back finishes the offline ad.
        offlineAd.onBackPressed();
        assertTrue(offlineAd.isFinishing());
    }
}
