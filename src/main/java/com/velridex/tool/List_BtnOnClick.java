package com.velridex.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velridex.R;
import com.velridex.info.Const;
import com.velridex.sina.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

//频道详情页订阅按钮的点击事件：未订阅则订阅，已订阅则取消订阅
public class List_BtnOnClick implements View.OnClickListener {
	Button button;
	int position;
	String name, id;
	SharedPreferences references;

	public List_BtnOnClick(Button button, int position, String name, String id) {
		this.button = button;
		this.position = position;
		this.name = name;
		this.id = id;
		references = button.getContext().getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		// The state for each channel is kept under name + "issubscribe". Only "1" counts as
		// subscribed, so a missing value sends a subscribe request.
		new Download().execute("1".equals(references.getString(name + "issubscribe", "")) ? "0" : "1");
	}

	class Download extends AsyncTask<String, String, String> {
		String subscribe;

		@Override
		protected String doInBackground(String... params) {
			// The requested state is kept so onPostExecute stores what was actually sent.
			subscribe = params[0];
			// HttpUtil returns "" on any failure, and that ends in the network-failure toast.
			return HttpUtil.getContentFromUrl(Const.ACTION_URL
					+ ("1".equals(subscribe) ? "api/user/subscribe" : "api/user/unsubscribe")
					+ "?uid=" + references.getString("UserUid", "")
					+ "&token=" + references.getString("UserToken", "")
					+ "&id=" + id);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (!json.has("result")) {
					Toast.makeText(button.getContext(), json.optString("error"), Toast.LENGTH_SHORT).show();
					return;
				}
				// The state is saved only after the server confirms. The button then offers the
				// opposite action.
				references.edit().putString(name + "issubscribe", subscribe).commit();
				if ("1".equals(subscribe)) {
					button.setBackgroundResource(R.drawable.btn_back_selector);
					button.setText("取消订阅");
				} else {
					button.setBackgroundResource(R.drawable.login_bg);
					button.setText("订阅");
				}
			} catch (JSONException e) {
				Toast.makeText(button.getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
