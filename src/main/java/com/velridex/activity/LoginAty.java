package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velridex.R;
import com.velridex.info.Const;
import com.velridex.sina.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

//登录界面
public class LoginAty extends Activity {
	EditText username, password;
	Button submit;
	SharedPreferences references;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_page);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit();
		username = (EditText) findViewById(R.id.loginUserNameEdit);
		password = (EditText) findViewById(R.id.loginPasswordEdit);
		submit = (Button) findViewById(R.id.loginSubmit);
		submit.setOnClickListener(submitListener);
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The username is trimmed but the password is not, so spaces in the password are sent
			// as typed.
			String name = username.getText().toString().trim();
			String psw = password.getText().toString();
			if ("".equals(name)) {
				Toast.makeText(LoginAty.this, R.string.suggust_userName, Toast.LENGTH_SHORT).show();
			} else if ("".equals(psw)) {
				Toast.makeText(LoginAty.this, R.string.suggust_passwordNotEmpty, Toast.LENGTH_SHORT).show();
			} else {
				new Download().execute(name, psw);
			}
		}
	};

	class Download extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Both values are URL-encoded as UTF-8 before being put into the query.
				return HttpUtil.getContentFromUrl(Const.ACTION_URL + "api/user/login?username="
						+ URLEncoder.encode(params[0], "UTF-8") + "&password="
						+ URLEncoder.encode(params[1], "UTF-8"));
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty body (every failure in doInBackground) throws JSONException and is
				// shown as a network failure.
				JSONObject json = new JSONObject(result);
				if (!json.has("result")) {
					Toast.makeText(LoginAty.this, json.optString("error"), Toast.LENGTH_SHORT).show();
					return;
				}
				// If "uid" or "token" is missing, JSONException is thrown before commit and the
				// error is reported as a network failure.
				JSONObject user = json.getJSONObject("result");
				// ChangePasswordAty, ChangeUserAty and List_BtnOnClick read these two keys to
				// authenticate their requests.
				editor.putString("UserUid", user.getString("uid"));
				editor.putString("UserToken", user.getString("token"));
				editor.commit();
				startActivity(new Intent(LoginAty.this, TabAty.class));
				// Login is finished so that pressing back from TabAty does not return here.
				finish();
			} catch (JSONException e) {
				Toast.makeText(LoginAty.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
