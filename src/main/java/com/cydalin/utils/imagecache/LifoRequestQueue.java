/*
 * Newest-first RequestQueue backed by a Stack; take returns null when empty.
 */
package com.cydalin.utils.imagecache;

import java.util.Stack;

public class LifoRequestQueue implements RequestQueue {
	public volatile Stack<ImageRequest> stack = new Stack<ImageRequest>();

	@Override
	public boolean offer(ImageRequest request) {
		boolean isSuccess = false;
		if (stack != null) {
			stack.push(request);
			isSuccess = true;
		}
		
		return isSuccess;
	}

	@Override
	public ImageRequest take() {
		ImageRequest request = null;

		Stack<ImageRequest> s = stack;
		if (s != null) {
			// Stack methods lock the stack itself, so holding its monitor keeps the size check and
			// the pop together.
			synchronized (s) {
				if (s.size() > 0)
					request = s.pop();
			}
		}
		
		return request;
	}

	@Override
	public int size() {
		Stack<ImageRequest> s = stack;
		if (s != null)
			return s.size();

		return 0;
	}

	@Override
	public void clear() {
		if (stack != null) {
			stack.clear();
			stack = null;
		}
	}

}
