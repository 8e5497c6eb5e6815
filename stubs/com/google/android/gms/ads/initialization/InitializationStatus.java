/* Part of the Mobile Ads SDK stand-in (see MobileAds): the SDK has no adapters to report on. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
