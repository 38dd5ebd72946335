package com.velridex.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velridex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

//带下拉刷新表头的ListView，表头占第0行，各项位置因此后移一位
public class MyListView extends ListView {
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// 手指移动距离与表头拉出距离之比
	private final static int RATIO = 3;

	LinearLayout headView;
	TextView tipsTextview, lastUpdatedTextView;
	ImageView arrowImageView;
	ProgressBar progressBar;
	int headContentHeight;
	int startY;
	boolean isRecored;
	/**
	 * The state cycles DONE → PULL_TO_REFRESH ↔ RELEASE_TO_REFRESH → REFRESHING, and returns to
	 * DONE only through ACTION_UP or onRefreshComplete.
	 */
	int state = DONE;
	OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.list_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured unconstrained before attaching so its natural height is known.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to its height hides the header above the first row.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is not selectable and occupies position 0, so adapter rows start at 1.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only if the header row is reachable when the finger goes down.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a refresh are ignored so the header stays in place.
			if (isRecored && state != REFRESHING) {
				// With a header height of 80, a 300 px drag gives pull 100, padding 20 and
				// RELEASE_TO_REFRESH. A 150 px drag gives pull 50, padding -30 and
				// PULL_TO_REFRESH.
				int pull = (y - startY) / RATIO;
				// Upward drags leave the header and state unchanged.
				if (pull > 0) {
					headView.setPadding(0, pull - headContentHeight, 0, 0);
					state = pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					tipsTextview.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				// Zero padding keeps the header fully shown until onRefreshComplete.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowImageView.setVisibility(View.GONE);
				tipsTextview.setText("正在刷新...");
				// Without a listener the header stays in the refreshing state until
				// onRefreshComplete is called.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// 拉得不够，表头弹回
				state = DONE;
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
			isRecored = false;
			break;
		}
		// The event always reaches ListView so normal scrolling still works.
		return super.onTouchEvent(event);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	// 刷新结束：收起表头并显示本次更新时间
	public void onRefreshComplete() {
		// Call this after every refresh, because pulls are ignored while the state is REFRESHING.
		state = DONE;
		headView.setPadding(0, -headContentHeight, 0, 0);
		progressBar.setVisibility(View.GONE);
		arrowImageView.setVisibility(View.VISIBLE);
		tipsTextview.setText("下拉刷新");
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
