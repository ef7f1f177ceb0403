/*
 * Shows the shopping cart held in the shared Contains.carVo. onCreateView finds views and builds
 * the loading dialog. InitializationView then shows the empty-cart state or has a thread post
 * message 1 to handler. The handler writes the total, rebuilds the list through getGoodList and
 * dismisses the dialog. getChildrenView wires login, checkout, empty-cart, edit and back clicks,
 * and entering edit mode adds select-all and delete handling.
 */
package com.jallara.ddkg.cart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.CartApater;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.order.SureOrderActivity;
import com.jallara.ddkg.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/*CartFragment购物车页面
 */
public class CartFragment extends Fragment {
	 /**
	  * Loading dialog from getMask; it is dismissed by handler after each message, or directly
	  * when the cart is empty.
	  */
	 private Dialog reNameDialogs;
	 TextView cart_delete;
	 TextView cart_edit;
	 /*cart_bottom:购物车底部总价、结算 .cart_returns ：购物车返回标志  */
	 RelativeLayout cart_bottom,cart_loginLips,cartIsNullLips,cart_editWrap;
	 TextView cartPriceConnt,cartIsNullGo,cartConPriceWrap;
	 ImageView cart_returns;
	 CartApater cartApater;
	 /**
	  * The host activity's intent, read by the back button to choose between finishing and opening
	  * MenuActivity.
	  */
	 Intent intent;
	 CheckBox cartIsAllSelect;
	 View view;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 view =inflater.inflate(R.layout.activity_cart, container, false);
		cartIsNullLips= (RelativeLayout) view.findViewById(R.id.cartIsNullLips);
		cart_bottom= (RelativeLayout) view.findViewById(R.id.cart_bottom);
		cart_edit=(TextView) view.findViewById(R.id.cart_edit);
		cart_delete=(TextView) view.findViewById(R.id.cart_delete);
		cartIsAllSelect=(CheckBox) view.findViewById(R.id.cartIsAllSelect);
		cart_editWrap=(RelativeLayout) view.findViewById(R.id.cart_editWrap);
		cartPriceConnt=(TextView) view.findViewById(R.id.cartPriceConnt);
		cart_returns=(ImageView) view.findViewById(R.id.cart_returns);
		intent=getActivity().getIntent();
		   // getMask must run before InitializationView, which dismisses reNameDialogs, and after
		   // view is inflated, since it uses view.getContext().
		   getMask();
	       InitializationView();
	       getChildrenView();
	     return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		
		}
		 @SuppressLint("HandlerLeak")
		 /*刷新总价和商品列表，并关闭加载框*/
		 Handler handler = new Handler(){	        
			 @Override
			 public void handleMessage(Message msg) { 
				 super.handleMessage(msg);
				 // Only what 1 refreshes the total and the list, but every message dismisses the
				 // dialog.
				 if(msg.what==1){
					 cartConPriceWrap = (TextView)view.findViewById(R.id.cartPriceConnt);
					 // Concatenating with an empty string passes text to setText rather than a
					 // number.
					 cartConPriceWrap.setText(Contains.carVo.getTotalMoney() + "");
					  getGoodList();  
				 }
				 reNameDialogs.dismiss();
			 }
		 };
	/**
	 * 
	 * <获取购物车的商品列表> 
	 */
	/*绑定参数到购物车页面*/
		public  void getGoodList(){
		// Returns without touching the ListView, so whatever adapter it already had stays in
		// place.
		if(Contains.carVo==null||Contains.carVo.getGoodsList().size()==0){
			return;
		}
		ListView lv = (ListView)view.findViewById(R.id.cartGoodList);
		ArrayList<HashMap<String,Object>>  isConList = new ArrayList<HashMap<String,Object>>();	
		
		// Each cart good becomes one map whose keys match the key array passed to CartApater.
		for(int x = 0 ; x<Contains.carVo.getGoodsList().size() ; x++){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cartListImg", Contains.carVo.getGoodsList().get(x).getGoodPic());
		/*判断是否是特价商品*/
		if(Contains.carVo.getGoodsList().get(x).getEachCount()==null){
		map.put("cartListGoodsName",Contains.carVo.getGoodsList().get(x).getGoodInfoName());
		}else{
		map.put("cartListGoodsName","(特价商品)"+Contains.carVo.getGoodsList().get(x).getGoodInfoName());	
		}
		/*判断是否是特价商品*/
		if(Contains.carVo.getGoodsList().get(x).getEachCount()==null){
		map.put("cartListPrice",Contains.carVo.getGoodsList().get(x).getUprice());
		}else{
		map.put("cartListPrice",Contains.carVo.getGoodsList().get(x).getPrefertialPrice());
		}
		map.put("cartOut", "");
		map.put("cart_goods_Num",Contains.carVo.getGoodsList().get(x).getGoodsSumCount());
		map.put("cart_Add", "");
		// Checked state is stored as the string "true" or "false".
		map.put("cartIsSelect", Contains.carVo.getGoodsList().get(x).isChecked()+"");
		/*商品规格*/
		if(Contains.carVo.getGoodsList().get(x).getUcode()!=null&&!Contains.carVo.getGoodsList().get(x).getUcode().equals("")){
		map.put("retail_gg","商品规格："+Contains.carVo.getGoodsList().get(x).getUcode());
		}else{
		map.put("retail_gg","商品规格：暂无");
		}
		isConList.add(map);
		}	
		// Keys and IDs are parallel arrays of nine each; SpecialOfferIcon is never put in the
		// maps, so its lookup gives null. The fragment's root view is passed as well.
		cartApater = new CartApater(view.getContext(), isConList, R.layout.activity_cartlist,new String[] {"cartListImg","cartListGoodsName","cartListPrice","cartOut","cart_goods_Num","cart_Add","cartIsSelect","SpecialOfferIcon","retail_gg"}, new int[] { R.id.cartListImg,R.id.cartListGoodsName,R.id.cartListPrice,R.id.cartOut,R.id.cart_goods_Num,R.id.cart_Add,R.id.cartIsSelect,R.id.SpecialOfferIcon,R.id.retail_gg},view);
		lv.setAdapter(cartApater);
	 }
	 
	 /*加载页面的数据处理*/
	 public void InitializationView(){
		  /*判断是否已登录*/
		 if(Util.isLoginOk()){
			 cart_loginLips=(RelativeLayout) view.findViewById(R.id.cart_loginLips);
			 cart_loginLips.setVisibility(View.GONE);
		 }
		 
		 /*判断购物车是否为空*/
		  if(Util.cartIsNull()){
			  // No message is posted on this branch, so the dialog must be dismissed here.
			  reNameDialogs.dismiss();
			  cart_bottom.setVisibility(View.GONE);
			  cartIsNullLips.setVisibility(View.VISIBLE);
			  cart_edit.setVisibility(View.GONE);
		  }else{
			   // The thread only posts message 1; the refresh itself runs in handleMessage on the
			   // handler's looper, not on this thread.
			   Thread  mThread = new Thread(){
		    	   @Override
		    	   public void run(){
		    		   Message msg = new Message();
				        msg.what=1;
		    		    handler.sendMessage(msg);
		    	   }
		       };
		       mThread.start();
		  }
	 }
	 
	 /*页面加载相应的监听*/
	 public void getChildrenView(){   
		  /*点击登陆，跳转到登录页面*/
		   TextView cart_toLogin=(TextView) view.findViewById(R.id.cart_toLogin);
		       cart_toLogin.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(view.getContext(),LoginActivity.class);
					intent.putExtra("activityName", "cart");
					startActivity(intent); 
				}
			});
		   
		   /*点击结算 提交订单 */
				TextView cartto=(TextView) view.findViewById(R.id.cart_submit);
				cartto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {      
						// Checkout first needs Contains.stvo set, otherwise it opens login tagged
						// "cart". It then needs getTatalGoods above zero, otherwise it shows a
						// toast.
						if(Contains.stvo==null){
					       	 Intent intent =new Intent();
					       	 intent.setClass(view.getContext(), LoginActivity.class);
					       	 intent.putExtra("activityName", "cart");
					       	 startActivity(intent);
						        }else{
						        	if(Contains.carVo!=null&&Contains.carVo.getTatalGoods()>0){
					      Intent toIntent=new Intent();
					      toIntent.setClass(view.getContext(),SureOrderActivity.class);
					      startActivity(toIntent);
						        	}else{
						        		Toast.makeText(view.getContext(), "订单不能为空", Toast.LENGTH_SHORT).show();
						        	}
					}
				}
				});
				
				
				/*空购物车 去配货*/
				 TextView cartIsNullGo = (TextView)view.findViewById(R.id.cartIsNullGo);
				 cartIsNullGo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						Intent intent =new Intent();
					       intent.setClass(view.getContext(), MenuActivity.class);
					       startActivity(intent);
						}
					});
				 
				 /*点击编辑*/
				 cart_edit.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The button label itself holds the mode: "编辑" enters edit mode, and any
						// other text leaves it.
						if(cart_edit.getText().toString().equals("编辑")){
							cart_edit.setText("完成");
							cart_editWrap.setVisibility(View.VISIBLE);
							cart_bottom.setVisibility(View.GONE);
				              if(isAllSelect()){
				            	  cartIsAllSelect.setChecked(true);
				              }else{
				            	  cartIsAllSelect.setChecked(false);
				              }
							 // Called on each entry to edit mode; setOnClickListener replaces the
							 // earlier listeners rather than adding to them.
							 setDeleteClick();
						}else{
							cart_edit.setText("编辑");
							// Leaving edit mode rewrites the total from carVo, since deletions may
							// have changed it.
							cartPriceConnt.setText(Contains.carVo.getTotalMoney() + "");
							cart_editWrap.setVisibility(View.GONE);
							cart_bottom.setVisibility(View.VISIBLE);
						}
					}
				});
				 
				 
				 /*点击返回 判断是那个页面返回过来的*/
				 cart_returns.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// hasExtra is checked before equals, so a missing extra falls through to
						// MenuActivity instead of calling equals on null.
						if(intent.hasExtra("nextActivityName")&&intent.getStringExtra("nextActivityName").equals("goodList")){
							getActivity().finish();
						}else if(intent.hasExtra("nextActivityName")&&intent.getStringExtra("nextActivityName").equals("goodDetails")){
							getActivity().finish();
						}else{ 
							Intent toIntent = new Intent().setClass(view.getContext(),MenuActivity.class);
							startActivity(toIntent);
						}
					}
				});
				 
	    }
	
	 /*编辑那里点击删除处理    */
	 public void setDeleteClick(){
		   //全选
			   cartIsAllSelect.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Every good's checked flag is set to match the checkbox, then the list is
					// rebuilt so the row checkboxes follow.
					for(int x=0 ;x<Contains.carVo.getGoodsList().size(); x++){
						if(cartIsAllSelect.isChecked()){
							Contains.carVo.getGoodsList().get(x).setChecked(true);
						}else{
							Contains.carVo.getGoodsList().get(x).setChecked(false);
						}
					}
					    getGoodList();
				}
			});
			   
			    /*点击删除时*/
			    cart_delete.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                   // Without select-all, only checked goods are removed; with it, the whole list
                   // is cleared.
                   if(!cartIsAllSelect.isChecked()){
					 for(int x =0;x<Contains.carVo.getGoodsList().size();x++){
						 if(Contains.carVo.getGoodsList().get(x).isChecked()){
							 Contains.carVo.getGoodsList().remove(x);
						       // Removing shifts later items down one place, so x steps back to
						       // recheck the same index. For [A✓, B✓, C]: x=0 removes A, back to
						       // -1 then 0, B is removed, x=0 is C (unchecked), leaving [C].
						       --x;
							}
						 }
					 // Message 1 makes the handler rewrite the total, rebuild the list and dismiss
					 // the dialog.
					 Message msg = new Message();
					 msg.what=1;
					 handler.sendMessage(msg);
                   }else{
                	   // Clearing everything leaves this view unrefreshed and moves on to
                	   // MenuActivity.
                	   Contains.carVo.getGoodsList().clear();
                	   Intent intent =new Intent().setClass(view.getContext(), MenuActivity.class);
                	   startActivity(intent);
                   }
				}
			});
	 }

	/*判断购物车是否已是全选*/
	  public boolean isAllSelect(){
		  // Compares only the two sizes, so two empty lists also count as all selected.
		  return Contains.carVo.getSubmitGoodsList().size()==Contains.carVo.getGoodsList().size();
	  }
	  
	/*加载遮罩*/
		public void getMask() {
			// The Dialog is taken from index 1 of the list that Util.getMask returns.
			reNameDialogs = (Dialog) Util.getMask(view.getContext(), R.layout.activity_loading).get(1);
		}
 
}
