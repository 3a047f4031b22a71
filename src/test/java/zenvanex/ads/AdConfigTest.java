/*
 * Drives AdConfig under Robolectric with an AdsListener that records every callback. The first
 * test caches a Base64 ad config and checks which placements report an error and how often a
 * loaded ad's counter ended. The second checks that calls made with no cached config, or through
 * the fallback wrappers, report nothing and do not throw.
 */
package zenvanex.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * Every listener callback appends one line here, and the tests compare the whole list in call
     * order.
     */
    private final List<String> told = new ArrayList<>();

    private Activity activity() {
        // Both fields are static on AdConfig, so each test sets them again rather than inherit
        // what the other test left.
        AdConfig.fallbackEnabled = false;
        AdConfig.adsListener = new AdsListener() {
            public void onLoaded(String placement) { told.add("loaded " + placement); }
            public void onError(String placement, String error) { told.add(placement + ": " + error); }
            public void onDismissed(String placement) { told.add("dismissed " + placement); }
        };
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // the ad config as SharedPrefsListener caches it; its keys are the blank tables' answers
    private static void cacheConfig(Activity activity, String json) {
        // Stores the JSON Base64-encoded without line breaks, under the preferences name and key
        // that StringTable gives; mode 0 is MODE_PRIVATE.
        activity.getSharedPreferences(StringTable.get(StringTable.PREFS_NAME), 0).edit()
                .putString(StringTable.get(StringTable.PREFS_KEY), Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)).commit();
    }

    @Test
    public void placementsOfTheCachedConfigReachTheStartAppStandInAndTakeTheNoAdPath() {
        Activity activity = activity();
        cacheConfig(activity, "{\"play_game\":{},\"show_create_new_project\":{}}");
        AdConfig.loadAndShowAds("play_game", activity);
        AdConfig.loadAds("show_create_new_project", activity);
        AdConfig.showAds("show_create_new_project", activity);
        AdConfig.loadAndShowAds("load_and_show_main_activity", activity); // not in the config: no ad
        // Runs the tasks posted to the main looper, so the listener callbacks arrive before the
        // assertions read the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[play_game: No ad received, show_create_new_project: No ad received]", told.toString());
        assertEquals(1, AdConfig.loaded.get("show_create_new_project").getAd().counter.ended);
    }

    @Test
    public void placementsThatReachABlankTableReturnAndTheCallerGoesOn() {
        Activity activity = activity();
        AdConfig.loadAndShowAds("play_game", activity); // no config cached: its fetch needs FirebaseKeys
        AdConfig.loadAds("show_create_new_project", activity); // again, now NoClassDefFoundError
        cacheConfig(activity, "{\"play_game\":{},\"show_ad_share_more\":{}}");
        AdConfig.fallbackEnabled = true;
        AdConfig.loadAndShowAds("play_game", activity); // the fallback wrapper ShowAdsListener
        AdConfig.loadAds("show_ad_share_more", activity);
        AdConfig.showAds("show_ad_share_more", activity); // the fallback wrapper AdsListenerDelegate
        AdConfig.fallbackEnabled = false;
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list means none of these calls reached the listener; the test also fails if any
        // of them threw.
        assertEquals("[]", told.toString());
    }
}
