/*
 * Lists the goods checked in the shared cart Contains.carVo, each with its picture, name, price
 * and count, under a header with the cart's total goods. onCreate starts a thread that only posts
 * message 1. The handler then builds the list and the header on its own thread, after onCreate has
 * returned.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.DetailedListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.util.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DetailedListFrament extends BaseActivity {
	/** 返回按钮*/
	private ImageButton detailedlist_return;
	/** 数量*/
	TextView detailedlist_num;
	/** 列表集合*/
	List<GoodsBasicInfoVo> goodList ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailedlist);
		SysApplication.getInstance().addActivity(this);
		InitializationView();
	}
	
	/**
	 * Rebuilds goodList from scratch on each call, keeping cart order and only the entries whose
	 * isChecked is true.
	 */
	public void getGoodsList() {
		goodList=new ArrayList<GoodsBasicInfoVo>();
             //for循环得到选中的商品对象
		for(int x=0;x<Contains.carVo.getGoodsList().size();x++){
			if(Contains.carVo.getGoodsList().get(x).isChecked()){
               goodList.add(Contains.carVo.getGoodsList().get(x));
			}
		}
		ListView lv=(ListView) findViewById(R.id.detailedlist_goodsLidt);
		ArrayList<HashMap<String, Object>> isCon = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < goodList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("detailedListImg", goodList.get(x).getGoodPic());
			map.put("detailedListGoodsName",goodList.get(x).getGoodInfoName() );
			// Prefers the preferential price when it is non-null and non-empty, otherwise the unit
			// price; e.g. a preferential price of "" and a unit price of "9.9" shows 9.9.
			if(goodList.get(x).getPrefertialPrice()!=null&&goodList.get(x).getPrefertialPrice().length()>0){
				map.put("detailedListPrice", goodList.get(x).getPrefertialPrice());
			}else{
				map.put("detailedListPrice",goodList.get(x).getUprice());
			}
			// The count is made a String by concatenation so it can be bound to a TextView.
			map.put("detailedListNum",""+goodList.get(x).getGoodsSumCount() );
			isCon.add(map);
		}
		// The adapter also receives goodList, whose items are in the same order as the row maps.
		DetailedListApater al = new DetailedListApater(this, isCon,
				R.layout.activity_detailedlist_children, new String[] {
						"detailedListImg", "detailedListGoodsName",
						"detailedListPrice","detailedListNum","SpecialOfferIcon" }, new int[] {
						R.id.detailedListImg, R.id.detailedListGoodsName,
						R.id.detailedListPrice,R.id.detailedListNum,R.id.SpecialOfferIcon },goodList);
		lv.setAdapter(al);
	}

	/**
	 * The worker thread does no loading itself; the real work waits until the handler processes
	 * message 1.
	 */
	public void InitializationView() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getGoodsList();
				getChildrenView();
			} 

		}

	};
	public void getChildrenView() {
		detailedlist_return = (ImageButton) findViewById(R.id.detailedlist_return);
		 detailedlist_num=(TextView) findViewById(R.id.detailedlist_num);
		 // The header total comes from the cart, not from the number of checked rows shown.
		 detailedlist_num.setText("共计"+Contains.carVo.getTatalGoods()+"件商品");
		detailedlist_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailedListFrament.this.finish();
			}
		});
	

	}

}
