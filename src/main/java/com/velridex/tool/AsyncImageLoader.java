package com.velridex.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

//异步图片加载：先查内存，再查文件缓存，最后下载；结果在主线程回调
public class AsyncImageLoader {
	private static String TAG = "AsyncImageLoader";
	Context context;
	boolean cache2File = false;
	String cachedDir;
	/**
	 * This map is shared between the caller's thread and the download threads, and every access
	 * locks the map itself.
	 */
	HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public void setCache2File(boolean flag) {
		cache2File = flag;
	}

	public void setCachedDir(String dir) {
		cachedDir = dir;
	}

	public void downloadImage(final String url, final boolean cache2Memory,
			final ImageCallback callback) {
		synchronized (imageCache) {
			// A hit calls back synchronously on the caller's thread, not through the handler.
			if (imageCache.get(url) != null) {
				callback.onImageLoaded(imageCache.get(url), url);
				return;
			}
		}
		// Each miss starts its own thread, so simultaneous requests for one URL each download it.
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadImage(url, cache2Memory);
				handler.post(new Runnable() {
					public void run() {
						// The callback is posted to the main looper so it can touch views. The
						// bitmap is null on failure.
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		}.start();
	}

	// 在后台线程中取得图片，失败时返回null
	private Bitmap loadImage(String url, boolean cache2Memory) {
		try {
			File file = new File(cachedDir, String.valueOf(url.hashCode()));
			Bitmap bitmap = null;
			// A cached file that fails to decode falls through to a fresh download.
			if (cache2File && file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
			if (bitmap == null) {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null && cache2File) {
					FileOutputStream out = new FileOutputStream(file);
					// The file holds the bitmap re-encoded as PNG, not the downloaded bytes. PNG
					// ignores the quality value of 100.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
			}
			// Only successful decodes are kept in memory, so a failed URL is tried again on the
			// next request.
			if (bitmap != null && cache2Memory) {
				synchronized (imageCache) {
					imageCache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			Log.w(TAG, "图片加载失败:" + url);
			return null;
		}
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
