package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * A stand-in for the StartApp SDK's entry point, not that SDK: no ad service is rebuilt here, so
 * init does nothing.
 */
public class StartAppSDK {
    public static void init(Context context, String id) {
    }
}
