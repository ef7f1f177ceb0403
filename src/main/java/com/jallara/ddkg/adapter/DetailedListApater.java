/*
 * Displays a read-only list of goods rows, binding each flag key to the view with the matching
 * ItemIDs entry. TextViews get the row's String value, and every ImageView loads an image from
 * Contains.baseUrl plus the row value. The special-offer icon is also made visible when the goods
 * entry at the same position in goodList has a preferential price.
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

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.util.LoadingImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public  class DetailedListApater extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list;
	private int layoutID;
	private String[] flag;
	private int[] ItemIDs;
	Context context;
	List<GoodsBasicInfoVo> goodList;
	public Bundle bundle;
	/**
	 * goodList is indexed by the same positions as list, so it needs at least as many entries.
	 */
	public DetailedListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs,List<GoodsBasicInfoVo> goodList) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.context=context;
		this.goodList=goodList;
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

	/**
	 * Each call inflates a new row view and ignores convertView.
	 */
	@SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
	//Get a View that displays the data at the specified position in the data set.
       View view = mInflater.inflate(layoutID, null);  
    	for(int i=0;i<flag.length;i++){
    		if(view.findViewById(ItemIDs[i]) instanceof ImageView){
    			final ImageView iv = (ImageView)view.findViewById(ItemIDs[i]);
    			list.get(position).get(flag[i]);
			    if(R.id.SpecialOfferIcon  == ItemIDs[i]){//若该商品是特价商品将特价标志显示出来
				    // The icon shows only for a non-empty preferential price.
				    if(goodList.get(position).getPrefertialPrice() != null && goodList.get(position).getPrefertialPrice().length()>0){
				    	iv.setVisibility(View.VISIBLE);//特价标志显示				
				    }
				 }
    			// This load has no empty-value check, so it is requested for every ImageView,
    			// including the special-offer icon.
    			LoadingImg.LoadingImg(context).displayImage(Contains.baseUrl+list.get(position).get(flag[i]),iv);
	        }else if(view.findViewById(ItemIDs[i]) instanceof TextView){
               final TextView tv = (TextView)view.findViewById(ItemIDs[i]);	
    	       // The value is cast to String, so a non-String map value throws here.
    	       tv.setText((String)list.get(position).get(flag[i]));	  
	       }
    }  
       
    return view;  
  }

}
