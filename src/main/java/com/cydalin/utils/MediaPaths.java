/*
 * Builds file paths under a FilmoraGo folder at the root of external storage for logs, music,
 * downloads, temp files, projects and resources. Most getters create their folder through
 * ensureDir before returning the path. getAppRootDir, getProjectDir, getProjectRootDir and the
 * old-folder getters only build the string. Folder paths end in a separator. Downloaded files are
 * named by the MD5 of their URL, and createProjectDir allocates numbered project folders.
 */
package com.cydalin.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.cydalin.filmorago.share.ShareUtils;

import java.io.File;

public class MediaPaths {

    private static String tempDirName = "temp";
    /**
     * Base name of the numbered project folders, such as project1.
     */
    private static String projectDirName = "project";

    public static String mp3Ext = ".mp3";
    public static String aacExt = ".aac";
    public static String mp4Ext = ".mp4";
    public static String threeGpExt = ".3gp";
    public static String webmExt = ".webm";
    public static String jpgExt = ".jpg";
    public static String pngExt = ".png";
    public static String jpegExt = ".jpeg";
    public static String bmpExt = ".bmp";
    public static String gifExt = ".gif";

    public static String getAppRootDir() {
        String appDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "FilmoraGo" + File.separator;
        return appDir;
    }

    public static String getLogDir() {

        String path = getAppRootDir() + ".Log" + File.separator;
        ensureDir(path);
        return path;
    }

    public static String getMusicDir() {

        String path = getAppRootDir() + ".Music" + File.separator;
        ensureDir(path);
        return path;
    }

    public static String getProjectDirName() {
        return projectDirName;
    }

    /**
     * Returns the first known extension found anywhere in the string, checked in the order below,
     * so a.mp4.png gives .mp4. Null gives an empty string, and no match defaults to .mp4.
     */
    public static String getExtension(String url) {
        if (url == null)
            return "";

        if (url.contains(mp4Ext))
            return mp4Ext;
        else if (url.contains(threeGpExt))
            return threeGpExt;
        else if (url.contains(webmExt))
            return webmExt;
        else if (url.contains(mp3Ext))
            return mp3Ext;
        else if (url.contains(aacExt))
            return aacExt;
        else if (url.contains(bmpExt))
            return bmpExt;
        else if (url.contains(jpegExt))
            return jpegExt;
        else if (url.contains(jpgExt))
            return jpgExt;
        else if (url.contains(pngExt))
            return pngExt;
        else if (url.contains(gifExt))
            return gifExt;
        else
            return mp4Ext;
    }

    /**
     * Returns null if ShareUtils.getMd5 throws.
     */
    public static String getFilePath(String dirName, String url, String extension) {

        // The same dirName, URL and extension always give the same path, so a file fetched earlier
        // can be found again by its URL.
        String path = getAppRootDir() + dirName + File.separator;
        ensureDir(path);

        String filePath = null;
        try {
            filePath = path + ShareUtils.getMd5(url) + extension;
        } catch (Exception e) {
        }

        return filePath;
    }

    public static String getTempFilePath(String fileName) {

        String path = getAppRootDir() + ".Temp" + File.separator;
        ensureDir(path);
        String filePath = path + fileName;

        return filePath;
    }

    public static String getWebDir() {
        String path = getAppRootDir() + "Web" + File.separator;
        ensureDir(path);

        return path;
    }

    /**
     * Probes project1, project2 and so on under .Project, creates the first one that is missing
     * and returns its number. With project1 and project2 present it creates project3 and returns
     * 3.
     */
    public static int createProjectDir() {

        int index = 0;
        File dir;

        String path = getAppRootDir() + ".Project" + File.separator;
        do {
            String projectPath = path + projectDirName + (++index) + File.separator;
            dir = new File(projectPath);

        } while (dir.exists());

        // mkdirs also creates the .Project parent when needed.
        dir.mkdirs();
        return index;
    }

    /**
     * Builds the path only; the folder is created by createProjectDir.
     */
    public static String getProjectDir(String dirName) {
        String path = getAppRootDir() + ".Project" + File.separator + dirName + File.separator;
        return path;
    }

    public static String getProjectRootDir() {
        String path = getAppRootDir() + ".Project" + File.separator;
        return path;
    }

    /**
     * The folders of versions before database version 5, which upgradeDatabase deletes: the
     * project, resource and cache folders without the leading dot.
     */
    public static String getOldProjectDir() {
        return getAppRootDir() + "Project" + File.separator;
    }

    public static String getOldResourceDir() {
        return getAppRootDir() + "Resource" + File.separator;
    }

    public static String getOldCacheDir() {
        return getAppRootDir() + "Cache" + File.separator;
    }

    public static String getFilterDir() {

        String path = getAppRootDir() + ".Resource" + File.separator + "Filter" + File.separator;
        ensureDir(path);

        return path;
    }

    public static String getOverlayDir() {
        String path = getAppRootDir() + ".Resource" + File.separator + "Overlay" + File.separator;
        ensureDir(path);

        return path;
    }

    public static String getElementDir() {
        String path = getAppRootDir() + ".Resource" + File.separator + "Element" + File.separator;
        ensureDir(path);
        return path;
    }

    public static String getTitleDir() {
        String path = getAppRootDir() + ".Resource" + File.separator + "Title" + File.separator;
        ensureDir(path);
        return path;
    }

    /**
     * mkdirs returns false when the folder already exists, so success is judged by exists()
     * instead.
     */
    private static boolean ensureDir(String filePath) {

        File dir = new File(filePath);
        dir.mkdirs();
        return dir.exists();
    }

    /**
     * Asks the media scanner to index the file so gallery apps can list it. The completion
     * callback does nothing, and any exception is ignored.
     */
    public static void scanMediaFile(Context context, String filePath) {

        try {

            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

        } catch (Exception ex) {

        }
    }

    public static String getImageCacheDir() {
        String path = getAppRootDir() + ".ImageCache" + File.separator;
        ensureDir(path);

        return path;
    }
}
