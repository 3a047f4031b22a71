/*
 * Builds the media lists that a picker shows by reading Android's MediaStore and a few
 * app-specific folders. Image and video rows are queried through a ContentResolver, filtered by a
 * MIME selection from buildMimeTypeSelection, and grouped by bucket id into FolderInfo objects
 * that each hold a list of MediaData. Video loading also scans the project directory for
 * Project.mp4 files and reads their durations through attachDataSource and one shared
 * MediaMetadataRetriever. Music comes either from the MediaStore audio table or from the music
 * directory, whose tags are read with TagLib. Every method is static and keeps no state between
 * calls, and each cursor is closed in a finally block.
 */
package com.cydalin.utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.webkit.MimeTypeMap;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.jni.TagLib;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaScanner {
    /**
     * Built once when the class loads, each entry holding whatever MimeTypeMap maps that extension
     * to; the arrays feed the selection strings of the three MediaStore queries.
     */
    private static final String[] imageMimeTypes = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("bmp"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")};
    private static final String[] videoMimeTypes = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("webm"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("qt"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("3gp")};
    private static final String[] audioMimeTypes = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("aac")};


    /**
     * Returns one FolderInfo per MediaStore bucket. Rows arrive newest first by datetaken, so the
     * first row seen for a bucket, which becomes its thumbnail, is that bucket's newest image.
     */
    public static List<FolderInfo> loadImageFolders(Context context) {
        Cursor cursor = null;
        Map<String, FolderInfo> folderMap = new HashMap<>();
        ContentResolver c = context.getContentResolver();

        try {
            cursor = c.query(Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "bucket_id", "bucket_display_name", "datetaken"}, buildMimeTypeSelection("mime_type", imageMimeTypes), null, "datetaken desc");
            if (cursor != null && cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndex("_data");
                int bucketIdIndex = cursor.getColumnIndex("bucket_id");
                int bucketDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
                int timeIndex = cursor.getColumnIndex("datetaken");

                do {

                    String path = cursor.getString(pathIndex);
                    // Skips images under the app's own root directory. Inside a do-while, continue
                    // jumps to the moveToNext condition, so the cursor still advances.
                    if (path.contains(MediaPaths.getAppRootDir())) {
                        continue;
                    }
                    String bucketId = cursor.getString(bucketIdIndex);
                    String bucketName = cursor.getString(bucketDisplayNameIndex);
                    long time = cursor.getLong(timeIndex);
                    FolderInfo folderInfo;
                    // The first row of a bucket creates its entry with count 1 and sets its name
                    // and thumbnail; later rows only raise the count. The new item is then added
                    // in both cases, so the count matches the list size.
                    if (!folderMap.containsKey(bucketId)) {
                        folderInfo = new FolderInfo();
                        folderInfo.setCount(1);
                        folderInfo.setName(bucketName);
                        folderInfo.setThumbnailPath(path);
                        folderMap.put(bucketId, folderInfo);
                    } else {
                        folderInfo = folderMap.get(bucketId);
                        int count = folderInfo.getCount();
                        ++count;
                        folderInfo.setCount(count);
                    }

                    MediaData mediaData = new MediaData();
                    // The datetaken value, in epoch milliseconds, is stored as a decimal string.
                    mediaData.setTime("" + time);
                    mediaData.setPath(path);
                    mediaData.setType("image");
                    folderInfo.getMediaDataList().add(mediaData);


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            // Runs after normal completion and after a swallowed exception, so buckets grouped
            // before a failure are still returned.
            if (cursor != null) {
                cursor.close();
            }

        }

        // HashMap iteration order is unspecified, so apart from the camera entry the folder order
        // is not fixed between calls.
        List<FolderInfo> folderList = new ArrayList<>();
        Set set = folderMap.entrySet();
        Iterator iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            FolderInfo folder = (FolderInfo) mEntry.getValue();
            if (folder != null && folder.getThumbnailPath() != null) {

                // A folder whose thumbnail path contains DCIM/Camera goes to the front. If several
                // match, the one iterated last ends up first.
                if (folder.getThumbnailPath().contains("DCIM/Camera")) {
                    folderList.add(0, folder);
                } else {
                    folderList.add(folder);
                }
            }
        }

        return folderList;
    }

    /**
     * Builds video folders like loadImageFolders, then puts the app's project folder first and
     * camera folders right after it. Rows with zero duration are dropped.
     */
    public static List<FolderInfo> loadVideoFolders(Context context) {

        Cursor cursor = null;
        Map<String, FolderInfo> folderMap = new HashMap<>();
        ContentResolver c = context.getContentResolver();

        try {
            cursor = c.query(Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_data", "bucket_id", "bucket_display_name", "datetaken", "duration"},
                    buildMimeTypeSelection("mime_type", videoMimeTypes), null, "datetaken desc");

            if (cursor != null && cursor.moveToFirst()) {

                int pathIndex = cursor.getColumnIndex("_data");
                int folderIdIndex = cursor.getColumnIndex("bucket_id");
                int bucketDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
                int timeIndex = cursor.getColumnIndex("datetaken");
                int durationIndex = cursor.getColumnIndex("duration");

                do {

                    String path = cursor.getString(pathIndex);

                    if (path.contains(MediaPaths.getAppRootDir())) {
                        continue;
                    }
                    String bucketId = cursor.getString(folderIdIndex);
                    String bucketName = cursor.getString(bucketDisplayNameIndex);
                    // MediaStore stores the duration column in milliseconds.
                    long duration = cursor.getLong(durationIndex);
                    long time = cursor.getLong(timeIndex);

                    try {
                        MediaData mediaData = new MediaData();
                        mediaData.setTime("" + time);
                        mediaData.setPath(path);
                        mediaData.setType("video");

                        // Checked before the bucket is touched, so a bucket whose videos all have
                        // zero duration never appears and is not counted.
                        if (duration == 0) {
                            continue;
                        }

                        mediaData.setDuration(ShareUtils.formatDuration(duration));

                        FolderInfo folderInfo;
                        if (!folderMap.containsKey(bucketId)) {
                            folderInfo = new FolderInfo();
                            folderInfo.setCount(1);
                            folderInfo.setName(bucketName);
                            folderInfo.setThumbnailPath(path);
                            folderMap.put(bucketId, folderInfo);
                        } else {
                            folderInfo = folderMap.get(bucketId);
                            int count = folderInfo.getCount();
                            ++count;
                            folderInfo.setCount(count);
                        }
                        folderInfo.getMediaDataList().add(mediaData);
                    } catch (Exception e) {

                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e1) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<FolderInfo> folderList = new ArrayList<>();

        // The project folder is optional. If the directory is missing, only the MediaStore buckets
        // are returned.
        String projectRootPath = MediaPaths.getProjectRootDir();

        File projectRoot = new File(projectRootPath);
        if (projectRoot.exists() && projectRoot.isDirectory()) {
            File[] files = projectRoot.listFiles();
            List<File> fileList = Arrays.asList(files);
            if (fileList.size() > 0) {
                // Sorts the project subdirectories newest first. With lastModified values 200 and
                // 100, compare returns -1, so the 200 entry comes first.
                Collections.sort(fileList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        File obj1 = (File) o1;
                        File obj2 = (File) o2;
                        return compareByModified(obj1, obj2);
                    }

                    public int compareByModified(File file1, File file2) {
                        // Compares the longs directly rather than subtracting them, so large
                        // timestamps cannot overflow an int result.
                        return file1.lastModified() < file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1);
                    }
                });
            }

            // Counts subdirectories that hold a non-empty Project.mp4. Because of the sort, the
            // first match, which becomes the thumbnail, is the newest one.
            int count = 0;
            FolderInfo projectInfo = new FolderInfo();
            projectInfo.setName("FilmoraGo");
            // One retriever is reused for every project file and released once after the loop.
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            for (int i = 0; i < fileList.size(); i++) {
                String path = fileList.get(i).getPath() + File.separator + "Project.mp4";
                File projectFile = new File(path);
                if (projectFile.exists() && projectFile.length() > 0) {
                    count++;
                    projectInfo.setCount(count);
                    if (count == 1) {
                        projectInfo.setThumbnailPath(path);
                    }
                    MediaData mediaData = new MediaData();
                    mediaData.setTime("" + projectFile.lastModified());
                    mediaData.setPath(path);
                    mediaData.setType("video");
                    try {
                        // Runtime errors from setDataSource or extractMetadata land in the catch
                        // below, and that file is left out of the list.
                        retr = attachDataSource(retr, path);
                        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (duration == null) {
                            continue;
                        }
                        // The duration metadata is a millisecond count in text, so "12500" parses
                        // to 12500.
                        long dura = Long.parseLong(duration);
                        mediaData.setDuration(ShareUtils.formatDuration(dura));
                        projectInfo.getMediaDataList().add(mediaData);
                    } catch (Exception e) {

                    }

                }
            }

            try {
                // Wrapped in a try so that a failing release cannot abort the folder list.
                retr.release();
            } catch (Exception runtimeException) {

            }

            // Added only when at least one project file was found. Since folderList is still empty
            // here, it lands at index 0.
            if (count > 0) {
                folderList.add(projectInfo);
            }

        }

        Set set = folderMap.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            FolderInfo folder = (FolderInfo) mEntry.getValue();
            // Camera folders go to index 0 when there is no project folder and to index 1
            // otherwise, so the project folder stays first. All others are appended.
            if (folder != null && folder.getThumbnailPath() != null && folder.getThumbnailPath().contains("DCIM/Camera")) {
                if (folderList.size() == 0) {
                    folderList.add(0, folder);
                } else {
                    folderList.add(1, folder);
                }
            } else {
                folderList.add(folder);
            }
        }

        return folderList;
    }


    /**
     * Reads MP3 and AAC tracks from MediaStore, newest modification first, into MusicData. Whether
     * a missing file is dropped depends on an application setting.
     */
    public static List<MusicData> loadAudioTracks(Context context) {

        Cursor cursor = null;
        ContentResolver c = context.getContentResolver();

        List<MusicData> msuicDataList = new ArrayList<>();

        try {
            cursor = c.query(
                    Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ALBUM,
                            Audio.Media.ARTIST, Audio.Media.DATA, Audio.Media.DURATION, Audio.Media.SIZE},
                    buildMimeTypeSelection("mime_type", audioMimeTypes), null,
                    Audio.Media.DATE_MODIFIED + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                final int indexId = cursor.getColumnIndex(Audio.Media._ID);
                final int indexTitle = cursor.getColumnIndex(Audio.Media.TITLE);
                final int indexAlbum = cursor.getColumnIndex(Audio.Media.ALBUM);
                final int indexArtist = cursor.getColumnIndex(Audio.Media.ARTIST);
                final int indexPath = cursor.getColumnIndex(Audio.Media.DATA);
                final int indexDuration = cursor.getColumnIndex(Audio.Media.DURATION);
                final int indexSize = cursor.getColumnIndex(Audio.Media.SIZE);

                do {
                    int id = cursor.getInt(indexId);
                    String title = cursor.getString(indexTitle);
                    String album = cursor.getString(indexAlbum);
                    String artist = cursor.getString(indexArtist);
                    String path = cursor.getString(indexPath);
                    // The duration column is read as milliseconds.
                    int duration = cursor.getInt(indexDuration);
                    long size = cursor.getLong(indexSize);

                    MusicData data = new MusicData();
                    data.setId(id);
                    // An empty title falls back to the path without its extension, keeping the
                    // directories: /sdcard/Music/song.mp3 gives /sdcard/Music/song.
                    if (title == null || "".equals(title)) {
                        int lastDot = path.lastIndexOf(".");
                        title = path.substring(0, lastDot);
                        data.setTitle(title);
                    } else {
                        data.setTitle(title);
                    }
                    data.setAlbum(album);
                    data.setArtist(artist);
                    // The display name holds the full file path, which the existence check below
                    // relies on.
                    data.setDisplayName(path);
                    data.setSize(size);
                    data.setDuration(duration);

                    // Either keep every track or only those whose file is present
                    if (WSApplication.getInstance().isFileCheckSkipped()) {
                        msuicDataList.add(data);
                    } else if (FileUtils.fileExists(data.getDisplayName())) {
                        msuicDataList.add(data);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception localException) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msuicDataList;
    }


    /**
     * Lists the files in the app's music directory that ShareUtils.isAudio accepts and fills
     * MusicData from their embedded tags rather than from MediaStore.
     */
    public static List<MusicData> loadLocalMusicFiles() {
        List<MusicData> msuicDataList = new ArrayList<>();
        String localPath = MediaPaths.getMusicDir();

        File localFile = new File(localPath);
        if (localFile.isDirectory()) {
            File[] files = localFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String path = file.getPath();
                    return ShareUtils.isAudio(path);
                }
            });

            for (File file : files) {
                MusicData data = new MusicData();
                // A native reader is opened per file and closed once its fields have been copied.
                TagLib tagLib = new TagLib(file.getAbsolutePath());
                data.setAlbum(tagLib.album());
                data.setArtist(tagLib.artist());

                String title = tagLib.title();
                // Trimming makes a title of only spaces count as missing. track01.mp3 then becomes
                // track01, without the directory this time.
                if (title == null || "".equals(title.trim())) {
                    int lastDot = file.getName().lastIndexOf(".");
                    title = file.getName().substring(0, lastDot);
                    data.setTitle(title);
                } else {
                    data.setTitle(title);
                }

                // TagLib reports the length in seconds, so it is scaled to milliseconds. For
                // example, 215 becomes 215000.
                data.setDuration(tagLib.length() * 1000L);
                // Stored as an absolute path, the same form loadAudioTracks keeps in its display
                // name.
                data.setDisplayName(file.getAbsolutePath());
                data.setSize(file.length());
                msuicDataList.add(data);
                tagLib.close();

            }

        }
        return msuicDataList;
    }

    /**
     * Joins one equality per MIME type with OR, placing the values straight into the SQL text
     * instead of passing selection arguments. For ("mime_type", ["image/jpeg", "image/png"]) it
     * returns mime_type='image/jpeg' OR mime_type='image/png'. A null argument or an empty array
     * yields 1=1, which matches every row.
     */
    private static String buildMimeTypeSelection(String mimeType, String[] mimeTypes) {

        if (mimeType == null || mimeTypes == null) {
            return "1=1";
        }

        // Keeps a separator from appearing before the first term.
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (String type : mimeTypes) {
            if (!first) {
                sb.append(" OR ");
            }

            sb.append(mimeType).append("=").append("'").append(type).append("'");
            first = false;
        }

        if (sb.length() > 0) {
            // Logs the finished clause under the dev tag before returning it.
            AppLog.debug("dev", "sb.toString()===>" + sb.toString());
            return sb.toString();
        } else {
            return "1=1";
        }
    }


    /**
     * Opens the file, hands its descriptor to the retriever and returns the same retriever
     * instance. Only FileNotFoundException and IOException are caught, so runtime exceptions from
     * setDataSource reach the caller, as in loadVideoFolders.
     */
    public static MediaMetadataRetriever attachDataSource(MediaMetadataRetriever retriever, String path) {

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(path);
            FileDescriptor fileDescriptor = inputStream.getFD();
            retriever.setDataSource(fileDescriptor);
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            // The stream is closed whether or not setDataSource succeeded. An error while closing
            // is ignored, so the retriever is still returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return retriever;
    }
}
