/*
 * Resets and reinstalls the bundled resources on a background thread: it deletes earlier engine
 * files, records the app version, unzips the engine archive, clears the image cache, replaces the
 * bundled music, then initializes native code and saves the config. Progress and results reach
 * StartActivity only as handler message codes. The two nested callbacks scale unzip progress into
 * coarse steps. resourcesReady is set last, after both unzip attempts, whether or not they
 * succeeded.
 */
package com.dortera.starvideo.screens;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Message;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.media.engine.MediaEngine;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.file.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源复制启动线程
 */
class ResourceCopyTask implements Runnable {
    final StartActivity activity;
    final String appVersion;

    ResourceCopyTask(StartActivity activi, String version) {
        activity = activi;
        appVersion = version;
    }

    @Override
    public void run() {
        // Removing these first means the unzip writes into a files directory without the earlier
        // engine config and resources.
        FileUtils.deleteFile(activity.getFilesDir().getAbsolutePath() + File.separator +
                "NLEResourceLib.xml");
        FileUtils.deleteFile(activity.getFilesDir().getAbsolutePath() + File.separator +
                "NLEService.xml");
        FileUtils.deleteRecursively(activity.getFilesDir().getAbsolutePath() + File.separator +
                "Resources");
        // The version is stored before copying, so it is recorded even if a later unzip fails.
        PrefUtils.putString("app_version", appVersion);
        Context context = activity.getApplicationContext();
        AssetManager assetmanager = context.getAssets();
        // A failed engine install is reported as a failed copy, so the next start tries again.
        boolean installed = true;
        try {
            // The fixed total passed here is the divisor in NleUnzipProgress, and the same value
            // is stored as resource_size once music succeeds.
            com.cydalin.utils.file.FileUtils.unzip(818715L,
                    assetmanager.open("nleResources.zip"),
                    activity.getFilesDir().getAbsolutePath() + File.separator,
                    new NleUnzipProgress(this));
        } catch (IOException ioexception) {
            installed = false;
        }
        // Sent even when the engine unzip failed; the outcome is carried by the initialized flag
        // set next.
        activity.handler.sendEmptyMessage(4001);
        MediaEngine.setInitialized(installed);
        com.cydalin.utils.file.FileUtils.clearDirectory(MediaPaths.getImageCacheDir());
        activity.handler.sendEmptyMessage(4003);
        String s = MediaPaths.getMusicDir();
        File file = new File(s + "Champlin.mp3");
        if (file != null && file.exists()) {
            file.delete();
        }
        activity.handler.sendEmptyMessage(5001);
        try {
            InputStream inputstream = assetmanager.open("music.zip");
            com.cydalin.utils.file.FileUtils.unzip(FileUtils.getAssetSize(activity.getApplicationContext(), "music.zip"),
                    inputstream, s,
                    new MusicUnzipProgress(this));
            PrefUtils.putLong("resource_size", 818715L);
            // 5003 needs both unzips to succeed; a failed engine unzip with working music still
            // reports 5004.
            activity.handler.sendEmptyMessage(installed ? 5003 : 5004);
        } catch (IOException ioexception1) {
            activity.handler.sendEmptyMessage(5004);
        }
        NativeInterface.init(activity.getApplicationContext());
        activity.checkDailyUpdate();
        WSApplication.getInstance().saveConfig();
        // Set only after native init, the update check and the config save have all returned.
        activity.resourcesReady = true;
    }

    static class NleUnzipProgress implements ProgressCallback {
        int lastPercent;
        final ResourceCopyTask outer;

        NleUnzipProgress(ResourceCopyTask resourcecopytask) {
            outer = resourcecopytask;
            lastPercent = 0;
        }

        @Override
        public void onProgress(int i, long l) {
            // Scales progress to 0..60: 409357 of 818715 bytes gives 24561420 / 818715 = 29. A
            // message is sent only when that step changes.
            int j = (int) ((long) (i * 60) / l);
            if (j != lastPercent) {
                lastPercent = j;
                Message msg = outer.activity.handler.obtainMessage(3002);
                msg.arg1 = lastPercent;
                outer.activity.handler.sendMessage(msg);
            }
        }
    }

    static class MusicUnzipProgress implements ProgressCallback {
        int lastPercent;
        final ResourceCopyTask outer;

        MusicUnzipProgress(ResourceCopyTask resourcecopytask) {
            outer = resourcecopytask;
            lastPercent = 0;
        }

        @Override
        public void onProgress(int i, long l) {
            // Scales to 0..30 just to throttle messages: halfway gives 15. The message carries the
            // raw byte count and total, not the scaled value.
            int j = (int) ((long) (i * 30) / l);
            if (j != lastPercent) {
                lastPercent = j;
                Message msg = outer.activity.handler.obtainMessage(5002, i, (int) l);
                outer.activity.handler.sendMessage(msg);
            }
        }
    }
}
