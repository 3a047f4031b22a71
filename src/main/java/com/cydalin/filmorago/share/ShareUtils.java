/*
 * Static helpers with no shared state: MD5 digests rendered as lower-case hex, case-insensitive
 * extension checks, duration formatting, path and URL clean-up, and a screen-size test.
 */
package com.cydalin.filmorago.share;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Helpers shared by the screens: MD5 names for cache and download files, the kind of a media file
 * from its extension, and durations as text.
 */
public class ShareUtils {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes; the name under which a URL or path is cached.
     */
    public static String getMd5(String text) {
        // The digest covers the UTF-8 bytes, so the same text gives the same name whatever the
        // device locale.
        return toHex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Hex MD5 of a file's content, or null when it can't be read.
     */
    public static String getFileMd5(File file) {
        // The digest is obtained outside the try, so a missing MD5 algorithm throws rather than
        // returning null; a 20,000-byte file is read in chunks of 8,192, 8,192 and 3,616.
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // Every Java platform is required to support MD5, so a failure here surfaces as an
            // unchecked exception instead of a checked one callers must handle.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns a negative byte such as -1 into 255, printed as "ff", so each byte
            // gives exactly two digits and 16 bytes give 32 characters.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The same extensions that the media scanner asks the media store for. */
    public static boolean isVideo(String path) {
        return hasExtension(path, ".mp4", ".webm", ".mov", ".3gp");
    }

    public static boolean isImage(String path) {
        return hasExtension(path, ".jpg", ".jpeg", ".bmp", ".png");
    }

    public static boolean isAudio(String path) {
        return hasExtension(path, ".mp3", ".aac");
    }

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) {
            return false;
        }
        // Lower-casing with Locale.US keeps "CLIP.MP4" matching ".mp4" whatever the device
        // language.
        String lower = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            // Only the end of the path counts, so "a.mp4.txt" matches none of the video
            // extensions.
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        // Integer division drops the remainder: 3,723,500 ms is 3,723 s, which gives "1:02:03",
        // and 59,999 ms gives "00:59".
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A local path with doubled separators collapsed, the form ImageRequest.setUrl keeps it in.
     */
    public static String toMediaPath(String path) {
        // Two passes are needed because one replace leaves "//" from "///": "a///b" becomes "a//b"
        // and then "a/b".
        return path.replace("//", "/").replace("//", "/");
    }

    /**
     * A URL from the server's JSON made safe to open: characters a URL can't hold are escaped.
     */
    public static String resolveUrl(String url) {
        // The listed characters pass through and the rest are percent-escaped, so a space becomes
        // "%20", while "%" itself is kept and an already escaped "%20" stays unchanged.
        return Uri.encode(url, ":/?&=#%@+;,~");
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared, so both large and extra-large screens
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
