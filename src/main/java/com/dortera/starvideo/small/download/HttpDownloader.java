/*
 * Performs blocking HTTP GET requests that either read a whole response body into a UTF-8 string
 * or stream it to a file with progress callbacks. One cancelled flag, shared by every call on the
 * same instance and written through setCancelled, stops the file copy loop between chunks. The
 * download never resets that flag, so a reused instance stays cancelled until it is set back to
 * false. Failures are caught and come back as an empty string or false instead of being thrown.
 */
package com.dortera.starvideo.small.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    /**
     * Checked after each buffer is read in downloadFile, so cancellation takes effect within one
     * 1024-byte chunk.
     */
    public boolean cancelled = false;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * params is appended verbatim to the URL, so it must carry its own '?' or '&'; the body of any
     * response is returned, and "" comes back when any step throws.
     */
    public String fetchText(String urlAddress, String params) {
        URL url = null;
        String result = "";
        HttpURLConnection conn = null;
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        try {
            if (params != null && !"".equals(params)) {
                urlAddress = urlAddress + params;
            }
            url = new URL(urlAddress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Referer", urlAddress);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.connect();

            // For a non-200 code the error stream is read instead, so the caller still receives
            // the server's message text rather than nothing.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = conn.getInputStream();
            } else {
                input = conn.getErrorStream();
            }

            byte[] bytes = new byte[1024];
            int len = 0;
            baos = new ByteArrayOutputStream();
            while ((len = input.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }

            baos.flush();
            // Decoding happens only after every byte is collected, so a multi-byte UTF-8 character
            // split across two 1024-byte reads still decodes correctly.
            result = baos.toString("UTF-8");
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) conn.disconnect();
                if (input != null) input.close();
                if (baos != null) baos.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns true only when a 200 response is copied to the end without cancellation; any other
     * status leaves result false and creates no file, and itemId and groupId are only passed
     * through to the listener.
     */
    public boolean downloadFile(String taskId, String urlAddress, File outputFile, DownloadListener listener, int itemId, int groupId) {
        URL url = null;
        boolean result = false;
        InputStream in = null;
        FileOutputStream os = null;
        try {
            url = new URL(urlAddress);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Referer", urlAddress);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                // getContentLength gives -1 when the server sends no length, and then no progress
                // is reported at all.
                int total = conn.getContentLength();
                os = new FileOutputStream(outputFile);
                int c = 0;
                int offset = 0;

                byte buffer[] = new byte[1024];
                while ((c = in.read(buffer)) != -1) {
                    // A cancelled download returns false and leaves a partial file.
                    if (cancelled) break;
                    os.write(buffer, 0, c);
                    // offset only advances inside this check, for example 1024, 2048, 3072, 4096
                    // of 4096 when each read fills the buffer.
                    if (listener != null && total > 0) {
                        offset += c;
                        listener.onProgress(taskId, offset, total, itemId, groupId);
                    }
                }
                os.flush();
                if (conn != null) conn.disconnect();
                result = !cancelled;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
