/*
 * Downloads every file of a resource on its own thread, verifies it and unpacks archives, then
 * reports one overall result. For each item, run first makes sure the category's package list is
 * cached. It then builds a path under the web directory that must stay inside it, downloads to a
 * temporary file when the target is missing or its MD5 differs, and renames that file into place.
 * It re-checks the MD5 and extracts zip files. Ids starting with "0" fetch the detail picture, and
 * ids starting with "1" fetch the download URL and record finished downloads. The finally block
 * frees the task id in the service map.
 */
package com.dortera.starvideo.small.download;

import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallItem;
import com.dortera.starvideo.small.mall.MallRepository;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.resources.ExtractListener;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.dortera.starvideo.small.resources.ZipExtractor;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.MediaPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

class DownloadTask extends Thread {
    private HttpDownloader downloader = new HttpDownloader();
    private ExtractListener progressListener;
    private DownloadCallback completionListener;
    private DownloadListener downloadListener;
    private ResourceInfo source;
    private String taskId;
    private File tempFile;
    final MallService service;
    /**
     * -1 queues every item; any other value queues only the item at that index.
     */
    private int fileIndex = -1;

    public DownloadTask(MallService service, String taskId, ResourceInfo source,
                        DownloadListener downloadListener, ExtractListener progressListener,
                        DownloadCallback completionListener) {
        this.service = service;
        this.taskId = taskId;
        this.source = source;
        this.progressListener = progressListener;
        this.downloadListener = downloadListener;
        this.completionListener = completionListener;
        setName(taskId);
    }

