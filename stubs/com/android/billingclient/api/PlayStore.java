/*
 * Stand-in for the Google Play Store behind BillingClient (part of the Play Billing 3 stand-in). Its
 * products are added by a test or the start, and nothing is owned at first. No billing flow is ever
 * paid: only a test's own call to pay() buys. Each purchase is signed with the store's own RSA key,
 * whose X.509 form publicKey() gives, as Play signs with the app's licence key.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<Purchase> history = new ArrayList<>();
    static PurchasesUpdatedListener listener;
    private static KeyPair keys;

    public static void addProduct(SkuDetails product) {
        products.put(product.getSku(), product);
    }

    /** Forgets every product and purchase. */
    public static void clear() {
        products.clear();
        owned.clear();
        history.clear();
    }

    public static String publicKey() throws Exception {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * The user pays for sku: an owned, unacknowledged purchase is recorded and reported with OK to
     * the connected client's PurchasesUpdatedListener, if one is connected.
     */
    public static Purchase pay(String sku) throws Exception {
        // orderId counts the history, so the first purchase is GPA.1 and the second is GPA.2.
        // purchaseState 0 reads as PURCHASED through Purchase.
        String json = new JSONObject()
                .put("orderId", "GPA." + (history.size() + 1))
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID() + "." + sku)
                .toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        signer.update(json.getBytes());
        Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        owned.add(purchase);
        history.add(purchase);
        // The listener is copied so the posted callback reaches the client that was connected when
        // pay ran, even if endConnection clears the field before the looper runs.
        PurchasesUpdatedListener client = listener;
        if (client != null) BillingClient.post(() -> client.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase)));
        return purchase;
    }

    static List<Purchase> ofType(List<Purchase> purchases, String type) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            SkuDetails product = products.get(purchase.getSku());
            if (product != null && product.type.equals(type)) found.add(purchase);
        }
        return found;
    }

    /**
     * Returns null when no owned purchase has the token. acknowledgePurchase and consumeAsync
     * report that case as ITEM_NOT_OWNED.
     */
    static Purchase owned(String purchaseToken) {
        for (Purchase purchase : owned)
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        return null;
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        return keys;
    }
}
