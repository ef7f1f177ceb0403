/*
 * Requests a verification code for the phone number passed in as memberTell, then checks the
 * user's entry against it, for both sign-up and password recovery ("changePass" in the
 * activityName extra). Pressing the get-code button disables it and starts a once-per-second
 * countdown on the main thread. It also starts a thread that posts the number to returnRandCode
 * and keeps the code from a successful reply in randCode. The confirm button compares the typed
 * text with randCode locally. On a match it opens RegTwoOkActivity for sign-up or
 * ChangePassActivity for recovery, passing memberTell on.
 */
package com.jallara.ddkg.reg;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.member.ChangePassActivity;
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

public class RegOneGetCardActivity extends BaseActivity {
	Dialog reNameDialogs1;
	private EditText reg_one_cardIn;
	/**
	 * Holds the code from the latest successful reply. It stays null until one arrives, so every
	 * entry is rejected before then, and each later successful request overwrites it.
	 */
	private String randCode;
	private String loginUrl = Contains.baseUrl+ "front/returnRandCode.xhtml";//请求地址 验证码请求地址
	/**
	 * Stays empty when the intent lacks memberTell, in which case an empty memberName is sent.
	 */
	String memberTell = "";
	Button reg_one_goto;
	TextView reg_one_activityTitle;
	ImageView reg_one_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_one_getcard);
		SysApplication.getInstance().addActivity(this);
		if(getIntent().hasExtra("memberTell")){
			this.memberTell = getIntent().getStringExtra("memberTell");
		}
		Button reg_getCardNum = (Button)findViewById(R.id.reg_one_card);
		reg_one_goto = (Button)findViewById(R.id.reg_one_goto);//点击按钮取出输入框的值，然后验证，验证不通过，弹出对话框，验证通过，进入下一页面
		reg_one_cardIn =(EditText) findViewById(R.id.reg_one_cardIn);
		reg_one_return = (ImageView)findViewById(R.id.reg_one_return);
		reg_one_activityTitle = (TextView)findViewById(R.id.reg_one_activityTitle);
		if(getIntent()!=null&&getIntent().hasExtra("activityName")
				&&getIntent().getStringExtra("activityName").equals("changePass")){
			reg_one_activityTitle.setText("找回密码");
		}
		reg_getCardNum.setOnClickListener(new View.OnClickListener() {
			// The countdown state belongs to this one listener and is reset to 61, so the first
			// tick shows 60.
			int time = 61;
			Handler mHandler = new Handler();
			Runnable mRunnable = new Runnable(){
				@Override
				public void run() {
					// Trace: a click posts the task at once, time goes from 61 to 60 and the label
					// shows 60. Each later tick, one second apart, lowers it by one. On the tick
					// that reaches 0, the repost is removed, the button is re-enabled and
					// relabelled, and time returns to 61.
					time--;
					reg_getCardNum.setText(""+time+"后重新获取验证码");
					// The task reposts itself before the check, so the removeCallbacks below
					// cancels that very post on the final tick.
					mHandler.postDelayed(mRunnable, 1000);
					if (time<=0){
						mHandler.removeCallbacks(mRunnable);
						reg_getCardNum.setEnabled(true);
						reg_getCardNum.setBackgroundColor(getResources().getColor(R.color.header_color));
						reg_getCardNum.setTextColor(getResources().getColor(R.color.white));
						reg_getCardNum.setText("点击获取验证码");
						time = 61;						
					}
				}
			};
			@Override
			public void onClick(View v) {
				// Disabling the button stops further clicks from posting a second countdown while
				// one is running.
				reg_getCardNum.setEnabled(false);
				reg_getCardNum.setBackgroundColor(getResources().getColor(R.color.getCard_co));
				mHandler.post(mRunnable);
			    // The request thread starts alongside the countdown, and the countdown runs
			    // whether or not the request succeeds.
			    new Thread(runnable).start();
			}
		});
		reg_one_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataMask();
				// A match needs exact string equality with randCode; equals against a null
				// randCode is false, which sends the flow to the error toast.
				if(reg_one_cardIn.getText().toString()!=null&&reg_one_cardIn.getText().toString().equals(randCode)
						&&getIntent()!=null&&!getIntent().hasExtra("activityName")){//从注册页面跳转过来的
					Intent intent = new Intent(RegOneGetCardActivity.this, RegTwoOkActivity.class);  
					intent.putExtra("memberTell", memberTell);
					reNameDialogs1.dismiss();
					RegOneGetCardActivity.this.startActivity(intent);
				}else if(reg_one_cardIn.getText().toString()!=null&&reg_one_cardIn.getText().toString().equals(randCode)
						&&getIntent()!=null&&getIntent().hasExtra("activityName")&&getIntent().getStringExtra("activityName").equals("changePass")){//从找回密码页面跳转过来的
					Intent intent = new Intent(RegOneGetCardActivity.this, ChangePassActivity.class);
					intent.putExtra("memberTell", memberTell);
					intent.putExtra("activityName", "changePass");
					reNameDialogs1.dismiss();
					RegOneGetCardActivity.this.startActivity(intent);
				}else{
					reNameDialogs1.dismiss();
					Toast.makeText(RegOneGetCardActivity.this, "验证码有误", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		reg_one_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegOneGetCardActivity.this.finish();	
			}
		});
	}
	
	public void	getDataMask(){//获取等待弹出框
		List<?> maskList = Util.getMask(RegOneGetCardActivity.this, R.layout.activity_loading);
		reNameDialogs1 = (Dialog) maskList.get(1);
	}
	Runnable runnable = new Runnable(){
		public void run() {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			//创建一个request客户端
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("memberName", memberTell));//填入各个表单域的值。
			// In recovery mode the extra flag=updatePassword field is added to the request;
			// sign-up sends only memberName.
			if(getIntent()!=null&&getIntent().hasExtra("activityName")&&getIntent().getStringExtra("activityName").equals("changePass")){
				 
				params.add(new BasicNameValuePair("flag", "updatePassword"));//判断修改密码还是忘记修改
			}
			//用post的方式提交  这里发送验证码的请求
			HttpPost postMethod = new HttpPost( loginUrl);
			ResultVo rvo = null;
			try {
				//将params转化为UTF-8编码的字符串
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				//获得response的一个实例。
				HttpResponse response  = httpClient.execute(postMethod);
				// Any status other than 200 leaves rvo null, which shows the connection-failure
				// toast below.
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
				httpClient.getConnectionManager().shutdown();
			}
			
			// A reply with another success value, or without a randCode, leaves the previous code
			// in place and shows nothing.
			if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getRandCode()!=null){
				randCode =rvo.getRandCode() ;
			}else if(rvo==null){//没有收到服务端的应答
				// Toasts must be shown from the main thread, so the failure message is posted
				// there from this background thread.
				runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(RegOneGetCardActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	};
	
}
