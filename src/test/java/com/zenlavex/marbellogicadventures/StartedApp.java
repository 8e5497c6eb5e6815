package com.zenlavex.marbellogicadventures;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.IAP;

import game.NativeGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the game's products, then AppActivity started from its launcher intent as Android
 * starts it. Robolectric keeps static fields from test to test, so reset() first forgets what earlier
 * tests left in the stand-ins and the static wrappers.
 */
final class StartedApp {
    static void reset() throws Exception {
        NativeGame.calls.clear();
        NativeGame.products.clear();
        PlayStore.clear();
        set(IAP.class, "prepared", false);
        set(IAP.class, "mustVerify", false);
        set(AdMobWrapper.class, "adsReady", false);
        set(AdMobBannerWrapper.class, "isBannerShouldShow", false);
        set(AdMobBannerWrapper.class, "isLoaded", false);
        set(AdMobBannerWrapper.class, "useBackdrop", true);
    }

    /** A product that the store sells and the game registers; period is "" for an in-app product. */
    static void product(String sku, String type, String period) {
        // The price string and 1990000 micros agree, because micros are millionths of the currency
        // unit: 1990000 / 1000000 = 1.99.
        PlayStore.addProduct(new SkuDetails(sku, type, "$1.99", 1990000, "Title of " + sku, "About " + sku, period));
        // Any non-empty period marks a subscription: "P1M" registers as 1 and "" registers as 0.
        NativeGame.products.put(sku, period.isEmpty() ? 0 : 1);
    }

    static ActivityController<AppActivity> start(boolean network) {
        Context context = RuntimeEnvironment.getApplication();
        if (!network) {
            // With no active network, every MobileAds.load fails with no fill. When network is
            // true, the network Robolectric provides is left as it is.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        idle();
        return app;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only on static fields, because the value is set on null. setAccessible lets it write
     * the wrappers' private flags.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
