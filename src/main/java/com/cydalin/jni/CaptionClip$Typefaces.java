/*
 * Caches Typeface objects by file name and loads each one from the app's files directory on first
 * request. The check, the load and the insert all run under the cache lock. A failed load returns
 * null and is not cached, so the next request tries again.
 */
package com.cydalin.jni;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

public class CaptionClip$Typefaces {
    private final Hashtable<String, Typeface> cache;

    public CaptionClip$Typefaces() {
        cache = new Hashtable<String, Typeface>();
    }

    public Typeface get(Context context, final String file) {
        Typeface typeface = null;
        synchronized (cache) {
            if (!cache.containsKey(file)) {
                try {
                    typeface = Typeface.createFromFile(context.getFilesDir()
                            + File.separator + file);
                    cache.put(file, typeface);
                } catch (Exception e) {
                    return null;
                }
            }
            return cache.get(file);
        }
    }
}
