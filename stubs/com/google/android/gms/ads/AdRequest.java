/* Part of the Mobile Ads SDK stand-in (see MobileAds): a request and the restrictions it carries. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final Bundle networkExtras;
    private final boolean childDirected;

    private AdRequest(Bundle networkExtras, boolean childDirected) {
        this.networkExtras = networkExtras;
        this.childDirected = childDirected;
    }

    /** The stand-in's own: the restrictions an ad server would be told of, for the load's log line. */
    String restrictions() {
        return "child-directed " + childDirected + ", max_ad_content_rating " + networkExtras.getString("max_ad_content_rating", "unset");
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();
        private boolean childDirected;

        /**
         * adapterClass is ignored and every adapter's extras merge into one bundle, whereas the
         * real builder keeps a separate bundle for each adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            childDirected = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras, childDirected);
        }
    }
}
