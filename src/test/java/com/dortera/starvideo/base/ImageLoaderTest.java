/*
 * Sends ImageRequests for small PNGs through WSApplication.loadBitmap and checks the order they
 * complete in and what the bitmap cache then holds. The first call for an uncached image answers
 * null and loads in the background, reporting to the request's listener, and a later call for the
 * same path can answer the bitmap itself.
 */
package com.dortera.starvideo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cydalin.utils.image.BitmapUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an 8 by 8 PNG only the first time a name is used, so asking for the same name again
     * reuses the file and the cache entry.
     */
    private ImageRequest request(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        if (!file.exists()) {
            BitmapUtils.saveAsPng(file.getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        return new ImageRequest(file.getPath(), MediaType.Image, true, 8, 0);
    }

    /**
     * Submits one request per name in order, then waits up to ten seconds for every success or
     * failure and returns the names in completion order. Failures count down too, so the wait
     * ends, but their names are missing from the result.
     */
    private List<String> loadAll(LoadOrder order, String... names) throws Exception {
        final List<String> loaded = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(names.length);
        LoadCallback callback = new LoadCallback() {
            @Override public void onLoadSuccess(ImageRequest request) {
                loaded.add(new File(request.getUrl()).getName());
                done.countDown();
            }

            @Override public void onLoadFailed(ImageRequest request) {
                done.countDown();
            }
        };
        for (String name : names) {
            ImageRequest request = request(name);
            request.setListener(callback);
            // null means nothing was in the cache, so each image is really loaded and its
            // completion is recorded.
            assertNull(WSApplication.getInstance().loadBitmap(request, order));
        }
        // Idling the main looper first delivers any callbacks posted there before the wait begins.
        shadowOf(Looper.getMainLooper()).idle();
        done.await(10, TimeUnit.SECONDS);
        return loaded;
    }

    @Test
    public void queueLoadsOldestFirstAndStackNewestFirst() throws Exception {
        // Queue finishes in submission order, Stack in reverse, so a Stack load answers the newest
        // request first.
        assertEquals(List.of("a.png", "b.png", "c.png"), loadAll(LoadOrder.Queue, "a.png", "b.png", "c.png"));
        assertEquals(List.of("f.png", "e.png", "d.png"), loadAll(LoadOrder.Stack, "d.png", "e.png", "f.png"));
    }

    /** The editor warms the cache with requests that have no listener; later ones are answered from it. */
    @Test
    public void aLoadedBitmapIsAnsweredFromTheCacheEvenWhenNobodyListened() throws Exception {
        assertNull(WSApplication.getInstance().loadBitmap(request("g.png"), LoadOrder.Queue));
        loadAll(LoadOrder.Queue, "h.png"); // queued behind g, so g is done when h is
        // g had no listener, yet asking again now returns its decoded bitmap directly, still
        // valid, rather than null.
        Bitmap cached = WSApplication.getInstance().loadBitmap(request("g.png"), LoadOrder.Stack);
        assertFalse(cached.isRecycled());
        assertEquals(8, cached.getWidth());
    }

    /** The unlock popup asks without caching and recycles its bitmap on closing, which a cached one mustn't be. */
    @Test
    public void aBitmapAskedForWithoutCachingIsHandedToTheCallerAndLeavesTheCache() throws Exception {
        ImageRequest request = request("i.png");
        // The same request object is marked uncacheable before it is sent.
        request.setCacheable(false);
        assertNull(WSApplication.getInstance().loadBitmap(request, LoadOrder.Queue));
        loadAll(LoadOrder.Queue, "j.png"); // queued behind i, so i is done when j is
        // Asking again with the same request hands over the bitmap even though it isn't in the
        // cache.
        Bitmap owned = WSApplication.getInstance().loadBitmap(request, LoadOrder.Queue);
        assertEquals(8, owned.getWidth());
        // It is among none of the cache snapshot's values, so recycling it can't break a cached
        // entry.
        assertFalse(WSApplication.getInstance().getBitmapCache().snapshot().containsValue(owned));
    }
}
