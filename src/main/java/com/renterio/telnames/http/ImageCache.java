/*
 * Two-level image cache. A process-wide in-memory map of bitmaps sits above files in the app cache
 * folder, which are indexed by URL through a database helper and an in-memory map. getImage first
 * looks up a stored filename and decodes that file on a background task. If there is no filename,
 * or the file cannot be decoded, it downloads the image through DataStore, writes it as PNG bytes,
 * and trims the folder once it grows past the size limit. Requests tied to an associated object
 * register the latest URL for that object, and getListener then drops callbacks from requests that
 * were superseded.
 */
package com.renterio.telnames.http;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageCache {
	private static final String TAG = ImageCache.class.getSimpleName();
	/**
	 * Single shared instance, created lazily on the first getInstance call.
	 */
	private static ImageCache instance = null;
	private ImageCacheHelper imageCacheHelper = null;
	private static final String CACHE_FOLDER = "imagecache";
	/**
	 * Bytes used by files in the cache folder. It is counted from disk on init and after cleanup,
	 * and increased by each successful write.
	 */
	private long cacheDiskUsage = 0L;
	/**
	 * URL to absolute file path, kept in memory in front of the database rows so repeat lookups
	 * skip the helper.
	 */
	private final HashMap<String, String> cacheIndex = new HashMap<String, String>();
	/**
	 * Associated object to the last URL requested for it through getImage. A newer request for the
	 * same object replaces the entry, so getListener suppresses the older request's callback.
	 */
	private final HashMap<Object, String> listenersMap = new HashMap<Object, String>();
	/**
	 * Same registration scheme as listenersMap, but for getImageAndAddToFastCache requests.
	 */
	private final HashMap<Object, String> fastCacheListenersMap = new HashMap<Object, String>();
	/**
	 * In-memory bitmaps. The key's equality uses only the URL, so there is at most one bitmap per
	 * URL.
	 */
	private final HashMap<FastCacheIndexObject, Bitmap> fastCache = new HashMap<FastCacheIndexObject, Bitmap>();

	public static ImageCache getInstance(){
		if(instance == null)
			instance = new ImageCache();
		return instance;
	}

	public void clearFastCache() {
		if (TelnamesApp.DEBUG_MODE) AppLog.w(TAG, "clearFastCache()");
		fastCache.clear();
	}

	public void clearFastCache(final Object associatedObject) {
		if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "clearFastCache() " + associatedObject); 
		final ArrayList<FastCacheIndexObject> array = new ArrayList<FastCacheIndexObject>();
		// Keys are collected first and removed in a second loop, because removing from the map
		// while iterating its keySet would throw ConcurrentModificationException.
		for (final Iterator<FastCacheIndexObject> iterator = fastCache.keySet().iterator(); iterator.hasNext();) {
			FastCacheIndexObject fastCacheIndexObject = iterator.next();
			if (fastCacheIndexObject.associatedObject == associatedObject)
				array.add(fastCacheIndexObject);
		}
		// size counts down once per successful removal. For example, 3 keys identified and 3
		// removed logs 0 remaining.
		int size = array.size();
		if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "Identified " + size + " items for removal...");
		for (final Iterator<FastCacheIndexObject> iterator = array.iterator(); iterator.hasNext();) {
			FastCacheIndexObject fastCacheIndexObject = iterator.next();
			if (fastCache.remove(fastCacheIndexObject) != null)
				size--;
		}
		if (TelnamesApp.DEBUG_MODE) if (fastCache != null) AppLog.i(TAG, size + " of those remain! Total remaining: " + fastCache.size());
	}
	
	/**
	 * equals and hashCode use only url, so two keys with the same URL but different associated
	 * objects are the same map key. A later put replaces the bitmap and keeps the first key
	 * object.
	 */
	private static class FastCacheIndexObject {
		public String url;
		public Object associatedObject;

		public FastCacheIndexObject(final String url, final Object associatedObject) {
			this.url = url;
			this.associatedObject = associatedObject;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object o) {
			if (o == this)
				return true;
			
			if (o instanceof FastCacheIndexObject) {
				final FastCacheIndexObject obj = (FastCacheIndexObject) o;
				return obj.url.equals(this.url);
			}
			
			return false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return this.url.hashCode();
		}		
	}

	/**
	 * Serves the bitmap from fastCache when present. Otherwise it fetches the image through
	 * getImage and stores the result in fastCache before notifying the caller's listener.
	 */
	public void getImageAndAddToFastCache(final Context context, final String url, final Object associatedObject, final FetchItemListener<Bitmap> listener) {
		if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "getImageAndAddToFastCache(" + url.substring(url.lastIndexOf('/')) + "), " + associatedObject);

		final FastCacheIndexObject key = new FastCacheIndexObject(url, context);

		// Check if it exists in the fast cache
		final Bitmap b = fastCache.get(key);
		if (associatedObject != null) {
			if (fastCacheListenersMap.put(associatedObject, url) != null)
				if (TelnamesApp.DEBUG_MODE) AppLog.w(TAG, "overriding listener!");
		}
		// On a hit the listener is called synchronously on the caller's thread, with no progress
		// callbacks.
		if (b != null) {
			final FetchItemListener<Bitmap> returnedListener = getListener(url, associatedObject, listener, fastCacheListenersMap);
			if (returnedListener != null)
				returnedListener.onSuccess(b);
			return;
		}

		// The wrapper listener passed here is itself gated by listenersMap inside getImage. The
		// caller's listener is then gated again by fastCacheListenersMap.
		getImage(context, url, associatedObject, new FetchItemListener<Bitmap>() {

			@Override
			public void onFailure(final Object failureObject) {
				final FetchItemListener<Bitmap> returnedListener = getListener(url, associatedObject, listener, fastCacheListenersMap);
				if (returnedListener != null)
					returnedListener.onFailure(failureObject);
			}

			@Override
			public void onProgressFinished() {
				if (listener != null)
					listener.onProgressFinished();
			}

			@Override
			public void onProgressStarted() {
				if (listener != null)
					listener.onProgressStarted();
			}

			/* (non-Javadoc)
			 * @see com.renterio.telnames.http.FetchItemListener#onSuccess(java.lang.Object)
			 */
			@Override
			public void onSuccess(final Bitmap b) {
				// The bitmap is cached before the listener check, so a superseded request still
				// fills the fast cache.
				fastCache.put(key, b);
				final FetchItemListener<Bitmap> returnedListener = getListener(url, associatedObject, listener, fastCacheListenersMap);
				if (returnedListener != null)
					returnedListener.onSuccess(b);
			}
		});
	}

	public void getImage(final Context context, final String url, final FetchItemListener<Bitmap> listener){
		getImage(context, url, null, listener);
	}

	/**
	 * Registers the request, then either decodes a known cache file on an AsyncTask or downloads
	 * the image straight away. A successful disk read is delivered to the listener on the main
	 * thread through onPostExecute.
	 */
	public synchronized void getImage(final Context context, final String url, final Object associatedObject, final FetchItemListener<Bitmap> listener){
		if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "getImage(" + url.substring(url.lastIndexOf('/')) + "), " + associatedObject);
		if (associatedObject != null) {
			if (listenersMap.put(associatedObject, url) != null)
				if (TelnamesApp.DEBUG_MODE) AppLog.w(TAG, "overriding listener!");
		}
		final String filename = getImageFilename(context, url);
		// A non-null filename only means the index or database knows the URL. The file may still
		// be missing or undecodable, and that case is handled in the background.
		if (filename != null) {
			new AsyncTask<Void, Void, Bitmap>(){

				@Override
				protected Bitmap doInBackground(final Void... params) {
					// A cached file that cannot be decoded is dropped from the database and the
					// index, then fetched again. On success the listener runs on the main thread
					// in onPostExecute.
					final Bitmap bmp = readImage(filename);
					if(bmp == null){
						synchronized (ImageCache.this) {
							imageCacheHelper.removeCacheObject(url);
							cacheIndex.remove(url);
						}
						// This download runs from the background thread, and its result arrives
						// through the DataStore callback. onPostExecute then receives null and
						// does nothing.
						downloadImage(context, url, associatedObject, listener);
					}
					return bmp;
				}

				@Override
				protected void onPostExecute(final Bitmap bmp) {
					if (bmp != null) {
						final FetchItemListener<Bitmap> returnedListener;
						synchronized (ImageCache.this) {
							// This is synchronized on the cache because the synchronized getImage
							// also updates listenersMap.
							returnedListener = getListener(url, associatedObject, listener, listenersMap);
						}
						if (returnedListener != null)
							returnedListener.onSuccess(bmp);
					}
				}

			}.execute();
		} else {
			downloadImage(context, url, associatedObject, listener);
		}
	}

	/**
	 * Returns the listener only if it is still the one registered for this url
	 * (consuming the registration), otherwise null.
	 */
	private FetchItemListener<Bitmap> getListener(final String url, final Object associatedObject, final FetchItemListener<Bitmap> listener, final HashMap<Object, String> map) {
		FetchItemListener<Bitmap> fetchItemListener = listener;
		if (fetchItemListener != null) {
			if (associatedObject != null) {
				// Passes only when the map still holds this same url String instance for the
				// object. The match consumes the entry, so a second call for the same request
				// returns null.
				if (map.get(associatedObject) == url) {
					map.remove(associatedObject);
				} else {
					if (TelnamesApp.DEBUG_MODE) AppLog.w(TAG, "listener bypassed! " + associatedObject);
					fetchItemListener = null;
				}
			}
		} else {
			if (TelnamesApp.DEBUG_MODE) AppLog.w(TAG, "listener bypassed! " + associatedObject);
		}
		return fetchItemListener;
	}

	/**
	 * Fetches the bitmap through DataStore, stores it on disk as PNG, and hands the listener a
	 * bitmap decoded back from those stored bytes.
	 */
	private void downloadImage(final Context context, final String url, final Object associatedObject, final FetchItemListener<Bitmap> listener) {
		DataStore.getInstance().getDomainImageByURL(new BasicResponseListener(){

			@Override
			public void onSuccess(final Object object) {
				final Bitmap bmp = (Bitmap)object;
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] imageData = null;
				// PNG is lossless, so the bytes written to disk decode back to the same pixels
				// that the listener receives.
				if(bmp.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG, since it's lossless */, baos))
					imageData = baos.toByteArray();

				if (imageData != null)
					writeImage(context, url, imageData);

				// The registration is consumed before the imageData check. If compression fails,
				// the listener is not called and the entry is already gone.
				final FetchItemListener<Bitmap> returnedListener = getListener(url, associatedObject, listener, listenersMap);
				if((returnedListener != null) && (imageData != null)) {
					final Bitmap b = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					returnedListener.onSuccess(b);
				}
			}

			@Override
			public void onFailure(final Object object) {
				listener.onFailure(object);
			}

		}, url);
	}

	private ImageCache() {
	}

	/**
	 * Creates the database helper once, and on that first call counts the bytes already in the
	 * cache folder.
	 */
	private void initIfNeeded(final Context appContext) {
		if (imageCacheHelper == null) {
			imageCacheHelper = new ImageCacheHelper(appContext);
			cacheDiskUsage = calculateCacheDiskUsage(appContext);
		}
	}

	/**
	 * Returns the cache subfolder and creates it if needed. It returns null when the app has no
	 * cache dir or mkdirs fails.
	 */
	private static File getCacheDir(final Context appContext) {
		final File dir = appContext.getCacheDir();
		File dirOut = null;
		if (dir != null) {
			dirOut = new File(dir.getAbsolutePath() + File.separator + CACHE_FOLDER);
			if (!dirOut.exists()) {
				if (!dirOut.mkdirs()) {
					dirOut = null;
				}
			}
		}
		return dirOut;
	}

	/**
	 * Looks in the in-memory index first, then in the database. A database hit is copied into the
	 * index, and the returned CacheObject gets its access count and time bumped.
	 */
	private String getImageFilename(final Context appContext, final String url) {
		initIfNeeded(appContext);
		String filename = null;
		if (imageCacheHelper != null) {
			filename = cacheIndex.get(url);
			if (filename == null) {
				final ImageCacheHelper.CacheObject cacheObject = imageCacheHelper.getCacheObject(url);
				if (cacheObject != null) {
					filename = cacheObject.filename;
					if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "getImageFilename(): found " + filename.substring(filename.lastIndexOf('/')) + " in cache for " + url.substring(url.lastIndexOf('/')));
					cacheIndex.put(url, filename);
					cacheObject.accessCount += 1;
					cacheObject.dateAccessed = System.currentTimeMillis();
				}
			} else {
				if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "getImageFilename(): " + filename.substring(filename.lastIndexOf('/')) + " is in index for " + url.substring(url.lastIndexOf('/')));
			}
		}
		return filename;
	}

	/**
	 * Returns null when the name is null, the file is missing, it cannot be opened, decoding
	 * fails, or memory runs out. getImage treats null as a stale entry.
	 */
	private Bitmap readImage(final String itemFilename) {
		Bitmap bmp = null;
		if (itemFilename != null) {
			final File imageFile = new File(itemFilename);
			if (imageFile.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(imageFile);
					bmp = BitmapFactory.decodeStream(fis);
				} catch (final FileNotFoundException e) {
					AppLog.exception(TAG, e, "Could not open file: " + imageFile.getName());
				} catch (final OutOfMemoryError e) {
					AppLog.e(ImageDownloadTask.class.getSimpleName(), "out of mem");
					bmp = null;
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (final IOException e) {
							AppLog.exception(TAG, e, "Could not close file: " + imageFile.getName());
						}
					}
				}
			} else {
				if (TelnamesApp.DEBUG_MODE) AppLog.e(TAG, "readImage(): could not find the file " + imageFile.getName());
			}
		}
		return bmp;
	}

	/**
	 * Writes the image data to a new file in the cache folder and records it in the cache index.
	 */
	private synchronized void writeImage(final Context appContext, final String url, final byte[] imageData) {
		if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "writeImage() " + imageData.length + " bytes for " + url.substring(url.lastIndexOf('/')));

		// A URL that is already indexed is not written again, which avoids a second file and a
		// duplicate row.
		if (cacheIndex.get(url) != null) {
			if (TelnamesApp.DEBUG_MODE) AppLog.w(TAG, "already written, skipping!");
			return;
		}

		initIfNeeded(appContext);

		if (imageCacheHelper != null) {
			final File cacheDir = getCacheDir(appContext);
			if (cacheDir != null) {
				String filename = null;
				File imageFile = null;
				FileOutputStream fos = null;
				try {
					// createTempFile picks a unique name with the prefix "img" inside the cache
					// folder, so writes for different URLs never share a file.
					imageFile = File.createTempFile("img", "", cacheDir);
					filename = imageFile.getAbsolutePath();
					fos = new FileOutputStream(imageFile);
					fos.write(imageData);
					// The stream is closed before the row is recorded, so a file is complete
					// before it is listed. Setting fos to null stops the finally block from
					// closing it twice.
					fos.close();
					fos = null;
					final ImageCacheHelper.CacheObject cacheObject = new ImageCacheHelper.CacheObject(url, filename, System.currentTimeMillis(), imageData.length);
					try {
						// The index and disk usage are updated only after the row insert succeeds.
						// On any insert failure the new file is deleted, so no unlisted file is
						// left behind.
						imageCacheHelper.insertCacheObject(cacheObject);
						cacheIndex.put(url, filename);
						cacheDiskUsage += imageData.length;
						if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "cacheDiskUsage is " + cacheDiskUsage);
						cleanupIfNeeded(appContext);
					} catch (final SQLiteConstraintException e) {
						AppLog.exception(TAG, e, "Cache object already exists for " + url + ": " + e);
						imageFile.delete();
					} catch (final Exception e) {
						AppLog.exception(TAG, e, "Error inserting the cache object for " + url + ": " + e);
						imageFile.delete();
					}
				} catch (final IOException e) {
					AppLog.exception(TAG, e, "Error writing the image file: " + e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (final IOException e) {
							AppLog.exception(TAG, e, "Error closing the image file: " + e);
						}
					}
				}
			}
		}
	}

	/**
	 * Sums the lengths of the entries directly inside the cache folder.
	 */
	private static long calculateCacheDiskUsage(final Context appContext) {
		final File cacheDir = getCacheDir(appContext);
		long size = 0;
		final File[] imageFiles = cacheDir.listFiles();
		for(int i = 0; i < imageFiles.length; i ++)
			size += imageFiles[i].length();
		if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "calculateCacheDiskUsage(): size is " + size);
		return size;
	}

	/**
	 * Runs only when cacheDiskUsage is above ImageCacheHelper.CACHE_SIZE_LIMIT, and deletes the
	 * files for the candidates the helper returns.
	 */
	private synchronized void cleanupIfNeeded(final Context appContext) {
		// Maximum cache size on disk, in bytes
		if (cacheDiskUsage > ImageCacheHelper.CACHE_SIZE_LIMIT) {
			initIfNeeded(appContext);
			if (imageCacheHelper != null) {
				AppLog.w(TAG, "cleanup()");
				final ImageCacheHelper.CacheObject[] cleanupCandidates = imageCacheHelper.getCleanupCandidates();
				if (TelnamesApp.DEBUG_MODE) AppLog.i(TAG, "cleanup(): " + cleanupCandidates.length + " candidates identified.");
				for(int i = 0; i != cleanupCandidates.length; i ++) {
					final File file = new File(cleanupCandidates[i].filename);
					// The row and index entry are removed only when the file is actually deleted.
					// A failed delete leaves all three in place and still consistent.
					if (file.delete()) {
						imageCacheHelper.removeCacheObject(cleanupCandidates[i].url);
						cacheIndex.remove(cleanupCandidates[i].url);
					} else {
						if (TelnamesApp.DEBUG_MODE) AppLog.e(TAG, "Failed to delete " + cleanupCandidates[i].filename + " for " + cleanupCandidates[i].url);
					}
				}
				// Usage is recounted from disk instead of being reduced per file, so it also
				// reflects failed deletes and files the database does not list.
				cacheDiskUsage = calculateCacheDiskUsage(appContext);
			}
		}
	}

	/**
	 * Requires imageCacheHelper to be initialised. It clears the rows and the index, deletes every
	 * file in the folder, then recounts, which gives 0 unless some delete failed.
	 */
	private void clearCache(final Context appContext) {
		imageCacheHelper.clearCache();
		cacheIndex.clear();
		final File cacheDir = getCacheDir(appContext);
		final File[] imageFiles = cacheDir.listFiles();
		for(int i = 0; i < imageFiles.length; i ++)
			imageFiles[i].delete();
		cacheDiskUsage = calculateCacheDiskUsage(appContext);
	}
}
