/*
 * Shows the blacklist entries recorded by the current store. onCreate shows only the progress view
 * and starts loadingBackList on a worker thread, which posts the store id as pullerId with
 * pullType 3 and parses the JSON array into qvo. The handler hides the progress view and shows the
 * list for a non-empty result, the empty note for an empty array, or the empty note plus an error
 * toast when nothing was parsed. addBackList turns each entry into a row map for BacksListApater.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.BacksListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.QueryPullerTheBlackVo;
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

/***
 * 黑名单列表
 * */
@SuppressLint("HandlerLeak")
public class MemberBackListActivity extends BaseActivity {

	ImageView back_return;// 返回按钮
	/**
	 * Visible from onCreate until the handler receives any result.
	 */
	RelativeLayout order_loadingData;// 加载进度标志
	ListView backList;
	TextView backListIsNullLips;
	List<BasicNameValuePair> params = null;
	/**
	 * Written by the worker thread and read by addBackList only after code 1 arrives.
	 */
	LinkedList<QueryPullerTheBlackVo> qvo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_list);
		SysApplication.getInstance().addActivity(this);

		order_loadingData = (RelativeLayout) findViewById(R.id.order_loadingData);// 加载进度标志
		back_return = (ImageView) findViewById(R.id.back_return);
		backList = (ListView) findViewById(R.id.backList);
		backListIsNullLips = (TextView) findViewById(R.id.backListIsNullLips);

		back_return.setOnClickListener(new returnClickListen());

		// Initial state: only the progress view is visible, and the list and empty note stay
		// hidden until the reply.
		order_loadingData.setVisibility(View.VISIBLE);
		backList.setVisibility(View.GONE);
		backListIsNullLips.setVisibility(View.GONE);

		new Thread(loadingBackList).start();

	}

	Runnable loadingBackList = new Runnable() {

		@Override
		public void run() {
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// Uses the current store id as pullerId, so Contains.stvo must be non-null.
			params.add(new BasicNameValuePair("pullerId", Contains.stvo
					.getStoreId() + ""));
			
			// pullType is always sent as the string "3".
			params.add(new BasicNameValuePair("pullType", 3 + ""));
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/" + "queryPullTheBlack4Android.xhtml?");
			try {

				Type types = new TypeToken<LinkedList<QueryPullerTheBlackVo>>() {
				}.getType();

				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse httpResponse = httpClient.execute(postMethod);
				// Only a 200 reply is parsed; otherwise qvo stays null and the result is code 3.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					
					Gson gson = new Gson();
					qvo = gson.fromJson(strResult, types);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			Message mag = new Message();

			// Codes: a non-empty list gives 1, an empty array gives 2, and null gives 3 (from a
			// failed request, a non-200 status, bad JSON or a literal null body).
			if ((qvo != null) && qvo.size() > 0) {
				mag.what = 1;
			} else if (qvo != null && qvo.size() == 0) {
				mag.what = 2;
			} else {
				mag.what = 3;
			}
			handler.sendMessage(mag);

		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress view is hidden for every outcome before the chosen view is shown.
			order_loadingData.setVisibility(View.GONE);
			if (msg.what == 1) {
				backList.setVisibility(View.VISIBLE);
				addBackList();
			} else if (msg.what == 2) {
				backListIsNullLips.setVisibility(View.VISIBLE);
			} else {
				// On failure the empty note is shown together with the toast, so the screen is not
				// left blank.
				backListIsNullLips.setVisibility(View.VISIBLE);
				Toast.makeText(MemberBackListActivity.this, "无法连接到服务器!", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	public void addBackList() {
		// This local variable hides the field of the same name but looks up the same view.
		ListView backList = (ListView) this.findViewById(R.id.backList);
		ArrayList<HashMap<String, Object>> dateSource = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < qvo.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("storeNameText", qvo.get(x).getPullName()); // 加入表内容

			// Time and reason are shown with fixed label prefixes.
			map.put("joinBackListReasonTime", "拉黑时间：" + qvo.get(x).getPullTime()); // 加入表内容
			map.put("joinBackListReason", "拉黑理由：" + qvo.get(x).getReason()); // 加入表内容
			map.put("delectToBackList", "取消拉黑"); // 加入表内容
			// The id is kept as text in a hidden view of the row.
			map.put("joinBackListId", qvo.get(x).getPulleredId() + ""); // 黑名单id，隐藏不可见
			// "pullerId" is not among the keys bound to views below, so it stays only in the row
			// map.
			map.put("pullerId", qvo.get(x).getPullerId() + ""); // 拉黑者id
			dateSource.add(map); // 加入总表
		}

		// Keys and view ids are paired by position; the empty-note view is also handed to the
		// adapter.
		BacksListApater bap = new BacksListApater(this, dateSource,
				R.layout.back_list_list, new String[] { "storeNameText",
						"joinBackListReasonTime", "joinBackListReason",
						"delectToBackList", "joinBackListId" }, new int[] {
						R.id.storeNameText, R.id.joinBackListReasonTime,
						R.id.joinBackListReason, R.id.delectToBackList,
						R.id.joinBackListId }, this.backListIsNullLips);

		backList.setAdapter(bap);

	}

	/**
	 * The back button closes the screen.
	 */
	class returnClickListen implements OnClickListener {

		@Override
		public void onClick(View v) {
			MemberBackListActivity.this.finish();
		}
	}
}
