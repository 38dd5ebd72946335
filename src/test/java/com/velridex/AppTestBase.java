package com.velridex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velridex.stubs.StubServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// 各测试的共同准备：替身服务器（每个测试重新载入数据）、偏好设置与等待后台任务；
// 图片按真机方式解码（空文件解码为null）
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * Application under test; the SharedPreferences and the server data below are taken afresh in
	 * startServer before every test.
	 */
	protected Application app;
	protected SharedPreferences prefs;
	protected JSONObject server;

	@Before
	public void startServer() throws Exception {
		// The stub serves this JSON directly, so a test changes server answers by editing it (for
		// example replacing a user's token).
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE; "updateinfo" is the file whose keys the tests read and seed.
		prefs = app.getSharedPreferences("updateinfo", 0);
	}

	protected JSONObject user() throws Exception {
		// The first stub user; signIn hard-codes uid "1001" for it.
		return server.getJSONArray("users").getJSONObject(0);
	}

	protected void signIn() throws Exception {
		// commit() rather than apply() so the keys are written before the activity under test
		// reads them.
		prefs.edit().putString("UserUid", "1001").putString("UserToken", user().getString("token")).commit();
	}

	/**
	 * Polls up to 300 times with 50 ms sleeps (about 15 s), idling the main looper each round so
	 * results posted by background work get handled.
	 */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("超时");
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(app, c));
	}

	protected Intent nextActivity() {
		// Consumes the recorded intent; a second call returns the next one or null.
		return shadowOf(app).getNextStartedActivity();
	}

	protected String opened() {
		Intent next = nextActivity();
		// Keeps the text after the last dot, e.g. "com.velridex.activity.TabAty" gives "TabAty";
		// null when nothing was started.
		return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	// 取尽记录的服务启动（或停止），看其中是否有此服务；欢迎页的计时器会不断记下别的服务
	protected boolean service(boolean stopped, Class<?> c) {
		// Drains the chosen queue up to the first match; intents before it are consumed even
		// though they did not match.
		for (Intent i; (i = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; ) {
			// Action-only intents can have no component.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void touch(View v, float x, float y, int... actions) {
		for (int action : actions) {
			// Events share one position and are dispatched in the given order, e.g. DOWN then UP
			// for a tap.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}
}
