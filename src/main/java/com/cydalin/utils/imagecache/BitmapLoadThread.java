/*
 * Loads bitmaps for queued ImageRequests on one worker thread, filling a caller-supplied LruCache
 * and writing PNG copies to disk. For each request, run checks the memory cache, then a PNG copy
 * named after the cache key, then downloads http URLs into .DownloadCache or loads other URLs as
 * local paths. It reports each result to the request's LoadCallback on this thread. run returns
 * once the queue is empty or stopLoading clears the flag, and a Thread starts only once.
 */
package com.cydalin.utils.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.image.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapLoadThread extends Thread {
	protected final boolean verbose = false;

	private final String threadName = "LoadBitmapThread";
	
	private RequestQueue requestQueue;
	private LruCache<String, Bitmap> memoryCache = null;
	/**
	 * Read from other threads through isRunning and cleared by stopLoading; run also clears it
	 * when it finishes.
	 */
	private AtomicBoolean running;

	public BitmapLoadThread(LruCache<String, Bitmap> cache, LoadOrder loadOrder) {
		memoryCache = cache;
		running = new AtomicBoolean(true);
		
		setLoadOrder(loadOrder);
	}
	
	/**
	 * Clearing the old queue first means requests still pending there are dropped, not carried
	 * over to the new one.
	 */
	public void setLoadOrder(LoadOrder loadOrder) {
		if (requestQueue != null)
			requestQueue.clear();
		
		if (loadOrder == LoadOrder.Queue)
			requestQueue = new FifoRequestQueue();
		else
			requestQueue = new LifoRequestQueue();
	}
	
	@Override
	public void run() {
		// Size is checked on each pass, so an empty queue ends the thread instead of waiting;
		// stopLoading takes effect only between requests.
		while (running != null && running.get() && requestQueue != null && requestQueue.size() > 0) {
			ImageRequest imageRequest = requestQueue.take();
			if (imageRequest == null) 
				continue;
			
			String hashCode = imageRequest.getCacheKey();
			
			Bitmap bitmap = getBitmap(hashCode);
			
			String diskPath = MediaPaths.getImageCacheDir() + hashCode + ".png";
			File diskFile = new File(diskPath);
				
			boolean fromCache = false;
			if (bitmap != null && !bitmap.isRecycled()) {
				fromCache = true;
			}
			else {
				// A null or empty url loads nothing, which leaves bitmap null and fails the
				// request below.
				if (imageRequest != null && imageRequest.getUrl() != null && !"".equals(imageRequest.getUrl())) {
					boolean loadedFromDisk = false;
					if (diskFile != null && diskFile.exists()) {
						// disk copies of 1 KB or less are not loaded
						if (diskFile.length() > 1024)
							bitmap = BitmapUtils.loadBitmap(diskPath, imageRequest.getSampleSize(), false);
						
						// A disk copy that is too small or fails to decode is deleted so later
						// requests do not hit it again.
						if (bitmap != null)
							loadedFromDisk = true;
						else
							diskFile.delete();
					}
					
					if (!loadedFromDisk) {
						// A URL whose extension equals mp4Ext is stored under gifExt instead.
						String path = MediaPaths.getExtension(imageRequest.getUrl());
						if (path.equals(MediaPaths.mp4Ext))
							path = MediaPaths.gifExt;
						
						String destPath = MediaPaths.getFilePath(".DownloadCache", hashCode, path);
						if (imageRequest.getUrl().startsWith("http")) {
							// from here on the download file decides whether a PNG copy is written
							diskFile = new File(destPath);
							// An existing download file is reused without contacting the server;
							// downloadFile returns true only once the whole body is in place.
							if (diskFile.exists() || downloadFile(imageRequest.getUrl(), destPath)) {
								bitmap = BitmapUtils.loadBitmap(destPath, imageRequest.getSampleSize(), imageRequest.getCacheable());
							}
							
							// A download that does not decode is deleted so the next request
							// fetches it again.
							if (bitmap == null) {
								File file = new File(destPath);
								if (file.exists()) {
									file.delete();
								}
							}
						}
						else {
							bitmap = BitmapUtils.loadBitmap(imageRequest.getUrl(), imageRequest.getSampleSize(), imageRequest.getCacheable());
						}
					}
				}
			}
				
			if (bitmap == null || bitmap.isRecycled()) {
				if (imageRequest.getListener() != null) {
					imageRequest.getListener().onLoadFailed(imageRequest);
				}
				
				continue;
			}
			
			if (!fromCache) {
				putBitmap(hashCode, bitmap);
			}
			
			// Re-reading the cache confirms the bitmap was kept; a request without a listener (one
			// that only fills the cache) keeps it too.
			if (getBitmap(hashCode) != null) {
				// A PNG copy is written only when the file checked here is absent or 1 KB or less,
				// so a good existing copy is not rewritten.
				if (diskFile == null || !diskFile.exists() || diskFile.length() <= 1024) {
					if (bitmap != null) {
						// Locking the bitmap excludes only other code that also synchronizes on it
						// while isRecycled is checked and the PNG is written.
						synchronized (bitmap) {
							if (bitmap != null && !bitmap.isRecycled()) {
								BitmapUtils.saveAsPng(diskPath, bitmap);
							}
						}
					}
				}
				
				if (imageRequest.getListener() != null) {
					imageRequest.getListener().onLoadSuccess(imageRequest);
				}
			}
			else {
				// Reached when the LruCache evicted the bitmap at once, for example because its
				// size alone exceeds maxSize.
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
				
				if (imageRequest.getListener() != null) {
					imageRequest.getListener().onLoadFailed(imageRequest);
				}
			}
		}
		
		if (running != null)
			running.set(false);
	}

	 /**
	  * Writes the body of a 200 response to a temp file named from the getMd5 hash of
	  * destinationPath, then renames it onto destinationPath. Any other status, an I/O error or a
	  * failed rename returns false. Example: a 404 creates an empty temp file, skips the copy
	  * loop, and returns false once finally deletes that file.
	  */
	 public boolean downloadFile(String url, String destinationPath) {
		 boolean downloadSuccess = false;
		 String fileName = ShareUtils.getMd5(destinationPath);
		 File file = new File(MediaPaths.getTempFilePath(fileName));
	     HttpURLConnection conn;
	     if (url != null) {
		     InputStream is = null;
		     FileOutputStream fs = null;
		     try {
		         URL urlfile = new URL(url);
	             conn = (HttpURLConnection)urlfile.openConnection();
	             conn.setRequestMethod("GET");
                 conn.setRequestProperty("accept", "*/*"); 
                 conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
                 conn.setRequestProperty("connection", "Keep-Alive"); 
                 conn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.130 Safari/537.36"); 
	             conn.connect();
	             fs = new FileOutputStream(file);
	             
	             if (conn.getResponseCode() == 200) {
		             is = conn.getInputStream();
		             byte[] buffer = new byte[1024];
		             int len;
		             while ((len = is.read(buffer)) != -1) {
		                 fs.write(buffer, 0, len);
		             }
		             fs.flush();
		             downloadSuccess = file.renameTo(new File(destinationPath));
	             }
	         } 
		     catch (MalformedURLException e) {
		    	 downloadSuccess = false;
		     } 
		     catch (FileNotFoundException e) {
		    	 downloadSuccess = false;
		     }
		     catch (IOException e) {
		    	 downloadSuccess = false;
		     }
	         finally {
		         try {
		           if (fs != null)
			           fs.close();
		         }
	        	 catch (IOException e) {}
				 
				 if (file.exists())
					 file.delete();
	         }
	      }
	     
	      return downloadSuccess;
	   }
	
	public boolean isRunning() {
		return running != null && running.get();
	}
	
	public void addRequest(ImageRequest request) {
		if (requestQueue != null)
			requestQueue.offer(request);
	}

	public void putBitmap(String url, Bitmap image) {
		if (memoryCache != null)
			memoryCache.put(url, image);
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;

		// LruCache.get throws on a null key, so a null key returns null here instead.
		if (url != null && memoryCache != null) {
			bitmap = memoryCache.get(url);
		}

		return bitmap;
	}

	public void removeBitmaps(String path) {
		if (path == null || memoryCache == null) {
			return;
		}

		// Iterates a copy taken by snapshot, so entries can be removed during the loop; each key
		// starting with path is recycled and then removed.
		Map<String, Bitmap> bmpMap = memoryCache.snapshot();
		for (Map.Entry<String, Bitmap> entry : bmpMap.entrySet()) {
			String cacheKey = entry.getKey();

			if (cacheKey != null) {
				if (cacheKey.startsWith(path)) {
					Bitmap bitmap = memoryCache.get(cacheKey);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}

					if (memoryCache != null) {
						memoryCache.remove(cacheKey);
					}
				}
			}
		}
	}

	/**
	 * Takes effect at run's next loop check, after the current request. Clearing also disables the
	 * queue, so addRequest does nothing until setLoadOrder installs a new one.
	 */
	public void stopLoading() {
        try {
        	if (running != null) 
        		running.set(false); 
        	
        	if (requestQueue != null)
        		requestQueue.clear();
        } 
        catch(Exception e) {}
	}

}
