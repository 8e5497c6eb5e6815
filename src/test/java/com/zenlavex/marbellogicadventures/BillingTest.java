/*
 * Robolectric tests of the IAP billing flow and of Security. Before each test a one-time product
 * "coins" and a monthly subscription "premium" are registered. The pay helper asks IAP to buy and
 * then completes payment through PlayStore, idling after each step so the callbacks run. The tests
 * check acknowledgement, toasts, the NativeGame calls, the subscription dates and signature
 * checking with freshly made RSA keys.
 */
package com.zenlavex.marbellogicadventures;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.zenlavex.library.IAP;
import com.zenlavex.library.Security;

import game.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Before
    public void reset() throws Exception {
        StartedApp.reset();
        // The third argument is the subscription period; "P1M" is one month in ISO 8601 form, and
        // the one-time product passes an empty period.
        StartedApp.product("coins", SkuType.INAPP, "");
        StartedApp.product("premium", SkuType.SUBS, "P1M");
    }

    /** The game asks to buy sku, and the user pays for it. */
    private static Purchase pay(String sku) throws Exception {
        IAP.purchase(sku);
        // Idling between the request and the payment lets the purchase flow start before
        // PlayStore.pay completes it.
        StartedApp.idle();
        Purchase purchase = PlayStore.pay(sku);
        StartedApp.idle();
        return purchase;
    }

    @Test
    public void paidPurchaseIsAcknowledgedBehindTheLoadingDialogAndReported() throws Exception {
        StartedApp.start(true);
        IAP.purchase("coins");
        StartedApp.idle();
        // Asking to buy is not enough: success is reported only after payment.
        assertFalse(NativeGame.calls.contains("onPurchaseSuccess coins"));

        Purchase purchase = pay("coins");

        assertTrue(purchase.isAcknowledged());
        // The acknowledgement runs behind a ProgressDialog that must be dismissed by the time the
        // calls are reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
        assertTrue(NativeGame.calls.containsAll(Arrays.asList("setOwnedSKU coins", "onPurchaseSuccess coins")));
    }

    @Test
    public void purchaseNeedsTheInternetAndAKnownProductAndSucceedsAtOnceWhenOwned() throws Exception {
        StartedApp.start(true);
        IAP.purchase("gems");
        // An unknown SKU fails at once with a toast, before any store call.
        assertEquals("Purchase error! \nUnknown SKU item!", ShadowToast.getTextOfLatestToast());

        pay("coins");
        NativeGame.calls.clear();
        IAP.purchase("coins");
        // Once coins is owned, a new purchase reports success at once without going through the
        // store.
        assertTrue(NativeGame.calls.contains("onPurchaseSuccess coins"));

        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network makes CreativeWrapper.hasInternetAccess false, so the
        // purchase is refused with a toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IAP.purchase("coins");
        assertEquals("No Internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consumeReportsSuccessForAnOwnedProductAndFailureOtherwise() throws Exception {
        StartedApp.start(true);
        pay("coins");

        IAP.consumePurchase("coins");
        // Idling lets the first consume finish, so the second finds nothing owned and reports
        // failure.
        StartedApp.idle();
        IAP.consumePurchase("coins");

        assertTrue(NativeGame.calls.containsAll(Arrays.asList("onConsumeSuccess coins", "onConsumeFailed coins")));
    }

    @Test
    public void restoreReportsTheFirstOwnedProductOrSaysThereIsNone() throws Exception {
        StartedApp.start(true);
        IAP.restoreSubs();
        // With nothing owned, restoring only shows a toast.
        assertEquals("There is no Purchase to Restore", ShadowToast.getTextOfLatestToast());

        pay("coins");
        pay("premium");
        NativeGame.calls.clear();
        IAP.restoreSubs();

        // With both owned, only premium is reported, not coins.
        assertTrue(NativeGame.calls.contains("onPurchaseSuccess premium"));
        assertFalse(NativeGame.calls.contains("onPurchaseSuccess coins"));
    }

    @Test
    public void productInfoComesFromTheStoreAndIsEmptyForAnUnknownProduct() {
        StartedApp.start(true);

        assertEquals("$1.99", IAP.getPrice("coins"));
        assertEquals("1990000", IAP.getPriceValue("premium"));
        assertEquals("Title of premium", IAP.getTitle("premium"));
        assertEquals("About coins", IAP.getDescription("coins"));
        assertEquals("", IAP.getPrice("gems") + IAP.getTitle("gems") + IAP.getDescription("gems"));
    }

    @Test
    public void subscriptionStateFollowsTheStoreHistoryAndItsEndIsReported() throws Exception {
        StartedApp.start(true);
        IAP.checkActiveSubscription();
        // Before any purchase the subscription state is 0 and its end is reported for premium.
        assertTrue(NativeGame.calls.containsAll(Arrays.asList("setSubscribeState 0", "onSubscriptionEnd premium")));

        pay("premium");
        // Starting again after the payment makes the check see the new store history.
        StartedApp.start(true);
        IAP.checkActiveSubscription();
        assertTrue(NativeGame.calls.contains("setSubscribeState 1"));
    }

    @Test
    public void monthlySubscriptionEndsOneMonthAfterItsPurchase() throws Exception {
        StartedApp.start(true);
        IAP.purchase("premium");
        Purchase purchase = PlayStore.pay("premium");
        Thread.sleep(5);
        StartedApp.idle();

        assertTrue(IAP.hasPurchase("premium"));

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(purchase.getPurchaseTime());
        // Calendar.MONTH counts from 0, and adding a month clamps the day. For example, a purchase
        // on 31 January ends on 28 or 29 February.
        assertEquals(end.get(Calendar.DATE), IAP.getDayPurchase());
        end.add(Calendar.MONTH, 1);
        assertEquals(end.get(Calendar.YEAR), IAP.getYearSubscriptionEnd());
        assertEquals(end.get(Calendar.MONTH), IAP.getMonthSubscriptionEnd());
        assertEquals(end.get(Calendar.DATE), IAP.getDaySubscriptionEnd());
    }

    @Test
    public void purchasesUpdatedBroadcastRefreshesTheInventory() throws Exception {
        AppActivity app = StartedApp.start(true).get();
        pay("coins");
        NativeGame.calls.clear();

        // Sending the Play broadcast by hand makes the receiver reload the owned products.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        StartedApp.idle();

        assertTrue(NativeGame.calls.contains("setOwnedSKU coins"));
    }

    @Test
    public void purchaseWithABadSignatureOrAMalformedKeyIsRefused() throws Exception {
        // gems is registered so the last purchase uses a product the refused purchases have not
        // touched.
        StartedApp.product("gems", SkuType.INAPP, "");
        StartedApp.start(true);
        // A key from a new pair cannot verify the store's signature, so the purchase is refused
        // and never acknowledged.
        IAP.setPublicKey(publicKey(newKeys()));
        assertFalse(pay("coins").isAcknowledged());
        assertEquals("BAD Signature on Purchase", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A key that does not decode makes Security throw, which ends in the same toast as a bad
        // signature.
        IAP.setPublicKey("not a key");
        assertFalse(pay("premium").isAcknowledged());
        assertEquals("BAD Signature on Purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(NativeGame.calls.toString().contains("onPurchaseSuccess"));

        // With the store's real key the next purchase verifies and is acknowledged.
        IAP.setPublicKey(PlayStore.publicKey());
        assertTrue(pay("gems").isAcknowledged());
        assertTrue(NativeGame.calls.contains("onPurchaseSuccess gems"));
    }

    @Test
    public void securityAcceptsOnlyTheSignatureOfTheKeysOwnerOverTheSameData() throws Exception {
        KeyPair keys = newKeys();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"coins\"}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(publicKey(keys), "{\"productId\":\"coins\"}", signature));
        // The same signature over different data, or an empty signature, must fail with false
        // rather than throw.
        assertFalse(Security.verifyPurchase(publicKey(keys), "{\"productId\":\"gems\"}", signature));
        assertFalse(Security.verifyPurchase(publicKey(keys), "{\"productId\":\"coins\"}", ""));
        // Only a key that cannot be decoded throws.
        assertThrows(IOException.class, () -> Security.verifyPurchase("not a key", "{}", signature));
    }

    private static KeyPair newKeys() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private static String publicKey(KeyPair keys) {
        // getEncoded gives the X.509 form of an RSA public key, which is what Security decodes.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
    }
}
