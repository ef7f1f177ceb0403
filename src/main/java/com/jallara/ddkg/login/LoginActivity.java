/*
 * Signs a store account in against the server and opens the main menu on success. onCreate loads
 * the saved store row from the local database into the shared Contains.stvo. If
 * Util.isAlreadyLogin() holds, it fills both fields and starts the login request at once;
 * otherwise the login button starts it after checking that neither field is empty. The runnable
 * posts the credentials on a background thread, replaces Contains.stvo with the parsed reply,
 * saves a first-time login to the database and sends a result code to the handler. The handler
 * runs on the main thread, closes the loading dialog from getMask and either starts MenuActivity
 * or shows an error, so getMask must run before the thread starts.
 */
package com.jallara.ddkg.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.db.DBAdapter;
import com.jallara.ddkg.entity.StoreEntity;
import com.jallara.ddkg.reg.RegFirstSetupActivity;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener ,TagAliasCallback{
	private Dialog reNameDialog;
	private EditText login_user;
	private EditText login_pass;
	private ImageView login_clearUser;
	private ImageView login_clearPass;
	TextView login_forgetPass;
	ImageView login_passType;
	/** 登录的url地址 */
	private String loginUrl = Contains.baseUrl + "front/storeLoginInterface.xhtml?";
	/**
	 * Shared with the runnable, which builds a fresh list on every run, so values from an earlier
	 * attempt never carry over.
	 */
	List<BasicNameValuePair> params = null;
	Intent intents;
	/**
	 * Stays empty unless the launching intent has an "activityName" extra; the handler passes only
	 * "toRobOrder" on to MenuActivity.
	 */
	String activityName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login);
		// Registers this screen with the SysApplication instance, whose exit() is what
		// onBackPressed calls.
		SysApplication.getInstance().addActivity(this);
		login_passType = (ImageView) findViewById(R.id.login_passType);
		getChildrenView();
		
		// Resets two shared flags in Contains every time this screen is created.
		Contains.isKill = "no";
		Contains.isOne = true;
		
		intents=this.getIntent();
		if(intents.hasExtra("activityName")){
			activityName=intents.getStringExtra("activityName");
		}
		/************************************************ 极光推送初始化************************************************/
		// 调试模式
		JPushInterface.setDebugMode(true);
		// JPush is initialised here because the handler calls setAliasAndTags after a successful
		// login.
		JPushInterface.init(this);
		// 构建通知（未被使用）
		long when = System.currentTimeMillis();
		CharSequence tickerText = "未读消息提醒";
		int icon = R.drawable.ic_launcher;
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_INSISTENT;
		// *****************************************************************************************/
		Contains.db=new DBAdapter(this);
		Contains.db.open();
		Cursor c = Contains.db.getAllContacts();
		if (c.moveToFirst()) {
			do {
				Contains.stvo=new StoreEntity();
				Contains.stvo.setStoreId(Integer.parseInt(c.getString(2)));
				Contains.stvo.setStoreName(c.getString(1));
				Contains.stvo.setProvince(c.getString(3));
				Contains.stvo.setCity(c.getString(4));
				Contains.stvo.setCounty(c.getString(5));
				Contains.stvo.setStoreFlagCode(c.getString(6));
				Contains.stvo.setStorePass(c.getString(7));
				Contains.stvo.setUserName(c.getString(8));
			} while (c.moveToNext());
		}
		c.close();
		Contains.db.close();
		// For a saved login, the stored credentials are shown and the request starts without a
		// tap.
		if (Util.isAlreadyLogin()) {
			login_user.setText(Contains.stvo.getUserName());
			login_pass.setText(Contains.stvo.getStorePass());
			getMask();
			new Thread(runnable).start();
		} 
	}

	/**
	 * 
	 * DESC: 获取所有的子组件
	 * 
	 *
	 */
	public void getChildrenView() {
		login_user = (EditText) findViewById(R.id.login_user);
		login_pass = (EditText) findViewById(R.id.login_pass);
		login_clearUser = (ImageView) findViewById(R.id.login_clearUser);
		login_clearPass = (ImageView) findViewById(R.id.login_clearPass);
		login_forgetPass = (TextView) findViewById(R.id.login_forgetPass);

		((TextView) findViewById(R.id.login_toReg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegFirstSetupActivity.class);
				startActivity(intent);
			}
		});

		((TextView) findViewById(R.id.login_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty user name or password only shows a toast and sends nothing; otherwise
				// the loading dialog is created before the thread starts, because the handler
				// dismisses it.
				if (login_pass.getText().toString() == null
						|| login_pass.getText().toString().equals("") || login_user.getText().toString() == null
						|| login_user.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "账号密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					getMask();
					new Thread(runnable).start();
				}
			}
		});
		
		
		login_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					login_clearUser.setVisibility(View.VISIBLE);
				} else {
					login_clearUser.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		login_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					login_clearPass.setVisibility(View.VISIBLE);
				} else {
					login_clearPass.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		login_clearUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_user.setText("");
			}
		});
		login_clearPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_pass.setText("");
			}
		});
		login_passType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly TYPE_CLASS_TEXT means the password is visible, so a tap adds the
				// password variation to hide it. Any other input type counts as hidden, and a tap
				// switches it to plain text.
				if(login_pass.getInputType()==InputType.TYPE_CLASS_TEXT){
					//设置密码不可见
					login_passType.setBackgroundResource(R.drawable.pass_start);
					login_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					//设置密码可见
					login_passType.setBackgroundResource(R.drawable.pass_num);
					login_pass.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		login_forgetPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forgot-password opens the registration screen with activityName set to
				// "changePass".
				Intent intents = new Intent();
				intents.setClass(LoginActivity.this, RegFirstSetupActivity.class);	
				intents.putExtra("activityName", "changePass");
				startActivity(intents);
			}
		});
	}

	/** 请求登录服务端线程 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			params = new LinkedList<BasicNameValuePair>();
			// The field text is read even for a saved login, because only these copies are written
			// to the database after a first successful login.
			String userName = login_user.getText().toString();
			String password = login_pass.getText().toString();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();

			// For a saved login, the credentials come from Contains.stvo rather than from the
			// fields.
			if (Util.isAlreadyLogin()) {
				params.add(new BasicNameValuePair("memberName", Contains.stvo.getUserName()));
				params.add(new BasicNameValuePair("password", Contains.stvo.getStorePass()));
			} else {
				params.add(new BasicNameValuePair("memberName", userName));
				params.add(new BasicNameValuePair("password", password));
			}
			HttpPost postMethod = new HttpPost(loginUrl);
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
				// Only HTTP 200 is parsed. If the body is not JSON, the JSONObject constructor
				// throws before Gson runs. For any other status or caught exception, Contains.stvo
				// keeps its earlier value, and the checks below read that value.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					// 校验返回内容是否为JSON
					new JSONObject(strResult);
					Gson gson = new Gson();
					Contains.stvo = gson.fromJson(strResult, StoreEntity.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Shuts the client's connection manager whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			Message msg = new Message();
			// The reply's success field picks the code: "success" gives 1, "isexist" gives 2 and
			// "loginNull" gives 3. A null stvo, a null field or any other text gives 4.
			if (Contains.stvo != null && Contains.stvo.getSuccess() != null
					&& Contains.stvo.getSuccess().equals("success")) {
				if (!Util.isAlreadyLogin()) {
					// On a first login, the store details plus the typed password and user name
					// are saved, so the next onCreate reads them back into Contains.stvo.
					Contains.db.open();
					Contains.db.insertContact(Contains.stvo.getStoreName(), Contains.stvo.getStoreId() + "",
							Contains.stvo.getProvince(), Contains.stvo.getCity(), Contains.stvo.getCounty(),
							Contains.stvo.getStoreFlagCode(), password, userName);
					Contains.db.close();
				}

				msg.what = 1;
			} else if (Contains.stvo != null && Contains.stvo.getSuccess() != null
					&& Contains.stvo.getSuccess().equals("isexist")) {

				msg.what = 2;
			} else if (Contains.stvo != null && Contains.stvo.getSuccess() != null
					&& Contains.stvo.getSuccess().equals("loginNull")) {
				msg.what = 3;
			} else {
				msg.what = 4;
			}
			// The handler was created on the main thread, so sendMessage moves the result there
			// before any view is touched.
			handler.sendMessage(msg);
		}
	};

	/** 处理登录结果的handler */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// The loading dialog is closed first, whatever the code.
			if (reNameDialog.isShowing()) {
				reNameDialog.dismiss();
			}
			if (msg.what == 1) {
				// The push alias is the store flag code; if that is null or empty, the fixed text
				// "nevermore" is used instead.
				String tag = Contains.stvo.getStoreFlagCode();
				if(tag==null||tag.equals("")){
					tag="nevermore";
				}
				// 将 tag 设置为别名
				Set<String> set=new HashSet<String>();
				set.add(tag);
				// Tags are passed as null, and the outcome comes back through gotResult on this
				// activity.
				JPushInterface.setAliasAndTags(getApplicationContext(), tag, null, LoginActivity.this);
				Intent intent =new Intent(LoginActivity.this, MenuActivity.class);
				// Only "toRobOrder" is forwarded to the menu. finish() then removes this screen,
				// so Back from the menu does not return here.
				if(!activityName.equals("")){
					if(activityName.equals("toRobOrder")){
						intent.putExtra("activityName", "toRobOrder");
					}
				}
				startActivity(intent);
				finish();
			 } else if (msg.what == 2) {
				 // Codes 2, 3 and 4 each show a one-button alert and leave the user on this screen
				 // to try again.
				 AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				 builder.setTitle("确认");
				 builder.setMessage("账号或者密码有误");
				 builder.setPositiveButton("是", null);
				 builder.show();
			 } else if (msg.what == 3) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				 builder.setTitle("确认");
				 builder.setMessage("该账号不是店铺账号");
				 builder.setPositiveButton("是", null);
				 builder.show();
			 } else if (msg.what == 4) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				 builder.setTitle("确认");
				 builder.setMessage("连接服务器失败");
				 builder.setPositiveButton("是", null);
				 builder.show();
			 }
		 }
	};

	@Override
	public void onClick(View v) {
		 
		 
	}
	
	
	/** 得到圆形进度条 */
	public void getMask() {
		// Util.getMask returns a list, and its element at index 1 is taken as the dialog kept in
		// reNameDialog.
		reNameDialog = (Dialog) Util.getMask(this, R.layout.activity_loading).get(1);
	}

	/**
	 * 退出
	 */
	public void onBackPressed() {
		// Back calls SysApplication's exit() instead of the default Activity behaviour.
		SysApplication.getInstance().exit();
	}

	
	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
		
	}
}
