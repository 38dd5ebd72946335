/*
 * An ImageView that shows the bitmap for a URL by checking three places in turn: the application's
 * in-memory ImageCache, a file in the external imagecache directory named after the URL, and
 * finally a background DownloadTask. When a download finishes, the task caches the bitmap in
 * memory and shows it if the view still wants that URL, then writes it to the file cache. If the
 * memory cache still lacks the image, setImageUrl is called again, and mFailure limits these
 * retries. After each memory-cache miss, the total size of the directory is checked against a
 * preference limit, and the directory is emptied once that limit is exceeded.
 */
package com.velridex.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class RemoteImageView extends ImageView {

    private String mUrl;
    private Context mContext;
    private final static int MAX_FAILURES = 3;
    /**
     * Set only after a download for that URL has been shown; a repeat request for the same URL
     * then resets the counter instead of counting as a failure.
     */
    private String mCurrentlyGrabbedUrl;
    private int mFailure;
    /**
     * Static, so all views share it; updateSizeCache overwrites it from preferences, and it is
     * read in megabytes.
     */
    private static int mCacheSize = 150;
    private static final String JAMENDO_DIR = "Android/data/com.teleca.jamendo";
    private static final long MB = 1048576;

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RemoteImageView(Context context) {
        super(context);
        mContext = context;
    }

    public void setDefaultImage(Integer resid) {
        setImageResource(resid);
    }

    public void setImageUrl(String url) {
        // A repeat of the current URL that has not yet been shown counts as a failed attempt,
        // while a new URL or the URL already shown resets the counter. With MAX_FAILURES at 3, the
        // fourth repeat after the first call returns without loading.
        if ((mUrl != null) && (mUrl.equals(url)) && ((mCurrentlyGrabbedUrl == null)
                || ((mCurrentlyGrabbedUrl != null) && (mCurrentlyGrabbedUrl.equals(url)) == false))) {
            mFailure++;
            // 下载失败次数即达MAX_FAILURES则在这之后就不会再下载此图片
            if (mFailure > MAX_FAILURES) {
                Log.e(RemoteImageApplication.TAG, "下载该图片地址失败:" + url);
                return;
            }
        } else {
            mUrl = url;
            mFailure = 0;
        }
        // Depends on RemoteImageApplication being the running application, since getInstance is
        // set in its onCreate.
        ImageCache imageCache = RemoteImageApplication.getInstance().getImageCache();
        if (imageCache.isCached(url))
            setImageBitmap(imageCache.get(url));
        else {

            String filename = convertUrlToFileName(url);
            String filepath = getDirectory(filename);

            String filepath2 = filepath + "/" + filename;
            File dir = new File(filepath2);

            // A newly created file is empty, so decodeFile returns null for it and the download
            // path is taken.
            if (!dir.exists()) {
                try {
                    dir.createNewFile();
                } catch (IOException e) {
                    Log.d(RemoteImageApplication.TAG, "创建图片文件失败:" + filepath2);
                }
            }
            // A null result, from a missing, empty or undecodable file, starts a download; a
            // decoded file is instead copied into the memory cache.
            Bitmap tbmp = BitmapFactory.decodeFile(filepath2);
            if (tbmp == null) {
                Log.d(RemoteImageApplication.TAG, "图片文件不存在，开始进行下载");//进行下载
                try {
                    new DownloadTask().execute(url);
                } catch (RejectedExecutionException e) {
                    Log.d(RemoteImageApplication.TAG, "下载失败");
                }
            } else {
                Log.i(RemoteImageApplication.TAG, "从文件中加载图片");
                RemoteImageApplication.getInstance().getImageCache().put(url, tbmp);
                setImageBitmap(tbmp);
            }
            // Runs after every memory-cache miss, whether the file was read or a download was
            // started.
            updateCacheSize(filepath2);

        }
    }


    private void updateCacheSize(String s) {
        updateSizeCache(s);
    }

    private void updateSizeCache(String filepath2) {
        // The limit is reread from RemoteSettings.CACHE_SIZE on every call, defaulting to 100 when
        // unset, and the value also decides whether saveBmpToSd writes anything.
        mCacheSize = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
                RemoteSettings.CACHE_SIZE, 100);
        if (isSDCardEnable()) {
            String strPath = Environment.getExternalStorageDirectory().toString();
            String dir = strPath + "/" + JAMENDO_DIR + "/imagecache";
            File file = new File(dir);
            File[] files = file.listFiles();
            long length = 0;
            for (File file2 : files)
                length += file2.length();
            // int times long gives a long, so 100 * 1048576 = 104857600 bytes.
            // Once over the limit every file in the directory is deleted.
            if (length > mCacheSize * MB)
                clearCache();
        }
    }

    private void saveBmpToSd(Bitmap bm, String url) {
        // A size limit of 0 turns off writes to the file cache.
        if ((bm == null) || (mCacheSize == 0)) {
            return;
        }
        String filename = convertUrlToFileName(url);
        String filepath = getDirectory(filename);
        File file = new File(filepath + "/" + filename);
        OutputStream outStream = null;
        try {
            // Overwrites any existing file, including an empty one that setImageUrl may have
            // created, and always stores JPEG at quality 100 whatever the source format was.
            file.createNewFile();
            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            Log.i(RemoteImageApplication.TAG, "图片已保存到sd卡");
        } catch (FileNotFoundException e) {
            Log.w(RemoteImageApplication.TAG, "无法找到文件目录");
        } catch (IOException e) {
            Log.w(RemoteImageApplication.TAG, "操作文件出错");
        } finally {
            // Errors while closing the stream are ignored so that they cannot replace the earlier
            // outcome.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                ;
            }
        }
    }

    private String convertUrlToFileName(String url) {
        String filename = url;
        filename = filename.replace("http://", "");
        filename = filename.replace("/", ".");
        filename = filename.replace(":", ".");
        // Replaces every occurrence of these letters, not just the extension, so the name works
        // only as a cache key.
        filename = filename.replace("jpg", "dat");
        filename = filename.replace("png", "dat");
        return filename;
    }

    /**
     * Returns the same imagecache path under external storage whatever filename is passed,
     * creating the directories first if they are missing.
     */
    private String getDirectory(String filename) {
        String strPath = Environment.getExternalStorageDirectory().toString();
        String dir = strPath + "/" + JAMENDO_DIR + "/imagecache";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes only the direct entries of the directory, and does nothing when storage is not
     * mounted or the directory is empty.
     */
    private void clearCache() {
        if (isSDCardEnable()) {
            String strPath = Environment.getExternalStorageDirectory().toString();
            String dir = strPath + "/" + JAMENDO_DIR + "/imagecache";
            File cacheFile = new File(dir);
            File[] files = cacheFile.listFiles();
            if ((files == null) || (files.length == 0)) {
                return;
            }
            for (File file : files) {
                file.delete();
            }
            Log.d(RemoteImageApplication.TAG, "已清除缓存:" + dir);
        }
    }

    public static boolean isSDCardEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressWarnings("unused")
    class DownloadTask extends AsyncTask<String, Void, String> {
        private String mTaskUrl;
        private Bitmap mBmp = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the URL on success and on every failure; success shows only as a memory-cache
         * entry, which onPostExecute checks.
         */
        public String doInBackground(String... params) {
            mTaskUrl = params[0];

            // 在这获得真正的图片
            URL url;
            try {
                url = new URL(mTaskUrl);
                InputStream is = null;
                try {
                    is = url.openStream();
                    // decodeStream yields null for data that is not an image, and in that case
                    // nothing is cached.
                    Bitmap img = BitmapFactory.decodeStream(is);
                    if (img != null) {
                        try {
                            mBmp = img;
                            RemoteImageApplication.getInstance().getImageCache().put(mTaskUrl, img);
                            Log.d(RemoteImageApplication.TAG, "图片缓存到application中: " + mTaskUrl);
                        } catch (NullPointerException e) {
                            Log.w(RemoteImageApplication.TAG, "下载失败，图片为空:" + mTaskUrl);
                        }
                    }
                } catch (IOException e) {
                    Log.w(RemoteImageApplication.TAG, "无法加载该url:" + mTaskUrl);
                    return mTaskUrl;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        ;
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URL is only printed, and the URL is then returned just as it is on
                // any other failure.
                e.printStackTrace();
            }
            return mTaskUrl;
        }

        public void onPostExecute(String url) {
            super.onPostExecute(url);
            // 下载期间此视图已换了地址：旧图既不显示，也不再重试
            if (!url.equals(mUrl)) {
                return;
            }

            // A miss here means the download produced no bitmap; the retry through setImageUrl
            // counts toward MAX_FAILURES unless this URL was already shown.
            Bitmap bmp = RemoteImageApplication.getInstance().getImageCache().get(url);
            if (bmp == null) {
                Log.w(RemoteImageApplication.TAG, "尝试重新下载:" + url);
                setImageUrl(url);
            } else {
                setImageBitmap(bmp);
                // Recording the shown URL lets a later request for the same URL load again without
                // being counted as a failure.
                mCurrentlyGrabbedUrl = url;

                // mBmp is the bitmap this task decoded; writing it to disk lets a later request
                // load it from a file instead of downloading it.
                saveBmpToSd(mBmp, url);

            }
        }
    }
}
