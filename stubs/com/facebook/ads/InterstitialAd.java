/*
 * Imitates a full-screen ad; the constructor ignores context and placement id, which the real SDK
 * uses.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's full-screen ad, which can't be had here: no network, it loads at
 * once, and show() displays nothing and reports the ad closed. A shown ad must be loaded again.
 */
public class InterstitialAd {

    public interface Listener {
        void onInterstitialDismissed(InterstitialAd ad);
    }

    private Listener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null)
            listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
