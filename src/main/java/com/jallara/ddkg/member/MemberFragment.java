/*
 * Builds the member page: it inflates the layout, and when Util.isLoginOk() holds it shows the
 * store name and starts two background requests, one for the store's QR code and one for its
 * referrer; otherwise it hides those views and wires a login link. Each request Runnable posts
 * form data with DefaultHttpClient on a new thread, parses the JSON reply with Gson into ResultVo
 * and sends a Message whose what code picks the update done by a Handler. The fields rvos, rvo5
 * and recommended carry results from worker threads to those handlers. Scanning a code returns
 * through onActivityResult, which stores the scanned text and asks for confirmation before
 * addReferrer binds it on the server.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.codescan.MipcaActivityCapture;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.util.LoadingImg;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * The anonymous Handler subclasses below keep a reference to the fragment, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class MemberFragment extends Fragment{
	
	/**
	 * Each list is rebuilt at the start of its own Runnable: params1 for queryCode, params for
	 * addReferrer, params2 for queryReferrer.
	 */
	List<BasicNameValuePair> params1;
	List<BasicNameValuePair> params;
	List<BasicNameValuePair> params2;
	
	/**
	 * Written by the queryCode worker thread and read by updateCodeUiFc only after message what=1
	 * reaches updateCodeUi.
	 */
	ResultVo rvos;
	
	/**
	 * Passed to startActivityForResult by the scan button and matched again in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1; // 扫描二维码
	
	View view;
	
	TextView member_userName,member_lips,member_toLogin,outLogin;
	
	RelativeLayout member_orderWrap,member_cartWrap,member_hmdWrap,member_clearWrap,member_purseWrap,member_searshWrap;
	
	RelativeLayout member_preffontWrap,excChangeWrap,member_FavoritesWrap,member_sellGoodsWrap;
	
	RelativeLayout member_scanWrap,member_referrerWrap,Customer_serviceWrap,member_ticketCenterWrap;
	
	ImageView member_other,member_headerImgWrap;
	
	TextView already_referrer;// 已推荐人
	private Dialog reNameDialog2;
	

	/**
	 * Full scanned text; it is sent whole to the server, while only the part after the first '-'
	 * is shown to the user.
	 */
	String recommended;
	
	/**
	 * Written by queryReferrer's worker thread and read by updateRecommendedUi when it handles
	 * message what=1.
	 */
	ResultVo rvo5;
	
	TextView Customer_serviceTell;
	/**
	 * Asks the server for this store's QR code path and reports what=1 when one came back.
	 */
	Runnable queryCode = new Runnable(){


		
		@Override
		public void run() {
			params1 = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params1, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// Started only from the logged-in branch of onCreateView, so the store id comes from
			// the current login.
			params1.add(new BasicNameValuePair("storeId",Contains.stvo.getStoreId()+""));
			HttpPost postMethod = new HttpPost(Contains.baseUrl+"front/queryQrcode.xhtml?");
			
			rvos = new ResultVo();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod); // 执行POST方法			
				// Only a 200 reply is parsed; any other status keeps the empty ResultVo created
				// above.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					rvos = gson.fromJson(strResult, ResultVo.class);
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			// gson.fromJson returns null for an empty body, so the null check on rvos is needed
			// before reading the QR code; a non-200 status or an exception leaves the empty
			// ResultVo set before the request, which has no QR code and gives what=2.
			if(rvos != null && rvos.getQrcode() != null){
				msg.what = 1;
			}else{
				msg.what = 2;
			}
			
			updateCodeUi.sendMessage(msg);
		}
	};
	
	/**
	 * Handlers built without a Looper argument bind to the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the worker thread.
	 */
	Handler updateCodeUi = new Handler(){
		public void handleMessage(Message msg){
			// what=2 is ignored, so the image view keeps whatever the layout gave it.
			if(msg.what == 1){
				updateCodeUiFc();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				// A cancelled scan or any other result code leaves recommended unchanged and shows
				// no dialog.
				if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras(); // 扫描到的内容
				recommended = bundle.getString("result");// 扫描的结果		        
		        // getSureMask reads recommended, so it has to be assigned first.
		        getSureMask();  
			}
			break;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_member, container,false);
		
		member_userName = (TextView)view.findViewById(R.id.member_userName);
		member_lips = (TextView)view.findViewById(R.id.member_lips);
		member_toLogin = (TextView)view.findViewById(R.id.member_toLogin);
		outLogin = (TextView)view.findViewById(R.id.outLogin);
		member_orderWrap = (RelativeLayout)view.findViewById(R.id.member_orderWrap);
		member_cartWrap = (RelativeLayout)view.findViewById(R.id.member_cartWrap);
		member_hmdWrap = (RelativeLayout)view.findViewById(R.id.member_hmdWrap);
		member_clearWrap = (RelativeLayout)view.findViewById(R.id.member_clearWrap);
		member_purseWrap = (RelativeLayout)view.findViewById(R.id.member_purseWrap);
		member_other = (ImageView)view.findViewById(R.id.member_other);
		member_headerImgWrap = (ImageView)view.findViewById(R.id.member_headerImgWrap);
		member_scanWrap = (RelativeLayout)view.findViewById(R.id.member_scanWrap);
		member_referrerWrap = (RelativeLayout)view.findViewById(R.id.member_referrerWrap);
		Customer_serviceWrap = (RelativeLayout)view.findViewById(R.id.Customer_serviceWrap);
		Customer_serviceTell = (TextView)view.findViewById(R.id.Customer_serviceTell);
		already_referrer = (TextView)view.findViewById(R.id.already_referrer);
		member_ticketCenterWrap = (RelativeLayout)view.findViewById(R.id.member_ticketCenterWrap);
		member_searshWrap = (RelativeLayout)view.findViewById(R.id.member_searshWrap);
		member_preffontWrap = (RelativeLayout)view.findViewById(R.id.member_preffontWrap);
		excChangeWrap = (RelativeLayout)view.findViewById(R.id.excChangeWrap);
		member_FavoritesWrap = (RelativeLayout)view.findViewById(R.id.member_FavoritesWrap);
		member_sellGoodsWrap = (RelativeLayout)view.findViewById(R.id.member_sellGoodsWrap);
		
		
		// Logged-in users see their store name and trigger both requests; others get a tappable
		// login prompt, and the logout button is hidden.
		if(Util.isLoginOk()){
			member_lips.setVisibility(View.GONE);
			member_toLogin.setVisibility(View.GONE);
			member_userName.setVisibility(View.VISIBLE);
			member_userName.setText(Contains.stvo.getStoreName());
			
			// The two threads run concurrently, but each writes its own field and posts to its own
			// Handler, so their order of completion does not matter.
			new Thread(queryCode).start();
			new Thread(queryReferrer).start();
			
		}else{
			member_userName.setVisibility(View.GONE);
			outLogin.setVisibility(View.GONE);
			member_toLogin.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The activityName extra tells LoginActivity which screen sent the user.
					intent.putExtra("activityName", "member");
					intent.setClass(view.getContext(),LoginActivity.class);
					startActivity(intent);
				}
			});
		}
		
		
		// Runs in both branches, so every button gets a listener even when it is hidden or the
		// user is logged out.
		setViewClick();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setViewClick(){
		outLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Deletes every stored contact row: moveToFirst is false on an empty cursor, which
				// skips the loop, and column 0 is parsed as the row id passed to deleteContact.
				Contains.db.open();
				Cursor c = Contains.db.getAllContacts();
				if(c.moveToFirst())
				do{
					Contains.db.deleteContact(Long.parseLong(c.getString(0)));
				}while(c.moveToNext());
				c.close();
				Contains.db.close();
				
				// Clearing the stored login object before the cart data means the next screen
				// starts without a session.
				Contains.stvo = null;
				
				/*删除购物车数据*/
				if(Contains.carVo != null && Contains.carVo.getGoodsList() != null && Contains.carVo.getGoodsList().size() > 0){
					Contains.carVo.getGoodsList().clear();
					Contains.carVo = null;
				}
				
				if(Contains.goodList != null && Contains.goodList.size() > 0){
					Contains.goodList.clear();
					Contains.goodList = null;
				}
				
				if(Contains.goodsList != null && Contains.goodsList.size() > 0){
					Contains.goodsList.clear();
					Contains.goodsList = null;
				}
				
				Intent intent = new Intent();
				// Unlike the other login redirects, this one passes no activityName extra.
				intent.setClass(view.getContext(), LoginActivity.class);
				
				startActivity(intent);
			}
		});
		member_cartWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Cart and order send the same activityName extra whether the target is
				// MenuActivity or LoginActivity, so either screen knows which section was
				// requested.
				if(Util.isLoginOk()){
					intent.putExtra("activityName", "cart");
					intent.setClass(view.getContext(), MenuActivity.class);
				}else{
					intent.putExtra("activityName", "cart");
					intent.setClass(view.getContext(), LoginActivity.class);
				}
				startActivity(intent);
			}
		});
		member_orderWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if(Util.isLoginOk()){
					intent.putExtra("activityName", "order");
					intent.setClass(view.getContext(), MenuActivity.class);
				}else{
					intent.putExtra("activityName", "order");
					intent.setClass(view.getContext(), LoginActivity.class);
				}
				startActivity(intent);
			}
		});
		
		member_preffontWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Login-gated buttons open their screen when logged in and LoginActivity
				// otherwise.
				if(Util.isLoginOk()){
					intent.setClass(view.getContext(), MyPreffontActivity.class);
				}else{
					intent.setClass(view.getContext(), LoginActivity.class);
				}
				startActivity(intent);
			}
		});
		member_purseWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent inetnt = new Intent();
				if(Util.isLoginOk()){
					inetnt.setClass(view.getContext(), MyPurseActivity.class);
				}else{
					inetnt.setClass(view.getContext(), LoginActivity.class);
				}
				startActivity(inetnt);
			}
		});
		
		// This button and the black-list, search and exchange buttons open their screens without
		// checking login.
		member_other.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(view.getContext(), MemberOtherActivity.class);
				startActivity(intent);
			}
		});
		
		member_hmdWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(view.getContext(), MemberBackListActivity.class);
				startActivity(intent);
			}
		});
		
		Customer_serviceWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Builds a tel: URI from the number currently shown; ACTION_DIAL only opens the
				// dialer with it filled in and does not place the call.
				Uri telUri = Uri.parse("tel:"+Customer_serviceTell.getText().toString());
				 Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
			     startActivity(intent);
			}
		});
		
		member_scanWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Calling the fragment's own startActivityForResult makes the scan result come
                // back to this fragment's onActivityResult with code 1.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		
		member_referrerWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(Util.isLoginOk()){
					intent.setClass(view.getContext(), MemberRefereeManagementActivity.class);
				}else{
					intent.putExtra("activityName", "member");
					intent.setClass(view.getContext(), LoginActivity.class);
				}
				
				startActivity(intent);
			}
		});
		
		member_ticketCenterWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(Util.isLoginOk()){
					intent.setClass(view.getContext(), MemberPrizeHistoryActivity.class);
				}else{
					intent.putExtra("activityName", "member");
					intent.setClass(view.getContext(), LoginActivity.class);
				}	
				startActivity(intent);
			}
		});
		
		member_searshWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(view.getContext(), MemberSearchActivity.class);
				startActivity(intent);
			}
		});
		excChangeWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(view.getContext(), MemberExchangeActivity.class);
				startActivity(intent);
			}
		});
		member_FavoritesWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(Util.isLoginOk()){
					intent.setClass(view.getContext(), MemberFavoritesActivity.class);
				}else{
					intent.putExtra("activityName", "member");
					intent.setClass(view.getContext(), LoginActivity.class);
				}
				
				startActivity(intent);
			}
		});
		member_sellGoodsWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(Util.isLoginOk()){
					intent.setClass(view.getContext(), IntegralBillsActivity.class);
				}else{
					intent.putExtra("activityName", "member");
					intent.setClass(view.getContext(), LoginActivity.class);
				}
				
				startActivity(intent);
			}
		});
		
	}
	
	public void updateCodeUiFc(){
		// The image URL is baseUrl followed by the QR code path returned by queryCode, so this
		// depends on rvos having been filled by that request.
		LoadingImg.LoadingImg(view.getContext()).displayImage(Contains.baseUrl+rvos.getQrcode(), member_headerImgWrap);
	}
	
	
	/**
	 * Shows a confirmation dialog for binding the scanned referrer; Util.getMask returns the
	 * inflated view at index 0 and the Dialog at index 1.
	 */
	public void getSureMask(){
		// 显示dialog
		ArrayList<Object> lists = Util.getMask(view.getContext(), R.layout.activity_alert_info);
		
		View reNameView = (View)lists.get(0);
		
		((TextView)reNameView.findViewById(R.id.cantPositions)).setText("你确定把"+recommended.substring(recommended.indexOf("-")+1, recommended.length())+"作为你的推荐人么，一旦设定之后将不能再修改！");
		
		reNameDialog2 = (Dialog)lists.get(1);
		((TextView)reNameView.findViewById(R.id.sure)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The thread reads recommended when it runs, so a later scan before it starts
				// would change what gets sent.
				new Thread(addReferrer).start();
				reNameDialog2.dismiss();
			}
		});
		
		((TextView)reNameView.findViewById(R.id.no)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				reNameDialog2.dismiss();
			}
		});
	}
	
	/**
	 * 添加推荐人
	 * */
	Runnable addReferrer = new Runnable(){
		@Override
		public void run() {
			// Binds the scanned referrer to this store; it is started only from the confirm button
			// of the dialog.
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			
			// recommended carries the full scanned string, for example "abc-xyz", while
			// beRecommendedId is this store's id.
			params.add(new BasicNameValuePair("recommended",recommended));
			params.add(new BasicNameValuePair("beRecommendedId",Contains.stvo.getStoreId()+""));
			HttpPost postMethod = new HttpPost(Contains.baseUrl+"front/bindingRecommended4Store.xhtml?");
			
			ResultVo rvo = new ResultVo();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod); // 执行POST方法			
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
			
			// The reply's success field is mapped to a code: "success" gives 1 and "error" gives
			// 2; a null body, a non-200 status or any other value gives 3.
			if(rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")){
				msg.what = 1;
			}else if(rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("error")){
				msg.what = 2;
			}else{
				msg.what = 3;
			}
			addReferrerResult.sendMessage(msg);
		}
	};
	Handler addReferrerResult = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1){
				// For a scan of "abc-xyz", indexOf('-') is 3, so the substring starts at 4 and
				// shows "xyz"; with no '-' indexOf gives -1 and the whole string is shown.
				Toast.makeText(view.getContext(), "添加成功-推荐人："+recommended.substring(recommended.indexOf("-")+1, recommended.length()), Toast.LENGTH_LONG).show();
				already_referrer.setText("推荐我的人："+recommended.substring(recommended.indexOf("-")+1, recommended.length()));
			}else if(msg.what == 2){
				// Code 2 means the server refused because this store already has a referrer.
				Toast.makeText(view.getContext(), "已经存在推荐人", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(view.getContext(), "网络不给力呀", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 查询对应门店的推荐人
	 * */
	Runnable queryReferrer = new Runnable(){
		@Override
		public void run() {
			// Looks up the referrer already bound to this store and reports it to
			// updateRecommendedUi.
			params2 = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params2, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params2.add(new BasicNameValuePair("storeId",Contains.stvo.getStoreId()+""));
			HttpPost postMethod = new HttpPost(Contains.baseUrl+"front/queryMyRecommended.xhtml?");
			
			rvo5 = new ResultVo();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params2, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod); // 执行POST方法			
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					rvo5 = gson.fromJson(strResult, ResultVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			// "isexist" gives what=2; any other non-null success value gives what=1 and is itself
			// the referrer name; a null reply or null success leaves what at 0.
			if(rvo5 != null && rvo5.getSuccess() != null && rvo5.getSuccess().equals("isexist")){
				msg.what = 2;
			}else if(rvo5 != null && rvo5.getSuccess() != null && !rvo5.getSuccess().equals("isexist")){
				msg.what = 1;
			}
			updateRecommendedUi.sendMessage(msg);
		}
	};
	Handler updateRecommendedUi = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1){
				// The success field of the reply is shown as the referrer's name.
				already_referrer.setText("推荐我的人："+rvo5.getSuccess());
			}else{
				// Both what=2 and the default 0 end up here, asking the user to scan a code to
				// bind a referrer.
				already_referrer.setText("扫一扫二维码绑定推荐人");
			}
		}
	};
	
}
