/*
 * A subclass can change image handling through the bindImage hook, which also receives the row
 * position so it can attach per-row behaviour.
 */
package com.jallara.ddkg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.LoadingImg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds each row's map to views by pairing flag[i] with ItemIDs[i]: an image view loads
 * baseUrl + value, a text view shows the value. The other row-map adapters extend it.
 */
public class HotGoodsListApater extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected ArrayList<HashMap<String, Object>> list;
	protected int layoutID;
	protected String[] flag;
	protected int[] ItemIDs;
	protected Context context;

	public HotGoodsListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row without a parent, so convertView is never reused and every
		// row is built from scratch.
		View view = mInflater.inflate(layoutID, null);
		// flag and ItemIDs are parallel arrays; ItemIDs needs at least flag.length entries, and an
		// id missing from the layout gives null, which neither branch binds.
		for (int i = 0; i < flag.length; i++) {
			View child = view.findViewById(ItemIDs[i]);
			// A key absent from the map gives null; for a text view the value must be a String or
			// null, because it is cast.
			Object value = list.get(position).get(flag[i]);
			if (child instanceof ImageView) {
				bindImage((ImageView) child, position, value);
			} else if (child instanceof TextView) {
				((TextView) child).setText((String) value);
			}
		}
		return view;
	}

	/**
	 * 加载图片；路径为空时不加载
	 */
	protected void bindImage(ImageView iv, int position, Object value) {
		if (value != null && !value.equals("")) {
			LoadingImg.LoadingImg(context).displayImage(Contains.baseUrl + value, iv);
		}
	}
}
