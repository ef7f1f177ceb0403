/*
 * Lets the user set a new password, either for an account named by a phone value passed in the
 * launching Intent or for the store currently held in Contains.stvo. onCreate binds the views and
 * picks the mode, and setClickListen wires the field-clear icons and the submit button. On submit,
 * a loading mask is shown and the two new-password fields are validated. If they pass, updatePass
 * posts the request on a worker thread, replaces the shared Contains.stvo with the parsed reply
 * and maps its success field to a message code. The handler then dismisses the mask and shows the
 * outcome, and on success it returns to LoginActivity.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.StoreEntity;
import com.jallara.ddkg.login.LoginActivity;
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

@SuppressLint("HandlerLeak") 
public class ChangePassActivity extends BaseActivity {

	EditText changePass_pass;// 密码
	EditText changePass_passRe;// 重复密码
	EditText changePass_oldPass;
	
	Button changePass_bt;// 提交按钮
	ImageView changePass_return;// 返回按钮
	ImageView changePass_clearUser;// 清空原密码
	ImageView reg_clearPass; // 清空密码
	ImageView changePass_clearRePass;// 清空重复密码
	/**
	 * The trailing "?" is part of the URL; the parameters travel in the POST body, not the query
	 * string.
	 */
	private String loginUrl = Contains.baseUrl + "front/updatePassWord.xhtml?";

	/**
	 * Rebuilt on every submit by updatePass, so values from an earlier attempt never carry over.
	 */
	List<BasicNameValuePair> params = null;
	/**
	 * Loading mask created by getDataMask on each submit click. It is dismissed either right away
	 * when validation fails or by the handler once the request finishes.
	 */
	Dialog reNameDialogs1;
	/**
	 * Set to true in onCreate only; when true, updatePass sends memberName instead of memberId.
	 */
	private boolean isLoginToChange=false;//true 代表从登录页进入（按手机号修改），false 代表登录状态下修改（按当前店铺id）。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		SysApplication.getInstance().addActivity(this);

		changePass_return = (ImageView) findViewById(R.id.changePass_return);
		changePass_clearUser = (ImageView) findViewById(R.id.changePass_clearUser);
		reg_clearPass = (ImageView) findViewById(R.id.reg_clearPass);// 清空密码
		changePass_clearRePass = (ImageView) findViewById(R.id.changePass_clearRePass);
		changePass_oldPass = (EditText) findViewById(R.id.changePass_oldPass);
		changePass_pass = (EditText) findViewById(R.id.changePass_pass);
		changePass_passRe = (EditText) findViewById(R.id.changePass_passRe);
		changePass_bt = (Button) findViewById(R.id.changePass_bt);
		
		// Both extras are required; with only one present the screen stays in store-id mode.
		if(getIntent().hasExtra("memberTell")&&getIntent().hasExtra("activityName")){
			isLoginToChange=true;
		}
		setClickListen();
	}

	/* 绑定各控件的事件 */
	public void setClickListen() {

		changePass_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// 当输入框获取焦点时
		changePass_oldPass.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each clear icon shows only while its own field has focus, so just one is visible
				// at a time.
				if (hasFocus) {
					changePass_clearUser.setVisibility(View.VISIBLE);
				} else {
					changePass_clearUser.setVisibility(View.INVISIBLE);
				}

			}
		});
		changePass_pass.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					reg_clearPass.setVisibility(View.VISIBLE);
				} else {
					reg_clearPass.setVisibility(View.INVISIBLE);
				}

			}
		});
		changePass_passRe.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					changePass_clearRePass.setVisibility(View.VISIBLE);
				} else {
					changePass_clearRePass.setVisibility(View.INVISIBLE);
				}
			}
		});

		changePass_clearUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePass_oldPass.setText("");
			}
		});
		reg_clearPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePass_pass.setText("");
			}
		});
		changePass_clearRePass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePass_passRe.setText("");
			}
		});

		changePass_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mask must exist before validation because the failure branch dismisses it.
				getDataMask();
				if (passIsOK()) {
					// The request runs off the main thread because Android forbids network calls
					// on the UI thread.
					new Thread(updatePass).start();
				} else {
					reNameDialogs1.dismiss();
				}

			}
		});
	}

	Runnable updatePass = new Runnable() {

		@Override
		public void run() {
			params = new LinkedList<BasicNameValuePair>();
			String password = changePass_pass.getText().toString();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			if(isLoginToChange){
				// Phone mode identifies the account by the memberTell extra from the Intent.
				params.add(new BasicNameValuePair("memberName", getIntent().getStringExtra("memberTell")));			
			}else{
				// Store mode needs Contains.stvo to be non-null here, or this line throws.
				params.add(new BasicNameValuePair("memberId", Contains.stvo
						.getStoreId() + ""));
			}
			params.add(new BasicNameValuePair("newPassWord", password));
			HttpPost postMethod = new HttpPost(loginUrl);
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response;
				response = httpClient.execute(postMethod);
				// Only a 200 reply replaces Contains.stvo. On another status or a caught
				// exception, the check below reads whatever object was stored before.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					
					Gson gson = new Gson();
					// This overwrites the app-wide store object, so every screen that reads
					// Contains.stvo afterwards sees this reply.
					Contains.stvo = gson.fromJson(strResult, StoreEntity.class);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			// Maps the reply to a code: "success" gives 1, "isexist" gives 2, "faild" gives 3, and
			// a null object or any other value gives 4.
			if(Contains.stvo!=null&&Contains.stvo.getSuccess().equals("success")){
				msg.what = 1;
			}else if(Contains.stvo!=null&&Contains.stvo.getSuccess().equals("isexist")){
				msg.what = 2;
			}else if(Contains.stvo!=null&&Contains.stvo.getSuccess().equals("faild")){
				msg.what = 3;
			}else{
				msg.what = 4;
			}
			// The Message is handled on the UI thread, which is the only thread allowed to touch
			// the views and the dialog.
			hanlder.sendMessage(msg);

		}
	};

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the main looper.
	 */
	Handler hanlder = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The mask is dismissed first so that it closes whatever the outcome is.
			reNameDialogs1.dismiss();
			if (msg.what == 1) {
				Toast.makeText(ChangePassActivity.this, "成功找回密码", Toast.LENGTH_LONG).show();
				// On success this screen closes and the login screen opens in its place.
				ChangePassActivity.this.finish();
				Intent intent = new Intent().setClass(ChangePassActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else if(msg.what == 2){
				Toast.makeText(ChangePassActivity.this, "原始密码有误", Toast.LENGTH_LONG).show();
			} else if(msg.what == 3){
				Toast.makeText(ChangePassActivity.this, "找回密码失败", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ChangePassActivity.this, "无法连接到服务器", Toast.LENGTH_LONG).show();
			}
		};
	};

	
	
	/*校验密码格式及重复密码是否一致,返回是否通过*/
	public boolean passIsOK() {
		// Checks run in order and stop at the first failure, so only one toast is shown.
		boolean isCanPass = false;
		String changePass_passText = changePass_pass.getText().toString();
		String changePass_passReText = changePass_passRe.getText().toString();
		// passOk returns either "true" or an error text, and that text is shown as the toast.
		if (!passOk(changePass_passText).equals("true")) {
			Toast.makeText(ChangePassActivity.this,
					passOk(changePass_passText), Toast.LENGTH_LONG).show();
		} else if (!passReOk(changePass_passText, changePass_passReText).equals(
				"true")) {
			Toast.makeText(ChangePassActivity.this,
					passReOk(changePass_passText, changePass_passReText), Toast.LENGTH_LONG)
					.show();
		} else {
			isCanPass = true;
		}
		return isCanPass;
		
	}

	/**
	 * Examples: "abc12" has length 5 and gets the length message; "abc 1234" fails the pattern
	 * because a space is not \w; "abc_1234" returns "true".
	 */
	public String passOk(String pass) { // 检测密码的合法性
		// 密码字符集
		String userpattern = "^\\w+$";

		Pattern pattern1 = Pattern.compile(userpattern);
		Matcher matcher1 = pattern1.matcher(pass);
		// Length is checked before the pattern, so a short string with bad characters still gets
		// the length message.
		if (pass.length() > 16 || pass.length() < 6) {
			return "密码的长度必须是6-16位";
		}
		if (matcher1.matches() == false) {
			return "密码的格式不正确";
		} else {
			return "true";
		}
	}

	public String passReOk(String pass, String passRe) {
		// 检测重复密码是否与密码一致
		if (!pass.equals(passRe)) {
			return "重复密码和密码不相同";
		}
		return "true";
	}
	public void getDataMask(){
		// Takes the element at index 1 of the list returned by Util.getMask and casts it to
		// Dialog.
		reNameDialogs1 = (Dialog)Util.getMask(this, R.layout.activity_loading).get(1);
	}

}
