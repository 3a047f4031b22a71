/*
 * Copies bundled assets into the app's private files directory, copies local files with
 * cancellable progress, and offers size, deletion and free-space helpers. Every asset copy goes
 * through copyAssetFile, which adds each written chunk to the static copiedBytes and reports that
 * running total to the ProgressListener when one is set. Both values are class-wide state shared
 * by every caller and thread, and copiedBytes only grows, so setCopiedBytes resets it before a new
 * batch. copyFile instead reports per-file progress to a TaskListener, which can cancel it.
 * Failures are logged or reported and returned as false or zero, not thrown.
 */
package com.cydalin.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cydalin.utils.file.TaskListener;
import com.cydalin.utils.file.TaskState;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtils {

    private final static String TAG = FileUtils.class.getSimpleName();
    /**
     * Static, so one listener serves every asset copy in the process until it is replaced; null
     * turns reporting off.
     */
    private static ProgressListener progressListener = null;
    /**
     * Running byte total across asset copies; the copy methods only add to it and never reset it.
     */
    private static int copiedBytes = 0;

    public static boolean copyAssetToFiles(Context context, String filename) {
        return copyAssetToFiles(context, "", filename);
    }

    /**
     * The asset path is fileDir/filename and the destination mirrors it under the files directory,
     * which gets fileDir created first. With an empty fileDir both paths are just filename.
     * Example: fileDir "fonts" and filename "a.ttf" read asset fonts/a.ttf into
     * filesDir/fonts/a.ttf.
     */
    public static boolean copyAssetToFiles(Context context, String fileDir, String filename) {

        String fromFileName = "";
        String toFileName = "";

        if (!TextUtils.isEmpty(fileDir)) {
            fromFileName = fileDir + File.separator + filename;
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            toFileName = context.getFilesDir().getAbsolutePath() + File.separator + fileDir + File.separator + filename;
        } else {
            fromFileName = filename;
            toFileName = context.getFilesDir().getAbsolutePath() + File.separator + filename;
        }

        return copyAssetFile(fromFileName, toFileName, context.getAssets());

    }

    /**
     * Mirrors an asset directory tree into the files directory. An entry whose own listing is
     * non-empty is treated as a subdirectory, so an empty asset directory is treated as a file and
     * its copy fails. The result is true only if every file at this level and in nested calls was
     * copied.
     */
    public static boolean copyAssetDir(Context context, String fromDir) {

        boolean result = false;

        if ((context == null) || TextUtils.isEmpty(fromDir))
            return result;

        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + fromDir);
        if (!file.exists()) {
            // mkdir creates one level only; nested calls still work because the enclosing call
            // created the parent level before recursing.
            file.mkdir();
        }
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(fromDir);
            // An empty listing leaves result false, so a directory with no entries counts as a
            // failure.
            if (files.length > 0) {
                result = true;
                for (String filename : files) {
                    String fileFullName = fromDir + File.separator + filename;
                    // AssetManager has no directory test, so listing each child is how a
                    // subdirectory is told from a file.
                    String[] filenames = assetManager.list(fileFullName);
                    if (filenames.length > 0) {
                        if (!copyAssetDir(context, fileFullName)) {
                            result = false;
                        }
                    } else if (!copyAssetFile(fileFullName, context.getFilesDir().getAbsolutePath() + File.separator + fileFullName, assetManager)) {
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception..." + e.toString());
            result = false;
        }

        return result;
    }

    public static boolean fileExists(String filePath) {

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists();
        }

        return false;
    }

    /**
     * With isFile true only a regular file counts; with false any existing path, file or
     * directory, returns true. An empty path returns false.
     */
    public static boolean exists2(String dirPath, boolean isFile) {
        boolean result = false;
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath);
            if (isFile) {
                if (file.exists() && file.isFile()) {
                    result = true;
                }
            } else {
                if (file.exists()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Deletes only regular files; directories, missing paths and empty names return false.
     */
    public static boolean deleteFile(String fileName) {

        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists() && file.isFile())
                return file.delete();
        }

        return false;
    }

    /**
     * Sums byte sizes, recursing into directories. start and end only decide whether to run: 0 is
     * returned when start is greater than end, and both are passed unchanged to each recursive
     * call.
     */
    public static long getFileSize(String path, int start, int end) {

        FileInputStream fis = null;
        FileChannel fc = null;
        long size = 0;

        if (start > end)
            return size;

        try {
            File f = new File(path);

            // A missing path, or one that is neither a file nor a directory, adds 0.
            if (f != null && f.exists()) {
                if (f.isFile()) {
                    fis = new FileInputStream(f);
                    fc = fis.getChannel();
                    // The channel size is the file length in bytes; the stream and channel are
                    // closed in finally.
                    size += fc.size();
                } else if (f.isDirectory()) {
                    File flist[] = f.listFiles();
                    for (int i = 0; i < flist.length; i++) {
                        size += getFileSize(flist[i].getAbsolutePath(), start, end);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return size;

    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. Missing or empty paths do nothing, and delete failures are silent.
     */
    public static void deleteRecursively(String fileOrDirectory) {
        if (TextUtils.isEmpty(fileOrDirectory))
            return;
        File file = new File(fileOrDirectory);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String child : children) {
                    deleteRecursively(fileOrDirectory + File.separator + child);
                }
            }
        } else {
            return;
        }

        file.delete();
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Sets the total that the next asset copy adds to; pass 0 to start counting a new batch.
     */
    public static void setCopiedBytes(int copied) {
        copiedBytes = copied;
    }

    /**
     * Streams the asset in 1 KB chunks to destFileName, overwriting any existing file. The
     * destination directory must already exist; otherwise FileOutputStream throws and false is
     * returned. Both streams are closed on failure too.
     */
    private static boolean copyAssetFile(String srcFileName, String destFileName, AssetManager assetManager) {

        boolean result = false;

        if (TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(destFileName)
                || assetManager == null)
            return result;

        InputStream is = null;
        OutputStream os = null;

        try {
            is = assetManager.open(srcFileName);
            os = new FileOutputStream(new File(destFileName));
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
                copiedBytes += length;
                if (progressListener != null) {
                    // The listener gets the cumulative count. Copying a 3000-byte asset from
                    // copiedBytes 0 ends at 3000, for example 1024, 2048, 3000 when each read
                    // fills the buffer.
                    progressListener.onProgress(copiedBytes);
                }
            }
            result = true;
        } catch (IOException e) {
            AppLog.error(TAG, "IOException 1 : " + e.toString());
            result = false;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                AppLog.error(TAG, "IOException 2 : " + e.toString());
            }

            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                AppLog.error(TAG, "IOException 3 : " + e.toString());
            }
        }

        return result;
    }

    /**
     * openFd works only for assets stored uncompressed in the package; otherwise the IOException
     * is swallowed and 0 is returned. A null context also returns 0.
     */
    public static long getAssetSize(Context context, String filePath) {

        long fileSize = 0;

        if (context == null)
            return fileSize;

        AssetManager assetManager = context.getAssets();
        try {
            AssetFileDescriptor fd = assetManager.openFd(filePath);
            fileSize = fd.getLength();
            if (fd != null)
                fd.close();
        }
        catch (IOException e) {
        }

        return fileSize;
    }

    /**
     * Reports progress through listener.onTaskUpdate(state, total, done). It returns false and
     * reports TYPE_FAIL when the source is missing or is not a file, or when the target's parent
     * cannot be created. A listener that returns false on TYPE_DOING stops the copy, and false is
     * returned with a partial destination file left behind. With overwrite false, an existing
     * destination is kept and the copy fails.
     */
    public static boolean copyFile(String zipSrcFile, String zipDstFile, boolean overwrite,
                                   TaskListener listener) {

        File zipSrc = new File(zipSrcFile);
        long fileSize = 0;
        long size = 0;

        if (!zipSrc.exists()) {
            if (listener != null) {
                listener.onTaskUpdate(TaskState.TYPE_FAIL, 0, 0);
            }
            return false;
        } else if (!zipSrc.isFile()) {
            if (listener != null) {
                listener.onTaskUpdate(TaskState.TYPE_FAIL, 0, 0);
            }
            return false;
        } else {
            fileSize = zipSrc.length();
            File zipDst = new File(zipDstFile);
            if (zipDst.exists()) {
                if (overwrite) {
                    // The delete result is not checked; opening the output stream below truncates
                    // the file either way.
                    new File(zipDstFile).delete();
                } else {
                    if (listener != null) {
                        listener.onTaskUpdate(TaskState.TYPE_FAIL, fileSize, 0);
                    }
                    return false;
                }
            } else {
                // Parent creation is tried only when the target does not exist yet. A failed
                // mkdirs is reported as TYPE_FAIL with the known source size.
                if (!(zipDst.getParentFile().exists() || zipDst.getParentFile().mkdirs())) {
                    if (listener != null) {
                        listener.onTaskUpdate(TaskState.TYPE_FAIL, fileSize, 0);
                    }
                    return false;
                }
            }
        }

        boolean result = false;
        OutputStream os = null;
        InputStream is = null;

        try {
            is = new FileInputStream(zipSrc);
            os = new FileOutputStream(new File(zipDstFile));
            byte[] bf = new byte[1024];
            int len = -1;
            // length() is 0 for an empty or unreadable file. available() is then used as the
            // total, so an empty source reports a total of 0.
            if (fileSize < 1) {
                fileSize = is.available();
            }
            size = 0;
            boolean cancelled = false;
            while ((len = is.read(bf)) != -1) {
                os.write(bf, 0, len);
                size += len;
                // Each write reports the total and the bytes done so far. A 2500-byte file gives
                // done values 1024, 2048 and 2500 when reads fill the buffer.
                if (listener != null && !listener.onTaskUpdate(TaskState.TYPE_DOING, fileSize, size)) {
                    AppLog.info(TAG, "user cancel");
                    cancelled = true;
                    break;
                }
            }

            // TYPE_FINISH is sent only for a completed copy; a cancelled copy sends no final
            // state.
            if (listener != null && !cancelled) {
                listener.onTaskUpdate(TaskState.TYPE_FINISH, fileSize, size);
            }
            result = !cancelled;

        } catch (FileNotFoundException e) {
            // Stream errors report TYPE_FAIL with the bytes written so far and leave result false.
            if (listener != null) {
                listener.onTaskUpdate(TaskState.TYPE_FAIL, fileSize, size);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onTaskUpdate(TaskState.TYPE_FAIL, fileSize, size);
            }
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }

        return result;
    }


    /**
     * Free bytes on the primary external storage, or 0 when it is not mounted.
     */
    public static long getAvailableStorage() {

        final File storage = Environment.getExternalStorageDirectory();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final StatFs stat = new StatFs(storage.getPath());

            // Casting to long before multiplying keeps large values exact. For example, 1,000,000
            // blocks of 4096 bytes stay 4,096,000,000 instead of overflowing int.
            long availableSize = stat.getAvailableBlocks() * (long) stat.getBlockSize();

            // On API 18+ recompute the size when the block-based value is very small.
            if (availableSize < 100 * 1024 && Build.VERSION.SDK_INT >= 18) {
                availableSize = stat.getAvailableBytes();
            }

            return availableSize;
        }

        return 0;
    }

    /**
     * True only if more than 300 MiB (314,572,800 bytes) would remain after writing estimateSize
     * bytes. Example: 1 GiB free and a 700 MiB estimate leave 339,738,624 bytes, so the result is
     * true.
     */
    public static boolean hasEnoughSpace(long estimateSize) {
        long availableStorage = getAvailableStorage();
        long remains = availableStorage - estimateSize;
        return remains > 300 * 1024 * 1024;
    }


    /**
     * Reduces to width × height × 2 bytes per second, since 4 × 25 / 50 = 2. Example: 1280 × 720
     * for 10 s gives 921,600 × 4 × 25 × 10 / 50 = 18,432,000 bytes. The pixel product is computed
     * in long.
     */
    public static long estimateSize(int width, int height, double timeInSecond) {
        int pixels = 50;
        int frames = 25;
        long size = (long) ((long) width * height * 4 * frames * timeInSecond / pixels);
        return size;
    }

    /**
     * Uses the largest 1024-based unit the value strictly exceeds, with two decimals. 1536 gives
     * 1.50KB, exactly 1024 gives 1024.00B, and 0 gives .00B because the # pattern drops a leading
     * zero.
     */
    public static String formatFileSize(long file_size) {
        double KB = 1024.0;
        double MB = KB * 1024;
        double GB = MB * 1024;

        String size_str = "";
        if (file_size > GB) {
            double size = file_size / GB;
            size_str = new DecimalFormat("#.00").format(size) + "GB";
        } else if (file_size > MB) {
            double size = file_size / MB;
            size_str = new DecimalFormat("#.00").format(size) + "MB";
        } else if (file_size > KB) {
            double size = file_size / KB;
            size_str = new DecimalFormat("#.00").format(size) + "KB";
        } else {
            double size = file_size;
            size_str = new DecimalFormat("#.00").format(size) + "B";
        }
        return size_str;
    }


}
