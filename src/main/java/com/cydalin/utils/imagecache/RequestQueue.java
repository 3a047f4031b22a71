/*
 * Pending ImageRequests for BitmapLoadThread; both implementations return null from take when
 * empty.
 */
package com.cydalin.utils.imagecache;

public interface RequestQueue {
	ImageRequest take();
	
	boolean offer(ImageRequest request);
	
	int size();
	
	void clear();
}
