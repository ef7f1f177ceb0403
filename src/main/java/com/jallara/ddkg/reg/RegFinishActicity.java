/*
 * Binds a store identification code to a member account. The confirm button gets a waiting dialog
 * and checks that the code field is not empty. It then starts a background thread that posts the
 * code, plus the memberId from the launching intent, to the bindingStore endpoint. The thread
 * parses the JSON reply into a ResultVo, turns its success string into a message code and sends it
 * to the handler. The handler runs on the main thread, dismisses the dialog and shows the outcome,
 * opening the login screen on success. getDataMask must run before the thread starts, because both
 * the empty-input branch and the handler dismiss the dialog it stores.
 */
package com.jallara.ddkg.reg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class RegFinishActicity extends BaseActivity{
	/*绑定唯一标识码的页面*/
	private EditText soleCode;//唯一标识码输入框控件
	/**
	 * The trailing "?" stays on the URL, but the form fields travel in the POST body, not in the
	 * query string.
	 */
	private String loginUrl = Contains.baseUrl+ "front/bindingStore.xhtml?";//请求地址
	Dialog reNameDialogs1;
	/**
	 * Rebuilt from scratch on each run of runnable, so values from an earlier request never carry
	 * over.
	 */
	List<BasicNameValuePair> params;
	ImageView reg_first_return;
	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bound_coad);
		SysApplication.getInstance().addActivity(this);
		soleCode= (EditText)findViewById(R.id.soleCode);//唯一标识码输入框控件
		Button reg_goto = (Button)findViewById(R.id.reg_first_goto);
		final ImageView clearImg = (ImageView)findViewById(R.id.reg_first_clearTell);//清空输入框按钮
		reg_first_return = (ImageView)findViewById(R.id.reg_first_return);//返回按钮
		
		/*输入框获得焦点失去焦点监听*/
		soleCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearImg.setVisibility(View.VISIBLE);
				}else{
					clearImg.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		/*清空输入框事件*/
		clearImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soleCode.setText(""); 
			}
		});
		
		/*确定按钮事件*/
		reg_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is fetched before validation so that the empty-input branch below has
				// one to dismiss.
				getDataMask();
				// Only emptiness is checked here. Any non-empty text is sent exactly as typed, and
				// the server decides whether the code exists or is already bound.
				if(soleCode.getText()!=null && soleCode.getText().toString().length()>0){
					new Thread(runnable).start();
				}else{
					reNameDialogs1.dismiss();//去除等待层
					Toast.makeText(RegFinishActicity.this, "唯一标识码不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		/*返回事件*/
		reg_first_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegFinishActicity.this.finish();	
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			reNameDialogs1.dismiss();
			if(msg.what==1){
				Toast.makeText(RegFinishActicity.this, "注册成功", Toast.LENGTH_LONG).show();
				// Success opens the login screen without finishing this activity, so pressing back
				// returns here.
				Intent intent = new Intent().setClass(RegFinishActicity.this, LoginActivity.class);
				startActivity(intent);
			}else if(msg.what==2){
				
				// Code 2 means the server answered "error". Network failures and non-200 replies
				// leave rvo null and arrive as code 5 instead.
				Toast.makeText(RegFinishActicity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
			}else if(msg.what==3){				
				Toast.makeText(RegFinishActicity.this, "唯一标识码已经被绑定", Toast.LENGTH_LONG).show();
			}else if(msg.what==4){				
				Toast.makeText(RegFinishActicity.this, "唯一标识码不存在", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(RegFinishActicity.this, "唯一标识码绑定失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			//创建一个request客户端
			HttpClient httpClient = new DefaultHttpClient();
			//填入各个表单域的值。
			params.add(new BasicNameValuePair("stoewFlagCode", soleCode.getText().toString()));
			// The launching intent must carry a memberId extra; there is no fallback when it is
			// absent.
			String memberId =getIntent().getStringExtra("memberId").toString();
			params.add(new BasicNameValuePair("memberId", memberId));
			//用post的方式提交
			HttpPost postMethod = new HttpPost( loginUrl);
			ResultVo rvo = null;
			try {
				//将params转化为UTF-8编码的字符串
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				//获得response的一个实例。
				HttpResponse response  = httpClient.execute(postMethod);
				// Any status other than 200 skips parsing and leaves rvo null.
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					//从response里面取值。
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new  Gson();
					rvo = gson.fromJson(strResult, ResultVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A new client is created for each request, so its connection manager is shut down
				// here whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			Message msg = new Message();
			// Example: a reply of {"success":"isStore"} gives code 3 and the "already bound"
			// toast, while a null or unrecognised success value gives code 5.
			if(rvo!=null &&rvo.getSuccess() !=null && rvo.getSuccess().equals("success")){
				msg.what = 1;
				
			}else if(rvo!=null&&rvo.getSuccess() !=null&& rvo.getSuccess().equals("error")){
				msg.what = 2;
			}else if(rvo!=null&&rvo.getSuccess() !=null&& rvo.getSuccess().equals("isStore")){
				msg.what = 3;
			}else if(rvo!=null&&rvo.getSuccess() !=null&& rvo.getSuccess().equals("isexist")){
				msg.what = 4;
			}else{
				msg.what = 5;
			}
			handler.sendMessage(msg);
		}
	};

	public void	getDataMask(){//获取等待弹出框
		List<?> maskList = Util.getMask(RegFinishActicity.this, R.layout.activity_loading);
		// Element 1 of the list returned by Util.getMask is taken as the waiting dialog. Both the
		// handler and the empty-input branch dismiss whatever this field holds at that moment.
		reNameDialogs1 = (Dialog) maskList.get(1);
	}
	
}
