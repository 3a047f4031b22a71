package zenvanex.ads;

import android.content.Context;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

class LaunchCountListener implements ValueEventListener {
    private final Context context;
    private final String dateKey;
    private final String recordKey;
    private final Firebase recordRef;

    LaunchCountListener(Context context, String dateKey, Firebase recordRef, String recordKey) {
        this.context = context;
        this.dateKey = dateKey;
        this.recordRef = recordRef;
        this.recordKey = recordKey;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        boolean flagSet = AppFlags.enabled;
        Object obj = dataSnapshot;
        if (!flagSet) {
            if (!dataSnapshot.exists()) {
                Map<String, Object> launchEntry = new HashMap();
                launchEntry.put(FirebaseKeys.packageName, this.context.getPackageName());
                launchEntry.put(FirebaseKeys.installKey, this.dateKey);
                launchEntry.put(FirebaseKeys.dailyCount, Integer.valueOf(RegistrationTracker.getStatus()));
                launchEntry.put(FirebaseKeys.launchCount, Integer.valueOf(1));
                launchEntry.put(FirebaseKeys.appCode, RegistrationTracker.getAppId());
                launchEntry.put(FirebaseKeys.creationTime, Long.valueOf(System.currentTimeMillis() / 1000));
                this.recordRef.setValue(launchEntry);
                if (RegistrationTracker.getStatus() == 1) {
                    Map<String, Object> logEntry = new HashMap();
                    logEntry.put(FirebaseKeys.recordKey, this.recordKey);
                    this.recordRef.child(FirebaseKeys.logNode).push().setValue(logEntry);
                }
                return;
            }
            obj = dataSnapshot.getValue();
        }
        Map<String, Object> launchEntry = (HashMap) obj;
        int todayCount = Integer.parseInt(String.valueOf(launchEntry.get(FirebaseKeys.launchCount))) + 1;
        if (!flagSet) {
            if (RegistrationTracker.getStatus() == 1) {
                Map<String, Object> map = new HashMap();
                map.put(FirebaseKeys.recordKey, this.recordKey);
                this.recordRef.child(FirebaseKeys.logNode).push().setValue(map);
                int dailyTotal = Integer.parseInt(String.valueOf(launchEntry.get(FirebaseKeys.dailyCount))) + RegistrationTracker.getStatus();
                this.recordRef.child(FirebaseKeys.dailyCount).setValue(Integer.valueOf(dailyTotal));
            }
            this.recordRef.child(FirebaseKeys.launchCount).setValue(Integer.valueOf(todayCount));
        }
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
    }
}
