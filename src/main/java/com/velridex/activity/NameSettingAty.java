/*
 * Shows an editable business-card form for the signed-in user and saves it back to a remote card
 * service. On start it reads the uid and token from the "updateinfo" preferences and runs
 * Download_info in the background, which caches every card field under "card_*" keys; setinfo then
 * fills the form from that cache on the UI thread. The submit button runs Download, which sends
 * every field as a GET query and stores and displays the returned QR photo URL. Both tasks share
 * the same preferences and editor, and the form fields must be bound before either task finishes.
 */
package com.velridex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.R;
import com.velridex.remote.RemoteImageView;
import com.velridex.sina.HttpUtil;
import com.velridex.tool.StreamUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds no card data of its own; the preferences act as the cache between the fetch
 * task and the form.
 */
public class NameSettingAty extends Activity {
	EditText username_et, telcel_et, telwork_et, telfax_et, email_et, url_et,
			weibo_et, weixin_et, facebook_et, linkedin_et, org_et, title_et,
			address_et, note_et;

	/**
	 * uid and token are loaded once in onCreate and reused unencoded in every request URL; jsonmsg
	 * keeps the last QR photo URL returned by a save.
	 */
	String uid, token, jsonmsg;
	SharedPreferences references;
	SharedPreferences.Editor editor;
	/**
	 * An AsyncTask instance can run only once, so this task is executed a single time, from
	 * onCreate.
	 */
	Download_info down_info = new Download_info();

