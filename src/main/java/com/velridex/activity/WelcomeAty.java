/*
 * Splash screen that fades the layout in over 2 s, then opens LoginAty when the stored uid and
 * token still equal the defaults 68 and 12345, and TabAty otherwise. Meanwhile a background task
 * stores the lock-screen item list, the latest version record and the user's QR photo URL in the
 * "updateinfo" preferences. A timer starting after 5 s and repeating every 500 ms starts or stops
 * the First_Service service according to the SUOPING flag. The uid and token read in onCreate are
 * shared by the first download and the navigation check.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.velridex.R;
import com.velridex.sina.HttpUtil;
import com.velridex.tool.AsyncImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeAty extends Activity {

	LinearLayout imgbg;

	SharedPreferences references;
	SharedPreferences.Editor editor;
	String uid;
	String token;
	
	AsyncImageLoader loader;
	
	AddListDownload adddown = new AddListDownload();
	String TAG = "tianjia";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		references = getSharedPreferences("updateinfo",
				Activity.MODE_PRIVATE);
		// 68 and 12345 are the fallbacks when no login is stored; onAnimationEnd compares against
		// the same pair to choose the login screen.
		uid = references.getString("UserUid", "68");
		token = references.getString("UserToken", "12345");
		editor = references.edit();
		// The download runs in parallel with the fade, and navigation does not wait for it to
		// finish.
		adddown.execute("");
		int delay = 5000;//开始任务前的延迟
		int period = 500;//执行周期
		// The Timer runs on its own thread and keeps running after this activity finishes, so a
		// SUOPING change takes effect within about one 500 ms period.
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Preferences are re-read on every tick to see the current flag; SUOPING defaults
				// to true, so the service runs unless the flag is stored as false.
				SharedPreferences references = getSharedPreferences(
						"updateinfo", Activity.MODE_PRIVATE);
				Intent intent = new Intent();
				intent.setAction("First_Service");
				// Setting the package turns the action intent into one aimed at this app, which
				// startService requires for service intents on Android 5.0 and later.
				intent.setPackage(getPackageName());
				if(references.getBoolean("SUOPING", true)){
					startService(intent);//启动锁屏进程
				}else{
					stopService(intent);//关闭锁屏进程
				}
			}
		}, delay, period);
		imgbg = (LinearLayout) findViewById(R.id.welcome_layout);
		// 创建一个AlphaAnimation对象，参数从0到1，也就是从完全透明到完全不透明
		AlphaAnimation animation1 = new AlphaAnimation(0, 1);
		// 设置动画执行的时间
		animation1.setDuration(2000);
		imgbg.setAnimation(animation1);

		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Intent intent = new Intent();
				// Only when both values still equal the defaults does the login screen open; any
				// stored value leads to TabAty.
				if ("68".equals(uid)
						&& "12345".equals(token)) {
					intent.setClass(WelcomeAty.this, LoginAty.class);
				} else {
					intent.setClass(WelcomeAty.this, TabAty.class);
				}
				startActivity(intent);
				// finish removes the splash from the back stack, so Back from the next screen does
				// not return here.
				finish();
			}

		});
	}
	
	class AddListDownload extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Uses the uid and token captured in onCreate, which may still be the defaults 68
				// and 12345.
				String jsonStr_main = HttpUtil.getContentFromUrl("http://www.appvendor.example/api/info/screenlist?uid=" + uid+"&token="+token);
				
				JSONObject json_main = new JSONObject(jsonStr_main);
				JSONArray jsonarray_main = json_main.getJSONArray("result");
				
				for(int i=0;i<jsonarray_main.length();i++){
					String content = jsonarray_main.getJSONObject(i).getString("content");
					String title = jsonarray_main.getJSONObject(i).getString("title");
					String photo = jsonarray_main.getJSONObject(i).getString("photo");
					String url = jsonarray_main.getJSONObject(i).getString("url");
					String leftpoint = jsonarray_main.getJSONObject(i).getString("leftpoint");
					String rightpoint = jsonarray_main.getJSONObject(i).getString("rightpoint");
					String type = jsonarray_main.getJSONObject(i).getString("type");
					String id = jsonarray_main.getJSONObject(i).getString("id");
					String source = jsonarray_main.getJSONObject(i).getString("source");
					//向SharedPreferences中存入内容
					editor.putString(i+"suoping_title", title);
					editor.putString(i+"suoping_content", content);
					editor.putString(i+"suoping_photo", photo);
					editor.putString(i+"suoping_url", url);
					editor.putString(i+"suoping_type", type);
					editor.putString(i+"suoping_id", id);
					editor.putString(i+"suoping_source", source);
					// suoping_time holds the number of items; it gets the same value on every
					// pass.
					editor.putInt("suoping_time", jsonarray_main.length());
					//存放operation
					if(!"0".equals(leftpoint)){
						editor.putString(i+"suoping_leftpoint", leftpoint);
					}else{
						editor.remove(i+"suoping_leftpoint");
					}
					if(!"0".equals(rightpoint)){
						editor.putString(i+"suoping_rightpoint", rightpoint);
					}else{
						editor.remove(i+"suoping_rightpoint");
					}
					// commit writes synchronously on this background thread, once per item.
					editor.commit();
				}
				
				/***************version更新****************/
					String user_jsonstr = HttpUtil
							.getContentFromUrl("http://www.appvendor.example//api/sys/version");
					JSONObject user_json = new JSONObject(user_jsonstr);
					String user_result = user_json.getString("result");
					JSONObject json = new JSONObject(user_result);
					String version = json.getString("version");
					String url = json.getString("url");
					// This local editor shadows the field, and the QR photo write below also goes
					// through it.
					SharedPreferences.Editor editor = references.edit();
					editor.putString("version", version);
					editor.putString("version_url", url);
					editor.commit();
				 
				
				
				
				// Unlike the first request, uid and token are read fresh from preferences here,
				// with empty-string defaults.
				String jsonStr_erweima = HttpUtil
						.getContentFromUrl("http://www.appvendor.example/api/user/cardinfo?uid="
								+ references.getString("UserUid", "")
								+ "&token="
								+ references.getString("UserToken", ""));
				JSONObject json_erweima = new JSONObject(jsonStr_erweima);
				String result_erweima = json_erweima.getString("result");
				JSONObject json1_erweima = new JSONObject(result_erweima);
				String qr_photo_url = json1_erweima.getString("qr_photo_url");
				editor.putString("qrphoto", qr_photo_url).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			return null;
		}
	}

	
}
