package com.velridex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velridex.AppTestBase;
import com.velridex.sina.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

// 任务18：图片的内存缓存、文件缓存、下载与重试
public class ImageTest extends AppTestBase {
	private static final String HOST = "http://www.lockapp.example/";

	private ImageCache cache() {
		// One cache shared through the application instance.
		return RemoteImageApplication.getInstance().getImageCache();
	}

	private Bitmap shown(RemoteImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private File cacheFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.teleca.jamendo/imagecache/" + name);
	}

	@Test
	public void remoteImageTakesMemoryThenFileThenDownload() throws Exception {
		RemoteImageView v = new RemoteImageView(app);
		Bitmap memory = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		cache().put(HOST + "img/memory.png", memory);
		// 下载未完时已换了地址：旧图下载完也不显示
		v.setImageUrl(HOST + "img/old.png");
		v.setImageUrl(HOST + "img/memory.png");
		assertSame(memory, shown(v));
		// After the old download, sleep and idle so a late post would run; the view must still
		// show the cached bitmap.
		waitFor(() -> cache().isCached(HOST + "img/old.png"));
		Thread.sleep(300);
		waitFor(() -> true);
		assertSame(memory, shown(v));

		File file = cacheFile("www.lockapp.example.img.file.dat");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		v.setImageUrl(HOST + "img/file.png");
		// A file hit decodes at once (width 7) and fills the memory cache.
		assertEquals(7, shown(v).getWidth());
		assertTrue(cache().isCached(HOST + "img/file.png"));

		v.setImageUrl(HOST + "img/download.png");
		// The downloaded stub image is 120 px wide.
		waitFor(() -> shown(v) != null && shown(v).getWidth() == 120);
		assertTrue(cache().isCached(HOST + "img/download.png"));
		assertTrue(cacheFile("www.lockapp.example.img.download.dat").length() > 0);

		// 文件缓存超过设置的兆字节数时清空（存储卡已挂载）
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Limit of 1 MB; the 2 MB file exceeds it, so the next request clears the cache.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(RemoteSettings.CACHE_SIZE, 1).commit();
		try (RandomAccessFile big = new RandomAccessFile(cacheFile("big.dat"), "rw")) {
			big.setLength(2 * 1024 * 1024);
		}
		v.setImageUrl(HOST + "img/other.png");
		assertFalse(cacheFile("big.dat").exists());
	}

	@Test
	public void remoteImageGivesUpAfterThreeRetries() throws Exception {
		RemoteImageView v = new RemoteImageView(app);
		v.setImageUrl(HOST + "missing.png");
		// An error log means downloading was given up.
		waitFor(() -> ShadowLog.getLogsForTag(RemoteImageApplication.TAG).stream().anyMatch(l -> l.type == Log.ERROR));
		// Sleep and idle to catch any late retry messages.
		Thread.sleep(300);
		waitFor(() -> true);
		long retries = ShadowLog.getLogsForTag(RemoteImageApplication.TAG).stream().filter(l -> l.msg.startsWith("尝试重新下载")).count();
		// Exactly four retry messages are logged before giving up.
		assertEquals(4, retries);
		assertFalse(cache().isCached(HOST + "missing.png"));
	}

	@Test
	public void httpUtilReturnsEmptyTextOnAFailedRequest() {
		assertTrue(HttpUtil.getContentFromUrl(HOST + "api/sys/about").contains("维锐科技"));
		// A failed request and an unknown host both give "", not null.
		assertEquals("", HttpUtil.getContentFromUrl(HOST + "missing"));
		assertEquals("", HttpUtil.getContentFromUrl("http://www.unknown-host.example/api/sys/about"));
	}
}
