package com.velridex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velridex.R;
import com.velridex.remote.RemoteImageView;
import com.velridex.service.LockService;
import com.velridex.sina.HttpUtil;
import com.velridex.tool.AsyncImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements OnTouchListener,
		OnGestureListener {

	private RelativeLayout above,bottom;
	private static String date, time;
	private TextView date_tv,  time_tv;
	private RelativeLayout score_layout;
	private ImageView imgView_left_arrow, imgView_right_arrow;
	private static SimpleDateFormat cTime, currentTime;
	public static int MSG_LOCK_SUCESS = 1;
	static String flag = "启动锁屏";
	private ImageView lock;
	private Button dailog;
	private static String TAG = "LOCK";
	public TextView content, title, leftslide,
			nulltitle;
	Typeface face;
	static SharedPreferences.Editor editor;
	public static SharedPreferences preferences;
	public static String token, uid, url, url_title;
	public ImageView main_iv;
	public static int random;
	public RemoteImageView img,test_img;
	public static MainActivity mainaty;
	ImageLoader imageLoader = ImageLoader.getInstance();
	public static AsyncImageLoader loader;
	private SliderRelativeLayout sliderLayout = null;
	private LooperThread mClockThread;
	GestureDetector mGestureDetector;
	private RelativeLayout mainlayout,data_rl,test;
	private Context mContext = null;
	private String score = "free";
	GetInfo download = new GetInfo();
	double longitude, latitude;
	String providerName;
	TextView score_left, score_right;
	public static ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> list;
	HashMap<String, String> hashmap;
	ListView listview;
	int count;
	long firClick, secClick;
	int h, w, i, point;
	float height, width;
	boolean isTesting;
	public static boolean amShowing = false;
	private static int NUMBER = 5;
	private Runnable AnimationDrawableTask = new Runnable() {
		public void run() {
			mHandler.postDelayed(AnimationDrawableTask, 300);
		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setinfo();
			if (MSG_LOCK_SUCESS == msg.what) {
				finish();
			}
			if (msg.what==0) {
				date_tv.setText(date);
				time_tv.setText(time);
			}
		}
	};

	private int verticalMinDistance = 50;
	private int minVelocity = 0;
	int dailog_id;

	// 事件监听
	private View.OnClickListener dialog_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (dailog_id) {
			case 1:
				intent.putExtra("dailog_url",
						preferences.getString("qrphoto", ""));
				intent.setClass(MainActivity.this, DialogActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(MainActivity.this, DialogSendActivity.class);
				startActivity(intent);
				break;
			case 3:
				break;
			}

		}

	};

	private View.OnLongClickListener dialog_long_Listener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			switch (dailog_id) {
			case 1:
				Toast.makeText(MainActivity.this, "1->2", Toast.LENGTH_SHORT)
						.show();
				editor.putInt("dailog_id", 2).commit();
				break;
			case 2:
				Toast.makeText(MainActivity.this, "2->3", Toast.LENGTH_SHORT)
						.show();
				editor.putInt("dailog_id", 3).commit();
				break;
			case 3:
				Toast.makeText(MainActivity.this, "3->1", Toast.LENGTH_SHORT)
						.show();
				editor.putInt("dailog_id", 1).commit();
				break;
			}
			setdailogbg();
			return true;
		}
	};
	


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		MainActivity.mainaty = this;
		// 初始化共享数据
		preferences = this.getSharedPreferences("updateinfo",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		dailog_id = preferences.getInt("dailog_id", 1);
		random = (int) (Math.random() * preferences.getInt("suoping_time", NUMBER));
		face = Typeface.createFromAsset(getAssets(), "fonts/fzzdxjw.ttf");
		initViews();
		dailog = (Button) findViewById(R.id.main_dailog);
		lock = (ImageView) findViewById(R.id.slider_icon);
		score_layout = (RelativeLayout) findViewById(R.id.score_layout);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		above = (RelativeLayout) findViewById(R.id.above);
		test = (RelativeLayout) findViewById(R.id.main_test);
		above.getBackground().setAlpha(120);
		score_layout.getBackground().setAlpha(120);
		bottom.getBackground().setAlpha(120);
		sliderLayout.setMainHandler(mHandler);
		sliderLayout.getBackground().setAlpha(120);
		getdate();

		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);

		score_left = (TextView) findViewById(R.id.left_tv);
		score_right = (TextView) findViewById(R.id.right_tv);

		getLocation();
		download.execute("");
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		leftslide = (TextView) findViewById(R.id.leftslide);
		nulltitle = (TextView) findViewById(R.id.main_nulltitle);

		loader = new AsyncImageLoader(getApplicationContext());
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());

	 test_img = (RemoteImageView) findViewById(R.id.test_img);
		
		img = (RemoteImageView)findViewById(R.id.remote_img);
		if (!preferences.getString(random + "suoping_photo", "").equals("")) {
			img.setImageUrl(preferences
					.getString(random + "suoping_photo", ""));
		} else {
			img.setDefaultImage(R.drawable.welcome_bg1);
			img.setBackgroundResource(R.drawable.welcome_bg1);
		}

		setinfo();
		mGestureDetector = new GestureDetector(this);
		test.setOnTouchListener(this);
		test.setLongClickable(true);

		setdailogbg();

		dailog.setOnClickListener(dialog_Listener);
		if (preferences.getBoolean("ERWEIMA", true)) {
			dailog.setVisibility(View.VISIBLE);
		} else {
			dailog.setVisibility(View.INVISIBLE);
		}

		dailog.setOnLongClickListener(dialog_long_Listener);
		for (int i = 0; i < preferences.getInt("suoping_time", NUMBER); i++) {
			test_img.setImageUrl(preferences
					.getString(i + "suoping_photo", ""));
		}

	}
	
	private View addImageView(Drawable drawable){
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundDrawable(drawable);
		return layout;
	}


	private void initViews() {
		sliderLayout = (SliderRelativeLayout) findViewById(R.id.slider_layout);
	}

	@SuppressLint("ResourceAsColor")
	private void setinfo() {
		url_title = preferences.getString(random + "suoping_title", "");
		title.setText(preferences.getString(random + "suoping_title", ""));
		title.setTypeface(face);
		title.setBackgroundColor(getResources().getColor(R.color.black));
		leftslide.setBackgroundColor(getResources().getColor(R.color.black));

		if (preferences.getString(random + "suoping_title", "").equals("")) {
			nulltitle.setText("来源:"
					+ preferences.getString(random + "suoping_source", ""));
			if (("").equals(preferences.getString(random + "suoping_source", ""))
					) {
				nulltitle.setText("");
			}
			content.setText("");
			leftslide.setText("");
			title.getBackground().setAlpha(0);
			leftslide.getBackground().setAlpha(0);
		} else {
			nulltitle.setText("");
			title.getBackground().setAlpha(100);
			leftslide.getBackground().setAlpha(100);
			leftslide.setText("<  左滑解锁按钮查看详情");
			if (("").equals(preferences.getString(random + "suoping_source", ""))
					) {
				content.setText("");
			} else {
				content.setText("来源:"
						+ preferences.getString(random + "suoping_source", ""));
			}
		}

		if ("免费".equals(preferences.getString(random
				+ "suoping_leftpoint", "免费"))) {
			score_left.setText("");
		} else {
			score_left
					.setText("+"
							+ preferences.getString(random
									+ "suoping_leftpoint", "免费"));
		}
		url = preferences.getString(random + "suoping_url",
				"http://www.lockapp.example");

	}

	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(AnimationDrawableTask, 300);
	}

	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(AnimationDrawableTask);
	}

	protected void onDestroy() {
		super.onDestroy();
		mClockThread.interrupt();
		if (mainaty == this) {
			mainaty = null;
		}
	}

	@Override
	public void onAttachedToWindow() {
		this.getWindow()
				.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				startService(new Intent(this, LockService.class));
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	public void getdate() {
		mClockThread = new LooperThread();
		mClockThread.start();
		date_tv = (TextView) findViewById(R.id.date_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		currentTime = new SimpleDateFormat("yyyy-MM-dd  EEEE");
		date = currentTime.format(new Date());
		cTime = new SimpleDateFormat("HH:mm");
		time = cTime.format(new Date());
		date_tv.setText(date);
		time_tv.setText(time);
	}

	class GetInfo extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences share = getSharedPreferences("updateinfo",
					Context.MODE_PRIVATE);
			uid = share.getString("UserUid", "68");
			token = share.getString("UserToken", "12345");

			String urlStr = "http://www.lockapp.example/api/info/screenlist?uid="
					+ uid + "&token=" + token;
			String jsonStr = HttpUtil.getContentFromUrl(urlStr);

			try {
				final JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonarray = json.getJSONArray("result");
				
				
				for (int i = 0; i < jsonarray.length(); i++) {
					final String content = jsonarray.getJSONObject(i).getString(
							"content");
					final String title = jsonarray.getJSONObject(i).getString(
							"title");
					final String photo = jsonarray.getJSONObject(i).getString(
							"photo");

					final String url = jsonarray.getJSONObject(i).getString(
							"url");
					final String leftpoint = jsonarray.getJSONObject(i)
							.getString("leftpoint");
					final String rightpoint = jsonarray.getJSONObject(i)
							.getString("rightpoint");
					final String type = jsonarray.getJSONObject(i).getString(
							"type");
					final String id = jsonarray.getJSONObject(i).getString("id");
					final String source = jsonarray.getJSONObject(i).getString("source");
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(i + "suoping_title", title);
					editor.putString(i + "suoping_content", content);
					editor.putString(i + "suoping_photo", photo);
					editor.putString(i + "suoping_url", url);
					editor.putString(i + "suoping_type", type);
					editor.putString(i + "suoping_id", id);
					editor.putString(i + "suoping_source", source);
				
					editor.putInt("suoping_time", jsonarray.length());
					if (!"0".equals(leftpoint)) {

						editor.putString(i + "suoping_leftpoint", leftpoint);
					} else {
						editor.remove(i + "suoping_leftpoint");
					}
					if (!"0".equals(rightpoint)) {

						editor.putString(i + "suoping_rightpoint", rightpoint);
					} else {
						editor.remove(i + "suoping_rightpoint");
					}
					editor.commit();
				}
				
				// 上报定位
				
				String path = "http://www.lockapp.example/api/user/addpos"+
						"?uid="+uid+
						"&token="+token+
						"&long="+longitude+
						"&lat="+latitude;
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(path);// 建立一个GET请求

				HttpResponse httpResponse = client.execute(httpGet);// 发送GET请求
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Log.i("test", "网络连接成功，采用HttpClient的get请求changeuser");					
				}
				client.getConnectionManager().shutdown();
				

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;

		}

	}

	class LooperThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				while (true) {
					currentTime = new SimpleDateFormat("yyyy-MM-dd  EEEE");
					date = currentTime.format(new Date());
					cTime = new SimpleDateFormat("HH:mm");
					time = cTime.format(new Date());
					Thread.sleep(1000);
					Message m = new Message();
					mHandler.sendMessage(m);
					if (this.isInterrupted()) {
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}



	private void getLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			// 获取所有可用的位置提供器
			List<String> lp = lm.getAllProviders();
			for (String item : lp) {
				Log.i("8023", "可用位置服务：" + item);
			}

			Criteria criteria = new Criteria();
			// 设置计费政策
			criteria.setCostAllowed(false);
			// 设置定位精确度
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			providerName = lm.getBestProvider(criteria, true);

			// 一定要设置权限android.permission.ACCESS_COARSE_LOCATION
			if (providerName != null) {
				Location location = lm.getLastKnownLocation(providerName);
			
				latitude = location.getLatitude();
				longitude = location.getLongitude();
	
			}
		} catch (Exception e) {

		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.main_test:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				img.setScaleType(ScaleType.CENTER_CROP);
				nulltitle.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				leftslide.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				date_tv.setVisibility(View.VISIBLE);
				time_tv.setVisibility(View.VISIBLE);
				if (preferences.getBoolean("ERWEIMA", true)) {
					dailog.setVisibility(View.VISIBLE);
				} else {
					dailog.setVisibility(View.INVISIBLE);
				}
			}

			break;
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			// 向前翻页，下标为负时回绕到末尾
			if ((random - 1) % preferences.getInt("suoping_time", NUMBER) < 0) {
				random = preferences.getInt("suoping_time", NUMBER)
						+ (random - 1) % preferences.getInt("suoping_time", NUMBER);
			} else {
				random = (random - 1) % preferences.getInt("suoping_time", NUMBER);
			}
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			random = (random + 1) % preferences.getInt("suoping_time", NUMBER);
		}
		img.setImageUrl(preferences.getString(random
				+ "suoping_photo", ""));
		setinfo();
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (!preferences.getString(random + "suoping_photo", "").equals("")) {
			img.setScaleType(ScaleType.FIT_CENTER);
		}
		nulltitle.setVisibility(View.INVISIBLE);
		content.setVisibility(View.INVISIBLE);
		leftslide.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
		dailog.setVisibility(View.INVISIBLE);
		date_tv.setVisibility(View.INVISIBLE);
		time_tv.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void setdailogbg() {
		dailog_id = preferences.getInt("dailog_id", 1);
		switch (dailog_id) {
		case 1:
			dailog.setBackgroundResource(R.drawable.erweima);
			break;
		case 2:
			dailog.setBackgroundResource(R.drawable.lock_left_icon_normal);
			break;
		case 3:
			dailog.setBackgroundResource(R.drawable.lock_right_icon_normal);
			break;
		}
	}

}
