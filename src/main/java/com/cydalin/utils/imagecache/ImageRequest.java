/*
 * Describes one image load: its url, media type, sample size, cacheable flag, priority and
 * optional LoadCallback. getCacheKey turns it into the key used for the memory cache and disk
 * copies. equals compares url, sample size, cacheable flag and media type.
 */
package com.cydalin.utils.imagecache;

import com.cydalin.filmorago.share.ShareUtils;

public class ImageRequest {
	private String url;
	private MediaType mediaType = MediaType.Image;
	private Boolean cacheable = false;
	private int sampleSize = 0;
	private int priority = 0;
	private LoadCallback listener = null;

	public ImageRequest() {}
	
	public ImageRequest(String url, MediaType type, boolean cacheable, int sampleSize, int priority) {
		this.url = url;
		setMediaType(type);
		setCacheable(cacheable);
		setSampleSize(sampleSize);
		setPriority(priority);
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Non-http paths have doubled slashes collapsed by two replace passes, so "a///b" becomes
		// "a//b" and then "a/b"; the constructor assigns url directly and skips this.
		if (url != null && !url.startsWith("http")) {
			url = url.replace("//", "/");
			url = url.replace("//", "/");
		}
		this.url = url;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public Boolean getCacheable() {
		return cacheable;
	}

	public void setCacheable(Boolean cacheable) {
		this.cacheable = cacheable;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public void setListener(LoadCallback listener) {
		this.listener = listener;
	}

	public LoadCallback getListener() {
		return listener;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public String getCacheKey() {
		String md5Key = null;
		
		try {
			// Example: cacheable true and sampleSize 2 give the getMd5 hash of "md5" plus the url,
			// followed by "_C1_S2". A null cacheable fails unboxing, and the method then returns
			// null.
			md5Key = new StringBuilder()
			.append(ShareUtils.getMd5("md5" + url))
			.append("_C")
			.append(cacheable ? 1 : 0)
			.append("_S")
			.append(sampleSize)
			.toString();
		}
		catch (Exception e) {}
		
		return md5Key;
	}
	
	public String getUrlHash() {
		String md5Key = null;
		
		try {
			// Same hash that begins getCacheKey, so it identifies the url whatever the sample size
			// or cacheable flag.
			md5Key = ShareUtils.getMd5("md5" + url);
		}
		catch (Exception e) {}
		
		return md5Key;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		
		if (this == o)
			equals = true;
		else if (o != null && o instanceof ImageRequest) {
			ImageRequest request = (ImageRequest)o;
			
			if (getUrl() == null || getUrl().equals(request.getUrl())) {
				if (getSampleSize() == request.getSampleSize())
					if (getCacheable() == request.getCacheable() ) 
						equals = getMediaType() == request.getMediaType();
			}
		}
		
		return equals;
	}
}
