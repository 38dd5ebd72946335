package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velridex.R;

import java.util.ArrayList;

//以短信发送电子名片：姓名和名片二维码图片的地址
public class DialogSendActivity extends Activity {
	EditText number;
	Button send;
	SharedPreferences references;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailogsend);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		number = (EditText) findViewById(R.id.dailogsend_et);
		send = (Button) findViewById(R.id.dailogsend_btn);
		send.setOnClickListener(sendListener);
	}

	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = number.getText().toString().trim();
			if ("".equals(phone)) {
				Toast.makeText(DialogSendActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Missing preferences become empty strings, so the text is never shorter than the
			// fixed prefix.
			String card = "我的名片：" + references.getString("card_user_name", "") + " "
					+ references.getString("qrphoto", "");
			// 中文短信每条分段最多67个字
			ArrayList<String> parts = new ArrayList<String>();
			// This splits the card text into 67-character chunks, the last one shorter. For
			// example, 150 characters become 67, 67 and 16.
			for (int i = 0; i < card.length(); i += 67) {
				parts.add(card.substring(i, Math.min(card.length(), i + 67)));
			}
			// No sent or delivery intents are passed, so the toast only means the parts were
			// handed to SmsManager.
			SmsManager.getDefault().sendMultipartTextMessage(phone, null, parts, null, null);
			Toast.makeText(DialogSendActivity.this, "名片已发送", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}
