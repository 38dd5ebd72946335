package com.velridex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velridex.AppTestBase;
import com.velridex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// 任务3至7：标签页、频道列表、频道详情、文章列表、网页
public class ChannelTest extends AppTestBase {

	// TabAty 取得用户信息与频道（含详情）存入偏好设置
	private TabAty tabs() throws Exception {
		signIn();
		TabAty a = start(TabAty.class);
		// Channel data is stored under the channel name plus a suffix; this key is the signal that
		// the fetch is done.
		waitFor(() -> prefs.contains("美食推荐count"));
		return a;
	}

	private Intent detail(String name) {
		// The same extras the channel list sends, read from the prefs that tabs() filled.
		return new Intent(app, AddsubscibeDetailAty.class).putExtra("name", name).putExtra("position", "0")
				.putExtra("icon", prefs.getString(name + "icon", "")).putExtra("dingyue_intent", prefs.getString(name + "issubscribe", ""));
	}

	private boolean subscribed(String id) throws Exception {
		// Matches the quoted id in the JSON text, so "11" does not also match "110".
		return user().getJSONArray("subscriptions").toString().contains("\"" + id + "\"");
	}

	@Test
	public void tabsFetchTheUserAndChannelsAndSwitchByRadio() throws Exception {
		TabAty a = tabs();
		// The home tab is the default.
		assertEquals("首页", a.getTabHost().getCurrentTabTag());
		assertEquals("张三", prefs.getString("user_name", ""));
		assertEquals("11", prefs.getString("今日要闻detail_id", ""));
		assertEquals("城市里值得一去的餐厅。", prefs.getString("美食推荐desc", ""));
		assertEquals("1", prefs.getString("今日要闻issubscribe", ""));
		assertEquals("0", prefs.getString("科技前沿issubscribe", ""));
		RadioGroup group = (RadioGroup) a.findViewById(R.id.main_tab_group);
		group.check(R.id.main_tab_settings);
		assertEquals("设置", a.getTabHost().getCurrentTabTag());
		group.check(R.id.main_tab_myExam);
		assertEquals("账号", a.getTabHost().getCurrentTabTag());
	}

