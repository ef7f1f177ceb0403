/*
 * Lists goods from a list of maps and lets a row's cart icon add that goods to the cart. getView
 * binds each flag key to the view with the matching ItemIDs entry, loading images only for
 * non-empty values and setting text from String values. The cart icon is tagged with its row
 * position, and its click looks up Contains.favorites at that position, so favorites and list must
 * share positions. The goods is added with a count of 1, the list is refreshed and a short toast
 * is shown.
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
import android.widget.Toast;

import com.jallara.ddkg.CategoryActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.LoadingImg;
import com.jallara.ddkg.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesGoodsListApater extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list;
	private int layoutID;
	private String[] flag;
	private int[] ItemIDs;
	Context context;
	CategoryActivity Category;
	int goodsPosition;
	public Bundle bundle;
	private DisplayImageOptions options;

	public FavoritesGoodsListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.context=context;
	}
     
    @Override
    public int getCount() {
	//How many items are in the data set represented by this Adapter.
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

    TextView view;
	/**
	 * A new row view is inflated on each call and convertView is ignored.
	 */
	@SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
	//Get a View that displays the data at the specified position in the data set.
       View view = mInflater.inflate(layoutID, null);  
    	for(int i=0;i<flag.length;i++){
    		if(view.findViewById(ItemIDs[i]) instanceof ImageView){
				final ImageView iv = (ImageView)view.findViewById(ItemIDs[i]);
    			if(ItemIDs[i]==R.id.cate_joinCart){
    				// The tag carries the position to the shared listener class, which has no
    				// other way to know which row was clicked.
    				iv.setTag(position);
    				iv.setOnClickListener(new setJoinCartClickListen());
    			}
    			 // Images load only for a non-null, non-empty value, which is taken as a path
    			 // under Contains.baseUrl.
    			 if(null != list.get(position).get(flag[i]) && !(list.get(position).get(flag[i]).equals(""))){
    					LoadingImg.LoadingImg(context).displayImage(Contains.baseUrl+list.get(position).get(flag[i]),iv,options);
				}
			}else if(view.findViewById(ItemIDs[i]) instanceof TextView){
				final TextView tv = (TextView)view.findViewById(ItemIDs[i]);
				tv.setText((String)list.get(position).get(flag[i]));		
			}
    }  
       
    return view;  
  }
	//购物车点击事件
	class setJoinCartClickListen implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is only ever set from an int position, so it always parses; it indexes
			// Contains.favorites, not list.
			int num=Integer.parseInt(v.getTag().toString());	
			Util.setGoodsBasicInfoVoInCat(Contains.favorites.get(num),1);//购买数量为1:表示商品加入购物车 
			// notifyDataSetChanged rebuilds the rows after the cart change.
			notifyDataSetChanged();
			Toast.makeText(context, "成功将商品加入购物车", Toast.LENGTH_SHORT).show();
		}

    }
 
}
