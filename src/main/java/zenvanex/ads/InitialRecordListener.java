package zenvanex.ads;

import android.app.Activity;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

class InitialRecordListener implements ValueEventListener {
    private final Activity activity;
    private final Firebase packageEntryRef;
    private final String userKey;

    InitialRecordListener(String userKey, Activity activity, Firebase packageEntryRef) {
        this.userKey = userKey;
        this.activity = activity;
        this.packageEntryRef = packageEntryRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists()) {
            Map<String, Object> data = new HashMap();
            data.put(FirebaseKeys.userKey, this.userKey);
            data.put(FirebaseKeys.packageName, this.activity.getPackageName());
            this.packageEntryRef.setValue(data);
        }
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
    }
}
