package zenvanex.ads;

import android.app.Activity;
import android.os.Build;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

class RegistrationListener implements ValueEventListener {
    private final Activity activity;
    private final String deviceKey;
    private final Firebase entryRef;
    private final String recordKey;
    private final int timeStamp;
    private final int versionCode;
    private final Firebase packageEntryRef;

    RegistrationListener(String deviceKey, int versionCode, int timeStamp, Activity activity, Firebase entryRef, Firebase packageEntryRef, String recordKey) {
        this.deviceKey = deviceKey;
        this.versionCode = versionCode;
        this.timeStamp = timeStamp;
        this.activity = activity;
        this.entryRef = entryRef;
        this.packageEntryRef = packageEntryRef;
        this.recordKey = recordKey;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        boolean flagSet = AppFlags.enabled;
        int exists = dataSnapshot.exists() ? 1 : 0;
        if (!flagSet) {
            if (exists == 0) {
                RegistrationTracker.setStatus(1);
                Map<String, Object> data = new HashMap();
                data.put(FirebaseKeys.userKey, this.deviceKey);
                data.put(FirebaseKeys.deviceIdNode, RegistrationTracker.getAdvertisingId());
                data.put(FirebaseKeys.versionCode, Integer.valueOf(this.versionCode));
                data.put(FirebaseKeys.timestamp, Integer.valueOf(this.timeStamp));
                data.put(FirebaseKeys.appCode, RegistrationTracker.getAppId());
                data.put(FirebaseKeys.sdkVersion, Integer.valueOf(Build.VERSION.SDK_INT));
                data.put(FirebaseKeys.packageName, this.activity.getPackageName());
                this.entryRef.setValue(data);
                RegistrationTracker.queryInstall(this.packageEntryRef, this.activity, this.recordKey);
                return;
            }
            exists = 0;
        }
        RegistrationTracker.setStatus(exists);
        Map<String, Object> data = new HashMap();
        data.put(FirebaseKeys.versionCode, Integer.valueOf(this.versionCode));
        this.entryRef.updateChildren(data);
        RegistrationTracker.queryInstall(this.packageEntryRef, this.activity, this.recordKey);
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
    }
}
