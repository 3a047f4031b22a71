/*
 * Kind of media an ImageRequest refers to; equals compares it.
 */
package com.cydalin.utils.imagecache;

public enum MediaType {
	Video,
	Image,
	Audio
}
