package com.velridex.tool;

import java.util.ArrayList;

//频道列表中的一个分类：第0项是分类名，其后是各频道名
public class Category {
	private String mCategoryName;
	private ArrayList<String> mCategoryItem = new ArrayList<String>();

	public Category(String name) {
		mCategoryName = name;
	}

	public void addItem(String name) {
		mCategoryItem.add(name);
	}

	// 分类名加上各频道所占的行数
	public int getItemCount() {
		// This is always at least 1. A category with 3 channels spans 4 rows.
		return mCategoryItem.size() + 1;
	}

	public String getItem(int position) {
		if (position == 0) {
			return mCategoryName;
		}
		// Position 1 is the first channel. A position past the last channel throws
		// IndexOutOfBoundsException.
		return mCategoryItem.get(position - 1);
	}
}
