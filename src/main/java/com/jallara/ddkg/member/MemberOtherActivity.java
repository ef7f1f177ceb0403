/*
 * Shows the member "other options" screen: back, exit-app dialog, about page, an update check and
 * three rows that only show a toast. On creation a worker thread runs updateVersions, which posts
 * the installed version code to the server and parses the JSON reply into rvo. It then sends a
 * Message whose what is 1, 2 or 3 to the main-thread handler updateVossion. For what 1, the
 * handler adds the release notes to updateDetails and marks the version label. The update row's
 * click handler later reads rvo and updateDetails, so the result of that background check decides
 * whether the user sees the update dialog or a "latest version" toast.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.QueryPullerTheBlackVo;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
 * The lint warning is suppressed because updateVossion is an anonymous Handler subclass that keeps
 * a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MemberOtherActivity extends BaseActivity {
	//返回按钮
	ImageView memberOther_return;
	TextView out_theApp,member_current_version;
	/**
	 * Shared by the exit and update dialogs; each noOut listener dismisses whichever dialog was
	 * built last.
	 */
	private Dialog reNameDialog;
	//关于我们
	RelativeLayout member_about_usWrap;
	//更新版本
	RelativeLayout member_updateWrap;
	//使用帮助
	RelativeLayout member_helpWrap;
	//附近店铺
	RelativeLayout member_shopsWrap;
	//投诉与建议
	RelativeLayout member_ComplaintSuggestionWrap;
	/**
	 * Stays null until the worker gets an HTTP 200 reply and Gson parses it. It is written on the
	 * worker thread and read by the handler and the click listeners.
	 */
	ResultVo rvo = null;
	/**
	 * Holds the header text; the handler appends one line per release note before the update
	 * dialog shows the whole string.
	 */
	String updateDetails = "又出新版本啦，更新内容如下：\n";
	List<BasicNameValuePair> vissionParams = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_other);
		SysApplication.getInstance().addActivity(this);
		memberOther_return = (ImageView)findViewById(R.id.memberOther_return);
		member_current_version = (TextView)findViewById(R.id.member_current_version);
		out_theApp = (TextView)findViewById(R.id.out_theApp);
		member_about_usWrap = (RelativeLayout)findViewById(R.id.member_about_usWrap);
		member_updateWrap = (RelativeLayout)findViewById(R.id.member_updateWrap);
		member_helpWrap = (RelativeLayout)findViewById(R.id.member_helpWrap);
		member_shopsWrap = (RelativeLayout)findViewById(R.id.member_shopsWrap);
		member_ComplaintSuggestionWrap = (RelativeLayout)findViewById(R.id.member_ComplaintSuggestionWrap);
		// The check runs while the listeners below are wired. A tap on the update row before the
		// reply arrives sees rvo as null and gets the toast.
		new Thread(updateVersions).start();
		//点击返回按钮
		memberOther_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MemberOtherActivity.this.finish();
			}
		});
		//点击退出退出程序弹窗
		out_theApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMask();	
			}
		});
		member_about_usWrap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(MemberOtherActivity.this, MemberAboutUs.class);
				startActivity(intent);
			}
		});
		//更新版本
		member_updateWrap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rvo != null && rvo.getSuccess().equals("success")){
					//有新版本就提示更新
					getUpdateMask();
				}else{
					Toast.makeText(MemberOtherActivity.this, "当前已是最新版本", Toast.LENGTH_LONG).show();
				}
			}
		});
		member_helpWrap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(MemberOtherActivity.this, "该板块正在开发中，敬请期待...", Toast.LENGTH_LONG).show();
			}
		});
		member_shopsWrap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(MemberOtherActivity.this, "该板块正在开发中，敬请期待...", Toast.LENGTH_LONG).show();
			}
		});
		member_ComplaintSuggestionWrap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(MemberOtherActivity.this, "该板块正在开发中，敬请期待...", Toast.LENGTH_LONG).show();
			}
		});
	}	
	//获取当前版本号
	public String getCurrentVersion(){
		PackageInfo info = null;
		//获取包管理器的实例
		PackageManager manager = this.getPackageManager();
		try {
            // Flags 0 ask for the basic package info, which already includes versionName and
            // versionCode.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
		String code = info.versionName;
		// Called from the update check's worker thread: the view is set on the main thread.
		runOnUiThread(() -> member_current_version.setText("当前版本："+code));
		// The integer versionCode is sent as a decimal string, for example 12 becomes "12", as the
		// "code" form field.
		return info.versionCode+"";
	}
	//退出程序弹窗
	public void getMask(){
		// Util.getMask is expected to return the inflated view at index 0 and its dialog at index
		// 1, as the casts assume.
		ArrayList<Object> lists = Util.getMask(MemberOtherActivity.this, R.layout.activity_out_app);
		View reNameView = (View)lists.get(0);
		reNameDialog = (Dialog)lists.get(1);
		TextView sureOut = (TextView)reNameView.findViewById(R.id.sureOut);
		TextView noOut = (TextView)reNameView.findViewById(R.id.noOut);
		sureOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getInstance().exit();
			}
		});
		noOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reNameDialog.dismiss();
			}
		});
	}
	//更新版本
	public void getUpdateMask(){
		// Reuses the exit dialog's layout and replaces its cantPositions text with the collected
		// release notes.
		ArrayList<Object> lists = Util.getMask(MemberOtherActivity.this, R.layout.activity_out_app);
		View reNameView = (View)lists.get(0);
		reNameDialog = (Dialog)lists.get(1);
		TextView information = (TextView)reNameView.findViewById(R.id.cantPositions);
		information.setText(updateDetails);
		TextView sureOut = (TextView)reNameView.findViewById(R.id.sureOut);
		TextView noOut = (TextView)reNameView.findViewById(R.id.noOut);
		sureOut.setOnClickListener(new OnClickListener(){
		     @Override
		     public void onClick(View v) {
		      //下载安装
		      Uri uri = Uri.parse("https://www.apps.example/apk/down.myapp.com/ddkgAndroid_store.apk");
		      Intent it = new Intent(Intent.ACTION_VIEW, uri);
		      startActivity(it);
		      reNameDialog.dismiss();
		      //判断是否为强制更新
		      if(rvo.getAndroidStoreForce() != null && rvo.getAndroidStoreForce().equals("2")){
		    	  SysApplication.getInstance().exit();
		      }
		     }
		    });
		    //判断是否为强制更新
		    if(rvo.getAndroidStoreForce() != null && rvo.getAndroidStoreForce().equals("2")){
		    	noOut.setVisibility(View.GONE);
		    }else{
		    	noOut.setVisibility(View.VISIBLE);
		    }
		    noOut.setOnClickListener(new OnClickListener(){
		     @Override
		     public void onClick(View v) {
		      reNameDialog.dismiss();
		     }
		    });
	}
	Runnable updateVersions = new Runnable() {
		
		@Override
		public void run() {
			vissionParams = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(vissionParams, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			vissionParams.add(new BasicNameValuePair("flag","2"));
			// getCurrentVersion is called on this worker thread and posts the version-name label
			// to the UI thread before the request starts.
			vissionParams.add(new BasicNameValuePair("code",getCurrentVersion()));
			HttpPost postMethod = new HttpPost(Contains.baseUrl + "front/isMobileVersionUpdate.xhtml?");
			try {
				@SuppressWarnings("serial")
				java.lang.reflect.Type type = new TypeToken<LinkedList<QueryPullerTheBlackVo>>(){}.getType();
				// The fields are sent as a UTF-8 url-encoded form body, flag=2&code=<versionCode>.
				postMethod.setEntity(new UrlEncodedFormEntity(vissionParams, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				// On a non-200 status rvo keeps its earlier value, which is null on the first run.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					Gson gson = new Gson();
					rvo = gson.fromJson(strResult, ResultVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			// A message is always sent: 1 means a newer version exists, 2 means the server
			// reported "isexist", and 3 covers a missing reply or any other status.
			Message msg = new Message();
			if(rvo != null && rvo.getSuccess().equals("success")){
				msg.what = 1;
			}else if(rvo != null && rvo.getSuccess().equals("isexist")){
				msg.what = 2;
			}else{
				msg.what = 3;
			}
			updateVossion.sendMessage(msg);
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views. The label text posted earlier by runOnUiThread is
	 * queued before this message, so it is set first.
	 */
	Handler updateVossion = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(rvo.getAndroidMemberDetails() != null){
					// Notes are split on the full-width semicolon. For example, "A；B" appends
					// "A\n" and then "B\n" to updateDetails.
					String [] updateDetailsArray = rvo.getAndroidMemberDetails().split("；");
					for(int x = 0;x < updateDetailsArray.length;x ++){
						updateDetails += updateDetailsArray[x]+"\n";
					}
					// The new-version marker is added after the version text already in the label,
					// not in place of it.
					member_current_version.setText(member_current_version.getText().toString() + "(有新版本了)");
				}
			}else if(msg.what == 2){
				//当前版本已是最新版本
			}else{
				//接口调用有问题
			}
		};
	};
}
