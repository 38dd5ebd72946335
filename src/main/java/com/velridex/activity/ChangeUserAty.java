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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.R;
import com.velridex.info.Const;
import com.velridex.sina.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

//修改个人资料：姓名、生日、性别
public class ChangeUserAty extends Activity {
	EditText name, birthday;
	RadioGroup gender;
	TextView back;
	Button submit;
	SharedPreferences references;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeuser_page);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit();
		back = (TextView) findViewById(R.id.changeuser_back);
		name = (EditText) findViewById(R.id.changeuser_name);
		birthday = (EditText) findViewById(R.id.changeuser_brithday);
		gender = (RadioGroup) findViewById(R.id.changuser_radioGroup);
		submit = (Button) findViewById(R.id.changesure_submit);
		// Fields are prefilled from the profile cached in "updateinfo".
		name.setText(references.getString("user_name", ""));
		birthday.setText(references.getString("user_birthday", ""));
		// Any stored gender other than "女", including none, selects R.id.man.
		gender.check("女".equals(references.getString("user_gender", "")) ? R.id.woman : R.id.man);
		back.setOnClickListener(backListener);
		submit.setOnClickListener(submitListener);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChangeUserAty.this.finish();
		}
	};

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The name is trimmed both for this check and for sending. The birthday is sent as
			// typed and may be empty.
			if ("".equals(name.getText().toString().trim())) {
				Toast.makeText(ChangeUserAty.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The argument order (name, birthday, gender) is what doInBackground and onPostExecute
			// index by.
			new Download().execute(name.getText().toString().trim(), birthday.getText().toString(),
					gender.getCheckedRadioButtonId() == R.id.woman ? "女" : "男");
		}
	};

	class Download extends AsyncTask<String, String, String> {
		String[] info;

		@Override
		protected String doInBackground(String... params) {
			// Keeps the submitted values so onPostExecute caches exactly what the server accepted.
			info = params;
			try {
				return HttpUtil.getContentFromUrl(Const.ACTION_URL + "api/user/edit?uid="
						+ references.getString("UserUid", "") + "&token="
						+ references.getString("UserToken", "") + "&name="
						+ URLEncoder.encode(params[0], "UTF-8") + "&birthday="
						+ URLEncoder.encode(params[1], "UTF-8") + "&gender="
						+ URLEncoder.encode(params[2], "UTF-8"));
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (!json.has("result")) {
					Toast.makeText(ChangeUserAty.this, json.optString("error"), Toast.LENGTH_SHORT).show();
					return;
				}
				// The local cache changes only after the server returns "result", so a rejected or
				// failed edit keeps the old values.
				editor.putString("user_name", info[0]);
				editor.putString("user_birthday", info[1]);
				editor.putString("user_gender", info[2]);
				// commit writes synchronously before the screen closes.
				editor.commit();
				Toast.makeText(ChangeUserAty.this, "个人资料已修改", Toast.LENGTH_SHORT).show();
				finish();
			} catch (JSONException e) {
				Toast.makeText(ChangeUserAty.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
