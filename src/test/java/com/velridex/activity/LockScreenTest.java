package com.velridex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velridex.AppTestBase;
import com.velridex.R;
import com.velridex.service.LockService;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

// 任务15至17：锁屏服务、锁屏界面与滑块、名片按钮
public class LockScreenTest extends AppTestBase {
	/**
	 * The dialog and the SMS must pass this value through unchanged.
	 */
	private static final String QR = "http://www.card-service.example/qr/1001.png?v=0";

	private MainActivity lockScreen() throws Exception {
		signIn();
		MainActivity a = start(MainActivity.class);
		// Waits until the three lock-screen items are stored and the server has recorded a
		// position.
		waitFor(() -> prefs.getInt("suoping_time", 0) == 3 && user().has("positions"));
		return a;
	}

	private void screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void lockServiceOpensTheLockScreenUnlessInACallAndRestartsItself() {
		// Only create() is needed for the screen-off receiver to be in place.
		ServiceController<LockService> service = Robolectric.buildService(LockService.class).create();
		screenOff();
		ShadowLooper.idleMainLooper();
		assertEquals("MainActivity", opened());
		// While the phone rings, screen-off must not open the lock screen.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		screenOff();
		ShadowLooper.idleMainLooper();
		assertNull(nextActivity());
		service.destroy();
		// Destroying the service must record a new start of itself.
		assertTrue(service(false, LockService.class));
	}

	@Test
	public void lockScreenOffInSettingsEndsTheProcessOnScreenOff() {
		prefs.edit().putBoolean("SUOPING", false).commit();
		Robolectric.buildService(LockService.class).create();
		// Turns System.exit into an exception so the test JVM keeps running; every other
		// permission check is allowed.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			screenOff();
			// The exit happens while the broadcast is handled, so it surfaces from idling the
			// looper.
			assertThrows(SecurityException.class, ShadowLooper::idleMainLooper);
		} finally {
			// Restored in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		assertNull(nextActivity());
	}

