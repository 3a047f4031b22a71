/*
 * Downloads one remote track into a temporary file beside its target path. It reports
 * whole-percent progress by storing the percentage in the track's bitrate field and posting 2457
 * to the owning fragment. When the stream ends, it drops its entry from owner.downloadTasks and
 * renames the temp file to the target. The file is kept only if its MD5 matches the one held in
 * the track's thumbnail path; in that case the display name switches from the URL to the local
 * path. cancel, called from the fragment's onDestroy, stops the read loop.
 */
package com.dortera.starvideo.fragment;

import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.file.MusicData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class MusicDownloadThread extends Thread {
    private String localPath;
    private MusicData music;
    final MusicChooseFragment owner;
    private int position;
    /**
     * Cleared by cancel; the loop checks it after every read.
     */
    private boolean running = true;
    /**
     * Partial data goes to localPath plus "temp", so the exists check in onItemClick only ever
     * sees completed downloads under the final name.
     */
    private File tempFile;
    /**
     * Captured at construction because it is the key in downloadTasks, while the track's display
     * name changes on success.
     */
    private String url;

    public MusicDownloadThread(MusicChooseFragment this$0, int position, MusicData music, String localPath) {
        this.owner = this$0;
        this.music = music;
        this.position = position;
        this.localPath = localPath;
        this.tempFile = new File(this.localPath + "temp");
        this.url = music.getDisplayName();
    }

    @Override
    public void run() {
        int totalLen = 0;
        byte[] buf = new byte[1024];
        if (this.url != null) {
            FileOutputStream fos = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
                // Asks for an uncompressed body so the reported content length matches the bytes
                // counted.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                conn.connect();
                InputStream ins = conn.getInputStream();
                // -1 when the server sends no length; progress then stays at 0 for the whole
                // download.
                int contentLength = conn.getContentLength();
                fos = new FileOutputStream(this.tempFile);
                int lastPercent = 0;
                while (true) {
                    int len = ins.read(buf);
                    if (len == -1 || !this.running) {
                        break;
                    }
                    fos.write(buf, 0, len);
                    totalLen += len;
                    // 51200 of 204800 bytes gives 25; multiplying by 100L keeps the product in
                    // long, since an int would overflow past about 21 MB.
                    int percent = contentLength > 0 ? (int) ((totalLen * 100L) / contentLength) : lastPercent;
                    // Messages go out only when the whole percent changes, at most about a hundred
                    // per download.
                    if (percent != lastPercent) {
                        this.music.setBitrate(percent);
                        this.owner.handler.sendEmptyMessage(2457);
                        lastPercent = percent;
                    }
                }
                fos.flush();
                // The entry is removed before the rename, so the next redraw no longer shows a
                // percentage for this URL.
                synchronized (this.owner.downloadTasks) {
                    if (this.owner.downloadTasks.containsKey(this.url)) {
                        this.owner.downloadTasks.remove(this.url);
                    }
                }
                File target = new File(this.localPath);
                if (this.tempFile.renameTo(target)) {
                    // keep the file only if its checksum matches the expected one
                    String fileMd5 = ShareUtils.getFileMd5(target);
                    if (fileMd5 != null && fileMd5.equals(this.music.getThumbnailPath())) {
                        this.music.setDisplayName(this.localPath);
                    } else {
                        // On a checksum mismatch, progress is reset and the file deleted; the
                        // display name stays the URL, so the next click downloads again.
                        this.music.setBitrate(0);
                        target.delete();
                    }
                }
            } catch (IOException e) {
                // Any I/O failure removes the partial file, zeroes progress and unregisters the
                // URL so the track can be clicked again.
                this.tempFile.delete();
                this.music.setBitrate(0);
                synchronized (this.owner.downloadTasks) {
                    if (this.owner.downloadTasks.containsKey(this.url)) {
                        this.owner.downloadTasks.remove(this.url);
                    }
                }
            } finally {
                // Always posted, so the grid redraws after success, mismatch or failure.
                this.owner.handler.sendEmptyMessage(2457);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Does not interrupt a blocking read; the loop sees the cleared flag once the current read
     * returns.
     */
    public void cancel() {
        this.running = false;
        this.tempFile.delete();
    }
}
