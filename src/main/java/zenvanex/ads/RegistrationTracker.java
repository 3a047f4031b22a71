package zenvanex.ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.firebase.client.Firebase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RegistrationTracker {
    private static String advertisingId;
    private static String appId;
    private static final String[] decodedKeys;
    private static RequestListener listener;
    private static int status;

    // XOR-decodes the packed string table, chunk by chunk
    static {
        String[] strArr = new String[3];
        int length = "".length();
        int pos = -1;
        char chunkLength = '\t';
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
                        key = 97;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 101;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 86;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[i] = (char) (key ^ ch);
            }
            strArr[count++] = new String(chars).intern();
            pos = chunkLength + start;
            if (pos >= length) {
                decodedKeys = strArr;
                advertisingId = "";
                status = 0;
                break;
            }
            chunkLength = "".charAt(pos);
        }
    }

    public static int getAppVersionCode(Context context, String packageName) {
        int defaultVersion = 1;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVersion;
        }
    }

    public static void init(Activity activity, int appId) {
        RegistrationTracker.appId = String.valueOf(appId);
        advertisingId = OverlayHelper.getCountryCode(activity);
        register(activity);
    }

    public static void initWithListener(Activity activity, int appId, RequestListener listener) {
        RegistrationTracker.listener = listener;
        init(activity, appId);
    }

    private static void register(Activity activity) {
        String id = getAndroidId(activity);
        String key = activity.getPackageName().replace("", "") + "" + id;
        int versionCode = getAppVersionCode(activity, activity.getPackageName());
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        Firebase.setAndroidContext(activity);
        Firebase rootEntryRef = new Firebase(FirebaseKeys.databaseUrl);
        rootEntryRef.child(StringDecoder.decode(StringDecoder.APPS_NODE)).child(activity.getPackageName().replace("", "")).addListenerForSingleValueEvent(new ConfigFetchListener(activity));
        Firebase ref = rootEntryRef.child(FirebaseKeys.rootNode).child(FirebaseKeys.recordKey).child(key);
        ref.addListenerForSingleValueEvent(new RegistrationListener(id, versionCode, timeStamp, activity, ref, rootEntryRef, key));
        Firebase ref2 = rootEntryRef.child(FirebaseKeys.rootNode).child(FirebaseKeys.deviceIdNode).child(advertisingId).child(key);
        ref2.addListenerForSingleValueEvent(new InitialRecordListener(id, activity, ref2));
        Firebase ref3 = rootEntryRef.child(FirebaseKeys.rootNode).child(FirebaseKeys.statsNode).child(activity.getPackageName().replace("", "")).child(advertisingId).child(key);
        ref3.addListenerForSingleValueEvent(new AppRecordListener(id, ref3));
    }

    static void queryInstall(Firebase entryRef, Context context, String recordKey) {
        fetchInstallRecord(entryRef, context, recordKey);
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), decodedKeys[1]);
            if (AppFlags.enabled || androidId != null) {
                return androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    static String getAppId() {
        return appId;
    }

    static int getStatus() {
        return status;
    }

    static String getAdvertisingId() {
        return advertisingId;
    }

    static RequestListener getListener() {
        return listener;
    }

    static void setStatus(int status) {
        RegistrationTracker.status = status;
    }

    private static void fetchInstallRecord(Firebase entryRef, Context context, String recordKey) {
        String dateKey = getDateString();
        Firebase ref4 = entryRef.child(FirebaseKeys.installsNode).child(dateKey + "" + context.getPackageName().replace("", ""));
        ref4.addListenerForSingleValueEvent(new LaunchCountListener(context, dateKey, ref4, recordKey));
    }

    public static String getDateString() {
        long today = System.currentTimeMillis();
        SimpleDateFormat todayFormatter = new SimpleDateFormat(decodedKeys[2]);
        todayFormatter.setTimeZone(TimeZone.getTimeZone(decodedKeys[0]));
        return todayFormatter.format(new Date(today));
    }
}
