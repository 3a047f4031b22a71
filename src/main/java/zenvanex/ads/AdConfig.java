/*
 * There are two call patterns. loadAndShowAds resolves a unit and runs it at once. loadAds stores
 * the unit in loaded, and a later showAds with the same placement runs it. All state is static and
 * shared by every screen: the fallback flags, the loaded map, and AppFlags.listener, which run
 * overwrites for each ad.
 */
package zenvanex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.firebase.client.Firebase;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// The ad placements that the screens call. A placement is a unit of the ad config, which SharedPrefsListener
// fetches from Firebase and caches in the preferences; until it is cached, a call fetches it and runs again
// when it arrives (AdsRequestListener, ShowAdsRequestListener). The unit loads and shows through
// AdLoadRunnable. With the fallback on, a placement that fails gives way to the fallback placement
// (ShowAdsListener, AdsListenerDelegate).
// Several classes here hold a hidden string table that is blank in this copy, so they can't initialise: a
// placement whose path reaches one of them ends there (LinkageError), and the screen goes on.
public class AdConfig {
    /**
     * Read at every call to pick the wrapping listener, so a change takes effect on the next ad.
     */
    public static boolean fallbackEnabled;
    /**
     * A one-shot flag: showAds clears it before redirecting, so only the next showAds goes to the
     * fallback placement.
     */
    public static boolean fallbackLoaded;
    // the app's own listener: this app sets none
    static AdsListener adsListener;
    // the units that loadAds got ready for showAds, by placement
    static final HashMap<String, AdHolder> loaded = new HashMap<>();

    public static AdsListener getAdsListener() {
        return adsListener;
    }

    public static void loadAndShowAds(String placement, Activity activity) {
        try {
            AppFlags ad = unit(placement, activity, new ShowAdsRequestListener(placement, activity));
            if (ad != null) {
                run(ad, fallbackEnabled ? new ShowAdsListener(activity) : adsListener, activity);
            }
        } catch (LinkageError | JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loadAds(String placement, Activity activity) {
        try {
            AppFlags ad = unit(placement, activity, new AdsRequestListener(placement, activity));
            if (ad != null) {
                // Replaces any earlier unit for the same placement. Entries are never removed
                // here, so showAds can run the same unit again and again.
                loaded.put(placement, new AdHolder(ad, placement));
            }
        } catch (LinkageError | JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showAds(String placement, Activity activity) {
        if (fallbackLoaded) {
            fallbackLoaded = false;
            // The placement argument is replaced, so the caller's placement is ignored for this
            // call.
            placement = StringTable.get(StringTable.FALLBACK_PLACEMENT);
        }
        AdHolder holder = loaded.get(placement);
        try {
            if (holder != null) {
                // No JSONException can occur here, since the unit was already built by loadAds.
                run(holder.getAd(), fallbackEnabled ? new AdsListenerDelegate(activity) : adsListener, activity);
            }
        } catch (LinkageError e) {
            e.printStackTrace();
        }
    }

    // the StartApp ad shown when leaving a screen
    public static void onBackPress(Activity activity) {
        StartAppAd ad = new StartAppAd(activity);
        // The ad is handed to its own load listener, which receives it back when loading ends.
        ad.loadAd(new StartAppShowListener(ad));
    }

    private static void run(AppFlags ad, AdsListener listener, Activity activity) {
        // The static listener is set before posting, so whichever ad ran last owns it.
        AppFlags.listener = listener;
        // Posted to the UI thread, since showing an ad works with views.
        activity.runOnUiThread(new AdLoadRunnable(ad, ad.type, ad.value, activity));
    }

    // the placement's unit in the cached config (null when it has none); with no config cached, it is fetched
    private static AppFlags unit(String placement, Activity activity, RequestListener retry) throws JSONException {
        // The empty default sends a missing entry down the fetch path below.
        String cached = activity.getSharedPreferences(StringTable.get(StringTable.PREFS_NAME), Context.MODE_PRIVATE)
                .getString(StringTable.get(StringTable.PREFS_KEY), "");
        if (TextUtils.isEmpty(cached)) {
            Firebase.setAndroidContext(activity);
            // A single-value listener fetches once; the retry listener reruns the original call
            // afterwards, which is why this call returns null and shows nothing.
            new Firebase(FirebaseKeys.databaseUrl).child(StringTable.get(StringTable.ADS_NODE))
                    .addListenerForSingleValueEvent(new SharedPrefsListener(retry, activity));
            return null;
        }
        // The cached config is Base64 text, decoded into bytes and read with the platform charset.
        String config = new String(Base64.decode(cached, Base64.CRLF));
        // Invalid JSON, or a placement that is missing or not an object, gives null instead of an
        // exception.
        JSONObject unit = JsonHelper.isJsonObject(config) ? new JSONObject(config).optJSONObject(placement) : null;
        return unit == null ? null : new AppFlags(placement, unit, activity);
    }
}
