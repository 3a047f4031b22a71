package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * A stand-in for the StartApp SDK's interstitial, not that SDK: no ad service is rebuilt here.
 * A load answers on the main looper that no ad was received, so the caller's error path runs;
 * with no ad loaded, show shows nothing and tells the listener so.
 */
public class StartAppAd extends Ad {
    static final String NO_AD = "No ad received";

    public enum AdMode { OFFERWALL, REWARDED_VIDEO }

    public StartAppAd(Context context) {
    }

    /**
     * Empty here, while in the SDK this turns off the splash ad.
     */
    public static void disableSplash() {
    }

    public void loadAd(final AdEventListener listener) {
        errorMessage = NO_AD;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /**
     * Ignores mode, unlike the SDK, which loads an offerwall or rewarded video to match it.
     */
    public void loadAd(AdMode mode, AdEventListener listener) {
        loadAd(listener);
    }

    public boolean showAd() {
        return showAd(null);
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            });
        }
        return false;
    }
}
