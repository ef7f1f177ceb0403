/*
 * Shows a store's shipping addresses and lets the user pick one, open one for editing or delete
 * one. onCreate shows the loading dialog and starts loadingAddress. That thread POSTs the store
 * id, parses the JSON reply into addressList with Gson and messages updateAddressUI. The handler
 * dismisses the dialog and builds two parallel lists from addressList: the selectable list, and a
 * delete list with one row per address. It then sizes both lists and wires the buttons. The edit
 * button toggles the delete list and isEdit, which decides where a tapped address goes; a delete
 * trims addressList first, then a worker POSTs the id and deleteed redraws or reloads.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.entity.ShippAddressEntity;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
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

/**
 * 收货人地址
 *
 */
@SuppressLint("HandlerLeak")
public class ConsigneeInfoActivity extends BaseActivity {
	/**
	 * The query string starts empty; the store id travels in the POST form body, not in the URL.
	 */
	private String loginUrl = Contains.baseUrl
			+ "front/queryStoreShippAddressforAndroid.xhtml?";
	/**
	 * Used by the load thread, which replaces it with a fresh list before adding its single
	 * parameter; each delete thread keeps its own list.
	 */
	List<BasicNameValuePair> params = null;
	/** load data**/
	private Dialog reNameDialogs1;
	/** 新增页面*/
	private TextView new_consigneeInfo;
	private ImageButton consigneeInfo_return;
	/** 编辑*/
	TextView consigneeInfo_edit;
	/** 收货人地址列表(获取地址)**/
	ListView consigneeInfo_list;
	/** 收货人地址列表(编辑状态获取地址)**/
	ListView consigneeInfo_editList;
	/**
	 * Shared by the worker threads and the handlers: loadingAddress replaces it, delete taps
	 * shrink it, and every row position in both list views indexes into it.
	 */
	List<ShippAddressEntity> addressList;
	/** true==编辑状态   false==非编辑状态*/
	boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_info);
		SysApplication.getInstance().addActivity(this);
		consigneeInfo_edit= (TextView) findViewById(R.id.consigneeInfo_edit);
		consigneeInfo_editList = (ListView) findViewById(R.id.consigneeInfo_editList);
		consigneeInfo_return = (ImageButton) findViewById(R.id.consigneeInfo_return);
		// The dialog must exist before the load starts, because updateAddressUI dismisses it on
		// every outcome.
		getDataMask();
		new Thread(loadingAddress).start();
	}
	/** 获取收货人地址*/
	public void getConsigneeInfoList(List<ShippAddressEntity> addressLists){
		// Builds one row map per address in list order, so row position equals addressList index;
		// province, city and county are joined with single spaces, e.g. "A B C".
		consigneeInfo_list=(ListView) findViewById(R.id.consigneeInfo_list);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int x=0;x<addressLists.size();x++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("InfoListName", addressLists.get(x).getShippName());
			map.put("InfoListTell", addressLists.get(x).getPhoneNumber());
			map.put("InfoListAdressF", addressLists.get(x).getProvince()+" "+addressLists.get(x).getCity()+" "+addressLists.get(x).getCounty());
			map.put("InfoListAdressInfo", addressLists.get(x).getDetailAddress());
			listItem.add(map);
		}
		SimpleAdapter sat = new SimpleAdapter(this, listItem,
				R.layout.activity_consigneeinfo_list, new String[] {
					"InfoListName", "InfoListTell", "InfoListAdressF","InfoListAdressInfo" }, new int[] {
					R.id.InfoListName, R.id.InfoListTell,
					R.id.InfoListAdressF,R.id.InfoListAdressInfo });
		consigneeInfo_list.setAdapter(sat);
		consigneeInfo_list.setOnItemClickListener(new setOnItemClick());
	}
	/**
	 * Called after every successful load; setOnClickListener replaces any earlier listener, so
	 * repeated calls do not stack handlers.
	 */
	public void getChildrenView(){
		new_consigneeInfo = (TextView) findViewById(R.id.new_consigneeInfo);
		new_consigneeInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConsigneeInfoActivity.this, AddAddressActivity.class);
				startActivity(intent);
			}
		});
		consigneeInfo_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete list's visibility decides the toggle, and isEdit is kept in step with
				// it here.
				if(consigneeInfo_editList.getVisibility()==View.VISIBLE){
					consigneeInfo_edit.setText("编辑");
					consigneeInfo_editList.setVisibility(View.GONE);
					isEdit = false;
				}else{
					consigneeInfo_edit.setText("完成");
					consigneeInfo_editList.setVisibility(View.VISIBLE);
					isEdit = true;
				}
			}
		});
		consigneeInfo_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** 编辑状态*/
	public void loadingEditAddress(List<ShippAddressEntity> addressLists){
		// The rows carry no data: the empty from/to arrays bind nothing, and one empty map per
		// address only makes the row count and positions match addressList.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int x=0;x<addressLists.size();x++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			listItem.add(map);
		}
		SimpleAdapter sat = new SimpleAdapter(this, listItem,
				R.layout.activity_deleteaddress, new String[] { }, new int[] { });
		consigneeInfo_editList.setAdapter(sat);
		consigneeInfo_editList.setOnItemClickListener(new setDeleteAddressClick());
	}
	
	/**
	 * A tap passes the row's id, default flag and displayed texts on; in edit mode the target is
	 * AddAddressActivity, otherwise SureOrderActivity, and this screen finishes either way.
	 */
	class setOnItemClick implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			if(isEdit){
				intent.setClass(ConsigneeInfoActivity.this, AddAddressActivity.class);
			}else{
				intent.setClass(ConsigneeInfoActivity.this,SureOrderActivity.class);
			}
			// The id and the default flag become strings by concatenation with ""; the other
			// extras are read back from the tapped row's TextViews.
			intent.putExtra("addressId",""+addressList.get(position).getShippAddressId());
			intent.putExtra("addressName",((TextView)view.findViewById(R.id.InfoListName)).getText().toString());
			intent.putExtra("addressTel",((TextView)view.findViewById(R.id.InfoListTell)).getText().toString());
			intent.putExtra("address",((TextView)view.findViewById(R.id.InfoListAdressF)).getText().toString());
			intent.putExtra("defaultAddress",""+addressList.get(position).getDefaultFlag());
			intent.putExtra("addressDe",((TextView)view.findViewById(R.id.InfoListAdressInfo)).getText().toString());
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Deletes the address at the tapped row position of the delete list, which lines up with
	 * addressList.
	 */
	class setDeleteAddressClick implements OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The id is read before the loop, because each removal shifts later entries down.
			int addressIDs=addressList.get(position).getShippAddressId();
			int len=addressList.size();
			// Removes every entry with this id from the local list before the server confirms the
			// delete; on failure the list and the rows are loaded again from the server.
			for(int i=0;i<len;i++){
				if(addressList.get(i).getShippAddressId()==addressList.get(position).getShippAddressId()){
					addressList.remove(i);
					len--;
				}
			}
			deleteAddress(addressIDs);
		}
	}
	
	/** 根据商家ID获取地址线程*/
	Runnable loadingAddress = new Runnable() {
		@Override
		public void run() {
			// A fresh list on each run, since this field is reused by repeated loads.
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("storeId", ""+Contains.stvo.getStoreId()));
			HttpPost posta = new HttpPost(loginUrl);
			HttpResponse response;
			// Reset before the request: on a non-200 status or any caught exception it stays this
			// empty list, so the handler still gets what=1 and draws empty lists.
			addressList = new LinkedList<ShippAddressEntity>();
			try {
				posta.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				response = httpClient.execute(posta);
				// 地址列表的类型
				Type types = new TypeToken<LinkedList<ShippAddressEntity>>() {
				}.getType();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					addressList = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			
			// Only a null from Gson, e.g. for an empty body, leads to what=2 and the no-address
			// toast.
			if (addressList != null) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			updateAddressUI.sendMessage(msg);
		}
	};
	
	/** 动态更新UI界面*/
	@SuppressLint("HandlerLeak")
	Handler updateAddressUI = new Handler() {
		public void handleMessage(Message msg) {
			reNameDialogs1.dismiss();

			if (msg.what == 1) {
				getConsigneeInfoList(addressList);
				loadingEditAddress(addressList);
				// The heights are set after the adapters, because both methods read the adapter's
				// count.
				setListViewH();
				setListViewH1();
				getChildrenView();
			}else{
				Toast.makeText(ConsigneeInfoActivity.this, "您暂时还没有地址!",Toast.LENGTH_LONG).show();
			}
		};
	};
	
	/** 删除地址*/
	public void deleteAddress(final int addressID){
		// Each delete gets its own thread and its own params list, so concurrent deletes share no
		// request state.
		Runnable deleteAddressRunnable=new Runnable(){

			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				URLEncodedUtils.format(params, "UTF-8");
				HttpClient httpClient = new DefaultHttpClient();
				params.add(new BasicNameValuePair("shippAddressId", ""+addressID));
				HttpPost posta = new HttpPost(Contains.baseUrl+"front/deleteStoreShippAddressforAndroid.xhtml?");
				HttpResponse response;
				ResultVo rvo = null;
				try {
					posta.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					response = httpClient.execute(posta);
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
				// Success needs a parsed reply whose success field equals "success"; the null
				// checks cover a non-200 status, a failed request or a reply without that field.
				if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				deleteed.sendMessage(msg);
			}
		};
		new Thread(deleteAddressRunnable).start();
	}
	
	/**
	 * On success the lists are redrawn from the already trimmed addressList, without another
	 * request.
	 */
	Handler deleteed=new Handler(){
		public void handleMessage(Message mags){
			if(mags.what==1){
				Toast.makeText(ConsigneeInfoActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				getConsigneeInfoList(addressList);
				loadingEditAddress(addressList);
			}else{
				Toast.makeText(ConsigneeInfoActivity.this, "删除失败", Toast.LENGTH_LONG).show();
				// The trimmed addressList no longer matches the rows shown, so both are reloaded.
				getDataMask();
				new Thread(loadingAddress).start();
			}
		};
	};
	
	/**
	 * 根据子项的数量 设置listview的高度
	 */
	public void setListViewH(){
		// With no addresses the list keeps the height from its layout.
		if(addressList==null||addressList.size()==0)return;
		ListAdapter listAdapter = consigneeInfo_list.getAdapter();
		int itemNum = listAdapter.getCount();
		int heights = 95 * itemNum;// 每项高95dp
		ViewGroup.LayoutParams params = consigneeInfo_list.getLayoutParams();
		// Example: 3 items give 95 * 3 = 285 dp, which is passed to Util.dp2px for the height set
		// here.
		params.height =Util.dp2px(this, heights);
		consigneeInfo_list.setLayoutParams(params);

	}

	/**
	 * 根据子项的数量 设置listview的高度
	 */
	public void setListViewH1(){
		if(addressList==null||addressList.size()==0)return;
		// Uses the selectable list's count; both adapters are built from the same addressList with
		// one row per address, so the two counts agree.
		ListAdapter listAdapter = consigneeInfo_list.getAdapter();
		int itemNum = listAdapter.getCount();
		int heights = 95 * itemNum;// 每项高95dp
		ViewGroup.LayoutParams params = consigneeInfo_editList.getLayoutParams();
		params.height =Util.dp2px(this, heights);
		consigneeInfo_editList.setLayoutParams(params);

	}

	/**加载 图层**/
	public void getDataMask() {
		// Keeps element 1 of what Util.getMask returns so the handlers can dismiss it; each call
		// replaces the dialog, including before a reload after a failed delete.
		reNameDialogs1 = (Dialog) Util.getMask(this,
				R.layout.activity_loading).get(1);

	}
}
