/*
 * Delivers messages to MainActivity on this handler's thread, holding the activity only through a
 * weak reference. Messages that arrive after the activity has been collected are logged and
 * dropped. Frame-hook messages carry an event type in arg1, and seek-position messages carry two
 * ints in arg1 and arg2.
 */
package com.cydalin.filmorago.media.player;

import android.os.Handler;
import android.os.Message;

import com.dortera.starvideo.screens.MainActivity;
import com.cydalin.utils.log.AppLog;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {

    private static final String TAG = ActivityHandler.class.getSimpleName();

    public static final int MSG_CODE_FRAME_HOOK = 0;
    public static final int MSG_CODE_SEEK_POSITION = 1;

    private WeakReference<MainActivity> activityRef;

    public ActivityHandler(MainActivity activity) {
        activityRef = new WeakReference<MainActivity>(activity);
    }

    public void sendEvent(int type) {
        // sendEvent always posts the frame-hook code, so seek-position messages must be built by
        // callers with that code and both args.
        sendMessage(obtainMessage(MSG_CODE_FRAME_HOOK, type, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        MainActivity activity = activityRef.get();
        if (activity == null) {
            AppLog.warn(TAG, "ActivityHandler.handleMessage: activity is null");
            return;
        }

        switch (what) {
            case MSG_CODE_FRAME_HOOK:
                activity.onFrameHook(msg.arg1);
                break;
            case MSG_CODE_SEEK_POSITION:
                activity.setLastSeekPosition(msg.arg1, msg.arg2);
                break;
            default:
                // Any other what code throws on the handler's thread instead of being ignored.
                throw new RuntimeException("unknown msg " + what);
        }
    }

}
