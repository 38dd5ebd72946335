package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.R;
import com.velridex.info.Const;
import com.velridex.sina.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码：原密码、新密码、确认新密码
public class ChangePasswordAty extends Activity {
	EditText origin, newpsw, sure;
	TextView back;
	Button submit;
	SharedPreferences references;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepassword_page);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		back = (TextView) findViewById(R.id.pswchange_back);
		origin = (EditText) findViewById(R.id.changepsw_origin);
		newpsw = (EditText) findViewById(R.id.changepsw_new);
		sure = (EditText) findViewById(R.id.changepsw_sure);
		submit = (Button) findViewById(R.id.changepsw_submit);
		back.setOnClickListener(backListener);
		submit.setOnClickListener(submitListener);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChangePasswordAty.this.finish();
		}
	};

	/**
	 * Inputs are checked locally first: all three fields must be non-empty and the confirmation
	 * must match. Only the old and new passwords are sent.
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String o = origin.getText().toString();
			String n = newpsw.getText().toString();
			String s = sure.getText().toString();
			if ("".equals(o) || "".equals(n) || "".equals(s)) {
				Toast.makeText(ChangePasswordAty.this, R.string.suggust_passwordNotEmpty, Toast.LENGTH_SHORT).show();
			} else if (!n.equals(s)) {
				Toast.makeText(ChangePasswordAty.this, R.string.suggest_passwordNotSame, Toast.LENGTH_SHORT).show();
			} else {
				new Download().execute(o, n);
			}
		}
	};

	class Download extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Both passwords are URL-encoded as UTF-8 so characters such as & or = cannot
				// split the query. The uid and token are the ones LoginAty stored. Any exception
				// yields "", which onPostExecute reports as a connection failure.
				return HttpUtil.getContentFromUrl(Const.ACTION_URL + "api/user/password?uid="
						+ references.getString("UserUid", "") + "&token="
						+ references.getString("UserToken", "") + "&oldpassword="
						+ URLEncoder.encode(params[0], "UTF-8") + "&newpassword="
						+ URLEncoder.encode(params[1], "UTF-8"));
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty or non-JSON body throws JSONException here and shows the
				// network-failure toast. Success is marked only by a "result" key; otherwise the
				// server's "error" text is shown, or an empty string if that key is absent.
				JSONObject json = new JSONObject(result);
				if (!json.has("result")) {
					Toast.makeText(ChangePasswordAty.this, json.optString("error"), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(ChangePasswordAty.this, "密码已修改", Toast.LENGTH_SHORT).show();
				// The screen closes only on success, so the user can retry after an error.
				finish();
			} catch (JSONException e) {
				Toast.makeText(ChangePasswordAty.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
