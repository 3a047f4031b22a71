/*
 * Notified by BitmapLoadThread, on its own thread, when requests succeed or fail.
 */
package com.cydalin.utils.imagecache;

public interface LoadCallback {
	void onLoadSuccess(ImageRequest request);

	void onLoadFailed(ImageRequest request);
}
