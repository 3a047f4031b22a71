package zenvanex.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;

import org.json.JSONObject;

class ConfigFetchListener implements ValueEventListener {
    private static final String[] decodedStrings;
    private final Activity activity;

    // XOR-decodes the packed string table, chunk by chunk
    static {
        String[] strArr = new String[3];
        int length = "".length();
        int pos = -1;
        char chunkLength = '\r';
        int count = 0;
        while (true) {
            int start = pos + 1;
            char[] chars = "".substring(start, start + chunkLength).toCharArray();
            int charCount = chars.length;
            for (int i = 0; charCount > i; i++) {
                char ch = chars[i];
                int key;
                switch (i % 7) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 66;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 17;
                        break;
                }
                chars[i] = (char) (key ^ ch);
            }
            strArr[count++] = new String(chars).intern();
            pos = chunkLength + start;
            if (pos >= length) {
                decodedStrings = strArr;
                break;
            }
            chunkLength = "".charAt(pos);
        }
    }

    ConfigFetchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
        if (RegistrationTracker.getListener() != null) {
            RegistrationTracker.getListener().onError(decodedStrings[2]);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Object obj = dataSnapshot;
        boolean flagSet = AppFlags.enabled;
        if (!flagSet) {
            if (!dataSnapshot.exists()) {
                if (RegistrationTracker.getListener() == null) {
                    return;
                }
                RegistrationTracker.getListener().onError(StringDecoder.decode(StringDecoder.ERROR_NOT_FOUND));
                return;
            }
            obj = ((HashMap) dataSnapshot.getValue()).get(StringDecoder.decode(StringDecoder.VALUE_KEY));
        }
        String data = String.valueOf(obj);
        String decoded;
        if (!flagSet) {
            if (TextUtils.isEmpty(data)) {
                if (RegistrationTracker.getListener() == null) {
                    return;
                }
                RegistrationTracker.getListener().onError(StringDecoder.decode(StringDecoder.ERROR_EMPTY_VALUE));
                return;
            }
            decoded = new String(Base64.decode(data.getBytes(), 4));
        } else {
            decoded = data;
        }
        // the raw (still encoded) value is cached
        this.activity.getSharedPreferences(decodedStrings[0], 0).edit().putString(decodedStrings[1], data).commit();
        try {
            if (JsonHelper.isJsonObject(decoded)) {
                JSONObject dataBundle = new JSONObject(decoded).getJSONObject(StringDecoder.decode(StringDecoder.CONFIG_KEY));
                String startAppId = JsonHelper.getString(dataBundle, StringDecoder.decode(StringDecoder.API_KEY_FIELD), "");
                boolean enabled = JsonHelper.getBoolean(dataBundle, StringDecoder.decode(StringDecoder.ENABLED_FIELD), false);
                if (!flagSet) {
                    if (!TextUtils.isEmpty(startAppId) && enabled) {
                        StartAppSDK.init(this.activity, startAppId);
                    } else {
                        StartAppAd.disableSplash();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (flagSet || RegistrationTracker.getListener() != null) {
            RegistrationTracker.getListener().onSuccess(decoded);
        }
    }
}
