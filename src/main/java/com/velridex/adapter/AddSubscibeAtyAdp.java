package com.velridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridex.R;
import com.velridex.activity.AddSubscibeAty;
import com.velridex.tool.AsyncImageLoader;
import com.velridex.tool.Category;

import java.util.ArrayList;
import java.util.HashMap;

//频道列表的适配器：每个分类先显示一行分类名，再逐行显示其频道
public class AddSubscibeAtyAdp extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	ArrayList<Category> list;
	ArrayList<HashMap<String, String>> arraylist;
	LayoutInflater inflater;

	public AddSubscibeAtyAdp(Context context, ArrayList<Category> list,
			ArrayList<HashMap<String, String>> arraylist) {
		this.list = list;
		this.arraylist = arraylist;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Each category adds one header row plus its channels. Categories with 2 and 3 channels
		// give 3 + 4 = 7 rows.
		int count = 0;
		for (Category category : list) {
			count += category.getItemCount();
		}
		return count;
	}

	// 返回该行显示的文字：分类名或频道名
	@Override
	public Object getItem(int position) {
		// The position is reduced by each category's row count until it falls inside one. In the
		// 2-and-3 example, position 4 becomes 1 in the second category, its first channel. Past
		// the end, this returns null.
		for (Category category : list) {
			if (position < category.getItemCount()) {
				return category.getItem(position);
			}
			position -= category.getItemCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// After subtracting, a relative position of 0 is that category's header. Positions past
		// the end report TYPE_ITEM.
		for (Category category : list) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position < category.getItemCount()) {
				return TYPE_ITEM;
			}
			position -= category.getItemCount();
		}
		return TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = (String) getItem(position);
		if (getItemViewType(position) == TYPE_HEADER) {
			View v = inflater.inflate(R.layout.listview_item_header, null);
			((TextView) v.findViewById(R.id.header)).setText(name);
			return v;
		}
		View v = inflater.inflate(R.layout.listview_item, null);
		((TextView) v.findViewById(R.id.addsubscibe_content)).setText(name);
		final ImageView icon = (ImageView) v.findViewById(R.id.content_icon);
		// 按频道名找该频道的图标地址
		String picUrl = "";
		// The search runs from the end, so if several entries share a name, the last one's picUrl
		// is used. With no match, picUrl stays "".
		for (int i = arraylist.size() - 1; i >= 0; i--) {
			if (name.equals(arraylist.get(i).get("name"))) {
				picUrl = arraylist.get(i).get("picUrl");
				break;
			}
		}
		// The tag must be set before downloadImage, because a memory-cache hit calls back
		// immediately on this thread.
		icon.setTag(picUrl);
		AddSubscibeAty.loader.downloadImage(picUrl, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(icon.getTag())) {
					icon.setImageBitmap(bitmap);
				}
			}
		});
		return v;
	}
}
