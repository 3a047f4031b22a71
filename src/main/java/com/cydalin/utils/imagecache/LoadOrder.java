/*
 * Selects BitmapLoadThread's request order: Queue oldest first, Stack newest first.
 */
package com.cydalin.utils.imagecache;

public enum LoadOrder {
	Queue,
	Stack;
}
