/*
 * Checks whether a phone number is already registered, serving both sign-up and password recovery.
 * The title switches to recovery when the intent's activityName extra equals "changePass". The
 * confirm button gets a waiting dialog and validates the number with isPhoneNum. If it passes, a
 * thread posts the number as memberName to doMemberTheOnly and turns the reply into code 1
 * (registered), 2 (not registered) or 3 (anything else). The main-thread handler dismisses the
 * dialog and reads the same extra to decide what each code means: recovery continues on 1 and
 * sign-up continues on 2. In both cases the number is passed on to RegOneGetCardActivity.
 */
package com.jallara.ddkg.reg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class RegFirstSetupActivity extends BaseActivity {//这个是输入手机号的页面	
	private EditText telInput;//手机号输入框控件
	private String loginUrl = Contains.baseUrl+ "front/doMemberTheOnly.xhtml?";//请求地址
	Dialog reNameDialogs1;
	TextView reg_first_activityTitle;//这个页面的标题
	ImageView reg_first_return;//返回按钮控件
	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_first_setup);
		SysApplication.getInstance().addActivity(this);
		telInput= (EditText)findViewById(R.id.reg_first_tel);
		reg_first_activityTitle = (TextView)findViewById(R.id.reg_first_activityTitle);
		Button reg_goto = (Button)findViewById(R.id.reg_first_goto);
		final ImageView clearImg = (ImageView)findViewById(R.id.reg_first_clearTell);
		reg_first_return = (ImageView)findViewById(R.id.reg_first_return);
		telInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearImg.setVisibility(View.VISIBLE);
				}else{
					clearImg.setVisibility(View.INVISIBLE);
				}
			}
		});
		clearImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telInput.setText(""); 
			}
		});
		reg_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataMask();
				// isPhoneNum accepts only exactly 11 digits with an allowed prefix, so spaces or a
				// country prefix make the number fail.
				if(isPhoneNum(telInput.getText().toString())){
					new Thread(runnable).start();
				}else{
					String telNum = telInput.getText().toString();
					
					// The rejected input is echoed in front of the error text so the user sees
					// what was checked.
					Toast.makeText(RegFirstSetupActivity.this, telNum+"手机号码格式不正确！", 5000).show();
					// The dialog obtained by getDataMask above must be dismissed here, because no
					// handler message will follow when no thread is started.
					reNameDialogs1.dismiss();//去除等待层
				}
			}
		});
		reg_first_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegFirstSetupActivity.this.finish();	
			}
		});
		/*区分注册还是找回密码跳转至此*/
		if(getIntent()!=null&&getIntent().hasExtra("activityName")&&getIntent().getStringExtra("activityName").equals("changePass")){
			reg_first_activityTitle.setText("找回密码");
		}
		
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			reNameDialogs1.dismiss();//去除等待层
			// The same test as in onCreate is repeated here because the meaning of codes 1 and 2
			// is swapped between recovery and sign-up.
			if(getIntent()!=null&&getIntent().hasExtra("activityName")&&getIntent().getStringExtra("activityName").equals("changePass")){//找回密码跳转过来的
				if(msg.what==1){//找回密码的时候如果此账户存在
					// The number forwarded is read from the field again at the time the reply
					// arrives.
					Intent intent = new Intent(RegFirstSetupActivity.this, RegOneGetCardActivity.class);  
					intent.putExtra("memberTell", telInput.getText().toString());
					// Passing "changePass" forward keeps RegOneGetCardActivity in recovery mode,
					// which changes its title and adds the updatePassword flag to its request.
					intent.putExtra("activityName", "changePass");
					RegFirstSetupActivity.this.startActivity(intent);
				}else if(msg.what==2){
					AlertDialog.Builder builder = new AlertDialog.Builder( RegFirstSetupActivity.this);
			        builder.setTitle("提示");     
			        builder.setMessage("该手机号还未注册");
			        builder.setPositiveButton("是", null);  
			        builder.show();  
				}else{//服务器超时等
					 //弹出提示
					AlertDialog.Builder builder = new AlertDialog.Builder( RegFirstSetupActivity.this);
			        builder.setTitle("提示");     
			        builder.setMessage("服务器繁忙");
			        builder.setPositiveButton("是", null);  
			        builder.show();
				}
			}else{//从其他页面跳转过来的
				if(msg.what==1){
					//弹出提示
					AlertDialog.Builder builder = new AlertDialog.Builder( RegFirstSetupActivity.this);
			        builder.setTitle("提示");     
			        builder.setMessage("该手机号已被注册");
			        builder.setPositiveButton("是", null);  
			        builder.show();
				}else if(msg.what==2){
					// No activityName extra is set here, so the next screen treats the flow as
					// sign-up.
					Intent intent = new Intent(RegFirstSetupActivity.this, RegOneGetCardActivity.class);  
					intent.putExtra("memberTell", telInput.getText().toString());
					RegFirstSetupActivity.this.startActivity(intent);
				}else{
					//弹出提示
					AlertDialog.Builder builder = new AlertDialog.Builder( RegFirstSetupActivity.this);
			        builder.setTitle("提示");     
			        builder.setMessage("服务器繁忙");
			        builder.setPositiveButton("是", null);  
			        builder.show();
				}
			}
		};
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			//创建一个request客户端
			HttpClient httpClient = new DefaultHttpClient();
			// The raw field text, which already passed isPhoneNum on the main thread, is sent as
			// memberName.
			params.add(new BasicNameValuePair("memberName", telInput.getText().toString()));//填入各个表单域的值。
			//用post的方式提交
			HttpPost postMethod = new HttpPost( loginUrl);
			ResultVo rvo = null;
			try {
				//将params转化为UTF-8编码的字符串
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				//获得response的一个实例。
				HttpResponse response  = httpClient.execute(postMethod);
				// Any status other than 200 leaves rvo null, which ends up as code 3.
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
			Message msg = new Message();
			// Example: a reply of {"success":"failds"} gives code 2, so sign-up moves on to the
			// code screen while recovery shows "not registered". A network error gives code 3 and
			// "server busy" in both modes.
			if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){//手机号已经注册
				msg.what = 1;
				
			}else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("failds")){//手机号可以注册
				msg.what = 2;
			}else{//服务器抽风
				msg.what = 3;
			}
			
			handler.sendMessage(msg);
		}
	};
	 /**
	  * Example: "13812345678" matches, and so does any 15x prefix except 154, because the class
	  * after 15 allows only digits other than 4. "1381234567" fails with only 10 digits. Prefixes
	  * 13, 14, 16, 17 and 19 allow any third digit. The pattern is compiled again on each call.
	  */
	 public boolean isPhoneNum(String inputStr){
         // 大陆手机号码11位数，匹配格式：前三位固定格式+后8位任意数
         String expression="^((13[0-9])|(17[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(18[0,0-9])|(19[0-9]))\\d{8}$";
         Pattern pattern = Pattern.compile(expression);
         Matcher matcher = pattern.matcher(inputStr);  
         return matcher.matches();    
     }
	
	public void	getDataMask(){//获取等待弹出框
		List<?> maskList = Util.getMask(RegFirstSetupActivity.this, R.layout.activity_loading);
		reNameDialogs1 = (Dialog) maskList.get(1);
	}
	

}
