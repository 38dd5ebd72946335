package com.velridex.sina;

import android.util.Log;

import com.velridex.tool.StreamUtil;

import java.net.HttpURLConnection;
import java.net.URL;

//网络请求工具类
public class HttpUtil {
	private static String TAG = "HttpUtil";

	// 发送GET请求，以UTF-8文本返回响应内容；请求失败时返回空字符串
	public static String getContentFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect and read timeouts are 10 seconds each, so a stalled server ends in ""
			// instead of blocking indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns "", so callers cannot tell a failure from an empty
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "请求失败:" + conn.getResponseCode() + " " + url);
				return "";
			}
			return new String(StreamUtil.convertStreamToByte(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "无法连接:" + url);
			return "";
		} finally {
			// The connection is released on every path, including the early return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