	@Test
	public void lockScreenShowsItemsFlingsWrapAndLongPressHidesTheOverlay() throws Exception {
		MainActivity a = lockScreen();
		assertTrue(text(a, R.id.time_tv).matches("\\d\\d:\\d\\d"));
		assertTrue(user().getJSONArray("positions").getJSONObject(0).has("lat"));
		// Down events at x=200 and x=100, used as start and end of flings.
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		// random is a static item index; reset so the outcome is known: a left fling from 0 wraps
		// to the last of three items, 2, and a right fling wraps back to 0.
		MainActivity.random = 0;
		a.onFling(right, left, -1000, 0);
		assertEquals(2, MainActivity.random);
		// Item 2 has no title, so its source shows in main_nulltitle.
		assertEquals("", text(a, R.id.title));
		assertEquals("来源:风景壁纸", text(a, R.id.main_nulltitle));
		a.onFling(left, right, 1000, 0);
		assertEquals("春季新品发布会今日开幕", text(a, R.id.title));
		assertEquals("来源:科技日报", text(a, R.id.content));
		assertEquals("+5", text(a, R.id.left_tv));
		assertEquals("http://www.lockapp.example/page/501", MainActivity.url);
		// Long press hides the overlay; a touch-up on main_test shows it again.
		a.onLongPress(left);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.title).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.main_dailog).getVisibility());
		touch(a.findViewById(R.id.main_test), 10, 10, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, a.findViewById(R.id.title).getVisibility());
		// Back is consumed and the lock screen stays.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(MainActivity a, String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(a);
	}

	@Test
	public void lockScreenDropsItsCallbackOnPauseAndStopsItsClockOnDestroy() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Handler handler = field(c.get(), "mHandler");
		Runnable task = field(c.get(), "AnimationDrawableTask");
		Thread clock = field(c.get(), "mClockThread");
		c.pause();
		// Pause removes the posted task and resume posts it again.
		assertFalse(handler.hasCallbacks(task));
		c.resume();
		assertTrue(handler.hasCallbacks(task));
		c.pause().stop().destroy();
		// The clock thread must end within 3 s of destroy.
		clock.join(3000);
		assertFalse(clock.isAlive());
	}

	/**
	 * Drags from the icon's centre to x=target at the same height, then idles so work posted after
	 * the release runs.
	 */
	private void drag(MainActivity a, int target) {
		View icon = a.findViewById(R.id.slider_icon);
		int x = (icon.getLeft() + icon.getRight()) / 2;
		int y = (icon.getTop() + icon.getBottom()) / 2;
		View slider = a.findViewById(R.id.slider_layout);
		touch(slider, x, y, MotionEvent.ACTION_DOWN);
		touch(slider, target, y, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
	}

	private int centerOf(MainActivity a, int id) {
		View v = a.findViewById(id);
		return (v.getLeft() + v.getRight()) / 2;
	}

	@Test
	public void sliderUnlocksOnTheRightOpensTheItemOnTheLeftAndReturnsElsewhere() throws Exception {
		MainActivity a = lockScreen();
		View icon = a.findViewById(R.id.slider_icon);
		int home = icon.getLeft();
		assertTrue(icon.getWidth() > 0);
		// One icon width to the left reaches no target, so the icon must return home.
		drag(a, centerOf(a, R.id.slider_icon) - icon.getWidth());
		assertEquals(home, icon.getLeft());
		assertFalse(a.isFinishing());
		assertNull(nextActivity());
		String url = MainActivity.url, title = MainActivity.url_title;
		// The left target opens the current item's page with the static url and title.
		drag(a, centerOf(a, R.id.lock_left));
		Intent web = nextActivity();
		assertEquals(url, web.getStringExtra("url_name"));
		assertEquals(title, web.getStringExtra("url_title"));
		assertTrue(a.isFinishing());
		// A new screen because the first one has finished.
		MainActivity b = start(MainActivity.class);
		// The right target only unlocks: it finishes and starts nothing.
		drag(b, centerOf(b, R.id.lock_right));
		assertTrue(b.isFinishing());
		assertNull(nextActivity());
	}

	@Test
	public void cardButtonOpensByModeLongPressCyclesAndTheSettingHidesIt() {
		prefs.edit().putString("qrphoto", QR).commit();
		View button = start(MainActivity.class).findViewById(R.id.main_dailog);
		// The default mode opens the QR dialog.
		button.performClick();
		Intent qr = nextActivity();
		assertEquals(QR, qr.getStringExtra("dailog_url"));
		assertEquals(DialogActivity.class.getName(), qr.getComponent().getClassName());
		// Long press cycles mode 1->2->3->1; mode 2 opens the SMS dialog, mode 3 opens nothing,
		// mode 1 the QR dialog.
		String[] toasts = {"1->2", "2->3", "3->1"};
		String[] opens = {"DialogSendActivity", null, "DialogActivity"};
		for (int i = 0; i < 3; i++) {
			button.performLongClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			button.performClick();
			assertEquals(opens[i], opened());
		}
		// With ERWEIMA off, the next lock screen hides the button.
		prefs.edit().putBoolean("ERWEIMA", false).commit();
		assertEquals(View.INVISIBLE, start(MainActivity.class).findViewById(R.id.main_dailog).getVisibility());
	}

	@Test
	public void cardDialogsShowTheQrAndSendTheCardBySms() throws Exception {
		DialogActivity d = start(DialogActivity.class, new Intent(app, DialogActivity.class).putExtra("dailog_url", QR));
		// Waits until the image from the URL is decoded.
		waitFor(() -> ((ImageView) d.findViewById(R.id.dailog_remote_img)).getDrawable() instanceof BitmapDrawable);
		d.findViewById(R.id.dailog_erweima_layout).performClick();
		assertTrue(d.isFinishing());
		prefs.edit().putString("card_user_name", "张三").putString("qrphoto", QR).commit();
		DialogSendActivity s = start(DialogSendActivity.class);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		s.findViewById(R.id.dailogsend_btn).performClick();
		// Without a number, nothing is sent.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(sms.getLastSentMultipartTextMessageParams());
		type(s, R.id.dailogsend_et, "13900000000");
		s.findViewById(R.id.dailogsend_btn).performClick();
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals("13900000000", sent.getDestinationAddress());
		// A long message may be split; join the parts before checking.
		String body = String.join("", sent.getParts());
		assertTrue(body.contains("张三") && body.contains(QR));
		assertTrue(s.isFinishing());
	}
}
