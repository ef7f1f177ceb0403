/*
 * Shows the referees bound to the current store. onCreate binds the views and starts
 * loadingBackList on a new thread. That thread POSTs the store id and pullType 4 to the
 * queryRecommended endpoint and parses the JSON into the shared recommended list. It then sends
 * code 1, 2 or 3 to handler, which runs on the main thread, hides the loading overlay, and either
 * fills the list through addBackList or shows the empty hint. Tapping a row passes that referee's
 * QR code path, name and binding time to MemberRefereesActivity.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.QueryRecommendedVo;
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
import org.apache.http.util.EntityUtils;

/**
 * 推荐人管理的界面
 */
@SuppressLint("HandlerLeak")
public class MemberRefereeManagementActivity extends BaseActivity {

	ImageView refereeManagement_return;      //顶部返回键
	ListView RefereeManagementList;          //推荐人列表
	TextView RefereeManagementIsNullLips;    //推荐人为空提示
	List<BasicNameValuePair> params = null;  //查询参数
	/**
	 * Written only by the worker thread and read on the UI thread after the handler message
	 * arrives. It stays null when the request throws, the status is not 200 or the JSON cannot be
	 * parsed. List row positions index straight into it.
	 */
	LinkedList<QueryRecommendedVo> recommended = null;  //推荐人vo类
	RelativeLayout order_loadingData;        //等待加载框
	/**
	 *  运行方法: loadingBackList
	 *  说明 ： 加载推荐人信息
	 * */
	Runnable loadingBackList = new Runnable() {
		@Override
		public void run() {
			// A fresh list is built on every run, so parameters from an earlier load are never
			// re-sent.
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("storeId", Contains.stvo.getStoreId()+""));
			// The 4+"" concatenation sends pullType as the string "4", since form parameters are
			// strings.
			params.add(new BasicNameValuePair("pullType", 4+""));
			HttpPost postMethod = new HttpPost(
					Contains.baseUrl+"front/queryRecommended.xhtml?");
			try {
				// The TypeToken keeps the generic element type, so Gson builds QueryRecommendedVo
				// objects instead of a raw list of maps.
				Type types = new TypeToken<LinkedList<QueryRecommendedVo>>() { }.getType();
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				// Only a 200 response is parsed; any other status leaves recommended as it was,
				// which is null on the first run.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					recommended = gson.fromJson(strResult,types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			// Codes: 1 means at least one referee, 2 means the server returned an empty list, and
			// 3 means nothing was parsed (network error, non-200 status or bad JSON).
			Message mag = new Message();
			if (recommended!=null && recommended.size()>0) {
				mag.what=1;
			}else {
				if(recommended!=null && recommended.size()==0){
					mag.what =2;
				}else{
					mag.what=3;
				}
			}
			// The Handler was created during activity construction on the main thread, so
			// handleMessage touches the views on that thread.
			handler.sendMessage(mag);
		}
	};
	/**
	 *  对象: handler
	 *  说明 ： 更新列表信息在ListView中
	 * */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden for all three codes, so it never stays up after a load
			// finishes.
			order_loadingData.setVisibility(View.GONE);
			if (msg.what==1) {  //查询到推荐人，并设置ListView可见
				RefereeManagementList.setVisibility(View.VISIBLE);
				addBackList();
			}else {
				if (msg.what==2) { //当前无推荐人，显示提示语
					RefereeManagementIsNullLips.setVisibility(View.VISIBLE);
				}else {           //与服务器连接中断，无法获取推荐人信息。
					// Code 3 shows the same empty hint as code 2 and adds a toast about the lost
					// connection.
					RefereeManagementIsNullLips.setVisibility(View.VISIBLE);
					Toast.makeText(MemberRefereeManagementActivity.this, "无法连接到服务器!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referee_management);
		SysApplication.getInstance().addActivity(this);
		order_loadingData = (RelativeLayout) findViewById(R.id.order_loadingData);
		refereeManagement_return = (ImageView) findViewById(R.id.RefereeManagement_return);
		RefereeManagementList = (ListView) findViewById(R.id.RefereeManagementList);
		RefereeManagementIsNullLips = (TextView) findViewById(R.id.RefereeManagementIsNullLips);
		// Because onCreate runs on the main thread, the worker's message can only be handled after
		// onCreate returns. The GONE below therefore cannot overwrite a VISIBLE set by the
		// handler.
		new Thread(loadingBackList).start();
		RefereeManagementIsNullLips.setVisibility(View.GONE);
		refereeManagement_return.setOnClickListener(new returnClickListen());   //顶部返回键点击事件
	}
	class returnClickListen implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			MemberRefereeManagementActivity.this.finish();
		}
	}
	/**
	 *  运行方法: addBackList
	 *  说明 ： 推荐人列表加载 
	 * */
	public void addBackList(){
		// Looks up the same ListView the field already holds.
		ListView RefereeManagementList = (ListView)findViewById(R.id.RefereeManagementList);
		ArrayList<HashMap<String, Object>> dateSource = new ArrayList<HashMap<String,Object>>();
		// Builds one map per referee, in list order, so row x shows recommended.get(x).
		for (int x=0;x<recommended.size();x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("RefereeManagementListName", recommended.get(x).getRecommendedMemberName());
			dateSource.add(map);
		}
		// The key RefereeManagementListName is bound to the TextView of the same id in each row
		// layout.
		SimpleAdapter sa = new SimpleAdapter(this, 
				dateSource, 
				R.layout.referee_management_list, 
				new String[]{"RefereeManagementListName"}, 
				new int[]{R.id.RefereeManagementListName});
		RefereeManagementList.setAdapter(sa);
		RefereeManagementList.setOnItemClickListener(new orderListItemListen());
	}
	class orderListItemListen implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent();
			intent.setClass(MemberRefereeManagementActivity.this, MemberRefereesActivity.class);
			// position comes from the adapter built in the same order as recommended, so it picks
			// the tapped referee.
			intent.putExtra("codeImg", recommended.get(position).getRecommendedQrcode());
			intent.putExtra("codeName", recommended.get(position).getRecommendedMemberName());
			intent.putExtra("codeJoinTime", recommended.get(position).getBindingRecommendedTime());
			startActivity(intent);
		}
	}
}
