/*
 * Runs file uploads and downloads as queued intents on an IntentService worker thread, handing
 * each one to a ShareHelper built in onCreate with the service itself as the listener. startUpload
 * records the task id and path in static fields, then queues an intent carrying id, uri and path
 * as extras, and onHandleIntent dispatches on the action. Transfer state lives in static fields
 * that every instance shares: onTotalSize stores the total, onProgress stores the running count
 * and posts a percent, and getProgress reads both without needing a service instance.
 */
package com.dortera.starvideo.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cydalin.filmorago.share.DownloadListener;
import com.cydalin.filmorago.share.ShareHelper;
import com.cydalin.filmorago.share.UploadListener;
import com.cydalin.utils.file.TaskMarker;

/* 文件传输服务，使用单独创建的线程类进程文件的上传及下载
 *
 */
public class FileService extends IntentService implements DownloadListener, UploadListener {

    private static TaskMarker fileTransfer;
    /**
     * Set by startUpload on the caller's thread before the intent is queued, so getUploadId
     * returns the new id at once even though the upload runs later; onError clears it to 0.
     */
    private static int uploadId;
    private static String uploadPath;
    /**
     * Written only by the onTotalSize and onProgress callbacks; static, so one pair of counters
     * describes whichever transfer last reported.
     */
    private static long totalBytes;
    private static long transferredBytes;
    private ShareHelper shareClient;
    private static Handler progressHandler;
    /**
     * Multiplying before dividing keeps the integer division from truncating every partial
     * transfer to 0: a total of 2000 with 500 moved gives 500*100/2000 = 25.
     */
    public static int getProgress() {
       return totalBytes != 0 ? (int) ((transferredBytes * 100) / totalBytes) : 100;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here because the helper needs the service Context; uploadFile and downloadFile use
        // it later on the worker thread.
        shareClient = new ShareHelper(this);
    }

    public static int getUploadId() {
        return uploadId;
    }
    public static void setProgressHandler(Handler progressHandler)
    {
        FileService.progressHandler=progressHandler;
    }

    /**
     * The same three values also travel as extras, so onHandleIntent works from the intent and not
     * from the statics, which a later call could overwrite first.
     */
    public static void startUpload(final Context context, int id, final String uri, String path) {
        Intent intent = new Intent(context, FileService.class);
        intent.setAction(ACTION_UPLOAD);
        uploadId = id;
        uploadPath = path;
        intent.putExtra(EXTRA_PARAM0, id);
        intent.putExtra(EXTRA_PARAM1, uri);
        intent.putExtra(EXTRA_PARAM2, path);
        context.startService(intent);
    }

    // Intent actions
    private static final String ACTION_UPLOAD = "com.dortera.starvideo.services.action.UPLOAD";
    private static final String ACTION_DOWNLOAD = "com.dortera.starvideo.services.action.DOWNLOAD";
    private static final String ACTION_FIND = "com.dortera.starvideo.services.action.FIND";

    // Parameters to the intent
    private static final String EXTRA_PARAM0 = "com.dortera.starvideo.services.extra.PARAM0";
    private static final String EXTRA_PARAM1 = "com.dortera.starvideo.services.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.dortera.starvideo.services.extra.PARAM2";

    /**
     * IntentService needs a no-argument constructor; the string passed up names its worker thread.
     */
    public FileService() {
        super("FileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the single worker thread; a null intent or an
        // unknown action does nothing, and a missing id extra arrives as -1.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final int taskId = intent.getIntExtra(EXTRA_PARAM0, -1);
                final String uri = intent.getStringExtra(EXTRA_PARAM1);
                final String path = intent.getStringExtra(EXTRA_PARAM2);
                uploadFile(taskId, uri, path);
            } else if (ACTION_DOWNLOAD.equals(action)) {
                final int taskId = intent.getIntExtra(EXTRA_PARAM0, -1);
                final String uri = intent.getStringExtra(EXTRA_PARAM1);
                final String path = intent.getStringExtra(EXTRA_PARAM2);
                downloadFile(taskId, uri, path);
            } else if(ACTION_FIND.equals(action)) {
                findFiles();
            }
        }
    }

    /**
     * The task id is set on the shared helper before each call so the transfer is tagged with it;
     * the cast pins the listener argument to the UploadListener type, since this service
     * implements both listener interfaces.
     */
    private void uploadFile(int taskId, String uri, String path) {
        // Upload the file
        shareClient.setTaskId(taskId);
        shareClient.upload(uri, path, (UploadListener) this);
    }

    private void downloadFile(int taskId, String uri, String path) {
        // Download the file
        shareClient.setTaskId(taskId);
        shareClient.download(uri, path, (DownloadListener) this);
    }

    private void findFiles() {
        if (fileTransfer != null) {
        }
    }

    @Override
    public void onReadProgress(long bytes) {
    }

    @Override
    public void onWriteProgress(long bytes) {
    }

    @Override
    public void onFinished(boolean success) {
    }

    /**
     * Runs on the transfer thread; the percent goes out as arg1 of message 2049 through the
     * handler set by setProgressHandler, which must be set before any transfer starts. A total of
     * zero, as for an empty file or an unknown size, reads as 100.
     */
    @Override
    public void onProgress(long transferred) {
        FileService.transferredBytes=transferred;
        Message msg = progressHandler.obtainMessage(2049);
        long progress=getProgress();
        msg.arg1 = (int)progress;
        progressHandler.sendMessage(msg);

    }

    /**
     * Should arrive before the first onProgress; until it does, the total left by the previous
     * transfer is used, or 0, which getProgress reports as 100.
     */
    @Override
    public void onTotalSize(long totalBytesToReadWrite) {
        FileService.totalBytes=totalBytesToReadWrite;
    }

    /**
     * Errors reuse message 2049 with arg1 -1, which no real percent can take. The failed upload is
     * no longer under way, so no share screen shows its target busy.
     */
    @Override
    public void onError() {
        uploadId = 0;
        Message msg = progressHandler.obtainMessage(2049);
        msg.arg1 = -1;
        progressHandler.sendMessage(msg);
    }

    protected void starttaiomegodecemberjune() {
    }

    protected void starttaiomegodecemberjunemay() {
    }
}
