package com.velridex.remote;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 进程内唯一的图片内存缓存，以图片地址为键；下载线程写入、主线程读取，故各方法同步。
 */
public class ImageCache {
	private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public synchronized boolean isCached(String url) {
		// A URL that maps to null counts as not cached.
		return mCache.get(url) != null;
	}

	public synchronized Bitmap get(String url) {
		return mCache.get(url);
	}

	public synchronized void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
