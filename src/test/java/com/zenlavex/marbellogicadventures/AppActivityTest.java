package com.zenlavex.marbellogicadventures;

import android.content.Intent;
import android.view.WindowManager;

import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.IAP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final Intent PURCHASES_UPDATED = new Intent("com.android.vending.billing.PURCHASES_UPDATED");

    @Before
    public void reset() throws Exception {
        StartedApp.reset();
    }

    @Test
    public void startKeepsTheScreenOnConnectsBillingStartsAdsAndListensForPurchases() {
        AppActivity app = StartedApp.start(true).get();

        assertNotEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(IAP.mBillingClient.isReady());
        assertTrue(AdMobWrapper.adsReady);
        assertTrue(shadowOf(app.getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));
    }

    @Test
    public void backKeyClosesTheActivityWhenChartboostDoesNotTakeIt() {
        AppActivity app = StartedApp.start(true).get();

        app.onBackPressed();

        assertTrue(app.isFinishing());
    }
}
