/*
 * Creates one ImageCache when the process starts and exposes it, along with the default
 * SharedPreferences, through a static instance set in onCreate. getInstance returns null until
 * onCreate has run, so callers such as RemoteImageView must only use it after that.
 */
package com.velridex.remote;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RemoteImageApplication extends Application {
    public final static String TAG = "RemoteImageApplication";
    private ImageCache mImageCache;
    private static RemoteImageApplication application;
    public SharedPreferences prefs = null;

    public static RemoteImageApplication getInstance() {
        return application;
    }


    // 初始化时创建了一个缓存,以便application生存期中下载过的图片不会重复下载
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mImageCache = new ImageCache();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }
}
