/*
 * Shows one order's details, fetched from the server by the order id passed in the launching
 * Intent, and lets the user act on that order. onCreate starts a background load whose result
 * returns through a main-thread Handler; only then are the views filled and the status-dependent
 * click listeners attached, so each later action can rely on the loaded order. A quantity change,
 * a receipt confirmation and a store blacklist request each run their HTTP POST on a new thread
 * and report back through their own Handler. These threads share fields with the UI: order,
 * params, goodsPosition, updateGoodsNmm, join_backListReason and the dialog references.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.CateGoryThreeApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.AndroidOrderAndGoodsInfoVo;
import com.jallara.ddkg.entity.OrderInfoEntity;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OrderDetailsActivity extends BaseActivity {
	
	//修改订单数量弹窗
	private Dialog  UpdateOrderDialogs;
	
	/**
	 * Launching Intent; its "orderId" extra is read by both the detail load and the quantity
	 * update request.
	 */
	Intent intents;
	
	TextView orderDetailsOrderNum;
	
	TextView orderDetailsOrderCate;
	
	TextView sureOrderUserName;
	
	TextView sureOrderUserTell;
	
	TextView sureOrderAdressInfo;
	
	TextView orderTimeText;
	
	TextView cartPriceConnt;
	
	TextView cart_submit;
	
	TextView orderStoreText;

	TextView jojinBackList_submit;
	
	
	ImageView orderDetails_return;
	
	TextView order_storeMessageText;
	
	TextView buyer_storeMessageText;
	
	TextView Order_telText;
	
	/**
	 * Row index of the goods item last tapped; uopdateOrderThread reads it to pick the goods id
	 * and unit price to send.
	 */
	private int goodsPosition;
	
	private RelativeLayout Order_tellWrap;
	
	//连接参数
	List<BasicNameValuePair> params =null;
	
	//连接参数
	List<BasicNameValuePair> params1 =null;
	
	//遮罩对象
	Dialog reNameDialog;

	//订单对象
	OrderInfoEntity order=null;
	
	//加入黑名单理由
	String join_backListReason=null;
	//加载进度
    private  Dialog reNameDialogs;
    
    //修改后的商品数量
    private int  updateGoodsNmm;

	/**
	 * Binds every view first, because setChildrenValue and the listeners later use these fields
	 * without further lookups.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		SysApplication.getInstance().addActivity(this);
		orderDetailsOrderNum=(TextView) findViewById(R.id.orderDetailsOrderNum);
		orderDetailsOrderCate=(TextView) findViewById(R.id.orderDetailsOrderCate);
		sureOrderUserName=(TextView) findViewById(R.id.sureOrderUserName);
		sureOrderUserTell=(TextView) findViewById(R.id.sureOrderUserTell);
		sureOrderAdressInfo=(TextView) findViewById(R.id.sureOrderAdressInfo);
		orderTimeText=(TextView) findViewById(R.id.orderTimeText);
		cartPriceConnt=(TextView) findViewById(R.id.cartPriceConnt);
		cart_submit=(TextView) findViewById(R.id.cart_submit);
		orderStoreText=(TextView) findViewById(R.id.orderStoreText);
		jojinBackList_submit=(TextView) findViewById(R.id.jojinBackList_submit);
		orderDetails_return=(ImageView) findViewById(R.id.orderDetails_return);
		order_storeMessageText=(TextView) findViewById(R.id.order_storeMessageText);
		buyer_storeMessageText=(TextView) findViewById(R.id.buyer_storeMessageText);
		Order_tellWrap=(RelativeLayout) findViewById(R.id.Order_tellWrap);
		Order_telText=(TextView) findViewById(R.id.Order_telText);
		intents=this.getIntent();
		// Builds the loading dialog into reNameDialogs before the thread starts, because updateUi
		// dismisses that field when the load ends.
		getMask();
		// Without a non-empty "orderId" extra no request is made, so the views stay unfilled and
		// no action listeners are attached.
		if (intents.hasExtra("orderId")&&!(intents.getStringExtra("orderId").equals(""))) {
		new Thread(loadingData).start();
		}
		//返回按钮
		orderDetails_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	};
	
	/*
	 * 异步加载
	 */
	Runnable loadingData = new Runnable(){
        // Runs off the main thread, so it only sets order and posts a message; all view work waits
        // for updateUi.
        @Override
        public void run() {
        	params = new LinkedList<BasicNameValuePair>();//存放连接参数 
        	URLEncodedUtils.format(params, "UTF-8"); 
    	    HttpClient httpClient = new DefaultHttpClient();//创建HTTP连接对象 
    	    params.add(new BasicNameValuePair("orderinfoId",intents.getStringExtra("orderId")));  
    	    HttpPost postMethod = new HttpPost(Contains.baseUrl+"/front/queryOrderInfo4AndroidByorderId.xhtml?");
    	    // Starts from an empty entity, so after a network error or a non-200 status order is
    	    // not null, yet its list is expected to be empty and what becomes 2.
    	    order= new OrderInfoEntity();
        	try {
        	postMethod.setEntity(new UrlEncodedFormEntity(params,"utf-8")); 
    	    HttpResponse response = httpClient.execute(postMethod);//执行POST方法    
    	    int result= response.getStatusLine().getStatusCode();//根据上述ResponseCode来获取连接执行的结果 
    	    if (result == HttpStatus.SC_OK) { 	      
    	    	String strResult = EntityUtils.toString(response.getEntity());//取出返回字符串
    	    	Gson gson = new Gson();//创建GSON对象
    	    	order=gson.fromJson(strResult, OrderInfoEntity.class);//使用GSON解析json数据
    	    }
    	    
        	} catch (UnsupportedEncodingException e) { 	        
        		e.printStackTrace();
        	} catch (ClientProtocolException e) { 	 
        		e.printStackTrace();
        	} catch (IOException e) { 	   
        		e.printStackTrace();
        	}
        	Message msg=new Message();
        	// Success is judged by getList being non-empty, although the goods rows shown later
        	// come from getListAndroid.
        	if (order!=null&&order.getList()!=null&&order.getList().size()>0) {
        		msg.what=1;
    			
    		}else{
    			msg.what=2;
    		}
        	updateUi.sendMessage(msg);//更新UI  
        }
      };
      
      @SuppressLint("HandlerLeak") 
      //更新UI线程
		Handler updateUi=new Handler(){  
			// The Handler was created on the main thread with the activity, so this runs there and
			// may touch views.
			public void handleMessage(Message msg) {
				// The loading dialog is dismissed on both outcomes, before either the fill or the
				// error toast.
				reNameDialogs.dismiss();
				if (msg.what==1) {
					setChildrenValue();
				 }else{
					 Toast.makeText(OrderDetailsActivity.this, "服务器获取数据失败", Toast.LENGTH_LONG).show();
			   }
			};
		};
		
	/*
		  * 将值设入对应的文本框中
		  * 
		  */
		 public void setChildrenValue(){
			
			 orderDetailsOrderNum.setText(order.getOrderSN());
			 
			 // Status 1 (not shipped) allows only calling; status 2 (shipped) also reveals the
			 // confirm-receipt button; 3 and any other value show as completed and wire the
			 // blacklist button.
			 switch (order.getOrderStatus()) {
			case 1:
				orderDetailsOrderCate.setText("未发货");
				orderStoreText.setText(order.getSupplierName());
				Order_tellWrap.setOnClickListener(new tellClob());
				break;
			case 2:
				orderDetailsOrderCate.setText("已发货");
				orderStoreText.setText(order.getSupplierName());
				cart_submit.setVisibility(TextView.VISIBLE);
				cart_submit.setOnClickListener(new goodsReceiptButton());
				Order_tellWrap.setOnClickListener(new tellClob());
				break;
			case 3:
				orderDetailsOrderCate.setText("已完成");
				orderStoreText.setText(order.getSupplierName());
				jojinBackList_submit.setVisibility(TextView.GONE);
				jojinBackList_submit.setOnClickListener(new joinBackListClick());
				Order_tellWrap.setOnClickListener(new tellClob());
				break;
			default:
				orderDetailsOrderCate.setText("已完成");
				orderStoreText.setText(order.getSupplierName());
				jojinBackList_submit.setVisibility(TextView.GONE);
				jojinBackList_submit.setOnClickListener(new joinBackListClick());
				Order_tellWrap.setOnClickListener(new tellClob());
				break;
			}
			 
			 
			 String tempAddress=order.getAddress();
			 String address=tempAddress;
			 // Kept when the address has no ')' beyond its first character, in which case name
			 // stays empty and address is shown whole.
			 String tempPhoneNumber="00000000000";
			 String name="";
			 // Example: "Rd 5(Chen Ms) 138 000" has '(' at 4 and ')' at 12. The phone becomes
			 // "138000", the address "Rd 5(Chen Ms)", and the name substring(5,10) = "Chen ".
			 if(tempAddress!=null&&!(tempAddress.equals(""))&&tempAddress.indexOf(")")>0){
				 int k=tempAddress.lastIndexOf(")");
				 int x=tempAddress.lastIndexOf("(");
				 // An address that ends at ")" has no phone after it, and the phone shown is empty.
				 tempPhoneNumber=tempAddress.substring(Math.min(k+2, tempAddress.length()), tempAddress.length()).toString();
				 tempPhoneNumber=tempPhoneNumber.replaceAll(" ", "");
				 
				 address=tempAddress.substring(0, k+1);
				 // The name stops two characters before ')', so those two characters never appear
				 // in it.
				 name=tempAddress.substring(x+1, k-2);
			 }
			 
			 
			 // The label shows getSellerName; tellClob later dials whatever follows this label.
			 if(order.getSellerName()!=null){
				 Order_telText.setText("联系方式："+order.getSellerName());
			 }else{
				 Order_telText.setText("联系方式：暂无");
			 }
			 
			 sureOrderUserName.setText(name);
			 
			 sureOrderUserTell.setText(tempPhoneNumber);
			 
			 sureOrderAdressInfo.setText(address);
			 
			 orderTimeText.setText(order.getAdd_time());
			 
			 cartPriceConnt.setText(order.getOrderPrice());
			 
			if(order.getPostscript()==null){
				 
				 order_storeMessageText.setText("没有附言");
			 }else{
				 order_storeMessageText.setText(order.getPostscript());
			 }
			 
			 if(order.getPay_message()==null){
				 buyer_storeMessageText.setText("没有附言");
			 }else{
			 buyer_storeMessageText.setText(order.getPay_message());
			 }
			 // Without goods rows the list view keeps its layout default and no edit dialog can be
			 // opened.
			 if(order.getListAndroid()!=null&&order.getListAndroid().size()>0){
				 setGoodsList(order.getListAndroid());
			 }
			 
		 }
	/**
	 * Turns each goods entry into a map whose keys match the from-array below, so the adapter can
	 * put each value into the view with the same position in the id array.
	 */
	public void  setGoodsList(List<AndroidOrderAndGoodsInfoVo> list){
		
		ListView orderGoodList=(ListView) findViewById(R.id.orderGoodList);
		//列表数据
		ArrayList<HashMap<String, Object>> iscon=new ArrayList<HashMap<String,Object>>();
		//遍历所有商品
		for(int x=0;x<list.size();x++){
			HashMap<String,Object>  map=new HashMap<String,Object>();
		     // Appending "" turns a null picture into the string "null" instead of storing null.
		     map.put("detailedListImg", list.get(x).getGoodPic()+"");
		     map.put("detailedListGoodsName", list.get(x).getGoodInfoName());
		     map.put("detailedListPrice", (list.get(x).getGoodsUprice())+"");
		     map.put("detailedListNum", (list.get(x).getGoodsSumCount())+"");
				iscon.add(map);	
		};
			CateGoryThreeApater ca=new CateGoryThreeApater(this,
					     iscon,R.layout.activity_detailedlist_children,
						 new String[]{"detailedListImg","detailedListGoodsName","detailedListPrice","detailedListNum"},
						 new int[]{R.id.detailedListImg,R.id.detailedListGoodsName,R.id.detailedListPrice,R.id.detailedListNum});
			orderGoodList.setAdapter(ca);
			// Called after setAdapter, so the helper has the rows this list now holds.
			Util.setListViewHeightBasedOnChildren(orderGoodList);
			// Quantities can be edited only while the order is still unshipped.
			if(order.getOrderStatus()==1){
			orderGoodList.setOnItemClickListener(new setGoodsListen());
			}
	};
	class setGoodsListen implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored before the dialog opens, because the update thread reads the row from this
			// field and not from the dialog.
			goodsPosition=position;
			getUpdateOrderMask(position);
		}
	}
	/*
	 * 修改订单遮罩
	 */
	public void  getUpdateOrderMask(final int position){
		// Util.getMask returns the inflated view at index 0 and its Dialog at index 1.
		ArrayList<Object> lists= Util.getMask(this, R.layout.activity_update_order);
		 View reNameView=(View) lists.get(0);
		 UpdateOrderDialogs=(Dialog) lists.get(1);
		 TextView goodsNameText=(TextView) reNameView.findViewById(R.id.cantPositions);
		 ImageView addImg=(ImageView) reNameView.findViewById(R.id.cart_Add);
		 ImageView outImg=(ImageView) reNameView.findViewById(R.id.cartOut);
		 final EditText cart_goods_Num=(EditText) reNameView.findViewById(R.id.cart_goods_Num);
		 TextView sureOut=(TextView) reNameView.findViewById(R.id.sureOut);
		 TextView noOut=(TextView) reNameView.findViewById(R.id.noOut);
		 // position is a row of the adapter built from getListAndroid, so it indexes the same list
		 // here.
		 goodsNameText.setText("商品名称："+order.getListAndroid().get(position).getGoodInfoName());
		 cart_goods_Num.setText(order.getListAndroid().get(position).getGoodsSumCount()+"");
		 addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String goodsNums=cart_goods_Num.getText().toString();
				// An empty box counts as 1, so the plus button turns it into 2.
				if (goodsNums==null||goodsNums.equals("")) {
					goodsNums="1";
				}
				int goodsNumsInt=Integer.parseInt(goodsNums);
				goodsNumsInt++;
				cart_goods_Num.setText(goodsNumsInt+"");
			}
		});
		 outImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String goodsNums=cart_goods_Num.getText().toString();
				if (goodsNums==null||goodsNums.equals("")) {
					goodsNums="1";
				}
				int goodsNumsInt=Integer.parseInt(goodsNums);
				// Keeps the value at 1 or more: at 1 the minus button does nothing.
				if (goodsNumsInt>1) {
					goodsNumsInt--;
					cart_goods_Num.setText(goodsNumsInt+"");
				}
			}
		});
		 noOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateOrderDialogs.dismiss();
			}
		});
		 sureOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String goodsNums=cart_goods_Num.getText().toString();
				// The edit dialog closes before validation, so an invalid count only shows a toast
				// and the dialog must be reopened.
				UpdateOrderDialogs.dismiss();
				if (goodsNums!=null&&!goodsNums.equals("")&&Integer.parseInt(goodsNums)>0) {
					updateGoodsNmm=Integer.parseInt(goodsNums);
					// updateGoodsNmm is set before the thread starts, because the thread reads it
					// from the field.
					new Thread(uopdateOrderThread).start();
					getMask();
				}else{
					 Toast.makeText(OrderDetailsActivity.this, "商品数量不正确", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/*
	 * 修改订单信息
	 */
	Runnable uopdateOrderThread = new Runnable(){
        @Override
        public void run() {
        	params1 = new LinkedList<BasicNameValuePair>();//存放连接参数 
        	URLEncodedUtils.format(params1, "UTF-8"); 
    	    HttpClient httpClient = new DefaultHttpClient();//创建HTTP连接对象 
    	    params1.add(new BasicNameValuePair("orderId",intents.getStringExtra("orderId")));  
    	    // Reads the row saved in goodsPosition and its current unit price, sent as goodsPrice
    	    // with the new num.
    	    params1.add(new BasicNameValuePair("goodsId",order.getListAndroid().get(goodsPosition).getGoodsId()+""));  
    	    params1.add(new BasicNameValuePair("num",updateGoodsNmm+""));  
    	    params1.add(new BasicNameValuePair("goodsPrice",order.getListAndroid().get(goodsPosition).getGoodsUprice()+""));  
    	    HttpPost postMethod = new HttpPost(Contains.baseUrl+"/front/updateGoodsNumForOrder.xhtml?");
    	    ResultVo rvo = null;
        	try {
        	postMethod.setEntity(new UrlEncodedFormEntity(params1,"utf-8")); 
    	    HttpResponse response = httpClient.execute(postMethod);//执行POST方法    
    	    int result= response.getStatusLine().getStatusCode();//根据上述ResponseCode来获取连接执行的结果 
    	    if (result == HttpStatus.SC_OK) { 	      
    	    	String strResult = EntityUtils.toString(response.getEntity());//取出返回字符串
    	    	Gson gson = new Gson();//创建GSON对象
    	    	rvo=gson.fromJson(strResult, ResultVo.class);//使用GSON解析json数据 
    	    }
    	    
        	} catch (UnsupportedEncodingException e) { 	        
        		e.printStackTrace();
        	} catch (ClientProtocolException e) { 	 
        		e.printStackTrace();
        	} catch (IOException e) { 	   
        		e.printStackTrace();
        	}
        	
        	Message msg=new Message();
        	// "success" gives 1, "failds" gives 2, and a missing response, non-200 status or any
        	// other value gives 3.
        	if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")) {
        		msg.what=1;
    			
    		}else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("failds")){
    			msg.what=2;
    		}else{
    		  msg.what=3;
    		}
        	updateOrderHandler.sendMessage(msg);//更新UI  
        }
      };
      
      
      @SuppressLint("HandlerLeak")
      //更新UI线程
		Handler updateOrderHandler=new Handler(){  
    	  @SuppressLint("HandlerLeak") 
			public void handleMessage(Message msg) {
			   super.handleMessage(msg);
			   reNameDialogs.dismiss();
			   	// Success opens MenuActivity with activityName "order" and finishes this screen,
			   	// so the old details are not shown again.
			   	if (msg.what==1) {
			   		Toast.makeText(OrderDetailsActivity.this, "修改订单成功", Toast.LENGTH_LONG).show();
			   		Intent intent=new Intent().setClass(OrderDetailsActivity.this, MenuActivity.class);
			   		intent.putExtra("activityName", "order");
			    	OrderDetailsActivity.this.startActivity(intent);
			   		OrderDetailsActivity.this.finish();
				 }else if(msg.what==2){
					 Toast.makeText(OrderDetailsActivity.this, "修改订单失败", Toast.LENGTH_LONG).show();
				 }else{
					 Toast.makeText(OrderDetailsActivity.this, "无法连接网络", Toast.LENGTH_LONG).show();
				 }
			};
		};
	
	/*
	 * 设置商品列表高度，
	 */
	public void setGoodsListHeight(ListView orderGoodLists){
		// Sets the height from the item count instead of measuring: 3 items give 3 × 81 = 243 dp,
		// converted to pixels by Util.dp2px.
		if(order.getListAndroid()!=null&&order.getListAndroid().size()!=0){
			int itemNum=order.getListAndroid().size();
			float heights=itemNum*81;
			ViewGroup.LayoutParams params=orderGoodLists.getLayoutParams();
			params.height=Util.dp2px(this, heights);
			orderGoodLists.setLayoutParams(params);
		}
	}
	
	/*
     * 获取加入黑名单遮罩
     * 
     */
	
	public void  getTaskFunction(){
		// Opens the blacklist dialog; its reference goes to reNameDialog so joinBackCl can close
		// it when the request finishes.
		ArrayList<Object> lists= Util.getMask(this, R.layout.join_back_list);
		 View reNameView=(View) lists.get(0);
		 reNameDialog=(Dialog) lists.get(1);
		 final EditText alert_inputLocation=(EditText) reNameView.findViewById(R.id.alert_inputLocation);
		 TextView alert_sure=(TextView) reNameView.findViewById(R.id.alert_sure);
		 TextView alert_cancle=(TextView) reNameView.findViewById(R.id.alert_cancle);
		 
		 alert_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reNameDialog.dismiss();
				}
			});
		 alert_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is copied into a field before the thread starts, because the thread
				// reads the field and not the EditText.
				join_backListReason=alert_inputLocation.getText().toString();
				new Thread(joinBackList).start();
			}
		});
		
	}
	class goodsReceiptButton implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Attached only for status 2, after the order has loaded, so order is set when the
			// thread runs.
			new Thread(goodsReceiptThread).start();
		};
	};
	
	Runnable goodsReceiptThread=new Runnable(){
		 public void run() {
			   params = new LinkedList<BasicNameValuePair>();//存放连接参数 
	        	URLEncodedUtils.format(params, "UTF-8"); 
	    	    HttpClient httpClient = new DefaultHttpClient();//创建HTTP连接对象 
	    	    // Sends only the order's own id taken from the loaded entity, not the Intent
	    	    // extra.
	    	    params.add(new BasicNameValuePair("orderinfoId",order.getOrderinfoId()+""));
	    	    HttpPost postMethod = new HttpPost(Contains.baseUrl+"/front/updataOrderStatus4Store.xhtml?");
	    	    ResultVo rrvo=null;
	        	try {
	        	postMethod.setEntity(new UrlEncodedFormEntity(params,"utf-8")); 
	    	    HttpResponse response = httpClient.execute(postMethod);//执行POST方法    
	    	    int result= response.getStatusLine().getStatusCode();//根据上述ResponseCode来获取连接执行的结果 
	    	    if (result == HttpStatus.SC_OK) { 	      
	    	    	String strResult = EntityUtils.toString(response.getEntity());//取出返回字符串
	    	    	Gson gson = new Gson();//创建GSON对象
	    	    	rrvo=gson.fromJson(strResult, ResultVo.class);//使用GSON解析json数据  
				}
		    	    
	        	} catch (UnsupportedEncodingException e) { 	        
	        		e.printStackTrace();
	        	} catch (ClientProtocolException e) { 	 
	        		e.printStackTrace();
	        	} catch (IOException e) { 	   
	        		e.printStackTrace();
	        	}
	        	 Message msg=new Message();
	        	 // what is 2 for any outcome other than a parsed "success", including network
	        	 // errors and non-200 status.
	        	 if(rrvo!=null&&rrvo.getSuccess().equals("success")){
	        		 msg.what=1;
	        	 }else{
	        		 msg.what=2; 
	        	 }
	        	 sureGoodsReceipt.sendMessage(msg);
		 };
	};
	
	@SuppressLint("HandlerLeak")
	Handler sureGoodsReceipt=new Handler(){
		 public void handleMessage(Message msg) {
			  // On success MenuActivity opens on the order tab, but this activity is not finished.
			  if(msg.what==1){
				  Intent intent=new Intent().setClass(OrderDetailsActivity.this, MenuActivity.class);
				  intent.putExtra("activityName", "order");
			      startActivity(intent);
			  }else{
				  Toast.makeText(OrderDetailsActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
			  }
		 };
	};
	
	/**
	 * Attached only for status 3 and other values, each click building a fresh blacklist dialog.
	 */
	class joinBackListClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			getTaskFunction();
		};
	};
	class tellClob implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			  // This dials the number shown in Order_telText, without its label and spaces.
			  Uri telUri=Uri.parse("tel:"+Order_telText.getText().toString().replace("联系方式：", "").replace(" ", ""));  
				Intent intent=new Intent(Intent.ACTION_DIAL,telUri);  
				startActivity(intent);
		    };
	};




	
	/*
	   * 将店铺加入黑名单
	   * 
	   */
	 Runnable joinBackList = new Runnable(){
	        @Override
	        public void run() {
	        	params = new LinkedList<BasicNameValuePair>();//存放连接参数 
	        	URLEncodedUtils.format(params, "UTF-8"); 
	    	    HttpClient httpClient = new DefaultHttpClient();//创建HTTP连接对象 
	    	    // pullerId is the current store from Contains.stvo, pulleredId is this order's
	    	    // seller, and pullType is sent as the fixed value "2".
	    	    params.add(new BasicNameValuePair("pullerId",Contains.stvo.getStoreId()+""));  
	    	    params.add(new BasicNameValuePair("pulleredId",order.getSellerId()+""));  
	    	    params.add(new BasicNameValuePair("reason",join_backListReason));  
	    	    params.add(new BasicNameValuePair("pullType","2"));  
	    	    HttpPost postMethod = new HttpPost(Contains.baseUrl+"/front/pullTheBlackForAndroid.xhtml?");
	    	    ResultVo rvo = null;
	        	try {
	        	postMethod.setEntity(new UrlEncodedFormEntity(params,"utf-8")); 
	    	    HttpResponse response = httpClient.execute(postMethod);//执行POST方法    
	    	    int result= response.getStatusLine().getStatusCode();//根据上述ResponseCode来获取连接执行的结果 
	    	    if (result == HttpStatus.SC_OK) { 	      
	    	    	String strResult = EntityUtils.toString(response.getEntity());//取出返回字符串
	    	    	Gson gson = new Gson();//创建GSON对象
	    	    	rvo=gson.fromJson(strResult, ResultVo.class);//使用GSON解析json数据
	    	    }
	    	    
	        	} catch (UnsupportedEncodingException e) { 	        
	        		e.printStackTrace();
	        	} catch (ClientProtocolException e) { 	 
	        		e.printStackTrace();
	        	} catch (IOException e) { 	   
	        		e.printStackTrace();
	        	}
	        	
	        	// A new Message starts with what 0, so an answer other than "success" or
	        	// "isexist", and a null response, leave it at 0 and reach the failure branch in
	        	// joinBackCl.
	        	Message msg=new Message();
	        	if (rvo!=null&&rvo.getSuccess().equals("success")) {
	        		msg.what=1;
	    			
	    		}else if(rvo!=null&&rvo.getSuccess().equals("isexist")){
	    			msg.what=2;
	    		}
	        	
	        	joinBackCl.sendMessage(msg);//更新UI  
	        }
	      };
	      
	      @SuppressLint("HandlerLeak") 
	      //更新UI线程
			Handler joinBackCl=new Handler(){  
				public void handleMessage(Message msg) {
				   // Every branch closes the blacklist dialog; only the toast text differs.
				   if(msg.what==1){
					   reNameDialog.dismiss();
					   Toast.makeText(OrderDetailsActivity.this, "成功将该店铺加入黑名单", Toast.LENGTH_LONG).show();
				   }else  if(msg.what==2){
					   reNameDialog.dismiss();
					   Toast.makeText(OrderDetailsActivity.this, "该店铺已经被拉黑", Toast.LENGTH_LONG).show();
				   }else{
					   reNameDialog.dismiss();
					   Toast.makeText(OrderDetailsActivity.this, "拉黑失败", Toast.LENGTH_LONG).show();
				   }
				};
			};
			
			
	     /*
	      * 获取加载中遮罩
	      * 
	      */
			
			public void  getMask(){
				// Only the Dialog at index 1 is kept; each call replaces reNameDialogs, so a
				// Handler dismisses the one created last.
				ArrayList<Object> lists= Util.getMask(this, R.layout.activity_loading);
				 reNameDialogs=(Dialog) lists.get(1);
				
			}

}
