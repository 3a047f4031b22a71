package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A stand-in for the Facebook Audience Network interstitial, not that SDK: no ad service is
 * rebuilt here. A load answers "no fill" on the main looper, so the caller's error path runs;
 * with no ad loaded, show shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Ignores context and placementId, while the SDK requests its ad by the placement id.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final InterstitialAdListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean show() {
        return false;
    }
}
