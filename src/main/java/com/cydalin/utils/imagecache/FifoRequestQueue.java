/*
 * Non-blocking FIFO RequestQueue backed by a LinkedBlockingQueue; take polls and returns null when
 * empty.
 */
package com.cydalin.utils.imagecache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FifoRequestQueue implements RequestQueue {
	private volatile BlockingQueue<ImageRequest> queue = new LinkedBlockingQueue<ImageRequest>();

	@Override
	public boolean offer(ImageRequest request) {
		if (queue != null)
			return queue.offer(request);

		return false;
	}

	@Override
	public ImageRequest take() {
		ImageRequest request = null;

		BlockingQueue<ImageRequest> q = queue;
		if (q != null)
			request = q.poll();

		return request;
	}

	@Override
	public int size() {
		BlockingQueue<ImageRequest> q = queue;
		if (q != null)
			return q.size();

		return 0;
	}

	@Override
	public void clear() {
		// clear also drops the queue itself, after which offer returns false and size returns 0
		// for good.
		if (queue != null) {
			queue.clear();
			queue = null;
		}
	}

}
