/*
 * AdConfig builds a unit from a placement's JSON. Each field is read through the string table with
 * an empty default, so a missing field becomes "" and never null. The static show methods share
 * one signature (unit, value, activity), and each takes one delivery path: a StartApp load with
 * the event listener, a Facebook interstitial, or the house overlay. AdConfig.run writes the
 * static listener before each ad, and getListener reads it.
 */
package zenvanex.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.json.JSONObject;

// An ad unit: one placement of the ad config, with its type, value, id and house ad, and the StartApp
// ad that shows it. Statically it holds the listener of the running ad and the obfuscator's flags.
class AppFlags {
    // the obfuscator's flags, read in the ad classes' branches; only AdEventListenerImpl may flip guard
    static boolean guard;
    static boolean enabled;
    static AdsListener listener;

    final AdCounter counter = new AdCounter();
    final StartAppAd startAppAd;
    final String type;
    final String value;
    final String overlayIcon;
    final String overlayLink;
    final String overlayText;
    private final String adName;
    private final String adId;
    private final String title;

    AppFlags(String adName, JSONObject unit, Activity activity) {
        this.adName = adName;
        // Created for every unit, including banner units and Facebook-backed ones.
        startAppAd  = new StartAppAd(activity);
        type        = JsonHelper.getString(unit, StringTable.get(StringTable.TYPE_FIELD), "");
        value       = JsonHelper.getString(unit, StringTable.get(StringTable.VALUE_FIELD), "");
        adId        = JsonHelper.getString(unit, StringTable.get(StringTable.ID_FIELD), "");
        title       = JsonHelper.getString(unit, StringTable.get(StringTable.TITLE_FIELD), "");
        overlayIcon = JsonHelper.getString(unit, StringTable.get(StringTable.ICON_FIELD), "");
        overlayLink = JsonHelper.getString(unit, StringTable.get(StringTable.LINK_FIELD), "");
        overlayText = JsonHelper.getString(unit, StringTable.get(StringTable.TEXT_FIELD), "");
    }

    static AdsListener getListener() {
        return listener;
    }

    static String getAdName(AppFlags ad) {
        return ad.adName;
    }

    static String getAdId(AppFlags ad) {
        return ad.adId;
    }

    static String getTitle(AppFlags ad) {
        return ad.title;
    }

    // a Facebook interstitial when the value names its placement, else a StartApp one
    static void showInterstitial(AppFlags ad, String value, Activity activity) {
        // An empty value, which is also the default when the JSON has no value field, means
        // StartApp.
        if (TextUtils.isEmpty(value)) {
            ad.startAppAd.loadAd(new AdEventListenerImpl(ad, new AdDisplayListener2(ad), activity));
            return;
        }
        InterstitialAd interstitial = new InterstitialAd(activity, value);
        // The listener receives the interstitial instance itself.
        interstitial.setAdListener(new InterstitialShowListener(interstitial));
        interstitial.loadAd();
    }

    // the unit's own house ad, laid over the screen as a banner
    static void showBanner(AppFlags ad, String value, Activity activity) {
        // The id is recorded as last shown before the overlay goes up.
        ad.counter.track(ad.adId);
        OverlayHelper.showOverlay(activity, ad.overlayIcon, ad.overlayLink, ad.title, ad.overlayText, ad.adId);
    }

    static void showVideo(AppFlags ad, String value, Activity activity) {
        // Rewarded video and offerwall use the same listener pair and differ only in ad mode.
        ad.startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListenerImpl(ad, new AdDisplayListener2(ad), activity));
    }

    static void showOffer(AppFlags ad, String value, Activity activity) {
        ad.startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, new AdEventListenerImpl(ad, new AdDisplayListener2(ad), activity));
    }
}
