/* Part of the Mobile Ads SDK stand-in (see com.google.android.gms.ads.MobileAds): the AdMob network, named as the key of a request's network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
