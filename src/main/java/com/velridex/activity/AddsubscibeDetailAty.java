/*
 * Shows the detail page of one subscription item picked in AddSubscibeAty: name, position, icon
 * url and subscription flag arrive as intent extras, while id, description and author are read
 * from the updateinfo preferences under keys formed from the name. The icon is downloaded and cut
 * to a circle before display. The subscribe button is drawn according to the flag and handled by
 * List_BtnOnClick with the position, name and id, and touching the history row opens
 * AddInfolistAty for that id.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velridex.R;
import com.velridex.remote.RemoteImageView;
import com.velridex.tool.AsyncImageLoader;
import com.velridex.tool.List_BtnOnClick;

import java.util.HashMap;

public class AddsubscibeDetailAty extends Activity implements View.OnTouchListener{
	TextView title_tv, back, neirong, author, count, history_msg;
	RemoteImageView icon_iv;
	RelativeLayout history_layout;
	ImageLoader imageLoader = ImageLoader.getInstance();
	public Button dingyue;
	public static AsyncImageLoader loader;
	public static SharedPreferences references;
	SharedPreferences.Editor editor;
	String position, id;
	String flag, desc, dingyue_intent;
	HashMap<String, String> hashmap;
	Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addsubscibedetail);
		loader = new AsyncImageLoader(getApplicationContext());
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		intent = getIntent();
		title_tv = (TextView) findViewById(R.id.add_detail_title);
		neirong = (TextView) findViewById(R.id.add_detail_neirong);
		author = (TextView) findViewById(R.id.add_detail_zuozhe);
		icon_iv = (RemoteImageView) findViewById(R.id.add_detail_icon);
		history_layout = (RelativeLayout) findViewById(R.id.add_detail_layout_history);
		history_msg = (TextView) findViewById(R.id.add_detail_lishi);
		history_layout.setOnTouchListener(this);
		back = (TextView) findViewById(R.id.back);
		dingyue = (Button) findViewById(R.id.add_detail);
		title_tv.setText(intent.getStringExtra("name"));
		position = intent.getStringExtra("position");
		dingyue_intent = intent.getStringExtra("dingyue_intent");
		// geticon can run before the preferences are loaded because it uses only the icon extra
		// and the loader created above.
		geticon();
		back.setOnClickListener(backListener);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit();
		id=references.getString(intent.getStringExtra("name")+"detail_id", "");
		// the id stored under the name plus detail_id is copied under the name plus add_id; commit
		// writes synchronously before the button is set up.
		editor.putString(intent.getStringExtra("name")+"add_id", id).commit();
		// Integer.parseInt needs the position extra to be a decimal number, which AddSubscibeAty
		// sends as its list position minus one.
		dingyue.setOnClickListener(new List_BtnOnClick(dingyue,Integer.parseInt(position), intent.getStringExtra("name"),id));
		// only the exact string 1 shows the unsubscribe state; any other value, an empty one
		// included, shows subscribe.
		if (dingyue_intent.equals("1")) {
			dingyue.setBackgroundResource(R.drawable.btn_back_selector);
			dingyue.setText("取消订阅");

		} else {
			dingyue.setBackgroundResource(R.drawable.login_bg);
			dingyue.setText("订阅");
		}
		neirong.setText(references.getString(intent.getStringExtra("name")+"desc", ""));
		author.setText(references.getString(intent.getStringExtra("name")+"author", ""));
		
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AddsubscibeDetailAty.this.finish();
		}

	};

	private void geticon() {
		loader.downloadImage(intent.getStringExtra("icon"), true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						// when the callback delivers null, the image view is left as it was.
						if (bitmap != null) {
							Bitmap bmBitmap = toRoundBitmap(bitmap);
							icon_iv.setImageBitmap(bmBitmap);
						}
					}
				});
	}

	// crops the bitmap to a centered square and masks it to a circle
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// for a 200x300 image the width is the smaller side, so the source is the top 200x200
		// square with no vertical offset; only wide images are cropped from the middle.
		if (width <= height) {
			// integer division, so an odd side such as 201 gives a radius of 100.0.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// integer division again: for 301x200 the clip is 50 and the source spans x from 50 to
			// 251, 201 pixels that drawBitmap scales into the 200 pixel destination.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0); // clean
		// with both radii at half the side the rounded rectangle is a full circle; drawing it
		// first lets SRC_IN below keep bitmap pixels only where the circle is opaque.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * returning true claims the whole gesture, so the up event arrives here as well; on up the
	 * colors are reset and AddInfolistAty is opened, even if the finger has moved off the row.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			history_layout.setBackgroundResource(R.color.lightgrey);
			history_msg.setTextColor(Color.WHITE);
			break;

		case MotionEvent.ACTION_UP:
			history_layout.setBackgroundResource(R.color.white);
			history_msg.setTextColor(Color.GRAY);
		    Intent intent = new Intent(this,AddInfolistAty.class);
		    // id is the value read from the preferences in onCreate; AddInfolistAty reads it as
		    // detail_id and sends it as the type of its list request.
		    intent.putExtra("detail_id", id);
		    startActivity(intent);
		    break;

		default:
			break;
		}
		return true;
	}
}
