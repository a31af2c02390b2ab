/*
 * Imitates a native ad whose headline and body are fixed texts, not served.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's native ad, which can't be had here: no network, it loads at once
 * and carries plain texts.
 */
public class NativeAd {

    public interface Listener {
        void onAdLoaded(NativeAd ad);
    }

    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(Listener listener) {
        listener.onAdLoaded(this);
    }

    public String getAdHeadline() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return "Ad placement " + placementId;
    }
}