	@Test
	public void channelListShowsStoredChannelsRefreshesAndOpensDetail() throws Exception {
		tabs();
		AddSubscibeAty a = start(AddSubscibeAty.class);
		ListView list = (ListView) a.findViewById(R.id.mycollectionlife_list);
		String[] rows = {"新闻资讯", "今日要闻", "科技前沿", "生活服务", "美食推荐"};
		// One extra row at position 0, so channel rows start at 1.
		assertEquals(rows.length + 1, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getItemAtPosition(i + 1));
		}
		// Row 1 is a heading and must not be clickable.
		assertFalse(list.getAdapter().isEnabled(1));
		// Position 3 counts the extra row, giving the second channel.
		list.performItemClick(null, 3, 0);
		Intent open = nextActivity();
		assertEquals("科技前沿", open.getStringExtra("name"));
		assertEquals("http://www.newsapp.example/img/tech.png", open.getStringExtra("icon"));
		assertEquals("0", open.getStringExtra("dingyue_intent"));
		// 拉得不够：弹回，不刷新
		server.getJSONArray("typelist").getJSONObject(1).getJSONArray("list").put(new JSONObject()
				.put("id", "22").put("icon", "http://www.newsapp.example/img/film.png").put("name", "电影快讯"));
		View progress = a.findViewById(R.id.head_progressBar);
		ListAdapter shown = list.getAdapter();
		// A 30 px pull is shorter than the header, so releasing must not refresh.
		touch(list, 10, 0, MotionEvent.ACTION_DOWN);
		touch(list, 10, 30, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, progress.getVisibility());
		// 拉过表头高度后松开：从服务器重新载入
		touch(list, 10, 0, MotionEvent.ACTION_DOWN);
		// A 900 px pull passes the header height, so releasing refreshes.
		touch(list, 10, 900, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> text(a, R.id.head_lastUpdatedTextView).startsWith("最近更新"));
		assertEquals(View.GONE, progress.getVisibility());
		ListView now = (ListView) a.findViewById(R.id.mycollectionlife_list);
		// Position 6 is after the extra row and the five old rows, so the added channel comes
		// last.
		assertEquals("电影快讯", now.getItemAtPosition(6));
		// 刷新另建数据：显示中的列表不在后台改动，频道不重复累加
		assertEquals(rows.length + 1, shown.getCount());
		// Four after one refresh; a higher count would mean entries were added again on top of the
		// old ones.
		assertEquals(4, a.arraylist.size());
	}

	@Test
	public void detailShowsTheChannelAndTogglesTheSubscription() throws Exception {
		tabs();
		AddsubscibeDetailAty a = start(AddsubscibeDetailAty.class, detail("今日要闻"));
		assertEquals("今日要闻", text(a, R.id.add_detail_title));
		assertEquals("每天精选国内外重要新闻。", text(a, R.id.add_detail_neirong));
		assertEquals("新闻编辑部", text(a, R.id.add_detail_zuozhe));
		assertEquals("取消订阅", text(a, R.id.add_detail));
		// The icon loads asynchronously.
		waitFor(() -> ((ImageView) a.findViewById(R.id.add_detail_icon)).getDrawable() != null);
		a.findViewById(R.id.add_detail).performClick();
		waitFor(() -> "订阅".equals(text(a, R.id.add_detail)));
		assertFalse(subscribed("11"));
		assertEquals("0", prefs.getString("今日要闻issubscribe", ""));
		a.findViewById(R.id.add_detail).performClick();
		waitFor(() -> "取消订阅".equals(text(a, R.id.add_detail)));
		assertTrue(subscribed("11"));
		// 服务器拒绝时按钮不变
		prefs.edit().putString("UserToken", "wrong").commit();
		a.findViewById(R.id.add_detail).performClick();
		waitFor(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消订阅", text(a, R.id.add_detail));
		assertEquals("1", prefs.getString("今日要闻issubscribe", ""));
		touch(a.findViewById(R.id.add_detail_layout_history), 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Intent history = nextActivity();
		// The history row passes the channel's stored detail id.
		assertEquals("11", history.getStringExtra("detail_id"));
		assertEquals(AddInfolistAty.class.getName(), history.getComponent().getClassName());
	}

	@Test
	public void articlesListAndOpenInTheBrowser() throws Exception {
		signIn();
		AddInfolistAty a = start(AddInfolistAty.class, new Intent(app, AddInfolistAty.class).putExtra("detail_id", "11"));
		ListView list = (ListView) a.findViewById(R.id.mycollectionlife_list);
		// Waits until the adapter is set and holds 2 rows.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("高铁新线路正式开通运营", ((TextView) row.findViewById(R.id.addinfolist_content)).getText().toString());
		assertEquals("2026-12-09 17:45", ((TextView) row.findViewById(R.id.addinfolist_time)).getText().toString());
		list.performItemClick(row, 1, 0);
		Intent web = nextActivity();
		assertEquals("http://www.newsapp.example/article/1102", web.getStringExtra("addinfolist_url"));
		assertEquals("高铁新线路正式开通运营", web.getStringExtra("addinfolist_title"));
	}

	@Test
	public void webPageLoadsUnderItsTitleAndBackReturns() throws Exception {
		WebBrowser a = start(WebBrowser.class, new Intent(app, WebBrowser.class)
				.putExtra("url_name", "http://www.lockapp.example/page/501").putExtra("url_title", "春季新品"));
		assertEquals("春季新品", text(a, R.id.activity_web_title));
		WebView wv = (WebView) a.findViewById(R.id.webshow);
		waitFor(() -> "http://www.lockapp.example/page/501".equals(shadowOf(wv).getLastLoadedUrl()));
		// A one-element array so both the lambda and the anonymous class can reach it.
		Thread[] on = new Thread[1];
		// The override only records which thread loadurl ends up calling loadUrl on; it must be
		// the main thread.
		a.loadurl(new WebView(a) {
			@Override
			public void loadUrl(String url) {
				on[0] = Thread.currentThread();
			}
		}, "http://www.lockapp.example/page/502");
		waitFor(() -> on[0] != null);
		assertSame(Looper.getMainLooper().getThread(), on[0]);
		a.findViewById(R.id.web_back).performClick();
		assertTrue(a.isFinishing());
		// Back from a page opened with "url_name" returns to TabAty.
		assertEquals("TabAty", opened());
		WebBrowser b = start(WebBrowser.class, new Intent(app, WebBrowser.class)
				.putExtra("addinfolist_url", "http://www.newsapp.example/article/1101").putExtra("addinfolist_title", "降温"));
		assertEquals("降温", text(b, R.id.activity_web_title));
		b.findViewById(R.id.web_back).performClick();
		assertTrue(b.isFinishing());
		// Back from an article opened with "addinfolist_url" only finishes.
		assertNull(nextActivity());
	}
}
