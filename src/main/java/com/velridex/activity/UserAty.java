/*
 * User settings screen. It shows the user name stored in the "updateinfo" preferences and turns
 * three rows (profile, password, business card) into touch buttons. onTouch gives pressed feedback
 * on ACTION_DOWN by greying the row and whitening its label. On ACTION_UP it restores the row's
 * normal background and text color, then opens the matching screen.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velridex.R;

import java.util.HashMap;

public class UserAty extends BaseActivity implements View.OnTouchListener{

	RelativeLayout xinxi,psw,mingpian;//修改个人资料、密码、电子名片
	TextView name;//用户名
	TextView xinxi_text,psw_text,mingpian_text;
	public UserAty useraty;

	SharedPreferences share;
	SharedPreferences.Editor editor;

	HashMap<String, String> hashmap;
	HashMap<String, String> map;
	ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user);

		useraty = this;

		// Same "updateinfo" preferences file that the welcome screen reads and writes; the editor
		// is obtained here but nothing in this class writes through it.
		share = getSharedPreferences("updateinfo", Activity.MODE_PRIVATE); 
		editor = share.edit();

		xinxi = (RelativeLayout)findViewById(R.id.xiugai_xinxi);
		psw = (RelativeLayout)findViewById(R.id.xiugai_psw);
		mingpian = (RelativeLayout)findViewById(R.id.xiugai_mingpian);

		xinxi_text = (TextView)findViewById(R.id.xinxi_text);
		psw_text = (TextView)findViewById(R.id.psw_text);
		mingpian_text = (TextView)findViewById(R.id.mingpian_text);

		name = (TextView)findViewById(R.id.user_name);
		// Shows an empty name when "user_name" has never been stored.
		name.setText(share.getString("user_name", ""));

		xinxi.setOnTouchListener(this);
		psw.setOnTouchListener(this);
		mingpian.setOnTouchListener(this);

	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and up are handled; other actions such as moves reach the outer default and
		// change nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按钮被按下时
			switch (v.getId()) {
			case R.id.xiugai_xinxi:
				xinxi.setBackgroundResource(R.color.lightgrey);
				xinxi_text.setTextColor(Color.WHITE);
				break;
			case R.id.xiugai_mingpian:
				mingpian.setBackgroundResource(R.color.lightgrey);
				mingpian_text.setTextColor(Color.WHITE);
				break;
			case R.id.xiugai_psw:
				psw.setBackgroundResource(R.color.lightgrey);
				psw_text.setTextColor(Color.WHITE);
				break;
			default:
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			// 松开按钮时
			switch (v.getId()) {
			case R.id.xiugai_xinxi:
				// login_input_under is the row's normal background, restored before the next
				// screen is opened.
				xinxi.setBackgroundResource(R.drawable.login_input_under);
				xinxi_text.setTextColor(Color.BLACK);
				Intent intent = new Intent(this,ChangeUserAty.class);
				startActivity(intent);
				break;
			case R.id.xiugai_mingpian:
				mingpian.setBackgroundResource(R.drawable.login_input_under);
				mingpian_text.setTextColor(Color.BLACK);
				Intent intent2 = new Intent(this,NameSettingAty.class);
				startActivity(intent2);
				break;
			case R.id.xiugai_psw:
				psw.setBackgroundResource(R.drawable.login_input_under);
				psw_text.setTextColor(Color.BLACK);
				Intent intent3 = new Intent(this,ChangePasswordAty.class);
				startActivity(intent3);
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
		// Returning true for every event claims the gesture. If ACTION_DOWN returned false, the
		// view would receive no ACTION_UP for that touch, so no screen would open.
		return true;
	}
}
