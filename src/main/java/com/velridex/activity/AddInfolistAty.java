/*
 * Lists the items of one subscription type, whose id arrives in the detail_id intent extra. A
 * background task fetches the item list for that id with the stored user uid and token, and turns
 * each entry into a map of title, date, photo and url. The filled list is posted through the
 * handler to the main thread, where an AddInfolistAdp is built over it and attached. Tapping a row
 * opens WebBrowser with that row's title and url.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridex.R;
import com.velridex.adapter.AddInfolistAdp;
import com.velridex.sina.HttpUtil;
import com.velridex.tool.AsyncImageLoader;
import com.velridex.tool.Category;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInfolistAty extends Activity {
	ListView listSpy;
	TextView back;
	private AddInfolistAdp mCustomBaseAdapter;
	public static SharedPreferences references;
	public static SharedPreferences.Editor editor;
	public static HashMap<String, String> hashmap;
	public static AsyncImageLoader loader;
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
	AddListDownload download=new AddListDownload();
	ArrayList<Category> listData = new ArrayList<Category>();
	Category categoryOne;
	String flag;
	String id;
	String name;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addinfolist);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		listSpy = (ListView) findViewById(R.id.mycollectionlife_list);
		back = (TextView) findViewById(R.id.addinfolist_back);
		back.setOnClickListener(backListener);
		listSpy.setOnItemClickListener(new ItemClickListener());
		// id must be read before the task is executed below, since the background request is built
		// from it.
		id=getIntent().getStringExtra("detail_id");
		// one AddListDownload instance is created with the activity, and an AsyncTask can be
		// executed only once, so this is the single load for the screen.
		download.execute("");
		
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AddInfolistAty.this.finish();
		}

	};
	
	/**
	 * created while the activity is constructed on the main thread, so messages from the
	 * background task are handled there, where listSpy may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<HashMap<String, String>> arraylist = (ArrayList<HashMap<String, String>>) msg.obj;
			mCustomBaseAdapter = new AddInfolistAdp(AddInfolistAty.this, arraylist);
			listSpy.setAdapter(mCustomBaseAdapter);
		}
	};
	
	class AddListDownload extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// uid and token fall back to the defaults shown when no user is stored; type is
				// the id taken from the intent.
				String jsonStr_main = HttpUtil.getContentFromUrl("http://www.newsapp.example/api/info/infolist?uid="+references.getString("UserUid", "68")+"&token="
						+references.getString("UserToken", "12345")+"&type="+id);
				JSONObject jsonrootobject_main = new JSONObject(jsonStr_main);
				JSONArray jsonarray_main = jsonrootobject_main.getJSONArray("result");
				// each result object must carry content, title, photo, datetime and url; a missing
				// key throws JSONException, which leaves the loop and keeps the entries already
				// added.
				for (int i = 0; i < jsonarray_main.length(); i++) {
					jsonarray_main.getJSONObject(i).getString("content");
					String title = jsonarray_main.getJSONObject(i).getString("title");
					String photo = jsonarray_main.getJSONObject(i).getString("photo");
					String datetime = jsonarray_main.getJSONObject(i).getString("datetime");
					String url = jsonarray_main.getJSONObject(i).getString("url");
					hashmap = new HashMap<String, String>();
					hashmap.put("addinfolist_title", title);
					hashmap.put("addinfolist_datetime", datetime);
					hashmap.put("addinfolist_photo", photo);
					hashmap.put("addinfolist_url", url);
					arraylist.add(hashmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// the message is sent even after a parse failure, so the screen still gets an adapter,
			// over an empty or partial list.
			Message msg = new Message();
			// the handler receives the same arraylist field that the click listener reads, so rows
			// and maps stay in the same order.
			msg.obj = arraylist;
			handler.sendMessage(msg);
			return null;
			
		}
		
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(AddInfolistAty.this,
					WebBrowser.class);
			// position indexes arraylist directly, which matches the rows because the adapter was
			// built from that same list.
			intent.putExtra("addinfolist_title", arraylist.get(position).get("addinfolist_title"));
			intent.putExtra("addinfolist_url", arraylist.get(position).get("addinfolist_url"));
			startActivity(intent);
		}
		
	}

}
