package com.dortera.starvideo.screens;

import android.os.Message;

import com.cydalin.utils.file.ProgressCallback;

class StartActivity$7$2 implements ProgressCallback {
    int lastPercent;
    final StartActivity$7 outer;

    StartActivity$7$2(StartActivity$7 startactivity$7) {
        outer = startactivity$7;
        lastPercent = 0;
    }

    @Override
    public void onProgress(int i, long l) {
        int j = (int) ((long) (i * 30) / l);
        if (j != lastPercent) {
            lastPercent = j;
            Message msg = outer.activity.handler.obtainMessage(5002, i, (int) l);
            outer.activity.handler.sendMessage(msg);
        }
    }
}
