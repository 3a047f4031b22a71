/*
 * Fetches the detail file for DetailFragment on a background thread. Paths not ending in .mp4,
 * .jpg or .png get 1027 at once so the fragment uses its web view, and an existing file whose MD5
 * matches the resource's expected hash also gets 1027 without network work. Otherwise it streams
 * the detail URL into a temp file, posting percent progress as 1025 while the fragment is not
 * paused, then renames it to the local path and checks the MD5 again. Failures delete the target
 * file and post 1026 unless paused; cancel only stops the copy loop.
 */
package com.dortera.starvideo.small.mall2;

import android.os.Message;

import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.MediaPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    final DetailFragment fragment;
    private boolean isRunning = true;
    private File successFile;

    DownloadThread(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File tempFile = null;
        try {
            if (!fragment.localPath.endsWith(".mp4") && !fragment.localPath.endsWith(".jpg") && !fragment.localPath.endsWith(".png")) {
                fragment.handler.sendEmptyMessage(1027);
                return;
            }

            successFile = new File(fragment.localPath);
            // an existing file with a matching hash is used as is, otherwise it is downloaded again
            if (successFile != null && successFile.exists()
                    && ShareUtils.getFileMd5(successFile).equals(fragment.resource.getDetailUrlMd5())) {
                if (fragment.resource != null
                        && ShareUtils.getFileMd5(successFile)
                        .equals(fragment.resource.getDetailUrlMd5())) {
                    fragment.handler.sendEmptyMessage(1027);
                } else {
                    handleFailure();
                }
                return;
            }

            // Twenty-second connect and read timeouts. Accept-Encoding identity asks for an
            // uncompressed body, so the content length matches the bytes counted for the
            // percentage.
            conn = (HttpURLConnection) (new URL(fragment.resource.getDetailUrl()).openConnection());
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.connect();

            is = conn.getInputStream();
            // Returns -1 when the server sends no length; the percent formula then posts 0.
            int contentLength = conn.getContentLength();

            // Written in the same per-type folder as the final file, but named by the MD5 of the
            // URL so it does not collide with the final file name.
            tempFile = new File(MediaPaths.getWebDir()
                    + fragment.resource.getFileType() + File.separator
                    + ShareUtils.getMd5(fragment.resource.getDetailUrl()));

            fos = new FileOutputStream(tempFile);

            byte[] buf = new byte[1024];
            int ch;
            int currentLength = 0;

            while (isRunning && fos != null) {
                ch = is.read(buf);
                // isRunning is checked around each read and write, so cancel stops the copy within
                // one 1 KB chunk.
                if (ch == -1 ||!isRunning) {
                    break;
                }

                fos.write(buf, 0, ch);
                if (!isRunning) {
                    break;
                }
                currentLength += ch;

                // While paused, bytes keep downloading but no progress messages are posted.
                if (!fragment.paused) {
                    Message msg = fragment.handler.obtainMessage(1025);
                    // Percent done. For example, 512000 of 1024000 bytes gives 50; 0 while the
                    // content length is unknown.
                    msg.arg1 = contentLength > 0 ? (int) (currentLength * 100L / contentLength) : 0;
                    if (!isRunning)
                        break;
                    fragment.handler.sendMessage(msg);

                }
            }

            // The rename also happens after a cancel ends the loop early. Only a matching MD5 with
            // the page unpaused posts 1027; otherwise handleFailure deletes the renamed file.
            if (tempFile.renameTo(successFile)) {
                if (ShareUtils.getFileMd5(successFile).equals(fragment.resource.getDetailUrlMd5()) && !fragment.paused) {
                    fragment.handler.sendEmptyMessage(1027);
                } else {
                    handleFailure();
                }
            }

        } catch (IOException e) {
            handleFailure();
        } finally {
            if (fos != null) {
                // Exceptions from flush or close are swallowed so the temp cleanup below still
                // runs.
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }

            if (tempFile != null) {
                // After a successful rename nothing exists at the temp path, so this delete only
                // removes a temp file that was left unrenamed.
                tempFile.delete();
            }

        }

    }


    /**
     * Deletes the target file so the next run downloads again instead of reusing bad content; the
     * 1026 message that shows retry is skipped while paused.
     */
    private void handleFailure() {
        if (successFile != null)
            successFile.delete();

        if (!fragment.paused)
            fragment.handler.sendEmptyMessage(1026);
    }

    /**
     * Only flips the flag; a read already blocked still waits for data or for the 20 s read
     * timeout.
     */
    public void cancel() {
        isRunning = false;
    }

}
