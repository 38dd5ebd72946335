/*
 * Shows subscription categories and their items in a pull-to-refresh list. On creation the list is
 * rebuilt from counts, category names and item fields cached in the updateinfo preferences. A
 * refresh fetches the type list from the server instead and swaps the new lists into the fields
 * only on success. Both paths post the category list through the handler, which builds a fresh
 * AddSubscibeAtyAdp over the categories and the flat item maps. Tapping an item opens
 * AddsubscibeDetailAty with the item's name and the icon and subscription flag stored under that
 * name.
 */
package com.velridex.activity;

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
import android.widget.Toast;

import com.velridex.R;
import com.velridex.adapter.AddSubscibeAtyAdp;
import com.velridex.sina.HttpUtil;
import com.velridex.tool.AsyncImageLoader;
import com.velridex.tool.Category;
import com.velridex.tool.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSubscibeAty extends BaseActivity {
	MyListView listSpy;
	private AddSubscibeAtyAdp mCustomBaseAdapter;
	public static SharedPreferences references;
	public static SharedPreferences.Editor editor;
	public static HashMap<String, String> hashmap;
	public static AsyncImageLoader loader;
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
	ArrayList<Category> listData = new ArrayList<Category>();
	Category categoryOne;
	String flag;
	String id;
	ArrayList<Category> list;
	String name;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addsubscibe);
		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit();
		listSpy = (MyListView) findViewById(R.id.mycollectionlife_list);
		loader = new AsyncImageLoader(getApplicationContext());
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		listSpy.setOnItemClickListener(new ItemClickListener());
		setinfo();
		listSpy.setOnRefreshListener(RefreshListener);
	}
	
	public void setinfo() {
		// json_length_i holds the category count and json_length_j plus the category index holds
		// that category's item count; with neither stored the loops assume 2 categories of 6
		// items, giving 12 maps with empty fields and two categories named kong.
		for (int i = 0; i < references.getInt("json_length_i", 2); i++) {
			categoryOne = new Category(references.getString("cat" + i, "kong"));
			for (int j = 0; j < references.getInt("json_length_j" + i, 6); j++) {
				hashmap = new HashMap<String, String>();
				hashmap.put("id",references.getString(j + "id", ""));
				hashmap.put("picUrl",references.getString(i + "icon" + j, ""));
				hashmap.put("name",references.getString(i + "name" + j, ""));
				arraylist.add(hashmap);
				// arraylist is flat across all categories while each Category keeps only its own
				// names, so the adapter gets both views of the same items in the same order.
				categoryOne.addItem(references.getString(i + "name" + j, ""));
			}
			listData.add(categoryOne);
		}
		// setinfo runs on the main thread, so this message is handled on a later pass of the loop,
		// after onCreate has also attached the refresh listener.
		Message msg = new Message();
		msg.obj = listData;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// a new adapter is built for every message, from setinfo or from a refresh, and the
			// most recent one is what getItem is called on.
			list = (ArrayList<Category>) msg.obj;
			mCustomBaseAdapter = new AddSubscibeAtyAdp(getBaseContext(), list, arraylist);
			listSpy.setAdapter(mCustomBaseAdapter);
			mCustomBaseAdapter.notifyDataSetChanged();
		}
	};

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
			// positions are shifted by one against the adapter's items
			Intent intent = new Intent(AddSubscibeAty.this,AddsubscibeDetailAty.class);
			// the position travels as text, and AddsubscibeDetailAty parses it back with
			// Integer.parseInt for its subscribe button.
			intent.putExtra("position", position-1 + "");
			intent.putExtra("name", (String) mCustomBaseAdapter.getItem(position-1));
			// icon and subscription flag are stored under the item name plus a suffix; a missing
			// key gives an empty string, which the detail screen shows as not subscribed.
			intent.putExtra("icon",references.getString((String) mCustomBaseAdapter.getItem(position-1)+"icon", ""));
			intent.putExtra("dingyue_intent",references.getString((String) mCustomBaseAdapter.getItem(position-1)+"issubscribe", ""));
			startActivity(intent);
		}
	}

	private MyListView.OnRefreshListener RefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// 新数据另建列表，成功后才交给界面，显示中的列表不在后台改动
					ArrayList<Category> listData = new ArrayList<Category>();
					ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
					try {
						// the pause runs on the background thread before the request, so every
						// refresh takes at least a second.
						Thread.sleep(1000);
						String jsonStr_add = HttpUtil.getContentFromUrl("http://www.newsapp.example/api/info/typelist");
						JSONObject jsonrootobject_add = new JSONObject(jsonStr_add);
						JSONArray jsonarray = jsonrootobject_add.getJSONArray("typelist");
						for (int i = 0; i < jsonarray.length(); i++) {
							String cat = jsonarray.getJSONObject(i).getString("cat");
							categoryOne = new Category(cat);
							JSONArray jsonSubArr = jsonarray.getJSONObject(i).getJSONArray("list");
							for (int j = 0; j < jsonSubArr.length(); j++) {
								String id = jsonSubArr.getJSONObject(j).getString("id");
								String icon = jsonSubArr.getJSONObject(j).getString("icon");
								String name = jsonSubArr.getJSONObject(j).getString("name");
								categoryOne.addItem(name);
								hashmap = new HashMap<String, String>();
								hashmap.put("id", id);
								hashmap.put("picUrl", icon);
								hashmap.put("name", name);
								arraylist.add(hashmap);
							}
							listData.add(categoryOne);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					// the fields are replaced from the background thread, and the message queued
					// next builds a new adapter from these lists on the main thread.
					AddSubscibeAty.this.listData = listData;
					AddSubscibeAty.this.arraylist = arraylist;
					Message msg = new Message();
					msg.obj = listData;
					handler.sendMessage(msg);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// on failure a short toast is shown, but the adapter is still notified and
					// onRefreshComplete still runs, so the list does not stay in its refreshing
					// state.
					if (!result) {
						Toast.makeText(AddSubscibeAty.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
					mCustomBaseAdapter.notifyDataSetChanged();
					listSpy.onRefreshComplete();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
			}.execute();
		}
	};
}
