/*
 * Callback that receives a single path string through onPathReady.
 */
package com.cydalin.utils.imagecache;

public interface PathCallback {
	void onPathReady(String path);
}
