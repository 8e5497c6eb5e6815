/* Part of the Mobile Ads SDK stand-in (see MobileAds). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
