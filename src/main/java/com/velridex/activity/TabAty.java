/*
 * Hosts three tab activities: home, account and settings. Tabs are switched from a RadioGroup by
 * tag rather than by the TabHost's own indicators. onCreate opens the "updateinfo" preferences and
 * an editor, starts Download, and then adds the tabs and selects the first. Download uses the
 * stored UserUid and UserToken to fetch the user profile and the subscription type list, flattens
 * them into preference keys, and requests detail info for each listed item. The download runs
 * alongside tab creation, so the child activities can start before its data is stored.
 */
package com.velridex.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.velridex.R;
import com.velridex.sina.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabAty extends TabActivity {

	private TabHost tabHost;
	private TextView main_tab_new_message;
	SharedPreferences references;
	/**
	 * Used by onCreate and by Download's profile and list writes; the detail step inside the loop
	 * uses its own local editor instead.
	 */
	SharedPreferences.Editor editor;

	Download down = new Download();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tabaty);
		references = this.getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit(); 
		
		// 实例化TabHost对象，得到TabHost
		tabHost = this.getTabHost();

		// Runs concurrently with the tab setup below.
		down.execute("");
		// 为TabHost添加标签
		// 1.新建一个标签
		// 2.设置标签及内容
		// 3.添加标签
		
		
		Intent intent = new Intent().setClass(this, AddSubscibeAty.class);
		// Tag and indicator share the same string; the radio listener selects tabs by these tags,
		// so both must match.
		TabSpec spec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(intent);
		tabHost.addTab(spec);
				
		intent = new Intent().setClass(this, UserAty.class);
		spec = tabHost.newTabSpec("账号").setIndicator("账号").setContent(intent);
		tabHost.addTab(spec);
		

		intent = new Intent().setClass(this, SettingAty.class);
		spec = tabHost.newTabSpec("设置").setIndicator("设置").setContent(intent);
		tabHost.addTab(spec);
		
		tabHost.setCurrentTab(0);

		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids that are not listed leave the current tab unchanged.
				switch (checkedId) {


				case R.id.main_tab_addExam://首页
					tabHost.setCurrentTabByTag("首页");
					break;

				case R.id.main_tab_myExam://账号
					tabHost.setCurrentTabByTag("账号");
					break;

				case R.id.main_tab_settings://设置
					tabHost.setCurrentTabByTag("设置");
					break;
				
				}
	}				});
	}
	class Download extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// Missing uid or token are sent as empty strings.
			SharedPreferences references = TabAty.this.getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
			String uid = references.getString("UserUid","");
			String token = references.getString("UserToken", "");
				String user_jsonstr;
				JSONObject user_json;
				try {
					user_jsonstr = HttpUtil
							.getContentFromUrl("http://www.appserver.example/api/user/info?uid="
									+ uid
									+ "&token="
									+ token);
					
					user_json = new JSONObject(user_jsonstr);
					String user_result = user_json.getString("result");
					JSONObject user_json1 = new JSONObject(user_result);
					String user_name = user_json1.getString("name");
					String birthday = user_json1.getString("birthday");
					String gender = user_json1.getString("gender");
					editor.putString("user_name", user_name).commit();
					editor.putString("user_birthday", birthday).commit();
					editor.putString("user_gender", gender).commit();
					String jsonStr_add = HttpUtil
							.getContentFromUrl("http://www.appserver.example/api/info/usertypelist?uid="
									+ uid
									+ "&token="
									+ token);
					JSONObject json_add;
					json_add = new JSONObject(jsonStr_add);
					// Category i is stored as "cat"+i, with its item count in "json_length_j"+i.
					// Each item j is stored under the positional keys i+"name"+j and i+"icon"+j,
					// and under keys prefixed by its name. For example, item 0 of category 0 named
					// "A" with id "5" yields "0name0"="A", "Aid"="5" and "name5"="A".
					JSONArray jsonarray = json_add.getJSONArray("typelist");
					for (int i = 0; i < jsonarray.length(); i++) {
						// Set inside the loop, so an empty typelist leaves any earlier category
						// count in place.
						editor.putInt("json_length_i", jsonarray.length());
						
						String cat = jsonarray.getJSONObject(i).getString("cat");
						editor.putString("cat"+i, cat);
						
						JSONArray jsonSubArr = jsonarray.getJSONObject(i).getJSONArray("list");

						for (int j = 0; j < jsonSubArr.length(); j++) {
							editor.putInt("json_length_j" + i, jsonSubArr.length());
							String id = jsonSubArr.getJSONObject(j).getString("id");
							String icon = jsonSubArr.getJSONObject(j).getString("icon");
							String name = jsonSubArr.getJSONObject(j).getString("name");
							String type = jsonSubArr.getJSONObject(j).getString("type");
							String author = jsonSubArr.getJSONObject(j).getString("author");
							String issubscribe = jsonSubArr.getJSONObject(j).getString("issubscribe");
							// Holds the category count again, the same value as json_length_i.
							editor.putInt("json_length", jsonarray.length());
							
							// Name-prefixed keys mean two items with the same name overwrite each
							// other's values.
							editor.putString(name+"issubscribe", issubscribe);
							// 存放图片
							editor.putString(name+"icon", icon);
							editor.putString(i + "icon" + j, icon);

							editor.putString(i+"name"+j, name);

							editor.putString(name+"type", type);
							editor.putString(name+"author", author);
							editor.putString("name"+id, name);

							editor.putString(name+"id",id);
							// The list keys are committed before the detail request, so they
							// persist even if that request fails to parse.
							editor.commit();
							
							// One extra request is made per item, serially, so the total work
							// grows with the number of items.
							String jsonStr_detail = HttpUtil
									.getContentFromUrl("http://www.appserver.example/api/info/typeinfo?id="
											+ id
											+ "&type="
											+ type);
						JSONObject json;
						json = new JSONObject(jsonStr_detail);
						
						String result = json.getString("result");
						JSONObject json1 = new JSONObject(result);
						String desc = json1.getString("desc");
						String count = json1.getString("count");
						String detail_id = json1.getString("id");
						// This local editor shadows the field; detail_id, desc and count are
						// stored under the item's name.
						SharedPreferences.Editor editor = references.edit();
						editor.putString(name+"detail_id", detail_id);
						editor.putString(name+"desc", desc);
						editor.putString(name+"count", count);
						editor.commit();
}
					}
				} catch (JSONException e) {
					// A parse error stops the remaining items and categories, while entries
					// already committed are kept.
					e.printStackTrace();
				}
				
			return null;
		}
	};
}
