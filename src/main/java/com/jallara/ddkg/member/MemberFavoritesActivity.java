/*
 * Lists goods records read from a local GoodsHistoryDao and lets the user open one record or clear
 * all of them. onCreate queries every record once into searchList and toggles the list and the
 * empty hint. If there are rows, it sends message 1 to updateUI, which builds the adapter in
 * setGoodsListInUi. Tapping a row opens GoodsDetailsActivity with that row's ids. The edit text
 * opens a confirm dialog whose confirm button clears the database and searchList and then redraws
 * the list. searchList is shared by the adapter rebuild, the item click handler and the clear
 * action, so it must match the rows on screen.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.FavoritesGoodsListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.db.GoodsHistoryDao;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.goods.GoodsDetailsActivity;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MemberFavoritesActivity extends BaseActivity {
/**
 * Kept so that the clear action in getMask uses the same DAO instance that loaded the list.
 */
private GoodsHistoryDao gdvo;
FavoritesGoodsListApater ha;
ListView goodsLists;
TextView favorites_lips,cart_edit;
ImageView memberSafety_return;
List<GoodsBasicInfoVo> searchList;
/**
 * Held in a field so the dialog's own button listeners can dismiss it.
 */
private Dialog reNameDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		// 添加Activity到容器中
		SysApplication.getInstance().addActivity(this);
		
		goodsLists = (ListView) findViewById(R.id.goodsList);
		//列表为空提示
		favorites_lips = (TextView) findViewById(R.id.favorites_lips);
		cart_edit = (TextView) findViewById(R.id.cart_edit);
		memberSafety_return = (ImageView) findViewById(R.id.memberSafety_return);
		 gdvo = new GoodsHistoryDao(this);
		 // Read on the main thread during onCreate; the Handler only defers building the adapter
		 // until the queued message is handled.
		 searchList = gdvo.queryAllSearch();
		 if(searchList!=null&&searchList.size()>0){
			 favorites_lips.setVisibility(View.GONE);
			 goodsLists.setVisibility(View.VISIBLE);
			 Message msg = new Message();
			msg.what = 1;
			updateUI.sendMessage(msg); 
		 }else{
			 favorites_lips.setVisibility(View.VISIBLE);
			 goodsLists.setVisibility(View.GONE);
		 }
		
		 // Goes back by starting MenuActivity with activityName set to member rather than by
		 // finishing this screen.
		 memberSafety_return.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClass(
							MemberFavoritesActivity.this,MenuActivity.class);
					intent.putExtra("activityName", "member");
					startActivity(intent); 
				}
			});
	}
	
	Handler updateUI = new Handler(){
		public void handleMessage(Message msg){
			// Any other message code is ignored.
			if(msg.what==1){				
				setGoodsListInUi();
			}
	};
	};

	public void setGoodsListInUi() {
		// This local variable shadows the field, and both refer to the view with id goodsList.
		ListView goodsLists=(ListView) findViewById(R.id.goodsList);
		ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < searchList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("recommendListImgs", searchList.get(x).getGoodPic());// 商品图片
			map.put("recommendListName", searchList.get(x).getGoodInfoName());
			map.put("recommendPrice", "上次购买时间：" + searchList.get(x).getCtime());
			dateList.add(map);
		}
		ha = new FavoritesGoodsListApater(
				this, dateList,
				R.layout.activity_goods_history_list,

				new String[] { "recommendListImgs",
						"recommendListName",
						"recommendPrice" },

				new int[] { R.id.recommendListImgs,
						R.id.recommendListName,
						R.id.recommendPrice });
		
		
		goodsLists.setAdapter(ha);

		// Listeners are set again on each rebuild, and each new one replaces the old.
		goodsLists.setOnItemClickListener(new setItemClick());
		
		cart_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMask();
			}
		});
	}
	/**
	 * 设置监听器
	 * 
	 */
	class setItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// position indexes searchList directly, which holds because the adapter rows were
			// built from searchList in the same order.
			intent.putExtra("goodId", searchList.get(position)
					.getGoodsbasicinfoId() + "");
			intent.putExtra("gysId", searchList.get(position)
					.getSupplierId() + "");
			intent.putExtra("activityName", "goodList");
			intent.setClass(view.getContext(), GoodsDetailsActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 确认清空收藏夹
	 */
	public void getMask() {
		// Util.getMask returns the inflated view at index 0 and the Dialog at index 1, and the
		// casts below depend on that order.
		ArrayList<Object> lists = Util.getMask(this,R.layout.activity_out_app);
		View reNameView = (View) lists.get(0);
		reNameDialog = (Dialog) lists.get(1);
		TextView cantPositions = (TextView) reNameView.findViewById(R.id.cantPositions);
		cantPositions.setText("你确认清空收藏夹？");
		TextView sureOut = (TextView) reNameView.findViewById(R.id.sureOut);
		sureOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gdvo.clearContact();
				// The in-memory list is emptied after the database, so the rebuild in setGoodsListInUi
				// shows no rows.
				searchList.clear();
				reNameDialog.dismiss();
				setGoodsListInUi();
				// Visibility follows the purchase history just cleared.
				if(searchList.size()<=0){
					goodsLists.setVisibility(View.GONE);
					 favorites_lips.setVisibility(View.VISIBLE);
				}else{
					goodsLists.setVisibility(View.VISIBLE);
					 favorites_lips.setVisibility(View.GONE);
				}
			}
		});
		TextView noOut = (TextView) reNameView.findViewById(R.id.noOut);
		noOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and deletes nothing.
				reNameDialog.dismiss();
			}
		});
	}
}
