/* Stand-in for the Audience Network SDK, which no reachable registry serves: no ads are fetched. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Loads at once, on the main thread; each load, show and destroy is logged. */
public class InterstitialAd implements Ad {

    private static final String TAG = "AudienceNetwork";

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        Log.i(TAG, "show " + placementId);
        if (!destroyed && listener != null) {
            listener.onInterstitialDisplayed(this);
        }
    }

    public void destroy() {
        Log.i(TAG, "destroy " + placementId);
        destroyed = true;
    }
}
