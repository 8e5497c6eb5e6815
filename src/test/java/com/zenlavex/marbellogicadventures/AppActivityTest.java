/*
 * Robolectric tests of AppActivity. They check window flags, billing and ads set up at start, ad
 * volume and billing teardown across the lifecycle, and Firebase messages becoming notifications.
 * The receive helper feeds a RemoteMessage straight to the messaging service and reads back every
 * notification posted so far.
 */
package com.zenlavex.marbellogicadventures;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.IAP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The Play billing broadcast the activity registers a receiver for while it is alive.
     */
    private static final Intent PURCHASES_UPDATED = new Intent("com.android.vending.billing.PURCHASES_UPDATED");

    @Before
    public void reset() throws Exception {
        StartedApp.reset();
    }

    @Test
    public void startKeepsTheScreenOnConnectsBillingStartsAdsAndListensForPurchases() {
        AppActivity app = StartedApp.start(true).get();

        // The masked flag is non-zero only when FLAG_KEEP_SCREEN_ON is set on the window.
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

    @Test
    public void pauseAndStopMuteTheAdsResumeRestoresThemAndDestroyEndsBilling() {
        ActivityController<AppActivity> app = StartedApp.start(true);
        BillingClient billing = IAP.mBillingClient;

        app.pause();
        // Pausing sets the ads' app volume to 0 and resuming sets it back to 1; stop must leave it
        // at 0.
        assertEquals(0, MobileAds.getAppVolume(), 0);
        app.resume();
        assertEquals(1, MobileAds.getAppVolume(), 0);
        app.pause().stop();
        assertEquals(0, MobileAds.getAppVolume(), 0);

        app.destroy();
        // Destroying ends the billing connection and unregisters the purchases receiver.
        assertFalse(billing.isReady());
        assertFalse(shadowOf(app.get().getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));
    }

    /** A message as Play services hands it to the app's messaging service. */
    private static List<Notification> receive(String title, String... data) {
        Bundle message = new Bundle();
        if (title != null) {
            // These keys give the message a notification payload with a title and body. With a
            // null title the message carries data only.
            message.putString("gcm.n.e", "1");
            message.putString("gcm.notification.title", title);
            message.putString("gcm.notification.body", "Body of " + title);
        }
        // data is read as key, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) message.putString(data[i], data[i + 1]);
        Robolectric.buildService(AppActivity.FirebaseNotificationReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        Context context = RuntimeEnvironment.getApplication();
        // This returns every notification posted so far in the test, not only those from this
        // call.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheGameWithItsData() {
        List<Notification> posted = receive("New level", "level", "7", "world", "ice");

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New level", shadowOf(notification).getContentTitle());
        assertEquals("Body of New level", shadowOf(notification).getContentText());
        // The small icon must resolve to the launcher mipmap.
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // Each data pair must come back as a string extra on the intent that a tap opens.
        assertEquals("7", tap.getStringExtra("level"));
        assertEquals("ice", tap.getStringExtra("world"));
    }

    @Test
    public void dataOnlyMessageShowsNothingAndDataGoesWithItsOwnNotificationOnly() {
        // A data-only message posts nothing, and its data must not go with a later notification.
        assertEquals(0, receive(null, "level", "7").size());

        receive("First", "level", "7");
        List<Notification> posted = receive("Second");

        // The count includes First from the earlier call. Second must not carry the "level" that
        // went with First or with the data-only message.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            if (shadowOf(notification).getContentTitle().equals("Second")) {
                assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("level"));
            }
        }
    }
}
