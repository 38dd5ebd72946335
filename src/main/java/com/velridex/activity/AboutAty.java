/*
 * Shows an about screen whose content, company and website text are read once in onCreate from the
 * updateinfo preferences, so values written elsewhere appear only when the screen is created again
 * and missing keys show as empty text. A back control closes the screen, and a notices control
 * opens the in-app WebBrowser on a fixed page.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velridex.R;

import java.util.HashMap;

public class AboutAty extends Activity {
	TextView back,Notices, about_content,about_company,about_website;
	SharedPreferences references;
	SharedPreferences.Editor editor;
	HashMap<String, String> hashmap;
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AboutAty.this.finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit();
		about_content = (TextView) findViewById(R.id.about_content);
		about_company = (TextView) findViewById(R.id.about_company);
		about_website = (TextView) findViewById(R.id.about_website);
		Notices = (TextView) findViewById(R.id.about_shengming);
		back = (TextView) findViewById(R.id.about_back);
		back.setOnClickListener(backListener);
		// NoticesListener is a field initialised when the activity object is constructed, before
		// onCreate runs, so it is already set here even though it is declared further down.
		Notices.setOnClickListener(NoticesListener);
		about_content.setText(references.getString("content", ""));
		about_website.setText(references.getString("website", ""));
		about_company.setText(references.getString("company", ""));
	}
	
	
	private View.OnClickListener NoticesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(AboutAty.this, WebBrowser.class);
			// the extra key is the same one AddInfolistAty uses when it opens a list item in
			// WebBrowser.
			it.putExtra("addinfolist_url", "http://www.appvendor.example/about/h5agreement");
			startActivity(it);
		}

	};
}
