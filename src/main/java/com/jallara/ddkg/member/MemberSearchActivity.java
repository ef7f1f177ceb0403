/*
 * Looks up a product by the barcode typed into the input box. A button click hides the old result,
 * shows the loading overlay, disables the button and runs searchThread on a new thread. That
 * thread POSTs the county id and barcode to the SuoYuan endpoint and parses the reply into the
 * shared syvo field. It sends code 1 when a goods name came back and 2 otherwise. handler then
 * re-enables the button, hides the overlay, and either shows the result box filled by updateUi or
 * a not-found toast.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.SuoYuanVo;
import com.jallara.ddkg.entity.subSupplierVo;
import com.jallara.ddkg.util.SysApplication;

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

/**
 * 产品条形码查询的界面
 */
public class MemberSearchActivity extends BaseActivity {

	private EditText telInput;              //条形码输入框
	private Button reg_goto;                //查询按钮
	private TextView memberSearch_goodName; //查询到的条形码所对应的商品名
	private TextView memberSearch_supplier; //查询到的条形码所对应的供应商名
	private ListView memebrSearch_dealerList; //查询到的条形码所对应的代理商列表
	/**
	 * Replaced by the worker thread on each search; updateUi reads it only after code 1, which
	 * guarantees it is non-null with a goods name.
	 */
	private SuoYuanVo syvo;                   //查询到的条形码所对应的信息Vo类
	private List<BasicNameValuePair> params;  //查询参数
	private RelativeLayout memberSearchLoading;//查询加载
	private LinearLayout select_result;        //查询结果框
	ImageView reg_first_return;  //点击跳转到上一个Activity(返回)
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){         //更新UI
		@Override
		public void handleMessage(Message msg) {
			// Re-enabling here pairs with the disable in the click handler, so the button starts
			// at most one search at a time.
			reg_goto.setEnabled(true);
			memberSearchLoading.setVisibility(View.GONE);
			if (msg.what==1) {
				select_result.setVisibility(View.VISIBLE);
				updateUi();
			}else {
				Toast.makeText(MemberSearchActivity.this, "你查询的条形码不存在", Toast.LENGTH_SHORT).show();
			}
		}
	};
	Runnable searchThread=new Runnable() {    //查询线程
		@Override
		public void run() {
			// Parameters are rebuilt per search; the barcode text is read from the EditText on the
			// worker thread.
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("countyId", Contains.stvo.getCountyId()+""));
			params.add(new BasicNameValuePair("goodInfoCode", telInput.getText().toString()));
			HttpPost postMethod = new HttpPost(
					Contains.baseUrl+"front/SuoYuan.xhtml?");
			// A new object replaces the previous search's result before the request, so a failed
			// or non-200 call cannot redisplay old data.
			syvo = new SuoYuanVo();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					syvo = gson.fromJson(strResult,SuoYuanVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			// Every failure, including network errors and a null parse result, maps to code 2. The
			// user then sees the same "barcode does not exist" toast as for an unknown code.
			if (syvo!=null && syvo.getGoodsName()!=null) {
				msg.what=1;
			}else {
				msg.what=2;
			}
			handler.sendMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_one_search);
		SysApplication.getInstance().addActivity(this);
		telInput = (EditText) findViewById(R.id.reg_first_tel);         //条形码输入框
		reg_goto = (Button) findViewById(R.id.reg_first_goto);         //查询按钮
		final ImageView clearImg=(ImageView) findViewById(R.id.reg_first_clearTell);           //清空输入框
		reg_first_return = (ImageView) findViewById(R.id.memberSearch_return); //点击跳转到上一个Activity(返回)
		memberSearch_goodName = (TextView) findViewById(R.id.memberSearch_goodName); //商品名
		memberSearch_supplier = (TextView) findViewById(R.id.memberSearch_supplier); //供应商
		memebrSearch_dealerList = (ListView) findViewById(R.id.memebrSearch_dealerList); //代理商列表
		select_result = (LinearLayout) findViewById(R.id.select_result);              //结果框    
		memberSearchLoading = (RelativeLayout) findViewById(R.id.memberSearchLoading); //加载框
		// The clear icon is shown only while the input has focus.
		telInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {          //对输入框的焦点进行监听
			@Override
			public void onFocusChange(View v, boolean hasFocus) {                //输入框有焦点则把删除键显示，没有焦点则隐藏
				if (hasFocus) {
					clearImg.setVisibility(View.VISIBLE);
				}else {
					clearImg.setVisibility(View.INVISIBLE);
				}
			}
		});
		clearImg.setOnClickListener(new View.OnClickListener() {             //点击清空输入框
			@Override
			public void onClick(View v) { telInput.setText("");}
		});
		reg_goto.setOnClickListener(new View.OnClickListener() {             //点击查询按钮
			@Override
			public void onClick(View v) {
				// Hiding the result, showing the overlay, starting the thread and disabling the
				// button all run on the UI thread. The worker's message can only be handled after
				// this click handler returns.
				if(telInput.getText() != null){
					select_result.setVisibility(View.GONE);
					memberSearchLoading.setVisibility(View.VISIBLE);
					new Thread(searchThread).start();
					reg_goto.setEnabled(false);
				}else {
					// In this branch a toast appears only when the stored province is null.
					if(Contains.stvo.getProvince()==null){
						Toast.makeText(MemberSearchActivity.this, "地区不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		reg_first_return.setOnClickListener(new View.OnClickListener() {     //返回键
			@Override
			public void onClick(View v) {
				MemberSearchActivity.this.finish();
			}
		});
	}
	/**
	 *  对象: updateUi
	 *  说明 ： 把查询到的信息显示到界面上
	 * */
	public void updateUi(){
		memberSearch_goodName.setText("商品名："+syvo.getGoodsName());
		// A null supplier name falls back to a fixed "no local agent" text instead of printing
		// "null".
		if (syvo.getSupplierName()!=null) {   //商品有供应商
			memberSearch_supplier.setText("供应商："+syvo.getSupplierName());
		}else {
			memberSearch_supplier.setText("供应商："+"本地区暂无代理");
		}
		ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String,Object>>();
		// The dealer list is shown only for a non-null, non-empty list and hidden otherwise, so a
		// search without dealers never shows an earlier search's rows.
		if (syvo.getSubSupplierVo()!=null&&syvo.getSubSupplierVo().size()!=0) { //当前商品有对应代理商
			memebrSearch_dealerList.setVisibility(View.VISIBLE);
			for (int x=0;x<syvo.getSubSupplierVo().size();x++) {    //把代理商加入代理商列表中
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each element is cast to subSupplierVo to read its name, stored under the key
				// bound to the row's search_textHistory TextView.
				map.put("search_textHistory", ((subSupplierVo) syvo.getSubSupplierVo().get(x)).getSubSupplierName());
				dateList.add(map);
			}
			// Reuses the search-history row layout, with one TextView per dealer.
			SimpleAdapter adp = new SimpleAdapter(this, dateList, 
					R.layout.activity_searchhistory, 
					new String[]{"search_textHistory"}, 
					new int[]{R.id.search_textHistory});
			memebrSearch_dealerList.setAdapter(adp);
		}else {
			memebrSearch_dealerList.setVisibility(View.GONE);
		}
	}
}
