/*
 * Shows the current store's order totals month by month, with a grand total in the header.
 * onCreate binds the views and starts queryTransactionHistory on a worker thread. That thread
 * posts the store id, parses the JSON array into mieList and sends code 1 for a non-empty list or
 * 2 otherwise. The handler runs on the main thread and either builds the list through updateUi and
 * sunCont or shows the empty label. mieList is written only by the worker and read only after code
 * 1 arrives.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.MorderInfoVo;
import com.jallara.ddkg.util.SysApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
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

/** 积分帐单 **/

public class IntegralBillsActivity extends BaseActivity {

	private ImageButton referees_return;
	private ListView integralBillsList;
	private TextView integralBills;
	private List<MorderInfoVo> mieList;
	private TextView integralBills_none;
	private List<BasicNameValuePair> params1;

	/**
	 * Formats with exactly two decimals, for example 1234.5 becomes "1234.50"; both the rows and
	 * the header use it.
	 */
	DecimalFormat f = new DecimalFormat("0.00"); 

	Runnable queryTransactionHistory = new Runnable() {

		@Override
		public void run() {
			params1 = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params1, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// Contains.stvo must already be set; its store id is the only parameter sent.
			params1.add(new BasicNameValuePair("storeId", Contains.stvo
					.getStoreId() + ""));
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/" + "queryOrderInfo4M.xhtml?");
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
				// A TypeToken is needed so that Gson builds a LinkedList of MorderInfoVo rather
				// than generic maps.
				Type type = new TypeToken<LinkedList<MorderInfoVo>>() {
				}.getType();
				HttpResponse httpResponse = httpClient.execute(postMethod);
				// On a non-200 status, mieList stays null and the handler later shows the empty
				// label.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Gson gson = new Gson();
					mieList = gson.fromJson(strResult, type);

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
			Message msg = new Message();
			// A null list and an empty list both give code 2; the screen does not tell a network
			// failure apart from having no orders.
			if (mieList != null && mieList.size() > 0) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}

			resultQueryTransactionHistory.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler resultQueryTransactionHistory = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			setOnClicks();
			if (msg.what == 1) {
				updateUi();
			} else {
				// The list is left unfilled and only the "none" label appears.
				integralBills_none.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_bills);
		SysApplication.getInstance().addActivity(this);
		referees_return = (ImageButton) findViewById(R.id.referees_return);
		integralBillsList = (ListView) findViewById(R.id.integralBillsList);
		integralBills = (TextView) findViewById(R.id.integralBills);
		integralBills_none = (TextView) findViewById(R.id.integralBills_none);
		setOnClicks();
		// Started only after every view is found, so the handler can use them when the reply
		// arrives.
		new Thread(queryTransactionHistory).start();
	}

	public void updateUi() {
		ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < mieList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each row label is the month number followed by "月".
			map.put("transactionAction", mieList.get(x).getMonth() + "月"); // 月份
			// The total arrives as a string and is parsed here; for example "85.5" is shown as
			// "￥85.50". A non-numeric value throws on the UI thread.
			map.put("transactionNum",
					"￥" + f.format(Double.parseDouble(mieList.get(x).getSumOrderPrice()))); // 当月订单总额
			dateList.add(map);
		}
		// The header shows the sum of all rows, computed by sunCont.
		integralBills.setText(sunCont());
		// Keys and view ids are paired by position: the month label goes to transactionAction and
		// the amount to transactionNum.
		SimpleAdapter ha = new SimpleAdapter(this, dateList,
				R.layout.activity_integral_bills_list, new String[] {
						"transactionAction", "transactionNum" }, new int[] {
						R.id.transactionAction, R.id.transactionNum });
		integralBillsList.setAdapter(ha);
	}

	public void setOnClicks() {
		referees_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sums the monthly totals, for example "10.5" and "20" give 30.5, returned as "30.50". It
	 * assumes mieList is non-null.
	 */
	public String sunCont() {
		double count = 0;
		for (int x = 0; x < mieList.size(); x++) {
			double integral = Double.parseDouble(mieList.get(x).getSumOrderPrice());
			count = count + integral;
		}
		return f.format(count);
	}

}
