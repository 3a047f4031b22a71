package com.dortera.starvideo.screens;

import android.os.Message;

import com.dortera.starvideo.small.download.HttpDownloader;

import org.json.JSONObject;

class StartActivity$6 implements Runnable {
    final StartActivity activity;
    final String linkType;

    StartActivity$6(StartActivity startactivity, String s) {
        activity = startactivity;
        linkType = s;
    }

    @Override
    public void run() {
        try {
            String result = new HttpDownloader().fetchText("http://config.example/download/filmorago_config.json", "");
            JSONObject jsonobject = new JSONObject(result);
            String s = "";
            if ("Desktop_Link".equals(linkType)) {
                s = jsonobject.getJSONObject("Desktop_Link").getString("URL");
            } else if ("Like_Link".equals(linkType)) {
                s = jsonobject.getJSONObject("Like_Link").getString("URL");
            } else if ("Rate_Link".equals(linkType)) {
                s = jsonobject.getJSONObject("Rate_Link").getString("URL");
            }
            Message msg = activity.handler.obtainMessage(1003);
            msg.obj = s;
            activity.handler.sendMessage(msg);
        } catch (Exception exception) {
            activity.handler.sendEmptyMessage(4130);
        }
    }
}
