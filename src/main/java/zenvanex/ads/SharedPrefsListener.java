/*
 * Reads one Firebase value, stores it and hands a decoded form to a RequestListener. onDataChange
 * takes the snapshot's map, pulls the entry under the VALUE_KEY string and Base64-decodes it with
 * the CRLF flag. It then writes the undecoded text into private SharedPreferences and calls
 * onSuccess with the decoded text. A missing snapshot or an empty value goes to onError instead,
 * and cancellation prints a log line and reports CANCELLED_ERROR.
 */
package zenvanex.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

// Firebase 数据监听：取出值后 Base64 解码回调，并把原始值写入 SharedPreferences
class SharedPrefsListener implements ValueEventListener {
    private static final String PREFS_KEY;
    private static final String PREFS_NAME;
    private static final String CANCELLED_LOG;
    private static final String CANCELLED_ERROR;
    private final RequestListener listener;
    private final Context context;

    // 解码混淆的字符串常量：两段数据，每段按长度前缀分块
    static {
        // Four strings come from two data blocks. Each block is split into chunks whose first
        // length is fixed (5, then 8) and whose later lengths are read from the char after each
        // chunk. decoded[0..3] fill the four constants in order.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int chunkLength = 5;
        int start = 0;
        boolean secondPart = false;
        while (true) {
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 34; break;
                    case 1: mask = 66; break;
                    case 2: mask = 117; break;
                    case 3: mask = 43; break;
                    case 4: mask = 27; break;
                    case 5: mask = 19; break;
                    default: mask = 85; break;
                }
                chars[index] = (char) (mask ^ chars[index]);
            }
            decoded[count++] = new String(chars).intern();
            int next = start + chunkLength;
            if (next < data.length()) {
                chunkLength = data.charAt(next);
                start = next + 1;
            } else if (!secondPart) {
                data = "";
                chunkLength = 8;
                start = 0;
                secondPart = true;
            } else {
                break;
            }
        }
        PREFS_KEY = decoded[0];
        PREFS_NAME = decoded[1];
        CANCELLED_LOG = decoded[2];
        CANCELLED_ERROR = decoded[3];
    }

    SharedPrefsListener(RequestListener listener, Context context) {
        this.listener = listener;
        this.context  = context;
    }

    @Override
    public void onCancelled(FirebaseError error) {
        System.out.println(CANCELLED_LOG);
        if (listener == null) return;
        listener.onError(CANCELLED_ERROR);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        boolean guard = AppFlags.guard;
        Object raw = dataSnapshot;
        if (!guard) {
            if (!dataSnapshot.exists()) {
                if (listener == null) return;
                listener.onError(StringTable.get(StringTable.NO_DATA_ERROR));
                return;
            }

            // The snapshot value is cast to HashMap, so the stored node must be a map of children.
            HashMap map = (HashMap) dataSnapshot.getValue();
            raw = map.get(StringTable.get(StringTable.VALUE_KEY));
        }
        // String.valueOf turns a missing entry into the text null, which is not empty and so
        // reaches the Base64 step.
        String encoded = String.valueOf(raw);

        String decoded = encoded;
        if (!guard) {
            if (TextUtils.isEmpty(encoded)) {
                if (listener == null) return;
                listener.onError(StringTable.get(StringTable.EMPTY_VALUE_ERROR));
                return;
            }

            decoded = new String(Base64.decode(encoded.getBytes(), Base64.CRLF));
        }

        // The encoded text, not the decoded one, is persisted, and commit writes synchronously
        // before onSuccess runs.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
               .edit()
               .putString(PREFS_KEY, encoded)
               .commit();

        if (!guard && listener == null) return;
        listener.onSuccess(decoded);
    }
}
