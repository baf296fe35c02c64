/*
 * Stores ad bitmaps as PNG files in a "cache" subfolder of the app's cache directory and records
 * each file against its source URL through ASVAdManager.mySQLiteAdapter. saveCacheFile writes and
 * registers an image, getCacheFile maps a URL back to a file reference, and cleanCaches drops
 * day-old files with their rows. All three find the folder through getInternalCacheDir.
 */
package com.miveto.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.miveto.sdk.manager.ASVAdManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ASVCacheStore {

	private static final String CACHE_FILENAME = "cache";

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, one day.
	 */
	private static final long CACHE_FILE_EXPIRATION = 24*60*60*1000;

	private static final String LOGCAT_NAME = "CacheStore";
	
	/*
	 * Utility method to get (and create if missing) the internal cache
	 * directory, or null if there is no context
	 */
	public static File getInternalCacheDir(Context context) {
		File internalCacheDir = null;
		if (context != null) {
			internalCacheDir = new File(context.getCacheDir(), CACHE_FILENAME);
			if (!internalCacheDir.exists()) {
				if (internalCacheDir != null)
					internalCacheDir.mkdirs();
			}
		}
		return internalCacheDir;
	}

	/*
	 * Utility method to save a file to our app's internal cache that may be
	 * cleared at any time to free up space
	 */
	public static void saveCacheFile(Context context, String imgUrl,
			Bitmap bitmap) {
		File internalDir = getInternalCacheDir(context);
		Date dateNow = new Date();
		// Names the file from the current time down to milliseconds, so saves made in different
		// milliseconds get different names.
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyhhmmssSSS");
		String convertedDate = formatter.format(dateNow);
		String fileName = convertedDate + ".png";

		File file = new File(internalDir.toString(), fileName);
		FileOutputStream outStream;
		try {

			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			// Closing before the database insert means the recorded length and modification time
			// are those of the finished PNG.
			outStream.close();
			// Insert the mapping to SQLite
			ASVAdManager.mySQLiteAdapter.insert(imgUrl, fileName, file.length(), file.lastModified());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String getCacheFile(Context context, String url) {

		String fileUrl = null;
		File internalDir = getInternalCacheDir(context);
		File file = new File(internalDir.toString(),
				ASVAdManager.mySQLiteAdapter.getLocalFilename(url));
		if (file.exists()) {
			fileUrl = "\"file://" + file.getAbsolutePath() + "\"";
		}
		return fileUrl;
	}

	public static void cleanCaches(Context context) {
		if (context == null)
			return;

		File internalDir = getInternalCacheDir(context);
		if (internalDir != null) {
			File[] childCaches = internalDir.listFiles();
			if (childCaches != null && childCaches.length > 0) {
				for (File cache : childCaches) {

					// A file expires once its age reaches one day; its row is looked up by its
					// modification time as a string, so that row is deleted before the file.
					if (System.currentTimeMillis() - cache.lastModified() >= CACHE_FILE_EXPIRATION) {
						ASVAdManager.mySQLiteAdapter.deleteRow(String.valueOf(cache.lastModified()));
						cache.delete();
					}
				}
			}
		}
	}

}
