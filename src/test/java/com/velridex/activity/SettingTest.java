package com.velridex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.velridex.AppTestBase;
import com.velridex.R;
import com.velridex.service.LockService;
import com.velridex.sina.HttpUtil;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// 任务12至14：设置、关于、软件更新
public class SettingTest extends AppTestBase {

	// SettingAty 取得关于、版本与二维码存入偏好设置
	private SettingAty settings() throws Exception {
		signIn();
		SettingAty a = start(SettingAty.class);
		// Waits for both the about text and the QR value.
		waitFor(() -> prefs.contains("content") && prefs.contains("qrphoto"));
		return a;
	}

	private void tap(SettingAty a, int row) {
		touch(a.findViewById(row), 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	@Test
	public void settingsSwitchLockAndCardShowVersionAndSignOut() throws Exception {
		settings();
		assertEquals("1.1", prefs.getString("version", ""));
		// A second start reads the stored version; the first may have read before it arrived.
		SettingAty a = start(SettingAty.class);
		assertEquals("发现新版本：1.1", text(a, R.id.setting_update_tv));
		CheckBox lock = (CheckBox) a.findViewById(R.id.setting_jiesuo);
		assertTrue(lock.isChecked());
		lock.setChecked(false);
		assertFalse(prefs.getBoolean("SUOPING", true));
		// Unchecking must stop LockService; checking starts it again.
		assertTrue(service(true, LockService.class));
		lock.setChecked(true);
		assertTrue(prefs.getBoolean("SUOPING", false));
		assertTrue(service(false, LockService.class));
		((CheckBox) a.findViewById(R.id.setting_erweima)).setChecked(false);
		assertFalse(prefs.getBoolean("ERWEIMA", true));
		a.findViewById(R.id.setting_out).performClick();
		// Sign-out writes these fixed values instead of removing the keys.
		assertEquals("LoginAty", opened());
		assertEquals("68", prefs.getString("UserUid", ""));
		assertEquals("12345", prefs.getString("UserToken", ""));
	}

	@Test
	public void aboutShowsTheServerTextAndOpensTheAgreement() throws Exception {
		tap(settings(), R.id.setting_about);
		// Starts AboutAty with the intent the tap produced.
		AboutAty about = start(AboutAty.class, nextActivity());
		assertEquals("维锐科技有限公司", text(about, R.id.about_company));
		assertEquals("http://www.velridex.example", text(about, R.id.about_website));
		about.findViewById(R.id.about_shengming).performClick();
		Intent agreement = nextActivity();
		assertEquals("http://www.appvendor.example/about/h5agreement", agreement.getStringExtra("addinfolist_url"));
		assertEquals("微屏用户服务协议", text(start(WebBrowser.class, agreement), R.id.activity_web_title));
	}

	@Test
	public void newerVersionDownloadsTheApkAndStartsTheInstaller() throws Exception {
		SettingAty a = settings();
		tap(a, R.id.setting_update);
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本，现在更新吗？", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so the progress dialog replaces the notice.
		ShadowLooper.idleMainLooper();
		AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
		// peek does not consume, so nextActivity below still gets the intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = nextActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file must be as long as the server's Content-Length.
		int size = new URL(prefs.getString("version_url", "")).openConnection().getContentLength();
		assertEquals(size, apk.length());
		// Progress reaches 100 and the dialog closes once the download ends.
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void sameVersionSaysUpToDateAndUpdateAtyShowsTheNewest() throws Exception {
		// The stub answers 1.1 until the test changes it.
		assertTrue(HttpUtil.getContentFromUrl("http://www.appvendor.example/api/sys/version").contains("1.1"));
		// Same as the installed version, so no update is offered.
		server.getJSONObject("version").put("version", "1.0");
		SettingAty a = settings();
		// 版本行在后台任务取回版本之前或之后读取，同一版本时都一样
		assertEquals("当前版本：1.0", text(a, R.id.setting_update_tv));
		tap(a, R.id.setting_update);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		server.getJSONObject("version").put("version", "1.2");
		// UpdateAty fetches the version itself and shows 1.2.
		UpdateAty u = start(UpdateAty.class);
		waitFor(() -> text(u, R.id.about_tv).equals("发现最新版本:版本号 1.2"));
	}
}
