/*
 * onCreate sets the static instance that every static getter returns, so they give null before it
 * runs. loadBitmap returns cache hits at once and sends misses to one of two BitmapLoadThread
 * workers that fill the shared LruCache. release stops those workers and empties the cache. The
 * preview list is a plain shared reference, the versions map is concurrent, and the codec notes
 * are locked on their own map.
 */
package com.dortera.starvideo.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.utils.imagecache.BitmapLoadThread;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application: its context for code that has none, the crash log, the image loader and its
 * memory cache, the resource versions the server reports, and the media list handed from the album
 * to the preview and back.
 */
public class WSApplication extends Application {
    private static WSApplication instance;

    private LruCache<String, Bitmap> bitmapCache;
    private BitmapLoadThread queueLoader;
    private BitmapLoadThread stackLoader;
    private Handler handler;
    private final Map<String, String> resourceVersions = new ConcurrentHashMap<>();
    private final Map<Integer, String> decoders = new HashMap<>();
    private ArrayList<MediaData> previewList;
    private boolean previewMode;
    private boolean activityDestroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        trackerpro.init(this);
        handler = new Handler(Looper.getMainLooper());
        // An eighth of the memory the app may use holds decoded bitmaps.
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static WSApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static WSApplication getImageLoader() {
        return instance;
    }

    /**
     * Answers from the memory cache when it holds the request's bitmap; otherwise queues the
     * request and returns null, and the request's listener hears when the bitmap is in the cache.
     * Queue order loads the oldest request first, Stack order the newest. A loader thread starts
     * on the main thread's next turn, so the requests of one pass are all queued by then. A
     * request that isn't cacheable takes its bitmap out of the cache: its caller owns it.
     */
    public Bitmap loadBitmap(ImageRequest request, LoadOrder order) {
        // get marks the entry as recently used, while remove hands the bitmap to the caller, so a
        // later request decodes it again.
        Bitmap bitmap = request.getCacheable() ? bitmapCache.get(request.getCacheKey()) : bitmapCache.remove(request.getCacheKey());
        // A recycled bitmap can't be drawn, so it counts as a miss.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        // This is the same monitor that release holds, so a loader can't be replaced and stopped
        // at once.
        synchronized (this) {
            BitmapLoadThread loader = order == LoadOrder.Stack ? stackLoader : queueLoader;
            if (loader != null) {
                loader.addRequest(request);
                // NEW means its start is still posted; a finished thread can't be restarted, so
                // the code below replaces it.
                if (loader.getState() == Thread.State.NEW || loader.isRunning()) {
                    return null;
                }
            }
            // A loader thread ends once its queue is empty, so a new one takes the request.
            final BitmapLoadThread newLoader = new BitmapLoadThread(bitmapCache, order);
            newLoader.addRequest(request);
            if (order == LoadOrder.Stack) {
                stackLoader = newLoader;
            } else {
                queueLoader = newLoader;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    newLoader.start();
                }
            });
        }
        return null;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * A drawable resource decoded at 1/sampleSize of its size, kept in the memory cache.
     */
    public Bitmap getBitmap(int resId, int sampleSize) {
        // The key includes the sample size, so resId 7 at sample size 2 is cached as res7_S2,
        // apart from the same image at 1.
        String key = "res" + resId + "_S" + sampleSize;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // decodeResource can return null; that null is returned without being cached.
            bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
            if (bitmap != null) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Drops the preview's full-size images from memory; the grids load theirs again as needed.
     */
    public void clearPreviewCache() {
        // evictAll empties the whole cache, including grid bitmaps and resource images.
        bitmapCache.evictAll();
    }

    public void setResourceVersion(String category, String version) {
        // ConcurrentHashMap rejects nulls, so a null category or version throws
        // NullPointerException.
        resourceVersions.put(category, version);
    }

    public String getResourceVersion(String category) {
        // Returns null for a category that no version was set for.
        return resourceVersions.get(category);
    }

    /**
     * The album hands its list to the preview under one name and takes it back under the other;
     * both names reach the same list.
     */
    public ArrayList<MediaData> getPreviewList() {
        return previewList;
    }

    public void setPreviewList(ArrayList<MediaData> list) {
        // Keeps the caller's list object itself, so the album and the preview both see changes to
        // it.
        previewList = list;
    }

    public ArrayList<MediaData> getMediaList() {
        return previewList;
    }

    public void setMediaList(ArrayList<MediaData> list) {
        previewList = list;
    }

    /**
     * Forgets the list of a finished or cancelled pick.
     */
    public void reset() {
        previewList = null;
    }

    /**
     * No purchase exists in the app, so exports always get the logo.
     */
    public boolean isPremium() {
        return false;
    }

    /**
     * Music lists show only the files that exist; isFileCheckSkipped is the same setting.
     */
    public boolean isShowAllMusic() {
        return false;
    }

    public boolean isFileCheckSkipped() {
        return isShowAllMusic();
    }

    /**
     * Keeps a note of each media codec that is open, by its hash code, until it is released.
     */
    public void trackDecoder(int decoderId, boolean encoder, boolean video, String owner) {
        synchronized (decoders) {
            // A later call with the same id overwrites the note, and encoder wins over video in
            // the label.
            decoders.put(decoderId, (encoder ? "encoder " : video ? "video " : "audio ") + owner);
        }
    }

    public void unregisterDecoder(int decoderId) {
        synchronized (decoders) {
            decoders.remove(decoderId);
        }
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setActivityDestroyed(boolean destroyed) {
        activityDestroyed = destroyed;
    }

    /**
     * A screen that loads media is live again.
     */
    public void refresh() {
        activityDestroyed = false;
    }

    /**
     * Stops the loaders, dropping their waiting requests, and frees the cached bitmaps.
     */
    public synchronized void release() {
        // The fields are cleared after stopping, so the next loadBitmap creates new threads.
        if (queueLoader != null) {
            queueLoader.stopLoading();
        }
        if (stackLoader != null) {
            stackLoader.stopLoading();
        }
        queueLoader = null;
        stackLoader = null;
        // Bitmaps handed out earlier stay with their holders; eviction only drops the cache's
        // references.
        bitmapCache.evictAll();
    }

    /**
     * Writes the settings to disk now; PrefUtils writes them in the background.
     */
    public void saveConfig() {
        // commit writes on the calling thread and blocks until it is done, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(this).edit().commit();
    }
}
