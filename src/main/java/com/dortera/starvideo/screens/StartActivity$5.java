package com.dortera.starvideo.screens;

import android.content.DialogInterface;

import com.cydalin.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class StartActivity$5 implements DialogInterface.OnDismissListener {
    final StartActivity activity;

    StartActivity$5(StartActivity startactivity) {
        activity = startactivity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        PrefUtils.putString("checkUpdateTime", (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis())).toString());
    }
}
