/*
 * In-app web page viewer. The caller passes either addinfolist_url with addinfolist_title, or
 * url_name with url_title. With the first, the title comes from the extra, or is fixed for the
 * agreement page, and back just closes the screen. With the second, back returns to TabAty. init
 * wires a progress bar to loading: the chrome client posts message 1 at 100% and the handler hides
 * the bar. Links followed inside the page load in the same WebView through loadurl.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velridex.R;

//此为使用WebView在手机内打开网页的类
public class WebBrowser extends Activity {
	WebView wv;//webview对象
	TextView title,back;//标题 返回按钮
	Handler handler;//加载进度handler
	ProgressBar pb;//加载进度条
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);
		// init must run before the branch below, because loadurl uses the handler and the WebView
		// that init assigns.
		init();//初始化
		Intent intent = getIntent();
		//addinfolist_url是按钮点击后展示的url，如果为空，则显示其它url
		String urlname = intent.getStringExtra("addinfolist_url");
		// addinfolist_url takes precedence; url_name and url_title are read only when it is
		// absent.
		if (urlname != null) {
			// The agreement page gets a fixed title instead of the addinfolist_title extra.
			if("http://www.appvendor.example/about/h5agreement".equals(urlname)){
				title.setText("微屏用户服务协议");
			}else{
				title.setText(intent.getStringExtra("addinfolist_title"));
			}
			loadurl(wv, urlname);
			back.setOnClickListener(back_finish);
		}else{
			title.setText(intent.getStringExtra("url_title"));
			loadurl(wv, intent.getStringExtra("url_name"));
			back.setOnClickListener(back_return);
		}
	}
	
	private View.OnClickListener back_return = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 跳转到微屏展示页面
			WebBrowser.this.finish();
			// NEW_TASK with CLEAR_TOP brings a running TabAty forward and closes the activities
			// above it, instead of stacking another copy.
			Intent intent = new Intent(WebBrowser.this, TabAty.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			WebBrowser.this.startActivity(intent);
		}
	};
	
	private View.OnClickListener back_finish = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 关闭界面
			WebBrowser.this.finish();
		}
	};

	//视图初始化
	public void init() {
		pb = (ProgressBar)findViewById(R.id.activity_web_pb);
		title = (TextView)findViewById(R.id.activity_web_title);
		back = (TextView)findViewById(R.id.web_back);
		//handler机制控制加载进度条
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {
					// Only what 1, sent when progress reaches 100, acts here; the what 0 that
					// loadurl sends before each load reaches default and changes nothing.
					case 1:
						pb.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		wv = (WebView)findViewById(R.id.webshow);
		//启用javascript
		wv.getSettings().setJavaScriptEnabled(true);
		//视图滚动条适应
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		//使视图支持跳转其它链接操作
		wv.setWebViewClient(new WebViewClient(){
			// Returning true tells the WebView the app handles the URL itself; loadurl then loads
			// it in this same view, so followed links stay inside the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url){  
				loadurl(view,url);//载入urL
				return true;  
			}  
		});
		
		wv.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// Progress runs from 0 to 100 and can reach 100 more than once for a page; hiding
				// an already hidden bar has no further effect.
				if (progress == 100)
				{
					// 网页加载完成
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}
	
	//载入URL
	public void loadurl(final WebView view,final String url){
		// WebView calls must happen on the UI thread; runOnUiThread runs the block at once when
		// called from it, as both callers here are.
		runOnUiThread(new Runnable(){  
			public void run() {  
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
			}  
		});  
	}
}
