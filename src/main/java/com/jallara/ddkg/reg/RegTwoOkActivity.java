/*
 * Runs the second registration step: the user enters a password twice, must tick the agreement
 * box, and can add a referrer ID by typing it or scanning a code. Tapping submit shows a loading
 * mask and checks the input on the UI thread. If the input passes, a worker thread posts the form
 * to the server and parses the JSON reply into the rvo field. The worker then sends a result code
 * to the handler, which removes the mask and either opens the finish screen or shows a dialog. The
 * mask dialog, the rvo result and the params list are fields shared across these steps, so
 * getDataMask must run before the handler or any validation branch dismisses the mask.
 */
package com.jallara.ddkg.reg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.codescan.MipcaActivityCapture;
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

/**
 * 注册
 */
public class RegTwoOkActivity extends BaseActivity {

	ImageView reg_two_return;//返回按钮
	EditText username;//输入用户名
	private EditText pass;//EditText对象
	EditText referrerIdText;
	/**
	 * Created by getDataMask on each submit; it is dismissed by each failed validation branch or
	 * by the handler once the request ends.
	 */
	private Dialog reNameDialogs1;//遮罩
	Button referrerId_getTo;//二维扫描按钮
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * The trailing "?" carries no query; all values go in the POST body built by the runnable.
	 */
	private String loginUrl = Contains.baseUrl +"front/doRegest.xhtml?";
	/**
	 * Written by the worker thread and read by the handler, which takes the new member ID from it
	 * on success.
	 */
	ResultVo rvo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_two_ok); 
		SysApplication.getInstance().addActivity(this);
		//用户名输入对象
		username = (EditText)findViewById(R.id.reg_two_username);
		//密码输入对象
		pass = (EditText)findViewById(R.id.reg_two_pass);
		//重复密码输入对象
		final EditText rePass = (EditText)findViewById(R.id.reg_two_passRe);
		//清除按钮
		final ImageView clearUser = (ImageView)findViewById(R.id.reg_clearUser);
		final ImageView clearPass = (ImageView)findViewById(R.id.reg_clearPass);
		final ImageView clearPassRe = (ImageView)findViewById(R.id.reg_clearRePass);
		
		final CheckBox reg_angree = (CheckBox)findViewById(R.id.reg_angree);
		//提交按钮
		final Button submit = (Button)findViewById(R.id.reg_two_bt);
		referrerId_getTo=(Button)findViewById(R.id.referrerId_getTo);
		referrerIdText=(EditText)findViewById(R.id.referrerIdText);
		//返回按钮
		reg_two_return=(ImageView)findViewById(R.id.reg_two_return);
		//用户名焦点事件
		username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon is visible only while its field has focus, so it cannot clear a
				// field the user is not editing; the other two fields work the same way.
				if(hasFocus){
					//打开清除按钮
					clearUser.setVisibility(View.VISIBLE);
				}else{
					clearUser.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		//密码焦点事件
		pass.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearPass.setVisibility(View.VISIBLE);
				}else{
					clearPass.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		//重复密码焦点事件
		rePass.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearPassRe.setVisibility(View.VISIBLE);
				}else{
					clearPassRe.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		//清除username
		clearUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});
		
		//清除pass
		clearPass.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pass.setText("");
					}
				});
		
		//清除rePass
		clearPassRe.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rePass.setText("");
					}
				});
		
		//提交按钮
		submit.setOnClickListener(new OnClickListener() {
			
			// The button is disabled first so repeated taps cannot start a second request. Checks
			// run in a fixed order (password rules, then the repeat match, then the agreement),
			// and only the first failure is shown. Each failure branch re-enables the button; on
			// the success path the handler does that. A validator returns the literal "true" on
			// success or a message, so its result is compared with "true" and called again to get
			// the toast text.
			@Override
			public void onClick(View v) {
				((Button)findViewById(R.id.reg_two_bt)).setEnabled(false);
				//获取遮罩对象
				getDataMask();
				
				//判断密码是否符合要求
				if(!passOk(pass.getText().toString()).equals("true")){
					reNameDialogs1.dismiss();
					Toast.makeText(getApplicationContext(), passOk(pass.getText().toString()), Toast.LENGTH_SHORT).show();
					((Button)findViewById(R.id.reg_two_bt)).setEnabled(true);
					
					//重复密码是否与密码相同
				}else if(!passReOk(pass.getText().toString(), rePass.getText().toString()).equals("true")){
					reNameDialogs1.dismiss();
					Toast.makeText(getApplicationContext(), passReOk(pass.getText().toString(), rePass.getText().toString()), Toast.LENGTH_SHORT).show();
					((Button)findViewById(R.id.reg_two_bt)).setEnabled(true);
					
					//是否同意用户协议
				}else if(!checkeds(reg_angree).equals("true")){
					reNameDialogs1.dismiss();
					Toast.makeText(getApplicationContext(), checkeds(reg_angree), Toast.LENGTH_SHORT).show();
					((Button)findViewById(R.id.reg_two_bt)).setEnabled(true);
						
					}else{
						// The network call runs off the UI thread; its outcome comes back only
						// through handler.
						new Thread(runnable).start();
				}
			}
		});
		
		//返回按钮
		reg_two_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		referrerId_getTo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegTwoOkActivity.this, MipcaActivityCapture.class);
				// The scanner is launched for a result, and its reply arrives in onActivityResult
				// under SCANNIN_GREQUEST_CODE.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}
			});
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * 判断用户名是否符合要求
	 */
	public String usernameOk(String username){
		String re=null;
		// 只能是字母、数字和_  
		String expression="^\\w+$";
		Pattern pattern=Pattern.compile(expression);
		Matcher matcher=pattern.matcher(username);
		
		// The length check runs first, so an empty or too short name gets the length message and
		// never reaches the regex. For example, "abc" fails on length, while "abc_123" (7 chars)
		// passes the \w+ pattern and the loop, so the method returns "true".
		if(username.length()>16||username.length()<6){
			re="用户名长度必须是6-16位";
		}else if(!matcher.find()){
			re="用户名格式不正确";
		}else{
			//检查是否有汉字输入
			char []usernameNew = username.toCharArray();
			// re becomes "true" for each character outside the CJK range checked here; the first
			// character inside the range sets the format message and ends the loop.
			for(int i=0;i<usernameNew.length;i++){
				if((usernameNew[i]<'\u4e00')||(usernameNew[i]>'\u9fbb')){
					re="true";
				}else{
					re="用户名格式不正确";
					break;
				}
			}		
		}		
		return re;
	}
	
	
	public String passOk(String pass){
		String re=null;
		// 只能是字母、数字和_  
		String expression="^\\w+$";
		Pattern pattern=Pattern.compile(expression);
		Matcher matcher=pattern.matcher(pass);
		
		//检查密码长度
		if(pass.length()>16||pass.length()<6){
			re="密码的长度必须是6-16位";
			//密码正则匹配
		}else if(!matcher.find()){
			re="密码的格式不正确";
		}else{
			//检查是否有汉字输入
			char []passNew = pass.toCharArray();
			for(int i=0;i<passNew.length;i++){
				if((passNew[i]<'\u4e00')||(passNew[i]>'\u9fbb')){
					re="true";
				}else{
					re="密码格式不正确";
					break;
				}
			}		
		}		
		return re;
	}
	
	public String passReOk(String pass,String passRe){
		String re=null; 
		// The comparison is exact and case-sensitive, so "Abc123" and "abc123" count as different.
		if(!pass.equals(passRe)){
			re = "重复密码和密码不相同";
		}else{
			re="true";
		}
		return re;
	}
	
	public String checkeds(CheckBox checks){
		String re=null;
		if(!checks.isChecked()){
			re = "您必须同意用户协议";
		}else{
			re = "true";
		}
		return re;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	        // 返回二维码 摄像头 返回结果
	        case SCANNIN_GREQUEST_CODE:
	            if (resultCode == RESULT_OK) {             	
	            	Bundle bundle = data.getExtras();
	            	String recommended=bundle.getString("result");
	            	// The scanned text is expected to start with a 6-character prefix that is
	            	// dropped here; a result shorter than 6 characters or a missing "result" extra
	            	// leaves the field as it was.
	            	if (recommended == null || recommended.length() < 6) break;
	            	// Everything after the first six characters is kept; a 10-character result
	            	// leaves its last 4 characters in the field.
	            	recommended=recommended.substring(6, recommended.length());
	                referrerIdText.setText(recommended);
	            }
	            break;
	        }
	 }
	Runnable runnable=new Runnable()  
	{  
		public void run()  
		{  
			// params is rebuilt on every run, so values from an earlier submit are never resent.
			params = new LinkedList<BasicNameValuePair>();
			rvo = null;
			String password = pass.getText().toString();
			// The phone number passed in by the previous screen serves as both the member name and
			// the mobile field.
			String memberTell=getIntent().getStringExtra("memberTell");
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient client = new DefaultHttpClient();
			//模拟表单
			params.add(new BasicNameValuePair("memberName",memberTell));
			params.add(new BasicNameValuePair("password",password));
			params.add(new BasicNameValuePair("phone_mob",memberTell));
			String referralName=referrerIdText.getText().toString();
			// The referrer is sent only when the field holds two or more characters; empty or
			// one-character text is left out of the form.
			if(referralName!=null&&!referralName.equals("")&& (referralName.length()>1)){
				params.add(new BasicNameValuePair("referralName",referralName));
			}
			HttpPost postMethod = new HttpPost(loginUrl);
		  	try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = client.execute(postMethod);
				// Any status other than 200 leaves rvo null, which maps to code 3 below.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					// rvo is a field, reset at the start of each submission, so a failed request
					// that never reaches this line ends in code 3.
					rvo = gson.fromJson(strResult, ResultVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or threw,
				// since each run creates its own client.
				client.getConnectionManager().shutdown();
			}
		  	Message msg = new Message();
		  	// Result codes: "success" gives 1, "error" gives 2 (name already taken), and anything
		  	// else gives 3, including a null rvo or a missing success value.
		  	if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){
		  		msg.what =1;
		  	}else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("error")){
		  		//用户名已经存在
		  		msg.what = 2;
		  	}else{
		  		msg.what =3;
		  	}
		  	// handler is created as a field while the activity is built on the main thread, so
		  	// handleMessage runs there and may touch views.
		  	handler.sendMessage(msg);
		  	
			
		}  
	}; 
	/**
	 * 传值的对象
	 */
	List<BasicNameValuePair> params;
	//监听
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){

		// The button and mask are reset before branching, so every outcome leaves the screen
		// usable again. Code 1 is sent only when rvo is non-null, so reading the member ID there
		// cannot hit a null rvo. This activity is not finished on success.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			((Button)findViewById(R.id.reg_two_bt)).setEnabled(true);
			reNameDialogs1.dismiss();
				if(msg.what == 1){
					Intent intent = new Intent(RegTwoOkActivity.this,RegFinishActicity.class);
					intent.putExtra("memberId", rvo.getMemberId()+"");
					startActivity(intent);
					}else if(msg.what == 2){
							AlertDialog.Builder builder = new AlertDialog.Builder(RegTwoOkActivity.this);
							builder.setTitle("提示");
							builder.setMessage("该用户名已经存在!");
							builder.setPositiveButton("是", null);
							builder.show();
					}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(RegTwoOkActivity.this);
							builder.setTitle("提示");
							builder.setMessage("连接服务器失败");
							builder.setPositiveButton("是", null);
							builder.show();
					}
		};
	};		
		
	/**
	 * 获取遮罩对象
	 */
	public void getDataMask(){
			// The element at index 1 of the list Util.getMask returns is taken as the mask dialog
			// and kept in reNameDialogs1 for later dismissal.
			List maskList = Util.getMask(this,R.layout.activity_loading);
				reNameDialogs1 = (Dialog) maskList.get(1);
	}
	  
}
