/*
 * Runs an album import on a background thread for AlbumDeviceActivity. It first swaps web paths in
 * selectedPaths for local files, then probes each path. When a file cannot be decoded, it asks the
 * user through the activity's handler and blocks on activity.lock for the answer. It then drops
 * undecodable paths, logs analytics events, and either copies the files into the project directory
 * or keeps their paths before posting a MediaData list back. Progress and outcome reach the UI
 * only as handler messages. The thread reads and writes the activity's isActive, userChoice,
 * albumFlag, selectedPaths and pendingTag throughout.
 */
package com.dortera.starvideo.screens;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Message;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.media.probe.MediaProbe;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.file.MediaScanner;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the activity; all import state lives in fields of that activity, which the UI thread
 * and this thread both use.
 */
class AlbumImportThread extends Thread {

    final AlbumDeviceActivity activity;

    AlbumImportThread(AlbumDeviceActivity albumDeviceActivity) {
        super();
        this.activity = albumDeviceActivity;
    }

    @Override
    public void run() {
        // Counts completed one-second sleeps. An interrupted sleep skips the increment, so it does
        // not count toward the limit.
        int i = 0;
        // wait at most about 5 seconds for another import to finish
        while (AlbumDeviceActivity.instanceCount > 0) {
            try {
                Thread.sleep(1000L);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // After six completed sleeps the shared counter is forced to zero, so this loop ends
            // even if the count never drops on its own.
            if (i > 5) {
                AlbumDeviceActivity.instanceCount = 0;
            }
        }
        // The counter is raised before the import and lowered in finally, so it drops again on
        // every early return or exception inside importSelected.
        AlbumDeviceActivity.instanceCount++;
        try {
            importSelected();
        } finally {
            AlbumDeviceActivity.instanceCount--;
        }
    }

    /**
     * The import itself, which run counts in instanceCount while it lasts.
     */
    private void importSelected() {
        int i;
        // Web downloads happen before probing, so every later step sees local file paths in
        // selectedPaths.
        downloadWebMedia();
        if (activity.isActive) {
            ArrayList<MediaData> arrayList = new ArrayList<MediaData>();
            MediaProbe mediaProbe = new MediaProbe();
            int size = activity.selectedPaths.size();
            List list = new ArrayList();
            String str = "";
            // With albumFlag 2 the target directory comes from the intent and no project is
            // created. Otherwise a new numbered directory is made: if createProjectDir returns 3,
            // the project name is the project_name string followed by 3.
            if (2 == activity.albumFlag) {
                activity.pendingTag = activity.getIntent().getStringExtra(MainActivity.projectPathKey);
            } else {
                int projectIndex = MediaPaths.createProjectDir();
                str = activity.getString(R.string.project_name) + projectIndex;      //创建新的project
                activity.pendingTag = MediaPaths.getProjectDir(MediaPaths.getProjectDirName() + projectIndex);
            }
            // Reset so the first undecodable file triggers the prompt. Once the user accepts,
            // userChoice stays true and later failures are dropped without asking again.
            activity.userChoice = false;
            activity.handler.sendEmptyMessage(4121);
            int videoCount = 0;
            int imageCount = 0;
            long duration = 0L;
            // The loop also stops early as soon as the activity goes inactive.
            for (int i3 = 0; i3 < size && activity.isActive; i3++) {
                String str3 = activity.selectedPaths.get(i3);
                // Stays false for null paths and for types that are neither video nor image, so
                // those paths also land in the removal list.
                boolean a = false;
                if (str3 != null) {
                    if (ShareUtils.isVideo(str3)) {
                        a = mediaProbe.canDecode(str3, 0);
                        if (a) {
                            videoCount++;
                            duration = accumulateVideoDuration(duration, str3);
                        }
                    } else if (ShareUtils.isImage(str3)) {
                        a = mediaProbe.canDecode(str3, 2);
                        if (a) {
                            imageCount++;
                            duration = accumulateImageDuration(duration, str3);
                        }
                    } else {
                        AppLog.error("AlbumDeviceActivity", "unsupport media:path = " + str3);
                    }
                    Message obtainMessage = activity.handler.obtainMessage(4119);
                    // Percent of files probed so far, truncated to an int: with size 3, the first
                    // file gives 33 and the third gives 100.
                    obtainMessage.arg1 = (int) (100.0f * ((float) (i3 + 1)) / ((float) size));
                    activity.handler.sendMessage(obtainMessage);
                }
                if (!a) {
                    list.add(str3);
                    AppLog.debug("AlbumDeviceActivity", "remove unsupport media:path = " + str3);
                }
                // The handler shows the prompt, and this thread sleeps on the lock until the UI
                // side notifies it. Any exception from wait is swallowed and treated like a
                // wake-up, so userChoice alone decides what follows.
                if (!activity.userChoice && !a) {
                    activity.handler.sendEmptyMessage(4115);
                    synchronized (activity.lock) {
                        try {
                            activity.lock.wait();
                        } catch (Exception e) {
                        }
                    }
                    // If the user declined, the import is abandoned here without removing anything.
                    if (!activity.userChoice) {
                        AppLog.warn("AlbumDeviceActivity", "DownloadThread quit,mWhenNoSupport=" + activity.userChoice);
                        activity.handler.sendEmptyMessage(4129);
                        return;
                    }
                    AppLog.info("AlbumDeviceActivity", "mWhenNoSupport=" + activity.userChoice);
                }
            }
            // Removal happens after the loop so the indexes used while probing stay valid. size is
            // refreshed so the copy loops walk the shortened list.
            if (!(activity.selectedPaths == null || list == null || list.size() <= 0)) {
                activity.selectedPaths.removeAll(list);
                size = activity.selectedPaths.size();
            }
            // The counts and duration cover only files that decoded.
            reportImportStats(videoCount, imageCount, duration);
            if (activity.selectedPaths == null || activity.selectedPaths.size() < 1) {
                AppLog.info("AlbumDeviceActivity", "mSelectedList size =0 ,quit");
                activity.handler.sendEmptyMessage(4129);
                activity.handler.sendEmptyMessage(4130);
                return;
            } else {
                // Only records an analytics event when space looks short; the import goes on
                // either way.
                checkStorageSpace();
                // The is_copy_file preference picks between copying each file into pendingTag and
                // keeping the original path in the MediaData.
                if (PrefUtils.getBoolean("is_copy_file", false)) {
                    activity.handler.sendEmptyMessage(4118);
                    for (i = 0; i < size && activity.isActive; i++) {
                        String str3 = activity.selectedPaths.get(i);
                        if (str3 != null) {
                            MediaData mediaData = new MediaData();
                            if (ShareUtils.isVideo(str3)) {
                                mediaData.setType("video");
                            } else if (ShareUtils.isImage(str3)) {
                                mediaData.setType("image");
                            } else {
                                AppLog.error("AlbumDeviceActivity", "unsupport media:path = " + str3);
                            }
                            // A true result means the copy failed and the failure message was
                            // already sent, so the import ends here.
                            if (copyAndAddMedia(arrayList, size, i, str3, mediaData)) {
                                return;
                            }
                        }
                    }
                } else {
                    for (i = 0; i < size && activity.isActive; i++) {
                        String str4 = activity.selectedPaths.get(i);
                        if (str4 != null) {
                            MediaData mediaData = new MediaData();
                            if (ShareUtils.isVideo(str4)) {
                                mediaData.setType("video");
                            } else if (ShareUtils.isImage(str4)) {
                                mediaData.setType("image");
                            } else {
                                AppLog.error("AlbumDeviceActivity", "unsupport media:path = " + str4);
                            }
                            mediaData.setPath(str4);
                            arrayList.add(mediaData);
                        }
                    }
                }
                // If the activity went inactive while copying, a newly created project directory is
                // deleted instead of being saved.
                if (activity.isActive) {
                    // Only albumFlag 1 records the project, under the name built above, in the
                    // database.
                    if (1 == activity.albumFlag) {
                        DatabaseManager.getInstance().insertProject(activity.pendingTag, str);
                    }
                    Message obtainMessage2 = activity.handler.obtainMessage(4369);
                    obtainMessage2.obj = arrayList;
                    activity.handler.sendMessage(obtainMessage2);
                } else {
                    if (2 != activity.albumFlag) {
                        FileUtils.deleteRecursively(activity.pendingTag);
                    }
                    activity.handler.sendEmptyMessage(4129);
                }
            }
        }
    }

    /**
     * Copies one source into pendingTag under its hashed cache name and appends the MediaData.
     * Parameter i is the list size and i2 the file's index. A target that already exists is reused
     * without copying and without a progress message. Returns true only when the copy fails.
     */
    private boolean copyAndAddMedia(ArrayList<MediaData> arrayList, int i, int i2, String str, MediaData mediaData) {
        String str2 = activity.pendingTag + File.separator + buildCacheFileName(str);
        if (new File(str2).exists()) {
            mediaData.setPath(str2);
            arrayList.add(mediaData);
        } else {
            Message obtainMessage = activity.handler.obtainMessage(4116);
            // Built before the copy but sent only on success. For index 0 of 2, arg1 is 50.
            obtainMessage.arg1 = (int) (100.0f * ((float) (i2 + 1)) / ((float) i));
            if (FileUtils.copyFile(str, str2, true, new CopyProgressListener(this))) {
                AppLog.info("AlbumDeviceActivity", "copyFile ok");
                mediaData.setPath(str2);
                arrayList.add(mediaData);
                activity.handler.sendMessage(obtainMessage);
                AppLog.info("AlbumDeviceActivity", "mSelectedList can decode,path = " + str2);
            } else {
                File file = new File(str2);
                // On failure the whole parent directory, which is the project directory, is
                // removed for a new project; for an existing project only the partial copy is.
                if (!(file == null || !file.exists())) {
                    if (2 == activity.albumFlag) {
                        file.delete();
                    } else {
                        FileUtils.deleteRecursively(new File(str2).getParent());
                    }
                }
                AppLog.info("AlbumDeviceActivity", "copyFile fail");
                Message obtainMessage2 = activity.handler.obtainMessage(4120);
                // A copy stopped by the user's cancel is no lack of storage.
                obtainMessage2.arg1 = activity.isActive ? -1 : 0;
                activity.handler.sendMessage(obtainMessage2);
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the byte sizes of every selected path; File.length gives 0 for a path that does not
     * exist. If the total does not fit, logs the device model, the needed size and the free size.
     */
    private void checkStorageSpace() {
        int i = 0;
        long j = 0;
        while (i < activity.selectedPaths.size()) {
            j += new File(activity.selectedPaths.get(i)).length();
            i++;
        }
        if (!FileUtils.hasEnoughSpace(j)) {
            String str = Build.MODEL;
            // Integer division by 1048576 (1024 × 1024) turns bytes into whole mebibytes. For
            // example, 5242880 bytes becomes 5, and anything under one mebibyte becomes 0.
            j /= 1048576;
            long availableStorage = FileUtils.getAvailableStorage() / 1048576;
            trackerpro.logEvent("Import-Space", String.format(activity.getString(R.string.space_import), str, Long.valueOf(j), Long.valueOf(availableStorage)));
        }
    }

    /**
     * Each entry starting with "http" is given a local path under "Web". If that file already
     * exists, a progress message of 100 is sent for its index; otherwise activity.downloadFile is
     * asked to fetch it. Either way, the list entry is replaced by the local path.
     */
    private void downloadWebMedia() {
        for (int i = 0; i < activity.selectedPaths.size() && activity.isActive; i++) {
            if (activity.selectedPaths.get(i) != null && activity.selectedPaths.get(i).startsWith("http")) {
                String filePath = MediaPaths.getFilePath("Web", activity.selectedPaths.get(i), MediaPaths.getExtension(activity.selectedPaths.get(i)));
                // A null local path stops the whole pass, leaving this and any later web entries
                // unchanged.
                if (filePath == null) {
                    return;
                }
                if (new File(filePath).exists()) {
                    Message obtainMessage = activity.handler.obtainMessage(4114);
                    obtainMessage.arg1 = i;
                    obtainMessage.arg2 = 100;
                    activity.handler.sendMessage(obtainMessage);
                } else {
                    activity.downloadFile(activity.selectedPaths.get(i), filePath, null, i);
                }
                activity.selectedPaths.set(i, filePath);
            }
        }
    }

    /**
     * i is the video count, i2 the image count and j the summed duration. With both counts zero,
     * no Import-Zero event is sent. Equal counts, including 0 and 0, log both_big; 3 videos and 5
     * images log picture_big.
     */
    private void reportImportStats(int i, int i2, long j) {
        trackerpro.logEvent("Import-File-Time", ShareUtils.formatDuration(j));
        if (0 != i2 && 0 != i) {
            trackerpro.logEvent("Import-Zero", "both");
        } else if (0 == i2 && 0 != i) {
            trackerpro.logEvent("Import-Zero", "video_all");
        } else if (0 != i2 && 0 == i) {
            trackerpro.logEvent("Import-Zero", "picture_all");
        }
        if (i2 > i) {
            trackerpro.logEvent("Import-Clips-Type", "picture_big");
        } else if (i2 < i) {
            trackerpro.logEvent("Import-Clips-Type", "video_big");
        } else {
            trackerpro.logEvent("Import-Clips-Type", "both_big");
        }
        trackerpro.logEvent("Import-Video", "" + i);
        trackerpro.logEvent("Import-Pic", "" + i2);
        trackerpro.logEvent("Import-File-Num", "" + activity.selectedPaths.size());
        if (PrefUtils.getBoolean("is_copy_file", false)) {
            trackerpro.logEvent("Import-Copy", "open");
        } else {
            trackerpro.logEvent("Import-Copy", "close");
        }
    }

    /**
     * Decodes only the image bounds, so no pixels are loaded, and logs them as width X height. It
     * then adds a fixed 3000 to the running total, whether or not the bounds were read. Two images
     * add 6000.
     */
    private long accumulateImageDuration(long j, String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(options.outWidth).append("X").append(options.outHeight);
        trackerpro.logEvent("Import-Resolution", stringBuffer.toString());
        return j + 3000;
    }

    /**
     * Parses one metadata value as a long, adds it to the running total and logs it. It also logs
     * three more values in the form a X b (c). Any exception, such as a missing value making
     * parseLong fail, returns the total unchanged, and the retriever is released in finally in
     * every case.
     */
    private long accumulateVideoDuration(long j, String str) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(str);
            // The retriever returned here replaces the local reference, so the finally block
            // releases whichever instance is current.
            mediaMetadataRetriever = MediaScanner.attachDataSource(mediaMetadataRetriever, str);
            long parseLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
            String extractMetadata = mediaMetadataRetriever.extractMetadata(18);
            String extractMetadata2 = mediaMetadataRetriever.extractMetadata(19);
            String extractMetadata3 = mediaMetadataRetriever.extractMetadata(24);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(extractMetadata).append("X").append(extractMetadata2).append("(").append(extractMetadata3).append(")");
            j += parseLong;
            trackerpro.logEvent("Import-Video-Time", ShareUtils.formatDuration(parseLong));
            trackerpro.logEvent("Import-Resolution", stringBuffer.toString());
        } catch (Exception e) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
        return j;
    }

    /**
     * Produces the MD5 of the full path plus everything from the last dot on. For example,
     * "/sdcard/a/clip.mp4" gives the hash followed by ".mp4". A path with no dot, or a dot only at
     * index 0, gets no extension. The same source path always maps to the same name, which lets
     * copyAndAddMedia reuse an earlier copy. Any exception yields an empty string.
     */
    public String buildCacheFileName(String str) {
        int lastIndexOf = str.lastIndexOf(".");
        try {
            return ShareUtils.getMd5(str) + (lastIndexOf > 0 ? str.substring(lastIndexOf, str.length()) : "");
        } catch (Exception e) {
            return "";
        }
    }
}
