package com.velridex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velridex.R;
import com.velridex.remote.RemoteImageView;

//显示电子名片二维码的对话框，点击即关闭
public class DialogActivity extends Activity {
	View layout;
	RemoteImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailog);
		layout = findViewById(R.id.dailog_erweima_layout);
		img = (RemoteImageView) findViewById(R.id.dailog_remote_img);
		// The caller must put the image address under the exact extra key "dailog_url".
		img.setImageUrl(getIntent().getStringExtra("dailog_url"));
		// A tap anywhere on the layout closes the dialog.
		layout.setOnClickListener(closeListener);
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogActivity.this.finish();
		}
	};
}
