package com.velridex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velridex.R;

//锁屏底部的滑动解锁条：拖动把手到右边解锁，到左边查看详情，其他位置松手则复位
public class SliderRelativeLayout extends RelativeLayout {
	ImageView slider, left, right;
	Handler mainHandler;
	boolean dragging;
	int lastX, startLeft;

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		slider = (ImageView) findViewById(R.id.slider_icon);
		left = (ImageView) findViewById(R.id.lock_left);
		right = (ImageView) findViewById(R.id.lock_right);
	}

	/**
	 * This must be set before a release lands on either target, because ACTION_UP sends through it
	 * without a null check.
	 */
	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Rect rect = new Rect();
			slider.getHitRect(rect);
			// A press outside the handle is declined, so the rest of that gesture is not delivered
			// here.
			if (!rect.contains(x, (int) event.getY())) {
				return false;
			}
			dragging = true;
			lastX = x;
			// The handle's original position is remembered so it can snap back when released
			// elsewhere.
			startLeft = slider.getLeft();
			slider.setImageResource(R.drawable.lock_slide_icon_pressed_no_quick_launcher);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// 把手跟随手指横向移动
				slider.offsetLeftAndRight(x - lastX);
				// Each move then offsets by only the change since the previous event.
				lastX = x;
				invalidate();
			}
			return dragging;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				return false;
			}
			dragging = false;
			slider.setImageResource(R.drawable.lock_slide_icon_normal_no_quick_launcher);
			// The handle's horizontal centre decides the outcome. The right target is tested
			// first, so it wins if the two ranges overlap.
			int center = (slider.getLeft() + slider.getRight()) / 2;
			if (center >= right.getLeft() && center <= right.getRight()) {
				mainHandler.sendEmptyMessage(MainActivity.MSG_LOCK_SUCESS);
			} else if (center >= left.getLeft() && center <= left.getRight()) {
				// 左滑查看当前锁屏内容的详情
				Intent intent = new Intent(getContext(), WebBrowser.class);
				intent.putExtra("url_name", MainActivity.url);
				intent.putExtra("url_title", MainActivity.url_title);
				getContext().startActivity(intent);
				mainHandler.sendEmptyMessage(MainActivity.MSG_LOCK_SUCESS);
			} else {
				// This moves the handle back by the difference. For example, a start of 20 and a
				// current left of 95 gives an offset of -75.
				slider.offsetLeftAndRight(startLeft - slider.getLeft());
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
