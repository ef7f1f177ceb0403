/*
 * Binds a list of maps to rows of one inflated layout. The parallel arrays flag and ItemIDs pair
 * each map key with a view ID. Image views load a URL formed from Contains.baseUrl plus the value,
 * and text views show the value as text. When flg is 4, each row's delectToBackList text view is
 * hidden.
 */
package com.jallara.ddkg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallara.ddkg.CategoryActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.LoadingImg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class ShakeHistoryListApater extends BaseAdapter {
   private LayoutInflater mInflater;
   private ArrayList<HashMap<String, Object>> list;
   /**
    * Keys into each row map, read by index alongside ItemIDs, so ItemIDs must be at least as long
    * as flag.
    */
   private String[] flag;
   private int layoutID;
   private int[] ItemIDs;
   private DisplayImageOptions options;
   public Bundle bundle;
   CategoryActivity Category;
   Context context;
   /**
    * Mode value; only 4 changes binding, by hiding the delectToBackList view.
    */
   private int flg;
	public ShakeHistoryListApater(Context context, ArrayList<HashMap<String, Object>> list,int layoutID,String[] flag, int[] ItemIDs,int flg) {
		mInflater = LayoutInflater.from(context); 
		this.list=list;
		this.layoutID=layoutID;
		this.flag=flag;
		this.ItemIDs=ItemIDs;
		this.context=context;
		this.flg=flg;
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
    
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so convertView is never reused and each row is
		// bound from scratch.
		convertView = mInflater.inflate(layoutID, null);
		for (int i = 0; i < flag.length; i++) {
			if(convertView.findViewById(ItemIDs[i]) instanceof ImageView){
				ImageView iv = (ImageView) convertView.findViewById(ItemIDs[i]);
				// A missing or empty value skips loading, leaving the image view as the layout
				// defines it.
				if(list.get(position).get(flag[i])!=null&&!list.get(position).get(flag[i]).equals("")){
				LoadingImg.LoadingImg(context).displayImage(Contains.baseUrl+list.get(position).get(flag[i]), iv, options);
				}
			}else if(convertView.findViewById(ItemIDs[i]) instanceof TextView){
				TextView tv= (TextView) convertView.findViewById(ItemIDs[i]);
				// Values under text-view keys must be Strings or null, because of this cast.
				tv.setText((String) list.get(position).get(flag[i]));
			      if(this.flg==4){
			    	  if(ItemIDs[i] == R.id.delectToBackList){
			    		  tv.setVisibility(View.GONE);
			    	  }
			      }
			}
		}
		return convertView;
	}

}
