package zenvanex.ads;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

class AppRecordListener implements ValueEventListener {
    private final Firebase recordRef;
    private final String userKey;

    AppRecordListener(String userKey, Firebase recordRef) {
        this.userKey = userKey;
        this.recordRef = recordRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists()) {
            Map<String, Object> data = new HashMap();
            data.put(FirebaseKeys.userKey, this.userKey);
            data.put(FirebaseKeys.appCode, RegistrationTracker.getAppId());
            this.recordRef.setValue(data);
        }
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
    }
}
