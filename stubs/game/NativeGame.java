/*
 * Stand-in for the game's native (C++) library, which is not rebuilt here: Robolectric shadows of the
 * native callbacks of IAP and AdMobBannerWrapper, listed in src/test/resources/robolectric.properties.
 * Each call is recorded in calls ("name argument") and logged under the tag "NativeGame". getSKUList
 * registers the product ids in products through IAP.registerSKU, as the game does.
 */
package game;

import android.util.Log;

import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.IAP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativeGame {
    /** The game's product ids, each with its IAP.registerSKU type: 0 in-app, 1 subscription. */
    public static final Map<String, Integer> products = new LinkedHashMap<>();
    public static final List<String> calls = new ArrayList<>();

    static void record(String name, Object argument) {
        String call = argument == null ? name : name + " " + argument;
        calls.add(call);
        Log.i("NativeGame", call);
    }

    @Implements(value = IAP.class, isInAndroidSdk = false)
    public static class IAPNatives {
        @Implementation
        protected static void getSKUList() {
            record("getSKUList", null);
            for (Map.Entry<String, Integer> product : products.entrySet())
                IAP.registerSKU(product.getValue(), product.getKey());
        }

        @Implementation
        protected static void setOwnedSKU(String skuname) {
            record("setOwnedSKU", skuname);
        }

        @Implementation
        protected static void setSubscribeState(int state) {
            record("setSubscribeState", state);
        }

        @Implementation
        protected static void onPurchaseSuccess(String skuname) {
            record("onPurchaseSuccess", skuname);
        }

        @Implementation
        protected static void onSubscriptionEnd(String skuname) {
            record("onSubscriptionEnd", skuname);
        }

        @Implementation
        protected static void onConsumeSuccess(String skuname) {
            record("onConsumeSuccess", skuname);
        }

        @Implementation
        protected static void onConsumeFailed(String skuname) {
            record("onConsumeFailed", skuname);
        }
    }

    @Implements(value = AdMobBannerWrapper.class, isInAndroidSdk = false)
    public static class BannerNatives {
        @Implementation
        protected static void onBannerLoaded() {
            record("onBannerLoaded", null);
        }

        @Implementation
        protected static void onBannerNotLoaded() {
            record("onBannerNotLoaded", null);
        }
    }
}
