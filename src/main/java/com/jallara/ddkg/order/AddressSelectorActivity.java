/*
 * Lets the user pick a region three levels deep from lists fetched from the server, then returns
 * the chosen names to AddAddressActivity. onCreate starts loadingAddress with no parent id; it
 * fills regvo on a worker thread and signals handler, which rebuilds the list through updateUi.
 * Each tap appends the region name to nowSelect and raises addressLevel. The first two taps load
 * that region's children using its id as pid, and the third tap returns the accumulated text.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.RegionEntity;
import com.jallara.ddkg.util.SysApplication;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 这个支持添加地址：（选择输入）
 */
public class AddressSelectorActivity extends BaseActivity{
	/**
	 * Header that accumulates each tapped region name followed by a space; its full text becomes
	 * the result.
	 */
	TextView nowSelect;
	/**
	 * Regions behind the rows on screen; replaced by each load and read by every tap.
	 */
	List<RegionEntity> regvo;
	List<BasicNameValuePair> params = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_selector);
		SysApplication.getInstance().addActivity(this);
		nowSelect = (TextView) findViewById(R.id.nowSelect);
		new Thread(loadingAddress).start();	
	}
	public void updateUi(){
		// Rows are rebuilt from regvo in order, so list position n maps to regvo.get(n).
		ListView goodlistView = (ListView) findViewById(R.id.addressList);
		ArrayList<HashMap<String, Object>> isCon = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < regvo.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("addressList_address", regvo.get(x).getRegionName());
			isCon.add(map);
		}
		SimpleAdapter sm = new SimpleAdapter(this, isCon,
				R.layout.address_list, new String[] { "addressList_address" },
				new int[] { R.id.addressList_address });
		goodlistView.setAdapter(sm);
		goodlistView.setOnItemClickListener(new setAddressListListen());
	}
	/**
	 * 地址列表的点击监听，选满三级后返回结果
	 */
	class setAddressListListen implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// While the next level loads, or after it failed, the rows shown have no region behind
			// them in regvo, so the tap is ignored.
			if (regvo == null || position >= regvo.size()) return;
			// Example: starting from 1, the first two taps give 2 and 3 and each loads children;
			// the third tap gives 4 and returns the result.
			addressLevel += 1;
			nowSelect.setText(nowSelect.getText().toString()
					+ regvo.get(position).getRegionName() + " ");
			if (addressLevel <= 3) {
				if (regvo != null && regvo.size() > 0) {
					// The tapped region's id becomes the pid for the next load.
					addressId = regvo.get(position).getRegionId()+ "";
				}
				new Thread(loadingAddress).start();

			} else {
				Intent intent = new Intent().setClass(
						AddressSelectorActivity.this, AddAddressActivity.class);
				intent.putExtra("address", nowSelect.getText().toString());
				// Result code 1 with the accumulated text under "address", which
				// AddAddressActivity trims and shows.
				setResult(1, intent);
				finish();
			}
			
		}

	}
	/**
	 * Starts at 1 and rises by one per accepted tap; read and changed only on the UI thread.
	 */
	int addressLevel = 1;
	/**
	 * Null on the first load, so no pid is sent and the top-level regions are requested.
	 */
	String addressId = null;
	Runnable loadingAddress = new Runnable() {
		@Override
		public void run() {
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, HTTP.UTF_8);
			HttpClient httpClient = new DefaultHttpClient();
			if (addressId != null) {
				params.add(new BasicNameValuePair("pid",  addressId));
			}

			HttpPost postMethod = new HttpPost(Contains.baseUrl+"front/queryRegionBack.xhtml");
			regvo = new LinkedList<RegionEntity>();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse httpResponse = httpClient.execute(postMethod);
				Type types = new TypeToken<LinkedList<RegionEntity>>(){}.getType();
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Gson gson = new Gson();
					// Gson can yield null for an empty body; the check below treats a null or
					// empty result as a failure.
					regvo = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			// what 1 only when the load produced at least one region.
			if (regvo != null && regvo.size() > 0) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			handler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				updateUi();
			} else {
				Toast.makeText(AddressSelectorActivity.this, "无法获取地址信息", Toast.LENGTH_LONG).show();
			}

		}
	};
	@Override
	public void onBackPressed() {
		// Back returns code 1 with no "address" extra, so the caller leaves its address field
		// unchanged.
		Intent intent = new Intent().setClass(this, AddAddressActivity.class);
		setResult(1, intent);
		finish();
	}

	
}
