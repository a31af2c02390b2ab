/*
 * Keeps one shared instance that every screen fetches with its own activity, so new ads are
 * created against whichever activity asked last. Interstitials are loaded ahead of time by
 * loadStartInterstitial or onReload, and are shown later only if their load has completed. onStop
 * destroys all three, and onReload creates fresh ones for the resumed screen. Native ads load in
 * parallel into one list, and the listener hears when that list is full. Banners replace a
 * layout's content.
 */
package com.helper;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * The app's one ad manager. It follows the activity that asked last, and loads and shows the start,
 * action and exit interstitials, the start screen's native ads and the banners.
 */
public class AdHelper {

    /** onReload() modes: which interstitial the resumed screen needs. */
    public static final int EXIT_AD_ONLY = 0;
    /**
     * Any mode other than EXIT_AD_ONLY, not just this one, reloads the action interstitial.
     */
    public static final int ACTION_AD_ONLY = 1;

    /**
     * Both callbacks come from the ad loads rather than from initializeNativeAds itself, except
     * nativeFailed for a count of 0 or less.
     */
    public interface AdsListener {
        void nativeLoaded();

        void nativeFailed();
    }

    /**
     * Created on the first getInstance call and never cleared by this class.
     */
    private static AdHelper instance;

    /**
     * Replaced on every getInstance call; all later loads and banners use it, and so does the exit
     * path.
     */
    private Activity activity;
    InterstitialAd startInterstitial, actionInterstitial, exitInterstitial;
    private final ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

    public static AdHelper getInstance(Activity activity) {
        if (instance == null)
            instance = new AdHelper();
        // Set even when the instance already exists, so the caller's activity becomes the one that
        // new ads are bound to.
        instance.activity = activity;
        return instance;
    }

    /**
     * Starts an asynchronous load and returns at once, and isAdLoaded stays false until that load
     * completes.
     */
    private InterstitialAd loadInterstitial(String placementId) {
        InterstitialAd ad = new InterstitialAd(activity, placementId);
        ad.loadAd();
        return ad;
    }

    /**
     * Shows a loaded interstitial; false when there is none to show. A shown one stays used up until
     * onReload() loads it again.
     */
    private boolean show(InterstitialAd ad, InterstitialAd.Listener onClosed) {
        // A request that arrives before the load completes is dropped rather than queued.
        if (ad == null || !ad.isAdLoaded())
            return false;
        ad.setAdListener(onClosed);
        ad.show();
        return true;
    }

    public void loadStartInterstitial() {
        startInterstitial = loadInterstitial("start");
    }

    public void showStartInterstitial() {
        show(startInterstitial, null);
    }

    /** Every action ("onClick", "onSave", "onShare") shows the one action interstitial. */
    public void showInterstitalForActionName(String actionName) {
        show(actionInterstitial, null);
    }

    /**
     * The current activity finishes once the exit interstitial closes, or at once without one.
     */
    public void showAppExitInterstitial() {
        // Captured now, so that a getInstance call with another activity before the dismissal
        // cannot change which activity gets finished.
        final Activity leaving = activity;
        boolean shown = show(exitInterstitial, new InterstitialAd.Listener() {
            @Override
            public void onInterstitialDismissed(InterstitialAd ad) {
                leaving.finish();
            }
        });
        // Without a loaded exit ad the activity finishes straight away, so leaving never waits on
        // an ad.
        if (!shown)
            leaving.finish();
    }

    public void onReload(int mode) {
        if (mode == EXIT_AD_ONLY)
            exitInterstitial = loadInterstitial("exit");
        else
            actionInterstitial = loadInterstitial("action");
    }

    /**
     * A stopped screen shows no interstitial: those still loaded are dropped, and the next screen's
     * onReload() loads its own.
     */
    public void onStop() {
        // Every non-null interstitial is destroyed here, whichever screen loaded it.
        InterstitialAd[] ads = { startInterstitial, actionInterstitial, exitInterstitial };
        for (InterstitialAd ad : ads) {
            if (ad != null)
                ad.destroy();
        }
    }

    /**
     * Loads count native ads; the listener hears nativeLoaded() once all are in, nativeFailed() when
     * none is.
     */
    public void initializeNativeAds(final int count, final AdsListener listener) {
        // Earlier ads are cleared first, so a repeat call counts its loads from zero.
        nativeAds.clear();
        if (count <= 0) {
            listener.nativeFailed();
            return;
        }
        // Placement ids run from "native0" to "native" + (count - 1); with count 3 they are
        // native0, native1 and native2.
        for (int i = 0; i < count; i++) {
            new NativeAd(activity, "native" + i).loadAd(new NativeAd.Listener() {
                @Override
                public void onAdLoaded(NativeAd ad) {
                    nativeAds.add(ad);
                    // Loads may finish in any order, so the list is in load order rather than id
                    // order. With count 3, the listener fires once, when the third ad lands.
                    if (nativeAds.size() == count)
                        listener.nativeLoaded();
                }
            });
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later clears and additions.
     */
    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    public void addAdMobBanner(RelativeLayout layout) {
        // Existing children are removed first, so a repeated call leaves one banner instead of a
        // stack.
        layout.removeAllViews();
        layout.addView(new AdView(activity), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}
