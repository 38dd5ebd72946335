package com.velridex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velridex.AppTestBase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

// 任务1：启动
public class StartTest extends AppTestBase {

	@Test
	public void welcomeOpensLoginOrTabsAndTheTimerFollowsTheLockSetting() throws Exception {
		start(WelcomeAty.class);
		// Advances the clock 3 s so the welcome timer fires; not signed in, so login opens.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("LoginAty", opened());
		// The version and lock-screen items are fetched in the background.
		waitFor(() -> "1.1".equals(prefs.getString("version", "")));
		assertEquals(3, prefs.getInt("suoping_time", 0));
		assertEquals("春季新品发布会今日开幕", prefs.getString("0suoping_title", ""));
		assertEquals("5", prefs.getString("0suoping_leftpoint", ""));
		assertTrue(prefs.getString("version_url", "").endsWith(".apk"));
		// 5 秒后计时器按 SUOPING 启动或停止锁屏服务
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("First_Service", service.getAction());
		assertEquals("com.velridex", service.getPackage());
		prefs.edit().putBoolean("SUOPING", false).commit();
		// With SUOPING false, the timer stops the service instead.
		waitFor(() -> shadowOf(app).getNextStoppedService() != null);
		// 已登录的用户进入标签页，并取得名片二维码
		signIn();
		start(WelcomeAty.class);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("TabAty", opened());
		// A signed-in start also fetches the card QR.
		waitFor(() -> prefs.getString("qrphoto", "").contains("/qr/1001.png"));
	}
}
