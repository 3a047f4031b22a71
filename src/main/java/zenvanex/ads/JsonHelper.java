/*
 * Thin wrappers over the org.json opt methods, so callers never handle a JSONException on reads.
 */
package zenvanex.ads;

import org.json.JSONException;
import org.json.JSONObject;

// Lenient JSON reads: a missing key gives the default
class JsonHelper {

    /**
     * Parses the whole text only to test it and discards the result, so callers parse again.
     */
    static boolean isJsonObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    static String getString(JSONObject json, String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }
}
