/*
 * Builds the settings screen: two checkboxes whose state is kept as booleans in the "updateinfo"
 * preferences, about and update rows that react to raw touches, and a logout button. onCreate
 * binds the views, restores checkbox state through ischeck before attaching change listeners, and
 * then starts a background Download task. That task fetches version, about and card data and
 * writes it into the same preferences. The static references field is assigned in ischeck and read
 * by the listeners and by Download, so ischeck has to run before either of them.
 */
package com.velridex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velridex.R;
import com.velridex.service.LockService;
import com.velridex.sina.HttpUtil;
import com.velridex.tool.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAty extends BaseActivity implements OnTouchListener {

	private CheckBox cb_jiesuo;
	/**
	 * Static and shared with the listeners and Download; it is assigned only in ischeck, so it
	 * stays null until onCreate has run.
	 */
	public static SharedPreferences references;
	private CheckBox cb_erweima;
	private TextView version;

	RelativeLayout about;
	RelativeLayout update;
	private TextView about_text;
	private TextView update_text;
	private Button out;
	/**
	 * An AsyncTask instance may be executed only once, so each activity instance gets one
	 * download, started in onCreate.
	 */
	Download down = new Download();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		cb_jiesuo = (CheckBox) findViewById(R.id.setting_jiesuo);
		cb_erweima = (CheckBox) findViewById(R.id.setting_erweima);
		version = (TextView) findViewById(R.id.setting_update_tv);
		about_text = (TextView) findViewById(R.id.about_text);
		update_text = (TextView) findViewById(R.id.update_text);
		out = (Button) findViewById(R.id.setting_out);
		about = (RelativeLayout) findViewById(R.id.setting_about);
		update = (RelativeLayout) findViewById(R.id.setting_update);

		out.setOnClickListener(outListener);
		about.setOnTouchListener(this);
		update.setOnTouchListener(this);

		// State is restored before the listeners are attached, so setChecked here does not trigger
		// startService, stopService or preference writes.
		ischeck();
		cb_jiesuo.setOnCheckedChangeListener(jiesuoListener);
		cb_erweima.setOnCheckedChangeListener(erweimaListener);
		// Download reads references, which ischeck has just assigned.
		down.execute("");

		// 新版本提示
		UpdateManager um = new UpdateManager(SettingAty.this);
		if (um.isUpdate()) {
			// serviceCode and versionCode are static fields of UpdateManager; the red colour marks
			// the new-version case.
			version.setText("发现新版本：" + UpdateManager.serviceCode);
			version.setTextColor(Color.RED);
		} else {
			version.setText("当前版本：" + UpdateManager.versionCode);
		}

	}

	// 判断是否选中
	private void ischeck() {
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		// Both keys default to true, so a fresh install shows both boxes checked; a stored false
		// only leaves the box in its layout default state.
		if (references.getBoolean("SUOPING", true)) {
			cb_jiesuo.setChecked(true);
		}

		if (references.getBoolean("ERWEIMA", true)) {
			cb_erweima.setChecked(true);
		}
	}

	private OnCheckedChangeListener jiesuoListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking the box saves true and starts LockService; unchecking saves false and stops
			// it, so the flag and the service stay in step.
			Intent i = new Intent(SettingAty.this, LockService.class);
			if (cb_jiesuo.isChecked()) {

				Log.e("HE", "启用解锁界面已选中");
				references.edit().putBoolean("SUOPING", true).commit();
				startService(i);

			} else {

				Log.e("HE", "启用解锁界面已取消");
				references.edit().putBoolean("SUOPING", false).commit();
				stopService(i);

			}

		}
	};

	private OnCheckedChangeListener erweimaListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the flag is persisted here; no service is started or stopped.
			if (cb_erweima.isChecked()) {

				Log.e("HE", "启用通知栏提醒已选中");
				references.edit().putBoolean("ERWEIMA", true).commit();
			} else {
				Log.e("HE", "启用通知栏提醒已取消");
				references.edit().putBoolean("ERWEIMA", false).commit();
			}
		}
	};

	private OnClickListener aboutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(SettingAty.this, AboutAty.class);
			startActivity(i);
		}
	};

	private OnClickListener updateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UpdateManager manager = new UpdateManager(SettingAty.this);
			manager.checkUpdate();
		}
	};

	private OnClickListener outListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the login screen, overwrites UserUid and UserToken with fixed strings, and
			// then finishes this activity so that Back does not return to it.
			Intent i = new Intent(SettingAty.this, LoginAty.class);
			startActivity(i);
			SharedPreferences share = SettingAty.this.getSharedPreferences(
					"updateinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit(); // 获取编辑器
			editor.putString("UserUid", "68");
			editor.putString("UserToken", "12345");
			editor.commit(); // 存入数据
			finish();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN paints the pressed row grey with white text. ACTION_UP restores white and
		// black and then runs the row's action: opening AboutAty or calling checkUpdate.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.setting_about:
				about.setBackgroundResource(R.color.lightgrey);
				about_text.setTextColor(Color.WHITE);
				break;
			case R.id.setting_update:
				update.setBackgroundResource(R.color.lightgrey);
				update_text.setTextColor(Color.WHITE);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.setting_about:
				about.setBackgroundResource(R.color.white);
				about_text.setTextColor(Color.BLACK);
				Intent ia = new Intent(SettingAty.this, AboutAty.class);
				startActivity(ia);
				break;
			case R.id.setting_update:
				update.setBackgroundResource(R.color.white);
				update_text.setTextColor(Color.BLACK);
				UpdateManager manager = new UpdateManager(SettingAty.this);
				manager.checkUpdate();
				break;
			}
			break;
		}
		// Consuming every event keeps the gesture on this view, so ACTION_UP arrives and the row
		// action fires from the touch path.
		return true;
	}

	/**
	 * Makes three GET requests in sequence on a worker thread and stores the parsed fields in
	 * references; it returns null and defines no UI callback.
	 */
	class Download extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The about response is fetched first but parsed only after the version response.
			String jsonStr = HttpUtil
					.getContentFromUrl("http://www.appserver.example/api/sys/about");
			try {
				String user_jsonstr = HttpUtil
						.getContentFromUrl("http://www.appserver.example//api/sys/version");
				// The "result" field is read as a string and parsed again as an object, in both
				// this response and the later ones.
				JSONObject user_json = new JSONObject(user_jsonstr);
				String user_result = user_json.getString("result");
				JSONObject json = new JSONObject(user_result);
				String version = json.getString("version");
				String url = json.getString("url");
				// One editor is reused, and each put is followed by its own commit, so every value
				// is written as soon as it is read.
				SharedPreferences.Editor editor = references.edit();
				editor.putString("version", version).commit();
				editor.putString("version_url", url).commit();

				JSONObject json_about;
				json_about = new JSONObject(jsonStr);
				String result = json_about.getString("result");
				JSONObject json1 = new JSONObject(result);
				String content = json1.getString("content");
				String company = json1.getString("company");
				String website = json1.getString("website");
				editor.putString("company", company).commit();
				editor.putString("website", website).commit();
				editor.putString("content", content).commit();
				// 获得二维码图片
				String jsonStr_erweima = HttpUtil
						.getContentFromUrl(
								"http://www.appserver.example/api/user/cardinfo?uid="
										+ references.getString("UserUid", "")
										+ "&token="
										+ references.getString("UserToken", ""));
				// The card request sends the stored UserUid and UserToken, or empty strings if
				// they are absent, and qr_photo_url is saved under "qrphoto".
				JSONObject json_erweima;

				json_erweima = new JSONObject(jsonStr_erweima);

				String result_erweima = json_erweima.getString("result");
				JSONObject json1_erweima = new JSONObject(result_erweima);
				String qr_photo_url = json1_erweima.getString("qr_photo_url");
				editor.putString("qrphoto", qr_photo_url).commit();

			} catch (JSONException e) {
				// Any missing field ends the task at that point. For example, if the about result
				// lacks "website", version and version_url are already saved, but company,
				// website, content and qrphoto are not.
				e.printStackTrace();
			}

			return null;
		}
	};
}
