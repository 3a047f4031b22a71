/*
 * Walks each directory the user checked, recursively and on a background thread, skipping anything
 * whose path contains the FilmoraGo folder under external storage. Every audio file is added to
 * foundFiles, and every file visited is sent to the activity's handler. The activity's
 * stopRequested flag is reset in the constructor and checked before each root, each child and each
 * file. One closing message is sent after a stop and a different one after a full walk.
 */
package com.dortera.starvideo.screens;

import android.os.Environment;
import android.os.Message;

import com.cydalin.filmorago.share.ShareUtils;

import java.io.File;
import java.util.Collection;

/**
 * 扫描媒体文件的线程
 */
class MusicFileScanThread extends Thread {

    final MusicFindActivity activity;
    private String excludedDir;

    public MusicFileScanThread(MusicFindActivity activity) {
        super();
        this.activity = activity;
        this.excludedDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FilmoraGo";
        this.activity.stopRequested = false;
    }

    @Override
    public void run() {
        super.run();
        boolean hasEmulated = false;
        if (activity.checkedPaths.containsValue("/storage/emulated/legacy")
                && activity.checkedPaths.containsValue(Environment.getExternalStorageDirectory().getAbsolutePath())) {//如果某个主机上有"/storage/emulated/legacy",
            hasEmulated = true;//就说明emulated/0目录不是"/storage/emulated/legacy",就要过滤掉"/storage/emulated/legacy",但是
            //"/storage/emulated/legacy/xxx"目录不能过滤掉。
        }
        Collection<String> values = activity.checkedPaths.values();
        for (String path : values) {
            if (hasEmulated && path.equals("/storage/emulated/legacy")) {
                continue;
            }
            if (activity.stopRequested) {
                break;
            }
			/*过滤FilmoraGo目录*/
            if (!path.contains(excludedDir)) {
                File dir = new File(path);
                scanFile(dir);
            }
        }
        System.currentTimeMillis();
        if (activity.stopRequested) {
            activity.handler.sendEmptyMessage(1538);
        } else {
            activity.handler.sendEmptyMessage(1537);
        }
    }

    private void scanFile(File dir) {
        // Repeats the stop and exclusion checks for every nested entry, so a folder reached
        // through the walk is filtered as well.
        if (activity.stopRequested || dir.getAbsolutePath().contains(excludedDir)) {
            return;
        }

        if (dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            // listFiles returns null for a directory that cannot be read, which is then passed
            // over silently.
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (activity.stopRequested) {
                        break;
                    }
                    scanFile(fileList[i]);
                }
            }
        } else {
            // Every non-directory file is reported to the handler, audio or not; only audio files
            // are added to foundFiles.
            Message msg = activity.handler.obtainMessage(1536);
            String path = dir.getPath();
            if (ShareUtils.isAudio(path)) {
                activity.foundFiles.add(new MusicFileEntry(activity, path));
            }
            msg.obj = path;
            activity.handler.sendMessage(msg);
        }
    }

}
