/*
 * Shows the newest app version in a text view. On creation it starts a background task that
 * fetches a JSON version record over HTTP and reads version and url from its "result" value. It
 * hands them to a main-thread Handler in a map, and the Handler writes the version into the text
 * view. If parsing fails before the map is built, the map stays null and the text is left
 * unchanged.
 */
package com.velridex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.velridex.R;
import com.velridex.sina.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAty extends Activity{
	TextView tv;
	HashMap<String, String> hashmap;
	Download down = new Download();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		tv = (TextView) findViewById(R.id.about_tv);
		// An AsyncTask can be executed only once, so each activity instance makes and runs its own
		// Download.
		down.execute("");
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// 显示最新版本号
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			if (map != null) {
				tv.setText("发现最新版本:版本号 "+map.get("version"));
			}
		}
	};
	
	class Download extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = HttpUtil.getContentFromUrl("http://www.appvendor.example/api/sys/version?number=1.0");
			try {
				JSONObject json = new JSONObject(jsonStr);
				// The "result" value is read as a string and parsed again into a second object
				// before version and url are taken from it.
				String result = json.getString("result");
				JSONObject json1 = new JSONObject(result);
				String version = json1.getString("version");
				String url = json1.getString("url");
				hashmap=new HashMap<String, String>();
				hashmap.put("version", version);
				hashmap.put("url", url);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The message is sent even after a JSONException, possibly carrying null; the null
			// check in handleMessage covers that case.
			Message msg = new Message();
			msg.obj = hashmap;
			handler.sendMessage(msg);
			return null;
		}

	}
}
