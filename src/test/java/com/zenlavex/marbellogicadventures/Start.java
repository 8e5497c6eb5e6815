package com.zenlavex.marbellogicadventures;

import com.android.billingclient.api.BillingClient;

import game.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app from its launcher intent with Robolectric as its Android host, prints the app's
 * log and what the game stand-in received, then closes it. Not a test: the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Reset has to come first. It empties PlayStore and NativeGame.products, so any products
        // added before it would be lost.
        StartedApp.reset();
        StartedApp.product("remove_ads", BillingClient.SkuType.INAPP, "");
        StartedApp.product("premium_monthly", BillingClient.SkuType.SUBS, "P1M");

        System.out.println("== starting AppActivity from the launcher intent");
        ActivityController<AppActivity> app = StartedApp.start(true);
        System.out.println("== the game stand-in received: " + NativeGame.calls);
        System.out.println("== closing");
        app.pause().stop().destroy();
        System.out.println("== closed");
    }
}
