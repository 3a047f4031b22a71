package com.dortera.starvideo.screens;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.download.HttpDownloader;

import org.json.JSONException;
import org.json.JSONObject;

class StartActivity$1 implements Runnable {
    final StartActivity activity;

    StartActivity$1(StartActivity startactivity) {
        activity = startactivity;
    }

    @Override
    public void run() {
        String result = new HttpDownloader().fetchText("http://api.example/public/index.php", "?_url=/newfilmorago/currentVersion");
        try {
            if (!"".equals(result)) {
                JSONObject jsonobject = new JSONObject(result);
                WSApplication.getInstance().setResourceVersion("featured", jsonobject.getString("featured_version"));
                WSApplication.getInstance().setResourceVersion("filter", jsonobject.getString("filter_version"));
                WSApplication.getInstance().setResourceVersion("overlay", jsonobject.getString("overlay_version"));
                WSApplication.getInstance().setResourceVersion("element", jsonobject.getString("element_version"));
                WSApplication.getInstance().setResourceVersion("caption", jsonobject.getString("caption_version"));
                WSApplication.getInstance().setResourceVersion("content", jsonobject.getString("content_version"));
                WSApplication.getInstance().setResourceVersion("collection", jsonobject.getString("collection_version"));
            }
        } catch (JSONException jsonexception) {
        }
    }
}