    @Override
    public void run() {
        ArrayList<MallItem> items = source.getItems();
        ArrayList<MallItem> downloadQueue = new ArrayList<>();
        // With a null item list, nothing is downloaded and no completion callback fires.
        if (items != null) {
            if (fileIndex != -1) {
                downloadQueue.add(items.get(fileIndex));
            } else {
                downloadQueue.addAll(items);
            }
            // Declared outside the try so the catch block can delete the current item's file after
            // an error.
            File targetFile = null;
            try {
                int count = downloadQueue.size();
                // This flag is cleared by any failed download, checksum or extraction step and is
                // never set back.
                boolean allSucceeded = true;
                for (int i = 0; i < count; i++) {
                    MallItem item = downloadQueue.get(i);
                    String fileUrl;
                    if (this.taskId.startsWith("0")) {
                        fileUrl = item.getDetailPicture();
                    } else {
                        fileUrl = item.getDownloadUrl();
                    }
                    String suggestedDir = item.getCategory();
                    // A metadata failure is rethrown unchecked, which leaves the loop and reaches
                    // the catch block, so the task reports failure.
                    cacheMetadata(suggestedDir);
                    String fileName = ResourcePaths.getFileName(fileUrl);
                    String destPath = buildFilePath(suggestedDir, fileName);
                    targetFile = new File(destPath);
                    // Downloads when the file is missing, or when it exists and its MD5 differs
                    // from the expected one. With no expected MD5, an existing file is kept as it
                    // is.
                    if (!targetFile.exists() || (!(item.getDownloadUrlMd5() == null
                            || ShareUtils.getFileMd5(targetFile).equals(item.getDownloadUrlMd5())))) {
                        // The temporary name is the MD5 of the URL in the same directory, so a
                        // partial download never sits under the final name.
                        String tempName = buildFilePath(suggestedDir,
                                ShareUtils.getMd5(fileUrl));
                        tempFile = new File(tempName);
                        if (this.downloader.downloadFile(this.taskId, fileUrl,
                                tempFile, this.downloadListener, i + 1, count)) {
                            tempFile.renameTo(targetFile);
                        } else {
                            allSucceeded = false;
                        }
                        // Runs after either outcome. After a successful rename, no file remains
                        // under the temporary name.
                        tempFile.delete();
                    }
                    // Checks the freshly downloaded file, or the kept one. A mismatch deletes it,
                    // so the next run downloads it again.
                    if (item.getDownloadUrlMd5() == null
                            || ShareUtils.getFileMd5(targetFile).equals(item.getDownloadUrlMd5())) {
                        // Extraction happens only for names ending in "zip" and only while nothing
                        // has failed, so after an earlier failure later archives are downloaded
                        // but not unpacked.
                        if (destPath.endsWith("zip") && allSucceeded) {
                            // The folder name is the file name without its last extension, for
                            // example "pack.zip" gives "pack".
                            String extractTo = fileName.substring(0, fileName.lastIndexOf("."));
                            String folderPath = MallService.resolveDirectory(suggestedDir, extractTo);
                            if (folderPath != null) {
                                ZipExtractor.extract(this.taskId, targetFile, folderPath,
                                        this.progressListener, i + 1, count);
                                File extracted = new File(folderPath);
                                // Extraction counts only if the folder exists and has at least one
                                // entry. Otherwise the archive is deleted and the task marked
                                // failed.
                                if (extracted.exists() && extracted.list().length > 0) {
                                    if (this.taskId.startsWith("1")) {
                                        MallDatabase.getInstance().addDownloadRecord(
                                                String.valueOf(item.getId()), item.getCategory());
                                    }
                                } else {
                                    targetFile.delete();
                                    allSucceeded = false;
                                }
                            }
                        }
                    } else {
                        targetFile.delete();
                        allSucceeded = false;
                    }
                }
                // Called after every item has been processed, with success only if every step
                // passed.
                if (this.completionListener != null) {
                    if (allSucceeded) {
                        this.completionListener.onSuccess(this.taskId);
                    } else {
                        this.completionListener.onFailure(this.taskId);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed path check or metadata fetch, deletes the
                // temporary file and the current target and reports failure.
                e.printStackTrace();
                if (this.tempFile != null) {
                    this.tempFile.delete();
                }
                if (targetFile != null) {
                    targetFile.delete();
                }
                if (this.completionListener != null) {
                    this.completionListener.onFailure(this.taskId);
                }
                e.printStackTrace();
            } finally {
                // Freeing the id lets DownloadBinder.isRunning return false and allows the same
                // resource to be started again.
                this.service.tasks.remove(this.taskId);
            }
        }
    }

    /**
     * Fetches and saves the category's package list only when it is not already cached. A response
     * that parses to no entries, or that is null or empty, becomes a JSONException. That exception
     * is rethrown unchecked so it escapes run's loop.
     */
    private void cacheMetadata(String category) {
        try {
            if (!MallRepository.getInstance().hasPackageCache(category)) {
                String url = MallRepository.getInstance().buildPackageUrl(category);
                HttpDownloader fetcher = new HttpDownloader();
                String result = fetcher.fetchText(url, null);
                if (MallRepository.getInstance().parseList(category, result, true).size() == 0
                        || result == null || "".equals(result)) {
                    throw new JSONException(category + " data fail");
                }
                MallRepository.getInstance().saveDetail(url, result);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets the downloader's cancel flag, then blocks the caller until run finishes, and only then
     * deletes the temporary file.
     */
    public void cancel() {
        this.downloader.setCancelled(true);
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.tempFile != null) {
            this.tempFile.delete();
        }
    }

    /**
     * Builds web directory + category + separator + file name, for example web directory
     * "/data/web/", category "stickers" and file "a.png" give "/data/web/stickers/a.png". The
     * category directory must resolve inside the web directory and the file inside that category
     * directory, or an IllegalArgumentException is thrown. mkdir creates only the last directory
     * level.
     */
    public String buildFilePath(String category, String fileName) {
        String dirPath = MediaPaths.getWebDir() + category + File.separator;
        File dir = new File(dirPath);
        requireInside(new File(MediaPaths.getWebDir()), dir);
        requireInside(dir, new File(dirPath + fileName));
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        return dirPath + fileName;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. An equal path
     * passes. Otherwise the target must start with the base plus a separator, so for base "/web"
     * the sibling "/web2" fails. A failure to canonicalize also becomes IllegalArgumentException.
     */
    private static void requireInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.equals(basePath)
                    && !targetPath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside " + basePath + ": " + targetPath);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
