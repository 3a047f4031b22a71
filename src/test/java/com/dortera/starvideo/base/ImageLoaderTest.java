package com.dortera.starvideo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

    private List<String> loadAll(LoadOrder order, String... names) throws Exception {
        WSApplication app = WSApplication.getInstance();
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
            File file = tmp.newFile(name);
            BitmapUtils.saveAsPng(file.getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            ImageRequest request = new ImageRequest(file.getPath(), MediaType.Image, true, 8, 0);
            request.setListener(callback);
            assertNull(app.loadBitmap(request, order));
        }
        shadowOf(Looper.getMainLooper()).idle();
        done.await(10, TimeUnit.SECONDS);
        return loaded;
    }

    @Test
    public void queueLoadsOldestFirstAndStackNewestFirst() throws Exception {
        assertEquals(List.of("a.png", "b.png", "c.png"), loadAll(LoadOrder.Queue, "a.png", "b.png", "c.png"));
        assertEquals(List.of("f.png", "e.png", "d.png"), loadAll(LoadOrder.Stack, "d.png", "e.png", "f.png"));
    }

    @Test
    public void aLoadedBitmapIsAnsweredFromTheCache() throws Exception {
        loadAll(LoadOrder.Queue, "g.png");
        ImageRequest again = new ImageRequest(new File(tmp.getRoot(), "g.png").getPath(), MediaType.Image, true, 8, 0);
        Bitmap cached = WSApplication.getInstance().getBitmapCache().get(again.getCacheKey());
        assertSame(cached, WSApplication.getInstance().loadBitmap(again, LoadOrder.Stack));
        assertEquals(8, cached.getWidth());
    }
}
