package com.cydalin.utils.imagecache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FifoRequestQueue implements RequestQueue {
	private BlockingQueue<ImageRequest> queue = new LinkedBlockingQueue<ImageRequest>();

	/**
	 * Returns false once clear has run, because the queue is then gone.
	 */
	@Override
	public boolean offer(ImageRequest request) {
		if (queue != null)
			return queue.offer(request);

		return false;
	}

	@Override
	public ImageRequest take() {
		ImageRequest request = null;

		try {
			if (queue != null)
				request = queue.take();
		} catch (InterruptedException e) {
		}

		return request;
	}

	@Override
	public int size() {
		if (queue != null)
			return queue.size();

		return 0;
	}

	@Override
	public void clear() {
		if (queue != null) {
			queue.clear();
			queue = null;
		}
	}

}
