/*
 * Shows an order-confirmation screen for the goods checked in the shared cart, lets the buyer pick
 * or add a shipping address and add a remark, and posts the order to the server. onCreate binds
 * views, shows a loading mask and draws up to three checked goods. It then either fills the
 * address from the launching intent or starts a worker that fetches the store's addresses, and a
 * message to a main-thread handler wires the click listeners. The worker Runnables do HTTP POSTs
 * and report outcome codes through Message.what to Handlers, which update views, dismiss the mask
 * and toggle the submit button. After a successful order the checked goods move from the cart into
 * the local purchase history.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.db.GoodsHistoryDao;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.entity.ShippAddressEntity;
import com.jallara.ddkg.util.LoadingImg;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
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
import org.json.JSONArray;

/**
 * HandlerLeak is suppressed because the three Handlers below are anonymous inner subclasses that
 * hold a reference to this activity.
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class SureOrderActivity extends BaseActivity {
	private ImageButton sureOrder_return;//返回
	// 收货人信息
	TextView sureOrderUserName,
	// 电话
	sureOrderUserTell,
	// 城市3级
	sureOrderAdressF,
	// 城市4级
	sureOrderAdressInfo;
	// 没有收货地址情空
	RelativeLayout sureOrderNoAdress,
	// 收货地址整体信息
	sureOrderAdresss;
	// 订单其中一つ商品
	ImageView sureOrderGoodOne, sureOrderGoodTwo, sureOrderGoodThree;
	// Wrappers of the three preview images; setGoodsList hides the ones not needed when fewer than
	// three goods are checked.
	RelativeLayout sureOrderGoodOneWrap,sureOrderGoodTwoWrap,sureOrderGoodThreeWrap;
	//提交订单
	TextView sureOrderSubmit,
			 //商品数量
			 sureOrderGoodsNum;
	// Bound in InitializationView rather than onCreate, so it stays null until the handler message
	// has run.
	private TextView sureOrderPriceConnt;
	//收货地址
	private RelativeLayout sureOrderAdress,
						   //商品列表
						   sureOrderGoods;
	
	//上一页传递过来的intent，用来判断是否带有地址信息
	Intent intents;
	//收货地址url
	private String loginUrl = Contains.baseUrl + "front/queryStoreShippAddressforAndroid.xhtml?";
	//请求参数列表
	List<BasicNameValuePair> params = null;
	// Filled by the loadingAddress worker and read by updateAddressUI only after that worker's
	// message arrives, so the two threads never touch it at once.
	List<ShippAddressEntity> addressList;
	//商品数据列表
	List<GoodsBasicInfoVo> goodList;
	//订单总金额
	Double ConGoodsPrice = 0.00;
	//遮罩层
	private Dialog reNameDialog,reNameDialog1;
	//edit图片
	private ImageView edit_img;
	//robOrder_remarksText----买家附言
	private TextView robOrder_remarksText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById call below depends on this layout being set first.
		setContentView(R.layout.activity_sure_order);
		
		// Registers the activity with the application-wide tracker held by SysApplication.
		SysApplication.getInstance().addActivity(this);
		
		//显示遮罩层
		getDataMask();
		
		// These views are bound before setGoodsList and setAddressInfo run, because both methods
		// write to them straight away.
		sureOrderUserName = (TextView)findViewById(R.id.sureOrderUserName);
		sureOrderUserTell = (TextView)findViewById(R.id.sureOrderUserTell);
		sureOrderAdressF = (TextView)findViewById(R.id.sureOrderAdressF);
		sureOrderAdressInfo = (TextView)findViewById(R.id.sureOrderAdressInfo);
		sureOrderNoAdress = (RelativeLayout)findViewById(R.id.sureOrderNoAdress);
		sureOrderAdresss = (RelativeLayout)findViewById(R.id.sureOrderAdress);
		
		sureOrderGoodOne = (ImageView) findViewById(R.id.sureOrderGoodOne);
		sureOrderGoodTwo = (ImageView) findViewById(R.id.sureOrderGoodTwo);
		sureOrderGoodThree = (ImageView) findViewById(R.id.sureOrderGoodThree);
		
		sureOrderGoodOneWrap = (RelativeLayout) findViewById(R.id.sureOrderGoodOneWrap);
		sureOrderGoodTwoWrap = (RelativeLayout) findViewById(R.id.sureOrderGoodTwoWrap);
		sureOrderGoodThreeWrap = (RelativeLayout) findViewById(R.id.sureOrderGoodThreeWrap);
		
		sureOrderSubmit = (TextView) findViewById(R.id.sureOrderSubmit);
		sureOrderGoodsNum = (TextView) findViewById(R.id.sureOrderGoodsNum);
		
		//edit图片，和一个按钮点击时变成栏位可填写，(默认--关闭)
		edit_img = (ImageView)findViewById(R.id.edit_img);
		//买家附言
		robOrder_remarksText = (TextView)findViewById(R.id.robOrder_remarksText);
		
		// Submit stays disabled until an address is on screen; either setAddressInfo or a what=1
		// message in updateAddressUI enables it.
		sureOrderSubmit.setEnabled(false);
		intents = this.getIntent();
		
		//显示商品列表前三个
		setGoodsList();
		
		// 判断是否需要加载地址信息
		if (intents != null && intents.hasExtra("addressName")) {
			// The previous screen supplied an address, so no request is made and the mask is
			// dismissed at once; getDataMask must run before this call, or reNameDialog would
			// still be null.
			setAddressInfo();
		} else {
			// No address in the intent: fetch the store's addresses on a worker thread, and
			// updateAddressUI dismisses the mask when the fetch finishes.
			setAddressOrUpdateAddressUi();
		}
		
		// Listener wiring is deferred through a message, so InitializationView runs on the main
		// thread after onCreate has returned.
		getLoadData();
	}
	// Created during construction on the main thread, so its messages are handled on the main
	// looper, where views may be touched.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				InitializationView();	
			}
		}
	};
	
	// The thread only posts what=1 and ends; the effect is a deferred call of InitializationView
	// on the UI thread.
	public void getLoadData() {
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
	
	/**
	 * 
	 * 初始化控件
	 * 
	 */
	public void InitializationView(){
		
		sureOrderPriceConnt = (TextView) findViewById(R.id.sureOrderPriceConnt);
		// Shows the cart's total money as plain string concatenation, with no currency formatting.
		sureOrderPriceConnt.setText(Contains.carVo.getTotalMoney()+"");
		
		//地址页面整个布局
		sureOrderAdress = (RelativeLayout)findViewById(R.id.sureOrderAdress);
		//商品列表整个布局
		sureOrderGoods = (RelativeLayout)findViewById(R.id.sureOrderGoods);
		//定义返回按钮id
		sureOrder_return = (ImageButton)findViewById(R.id.sureOrder_return);
		
		//点击事件 package com.jallara.ddkg.order.ConsigneeInfoActivity
		sureOrderAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SureOrderActivity.this, ConsigneeInfoActivity.class);
				// Opens the consignee screen to choose a different address.
				SureOrderActivity.this.startActivity(intent);
			}
		});
		//点击事件 package com.jallara.ddkg.order.DetailedListFrament
		sureOrderGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the full list of order goods, since only three previews fit here.
				intent.setClass(SureOrderActivity.this, DetailedListFrament.class);
				SureOrderActivity.this.startActivity(intent);
			}
		});
		//返回按钮，点击事件，回到头部菜单页
		sureOrder_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The "cart" extra tells MenuActivity which section to show on return.
				intent.putExtra("activityName", "cart");
				intent.setClass(SureOrderActivity.this, MenuActivity.class);
				SureOrderActivity.this.startActivity(intent);
			}
		});

		// Submit disables itself and shows the mask before starting submitOrder;
		// submitOrderSuccess re-enables it only when the order fails.
		sureOrderSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设为false，不然连点两次，会出现两个订单数据。
				sureOrderSubmit.setEnabled(false);
				//遮罩层
				getDataMask();
				//提交订单
				new Thread(submitOrder).start();
			}
		});

		// Shown only when no address is available; it leads to the screen for adding a new one.
		sureOrderNoAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SureOrderActivity.this, AddAddressActivity.class);
				SureOrderActivity.this.startActivity(intent);
			}
		});
		//edit按钮点击事件
		edit_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the remark dialog; a new dialog is built on each tap.
				getTaskFunction();
			}
		});
	}
	/**
	 * 
	 * 收货地址默认加载线程
	 */
	Runnable loadingAddress = new Runnable() {
		// Runs off the main thread; it must not touch views, and reports back only through
		// updateAddressUI.
		@Override
		public void run() {
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// The store id comes from the shared store object, so Contains.stvo must be set before
			// this screen opens.
			params.add(new BasicNameValuePair("storeId", Contains.stvo.getStoreId() + ""));
			HttpPost postMethod = new HttpPost(loginUrl);
			addressList = new LinkedList<ShippAddressEntity>();
			boolean noAnswer = false;
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				Type types = new TypeToken<LinkedList<ShippAddressEntity>>(){}.getType();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					// A JSON array becomes a LinkedList of addresses through the TypeToken above.
					addressList = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				noAnswer = true;
			}
			Message msg = new Message();
			// A null result (non-JSON body mapped to null) and an empty list both lead to what=2,
			// the no-address layout. A non-200 status leaves the empty list created above, with
			// the same result. A request that got no answer leads to what=3, which also says so.
			if (addressList != null && addressList.size() > 0) {
				msg.what = 1;
			} else {
				msg.what = noAnswer ? 3 : 2;
			}
			updateAddressUI.sendMessage(msg);
			
		}
	};
	/**
	 * 
	 * 操作默认收货地址
	 */
	Handler updateAddressUI = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				sureOrderNoAdress.setVisibility(View.GONE);
				sureOrderAdresss.setVisibility(View.VISIBLE);
				// Pick which address to show: the first one flagged default, otherwise index 0.
				// For example, flags [0,1,1] show index 1, and flags [0,0] show index 0.
				if (addressList.size() == 1) {
					updateAddressMeh(addressList.get(0));
				} else {
					//优先显示默认地址，没有则显示第一个
					ShippAddressEntity defaultAddress = addressList.get(0);
					for (int x = 0; x < addressList.size(); x++) {
						if (addressList.get(x).getDefaultFlag() == 1) {
							defaultAddress = addressList.get(x);
							break;
						}
					}
					updateAddressMeh(defaultAddress);
				}
				// Ordering is allowed only once an address is displayed, since submitOrder reads
				// the address back from these views.
				sureOrderSubmit.setEnabled(true);
			} else {
				sureOrderNoAdress.setVisibility(View.VISIBLE);
				sureOrderAdresss.setVisibility(View.GONE);
				if (msg.what == 3) {
					Toast.makeText(SureOrderActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
			// Closes the mask opened in onCreate on every outcome: address found, none found or no
			// connection.
			reNameDialog.dismiss();//取消消除遮罩层
		}
	};
	
	// The address result arrives later through updateAddressUI, not through this method.
	public void setAddressOrUpdateAddressUi() {
		
		new Thread(loadingAddress).start();
		
	}
	/**
	 * 
	 * 赋予地址数据
	 * @param address
	 */
	public void updateAddressMeh(ShippAddressEntity address){
		sureOrderUserName.setText(address.getShippName());
		sureOrderUserTell.setText(address.getPhoneNumber());
		sureOrderAdressF.setText(address.getProvince()+" "+address.getCity()+" "+address.getCounty());
		sureOrderAdressInfo.setText(address.getDetailAddress());
	}
	
	/**
	 * 
	 *  设置商品列表
	 */
	public void setGoodsList(){
		// With no cart or goods list, nothing is hidden and the goods count text is left as the
		// layout sets it.
		if (Contains.carVo == null || Contains.carVo.getGoodsList() == null) return ;
		goodList = new ArrayList<GoodsBasicInfoVo>();
		// Only goods whose checked flag is set are part of this order.
		for (int x = 0; x < Contains.carVo.getGoodsList().size(); x++) {
			if (Contains.carVo.getGoodsList().get(x).isChecked()) {
				goodList.add(Contains.carVo.getGoodsList().get(x));
			}
		}
		// Choose how many previews to fill: 0 checked hides all wrappers, 1 or 2 hide the unused
		// ones, and 3 or more fill all three. For example, 5 checked goods show the first three
		// images.
		if (goodList == null || goodList.isEmpty()) {
			sureOrderGoodOneWrap.setVisibility(View.GONE);
			sureOrderGoodTwoWrap.setVisibility(View.GONE);
			sureOrderGoodThreeWrap.setVisibility(View.GONE);
			return ;
		} else if (goodList.size() == 1) {
			LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl + goodList.get(0).getGoodPic(), sureOrderGoodOne);
			sureOrderGoodTwoWrap.setVisibility(View.GONE);
			sureOrderGoodThreeWrap.setVisibility(View.GONE);
		} else if (goodList.size() == 2) {
			LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl + goodList.get(0).getGoodPic(), sureOrderGoodOne);
			LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl + goodList.get(1).getGoodPic(), sureOrderGoodTwo);
			sureOrderGoodThreeWrap.setVisibility(View.GONE);
		} else {
			LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl + goodList.get(0).getGoodPic(), sureOrderGoodOne);
			LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl + goodList.get(1).getGoodPic(), sureOrderGoodTwo);
			LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl + goodList.get(2).getGoodPic(), sureOrderGoodThree);
		}
		// The count comes from the cart's total goods figure, not from goodList.size(), so it can
		// count quantities rather than distinct goods.
		sureOrderGoodsNum.setText("共计" + Contains.carVo.getTatalGoods() + "件商品");
	}
	
	/**
	 * 下单线程
	 */
	Runnable submitOrder = new Runnable() {
		
		@Override
		public void run() {
			
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// Totals are sent from the same cart object whose total money is displayed.
			params.add(new BasicNameValuePair("sumMoney", Contains.carVo.getTotalMoney()+""));
			
			Gson gsons = new Gson();
			
			params.add(new BasicNameValuePair("sumGoods", Contains.carVo.getTatalGoods() + ""));
			JSONArray sa = new JSONArray(Contains.carVo.getGoodsList());
			sa.toString();
			gsons.toJson(Contains.carVo.getGoodsList());
			// The cart's goods list is sent as a Gson JSON string in one form field.
			params.add(new BasicNameValuePair("goodsList", gsons.toJson(Contains.carVo.getGoodsList())));
			// The address is read back from the on-screen views; the region line and the detail
			// line are joined with no separator between them.
			params.add(new BasicNameValuePair("detailAddress", sureOrderAdressF.getText().toString()+sureOrderAdressInfo.getText().toString()));
			params.add(new BasicNameValuePair("shippName", sureOrderUserName.getText().toString()));
			params.add(new BasicNameValuePair("phoneNumber", sureOrderUserTell.getText().toString()));
			
			params.add(new BasicNameValuePair("storeId", Contains.stvo.getStoreId() + ""));
			params.add(new BasicNameValuePair("phone_tel", Contains.stvo.getPhoneTel() + ""));
			params.add(new BasicNameValuePair("buyName", Contains.stvo.getStoreName() + ""));
			// The remark is sent only when non-empty, so an order with no remark has no
			// pay_message field.
			if(robOrder_remarksText.getText().toString() != null && !robOrder_remarksText.getText().toString().equals("")) {
				params.add(new BasicNameValuePair("pay_message", robOrder_remarksText.getText().toString()));
			}
			
			HttpPost postMethod = new HttpPost(Contains.baseUrl + "/front/storeOrderForAndroid.xhtml?");
			ResultVo rvo = null;
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					rvo = gson.fromJson(strResult, ResultVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			// Map the reply to a code: "success" gives 1, "ispulltheback" gives 2, and anything
			// else, a non-200 status, an unparsable body or an I/O error gives 3.
			if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {//排货成功
				msg.what = 1;
			} else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("ispulltheback")) {//被拉黑
				msg.what = 2;
			} else {//排货失败
				msg.what = 3;
			}
			submitOrderSuccess.sendMessage(msg);
		}
	};
	
	/**
	 * 
	 *  下单线程执行返回
	 */
	Handler submitOrderSuccess = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {//排货成功
				// The cart is cleared before leaving, so the menu's order view no longer shows
				// these goods in the cart.
				clearCart();
				Toast.makeText(SureOrderActivity.this, "下单成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent().setClass(SureOrderActivity.this, MenuActivity.class);
				// The "order" extra asks MenuActivity to open its orders section.
				intent.putExtra("activityName", "order");
				SureOrderActivity.this.startActivity(intent);
			} else if(msg.what == 2) {//被拉黑
				Toast.makeText(SureOrderActivity.this, "你与当前供应商存在拉黑关系", Toast.LENGTH_LONG).show();
			} else {//排货失败
				Toast.makeText(SureOrderActivity.this, "下单失败", Toast.LENGTH_LONG).show();
			}
			// After every outcome the mask is closed; submit, which the click handler disabled to stop
			// a double tap creating two orders, is re-enabled only after a failure, since the goods of
			// a placed order have left the cart.
			reNameDialog.dismiss();
			sureOrderSubmit.setEnabled(msg.what != 1);
		}
		
	};
	
	/**
	 * 显示遮罩
	 */
	public void getDataMask() {
		
		//获取遮罩层
		ArrayList<Object> list = Util.getMask(this,R.layout.activity_loading);
		//取第二个值，即遮罩层Dialog
		reNameDialog = (Dialog) list.get(1);
	}
	/**
	 * 弹窗内部编辑框
	 */
	public void getTaskFunction(){
		//获取遮罩层布局id
		ArrayList<Object> lists = Util.getMask(this, R.layout.roborder_remark);
		//获得布局 reNameView,和 遮罩层 reNameDialog1，事件在下面
		View reNameView = (View) lists.get(0);
		// Kept in a field so the cancel and confirm listeners can dismiss it.
		reNameDialog1 = (Dialog) lists.get(1);
		//获取输入框id，并取值不能超过200
		EditText alert_inputLocation = (EditText)reNameView.findViewById(R.id.alert_inputLocation);
		//获取标题id，修改标题名和内容
		TextView alert_tl = (TextView) reNameView.findViewById(R.id.alert_tl);
		// The dialog layout is shared, so the title, tip and hint are set here for the remark use.
		alert_tl.setText("买家附言");
		TextView addressLipsText  = (TextView) reNameView.findViewById(R.id.addressLipsText);
		addressLipsText.setText("如果订单有特殊要求，可以附言说明。");
		alert_inputLocation.setHint("买家附言：");
		
		//取消按钮事件隐藏
		TextView alert_sure = (TextView)reNameView.findViewById(R.id.alert_sure);
		TextView alert_cancle = (TextView)reNameView.findViewById(R.id.alert_cancle);
		alert_cancle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog and leaves any remark already shown unchanged.
				reNameDialog1.dismiss();
			}
		});
		//确定事件，取输入框的内容
		alert_sure.setOnClickListener(new View.OnClickListener(){  
			@Override
			public void onClick(View v) {
				// The limit is inclusive: 200 characters are accepted, 201 show a toast and keep
				// the dialog open.
				if(alert_inputLocation.getText().toString().length()<=200) {
					//取消遮罩层
					reNameDialog1.dismiss();
					//编辑框设置成隐藏
					edit_img.setVisibility(View.GONE);
					//取得编辑框的值，把它赋值给栏目名称
					robOrder_remarksText.setText(alert_inputLocation.getText().toString());
					// Once a remark is accepted the edit icon is hidden, so this screen offers no
					// second edit; submitOrder reads the remark from this view.
					robOrder_remarksText.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(SureOrderActivity.this, "附言字数不能超过200", 3000).show();
				}
			}
		});
	}
	/**
	 * 显示上一页传递过来的收货地址信息
	 */
	public void setAddressInfo() {
		// Fills the address views from the intent extras and needs no request, then enables
		// submit.
		sureOrderNoAdress.setVisibility(View.GONE);
		sureOrderAdresss.setVisibility(View.VISIBLE);
		// Each extra is shown as given; a missing extra yields null text in the view.
		sureOrderUserName.setText(intents.getStringExtra("addressName"));
		sureOrderUserTell.setText(intents.getStringExtra("addressTel"));
		sureOrderAdressF.setText(intents.getStringExtra("address"));
		sureOrderAdressInfo.setText(intents.getStringExtra("addressDe"));
		sureOrderSubmit.setEnabled(true);
		// Closes the mask opened in onCreate, because loadingAddress is never started on this
		// path.
		reNameDialog.dismiss();//取消消除遮罩层
	}
	/**
	 * 下单成功后清空购物车
	 */
	public void clearCart() {
		// Removing while walking by index needs the x-- step. For example, with [A checked, B
		// checked, C]: A is removed at 0, x drops to -1 and then rises to 0, B (now at 0) is
		// removed the same way, and C at 0 is kept.
		for (int x = 0; x < Contains.carVo.getGoodsList().size(); x++) {
			if (Contains.carVo.getGoodsList().get(x).isChecked()) {
				setGoodsHistory(Contains.carVo.getGoodsList().get(x));
				// Each removed good is written to history first, by the call just above.
				Contains.carVo.getGoodsList().remove(x);
				x--;
			}
		}
	}
	/**
	 * 
	 * 添加进历史购买记录
	 * @param gdvo
	 */
	@SuppressLint("ShowToast")
	public void setGoodsHistory(GoodsBasicInfoVo gdvo){
		// History rows are read before the null check, so the database is queried even when gdvo
		// is then skipped.
		GoodsHistoryDao gd = new GoodsHistoryDao(this);
		List<GoodsBasicInfoVo> searchList =  gd.queryAllSearch();
		// Goods with no id or no name are not recorded.
		if (gdvo == null || gdvo.getGoodsbasicinfoId() == null || gdvo.getGoodInfoName() == null) return;
		// Any earlier history rows with the same goods id are deleted, so after the insert each
		// good has a single, newest entry.
		for (int x = 0; x < searchList.size(); x++) {
			if (gdvo.getGoodsbasicinfoId().toString().equals(searchList.get(x).getGoodsbasicinfoId().toString())) {
				// History rows are deleted by their ucode, parsed as a long; a non-numeric ucode
				// would throw NumberFormatException here.
				gd.delete(Long.parseLong(searchList.get(x).getUcode()));
			}
		}
		// The id and supplier id are stored as strings, together with the current date from
		// Util.getDate.
		gd.insertContact(gdvo.getGoodsbasicinfoId()+"", gdvo.getGoodInfoName(), gdvo.getGoodPic(), Util.getDate(), gdvo.getSupplierId()+"");
	}
	
}
