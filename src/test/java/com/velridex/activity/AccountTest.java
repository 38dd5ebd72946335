package com.velridex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.velridex.AppTestBase;
import com.velridex.R;
import com.velridex.info.Const;
import com.velridex.sina.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// 任务2、8、9、10、11：登录、账号、修改资料、修改密码、电子名片
public class AccountTest extends AppTestBase {

	/**
	 * Fills both fields and submits without waiting; callers wait for the toast or for finishing.
	 */
	private LoginAty login(String name, String password) {
		LoginAty a = start(LoginAty.class);
		type(a, R.id.loginUserNameEdit, name);
		type(a, R.id.loginPasswordEdit, password);
		a.findViewById(R.id.loginSubmit).performClick();
		return a;
	}

	/**
	 * Asks the stub directly; true only when the reply carries the user's token, i.e. the password
	 * is accepted.
	 */
	private boolean serverSignsIn(String password) {
		return HttpUtil.getContentFromUrl(Const.ACTION_URL + "api/user/login?username=zhangsan&password="
				+ password).contains("a7f3c2e91001");
	}

	@Test
	public void signInStoresTheUserAndOpensTabs() throws Exception {
		LoginAty a = login("zhangsan", "123456");
		// LoginAty finishes only after a successful sign-in.
		waitFor(a::isFinishing);
		assertEquals("TabAty", opened());
		assertEquals("1001", prefs.getString("UserUid", ""));
		assertEquals("a7f3c2e91001", prefs.getString("UserToken", ""));
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// Empty fields are rejected before any request, so these toasts are checked without
		// waiting.
		login("", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login("zhangsan", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		LoginAty a = login("zhangsan", "654321");
		// The wrong password is refused by the server, so the toast arrives asynchronously.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(nextActivity());
		// A refused sign-in must store nothing and open nothing.
		assertFalse(prefs.contains("UserUid"));
	}

	@Test
	public void accountRowsOpenTheirScreens() throws Exception {
		prefs.edit().putString("user_name", "张三").commit();
		UserAty a = start(UserAty.class);
		assertEquals("张三", text(a, R.id.user_name));
		int[] rows = {R.id.xiugai_xinxi, R.id.xiugai_mingpian, R.id.xiugai_psw};
		String[] screens = {"ChangeUserAty", "NameSettingAty", "ChangePasswordAty"};
		for (int i = 0; i < rows.length; i++) {
			// opened() consumes each intent, so every round checks only the row just tapped.
			touch(a.findViewById(rows[i]), 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
			assertEquals(screens[i], opened());
		}
	}

	@Test
	public void editProfileSavesOnTheServerAndInPrefs() throws Exception {
		signIn();
		prefs.edit().putString("user_name", "张三").putString("user_birthday", "1990-05-12").putString("user_gender", "男").commit();
		ChangeUserAty a = start(ChangeUserAty.class);
		assertEquals("1990-05-12", text(a, R.id.changeuser_brithday));
		// An empty name is refused locally and nothing is sent.
		type(a, R.id.changeuser_name, "");
		a.findViewById(R.id.changesure_submit).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.changeuser_name, "李四");
		((RadioGroup) a.findViewById(R.id.changuser_radioGroup)).check(R.id.woman);
		a.findViewById(R.id.changesure_submit).performClick();
		waitFor(a::isFinishing);
		// Checks the server data itself, not only the screen.
		assertEquals("李四", user().getString("name"));
		assertEquals("女", user().getString("gender"));
		// A fresh UserAty must read the new name from prefs.
		assertEquals("李四", text(start(UserAty.class), R.id.user_name));
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
		signIn();
		ChangePasswordAty a = start(ChangePasswordAty.class);
		// Each try fails for its own reason, in order: empty new password, mismatch, wrong
		// original password.
		String[][] tries = {{"123456", "", "abc"}, {"123456", "abc", "abd"}, {"000000", "abc", "abc"}};
		String[] toasts = {"密码不能为空", "两次输入的密码不一致", "原密码错误"};
		for (int i = 0; i < tries.length; i++) {
			type(a, R.id.changepsw_origin, tries[i][0]);
			type(a, R.id.changepsw_new, tries[i][1]);
			type(a, R.id.changepsw_sure, tries[i][2]);
			a.findViewById(R.id.changepsw_submit).performClick();
			// Copied to an effectively final local for the lambda.
			String toast = toasts[i];
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the failed tries may change the password.
		assertTrue(serverSignsIn("123456"));
		// The new-password fields still hold "abc" from the last try; only the original is
		// retyped.
		type(a, R.id.changepsw_origin, "123456");
		a.findViewById(R.id.changepsw_submit).performClick();
		waitFor(a::isFinishing);
		assertTrue(serverSignsIn("abc"));
		assertFalse(serverSignsIn("123456"));
	}

	@Test
	public void businessCardLoadsAndSavesWithANewQr() throws Exception {
		signIn();
		NameSettingAty a = start(NameSettingAty.class);
		// Card fields arrive asynchronously.
		waitFor(() -> "张三".equals(text(a, R.id.name_setting_name)));
		assertEquals("产品经理", text(a, R.id.name_setting_zhiwei));
		String qr = prefs.getString("qrphoto", "");
		type(a, R.id.name_setting_org, "新公司");
		a.findViewById(R.id.namesetting_submit).performClick();
		waitFor(() -> "名片信息已更新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新公司", user().getJSONObject("card").getString("org"));
		// A successful save must store a different qrphoto value.
		assertFalse(qr.equals(prefs.getString("qrphoto", "")));
		// 服务器拒绝时不报更新成功
		qr = prefs.getString("qrphoto", "");
		// Changing the stored token makes the server refuse the app's request.
		user().put("token", "other");
		a.findViewById(R.id.namesetting_submit).performClick();
		waitFor(() -> "名片信息更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save keeps the old qrphoto.
		assertEquals(qr, prefs.getString("qrphoto", ""));
	}
}
