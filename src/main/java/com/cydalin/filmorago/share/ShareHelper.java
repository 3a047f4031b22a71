package com.cydalin.filmorago.share;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Moves a file to or from a URL over HTTP for the file service: an upload is one POST of the
 * file's bytes, a download one GET into the file.
 */
public class ShareHelper {
    private int taskId = -1;

    public ShareHelper(Context context) {
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void upload(String uri, String path, UploadListener listener) {
        File file = new File(path);
        try {
            listener.onTotalSize(file.length());
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "video/mp4");
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    listener.onReadProgress(n);
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onProgress(sent);
                }
            } finally {
                in.close();
                out.close();
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            listener.onFinished(code / 100 == 2);
        } catch (IOException e) {
            listener.onError();
        }
    }

    public void download(String uri, String path, DownloadListener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            listener.onTotalSize(connection.getContentLength());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[64 * 1024];
                long received = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    listener.onWriteProgress(n);
                    received += n;
                    listener.onProgress(received);
                }
            } finally {
                in.close();
                out.close();
            }
            connection.disconnect();
            listener.onFinished(true);
        } catch (IOException e) {
            listener.onError();
        }
    }
}
