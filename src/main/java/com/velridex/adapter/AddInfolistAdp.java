/*
 * Feeds a ListView from a shared list of string maps: each row is filled from the map at its
 * position with the "addinfolist_title", "addinfolist_datetime" and "addinfolist_photo" values,
 * and the photo is loaded through RemoteImageView. The row count is the list size, but getItem and
 * getItemId return only placeholders, so callers must read row data from the list itself.
 */
package com.velridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velridex.R;
import com.velridex.remote.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddInfolistAdp extends BaseAdapter{
	
	/**
	 * Static and replaced by every constructor, so a new adapter changes the data every instance
	 * shows.
	 */
	public static ArrayList<HashMap<String, String>> list;
	LayoutInflater inflater;
	TextView textTitle,textTime;
	RemoteImageView image;
	Context context;
	String id,flag;
	public AddInfolistAdp adp;
	/**
	 * Stores itself in adp and builds the inflater that getView relies on.
	 */
	public AddInfolistAdp(Context context,ArrayList<HashMap<String, String>> list){
		adp=this;
		this.list=list;
		this.inflater=LayoutInflater.from(context);
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// convertView is ignored, so every call inflates a new row and overwrites the shared
		// textTitle, image and textTime fields with that row's views.
		v=inflater.inflate(R.layout.addinfolist_listview, null);
		textTitle=(TextView)v.findViewById(R.id.addinfolist_content);
		image=(RemoteImageView)v.findViewById(R.id.infolist_imageview);
		textTime=(TextView)v.findViewById(R.id.addinfolist_time);
		image.setImageUrl(list.get(position).get("addinfolist_photo"));
		
		textTime.setText(list.get(position).get("addinfolist_datetime"));
		textTitle.setText(list.get(position).get("addinfolist_title"));
		return v;
	}
}