	RemoteImageView img;
	TextView back;
	Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.name_setting);

		references = getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		editor = references.edit();
		uid = references.getString("UserUid", "");
		token = references.getString("UserToken", "");

		img = (RemoteImageView) findViewById(R.id.namesetting_img);
		back = (TextView) findViewById(R.id.namesetting_back);
		back.setOnClickListener(backListener);

		submit = (Button) findViewById(R.id.namesetting_submit);
		submit.setOnClickListener(submitListener);

		// Shows the cached QR image right away, before the network fetch finishes, so a previously
		// saved image appears at once.
		img.setImageUrl(references.getString("qrphoto", ""));

		// The fields must be bound before the fetch task completes, because its onPostExecute
		// calls setinfo, which writes into them.
		findViews();
		down_info.execute("");

	}

	private void findViews() {
		username_et = (EditText) findViewById(R.id.name_setting_name);
		telcel_et = (EditText) findViewById(R.id.name_setting_moblephone);
		telwork_et = (EditText) findViewById(R.id.name_setting_telphone);
		telfax_et = (EditText) findViewById(R.id.name_setting_chaunzhen);
		email_et = (EditText) findViewById(R.id.name_setting_email);
		url_et = (EditText) findViewById(R.id.name_setting_url);
		weibo_et = (EditText) findViewById(R.id.name_setting_weibo);
		weixin_et = (EditText) findViewById(R.id.name_setting_weixin);
		facebook_et = (EditText) findViewById(R.id.name_setting_facebook);
		linkedin_et = (EditText) findViewById(R.id.name_setting_linkedIn);
		org_et = (EditText) findViewById(R.id.name_setting_org);
		title_et = (EditText) findViewById(R.id.name_setting_zhiwei);
		address_et = (EditText) findViewById(R.id.name_setting_address);
		note_et = (EditText) findViewById(R.id.name_setting_note);

	}

	/**
	 * Reads only from preferences, so on a failed fetch the form shows whatever was cached
	 * earlier, or empty text when nothing was cached.
	 */
	private void setinfo() {
		username_et.setText(references.getString("card_user_name", ""));
		telcel_et.setText(references.getString("card_tel_cel", ""));
		telwork_et.setText(references.getString("card_tel_work", ""));
		telfax_et.setText(references.getString("card_tel_fax", ""));
		email_et.setText(references.getString("card_email", ""));
		url_et.setText(references.getString("card_url", ""));
		weibo_et.setText(references.getString("card_weibo", ""));
		weixin_et.setText(references.getString("card_weixin", ""));
		facebook_et.setText(references.getString("card_facebook", ""));
		linkedin_et.setText(references.getString("card_linkedin", ""));
		org_et.setText(references.getString("card_org", ""));
		title_et.setText(references.getString("card_title", ""));
		address_et.setText(references.getString("card_address", ""));
		note_et.setText(references.getString("card_note", ""));
		img.setImageUrl(references.getString("qrphoto", ""));
	}

	/**
	 * 更改个人信息并提交
	 */
	class Download extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("H", "-----接受到---" + result);
			// A null result covers both a non-200 status and any exception in doInBackground, and
			// it leaves the image unchanged.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "名片信息更新失败", Toast.LENGTH_SHORT).show();
				return;
			}
			img.setImageUrl(result);

			Toast.makeText(getApplicationContext(), "名片信息已更新", Toast.LENGTH_SHORT).show();
		}

		// URL-encodes a form field for use as a query parameter value
		private String encode(EditText field) throws UnsupportedEncodingException {
			// Converts the text to UTF-8 percent-encoding so that separators inside a value cannot
			// split the query; for example "A B&C" becomes "A+B%26C".
			return URLEncoder.encode(String.valueOf(field.getText()), "UTF-8");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			try {
				String baseURL = "http://www.card-service.example/api/user/savecard";
				String path = baseURL + "?uid=" + uid + "&token=" + token
						+ "&username=" + encode(username_et) + "&telcel="
						+ encode(telcel_et) + "&telwork="
						+ encode(telwork_et) + "&telfax="
						+ encode(telfax_et) + "&email="
						+ encode(email_et) + "&url=" + encode(url_et)
						+ "&weibo=" + encode(weibo_et) + "&weixin="
						+ encode(weixin_et) + "&facebook="
						+ encode(facebook_et) + "&linkedin="
						+ encode(linkedin_et) + "&org=" + encode(org_et)
						+ "&title=" + encode(title_et) + "&address="
						+ encode(address_et) + "&note=" + encode(note_et);

				Log.e("H", "-----namesetting-----path----" + baseURL);
				HttpGet httpGet = new HttpGet(path);
				HttpResponse httpResponse = client.execute(httpGet);
				// Any other status falls through to return null, which makes onPostExecute show
				// the failure toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream in = httpResponse.getEntity().getContent();
					byte[] buffer = StreamUtil.convertStreamToByte(in);
					String result = new String(buffer).trim();

					// The "result" member is read as text and parsed again, so the response must
					// nest an object there that holds "qrphoto", e.g.
					// {"result":{"qrphoto":"..."}}.
					String jsonString = new JSONObject(result)
							.getString("result");
					JSONObject json1 = new JSONObject(jsonString);

					jsonmsg = json1.getString("qrphoto");

					// The URL is committed before it is returned, so a later setinfo or a new
					// launch shows the same image.
					editor.putString("qrphoto", jsonmsg).commit();
					return jsonmsg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success, failure and early return alike, releasing the connections of
				// this one-off client.
				client.getConnectionManager().shutdown();
			}
			return null;

		}
	}

	/**
	 * 获取个人名片信息
	 */
	class Download_info extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			setinfo();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Only JSONException is caught here; any other exception thrown by the HTTP helper
				// is not handled in this method.
				String jsonStr_erweima = HttpUtil.getContentFromUrl("http://www.card-service.example/api/user/cardinfo?uid="
						+ uid + "&token=" + token);

				JSONObject json_about = new JSONObject(jsonStr_erweima);
				String result = json_about.getString("result");
				JSONObject json1 = new JSONObject(result);
				String user_name = json1.getString("user_name");
				String tel_cel = json1.getString("tel_cel");
				String tel_work = json1.getString("tel_work");
				String tel_fax = json1.getString("tel_fax");
				String email = json1.getString("email");
				String url = json1.getString("url");
				String weibo = json1.getString("weibo");
				String weixin = json1.getString("weixin");
				String facebook = json1.getString("facebook");
				String linkedin = json1.getString("linkedin");
				String org = json1.getString("org");
				// The value is discarded, but getString still throws when "role" is absent, which
				// skips every write below.
				json1.getString("role");
				String title = json1.getString("title");
				String address = json1.getString("address");
				String note = json1.getString("note");
				String qr_photo_url = json1.getString("qr_photo_url");

				// Nothing is written unless all the keys read above were present, so the cache is
				// never left partly updated by this task.
				editor.putString("card_user_name", user_name);
				editor.putString("card_tel_cel", tel_cel);
				editor.putString("card_tel_work", tel_work);
				editor.putString("card_tel_fax", tel_fax);
				editor.putString("card_email", email);
				editor.putString("card_url", url);
				editor.putString("card_weibo", weibo);
				editor.putString("card_weixin", weixin);
				editor.putString("card_facebook", facebook);
				editor.putString("card_linkedin", linkedin);
				editor.putString("card_org", org);
				editor.putString("card_title", title);
				editor.putString("card_address", address);
				editor.putString("card_note", note);
				editor.putString("qrphoto", qr_photo_url);
				// commit writes synchronously on the background thread, so the values are stored
				// before onPostExecute reads them back in setinfo.
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The return value is unused; onPostExecute always refills the form from preferences.
			return null;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Closes the screen without submitting, so unsaved edits in the form are discarded.
			NameSettingAty.this.finish();
		}
	};
	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click creates a new task because a task instance can execute only once, so
			// repeated clicks send separate save requests.
			Download down = new Download();
			down.execute("");
		}
	};

}
