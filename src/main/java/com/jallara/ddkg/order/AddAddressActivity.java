/*
 * Screen for entering a delivery address, used both to add a new one and to edit an existing one;
 * edit mode applies only when the launching intent carries an "addressId" extra. onCreate binds
 * the views and prefills them, either from intent extras or from the region held in Contains.stvo,
 * then wires the listeners in getChildrenView. Tapping the address field opens
 * AddressSelectorActivity with request code 1, and onActivityResult writes its pick back. On
 * submit the form is validated with textIsOk, the loading dialog is shown and the form is posted
 * on a worker thread. The outcome returns as a Message to one of two handlers, which dismiss the
 * dialog and, on success, open ConsigneeInfoActivity and finish.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 添加地址的类
 * 
 */

@SuppressLint({ "NewApi", "ShowToast" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddAddressActivity extends BaseActivity {
	EditText addAddress_name;
	EditText addAddress_address;
	EditText addAddress_addressInfo;
	EditText addAddress_tell;
	ToggleButton addAddressDefaultOk;
	TextView addAddressSubmit;
	// Rebuilt by the worker thread on each submit; holds the form pairs sent in the POST body.
	List<BasicNameValuePair> params = null;
	ImageView addAddress_clearName,addAddress_clearAddressInfo,
			addAddress_clearTell;
	Intent intents;
	TextView addAddress_tl;
	ImageButton addAddress_return;
	// Loading dialog created by getDataMask; both result handlers dismiss it, so it must be set
	// before the worker thread starts.
	private Dialog reNameDialogs1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);
		SysApplication.getInstance().addActivity(this);
		intents = this.getIntent();
		// 获取全部控件
		addAddress_name = (EditText) findViewById(R.id.addAddress_name);
		addAddress_address = (EditText) findViewById(R.id.addAddress_address);
		addAddress_addressInfo = (EditText) findViewById(R.id.addAddress_addressInfo);
		addAddress_tell = (EditText) findViewById(R.id.addAddress_tell);
		addAddressDefaultOk = (ToggleButton) findViewById(R.id.addAddressDefaultOk);
		addAddressSubmit = (TextView) findViewById(R.id.addAddressSubmit);
		addAddress_clearName = (ImageView) findViewById(R.id.addAddress_clearName);
		addAddress_clearAddressInfo = (ImageView) findViewById(R.id.addAddress_clearAddressInfo);
		addAddress_clearTell = (ImageView) findViewById(R.id.addAddress_clearTell);
		addAddress_tl = (TextView) findViewById(R.id.addAddress_tl);
		addAddress_return = (ImageButton) findViewById(R.id.addAddress_return);
		// 判断是否从编辑跳转过来已经给控件初始化
		if (isFronEdit()) {
			addAddress_tl.setText("编辑");
			getDataMask();
			updateUi();
			reNameDialogs1.dismiss();
		} else {
			// 新增地址时直接填入当前的省市区
			addAddress_address.setText(Contains.stvo.getProvince()
					+ Contains.stvo.getCity() + Contains.stvo.getCounty());
		}
		getChildrenView();
		// 给控件增加监听事件
		addAddress_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void getChildrenView() {

		// Request code 1 is the one onActivityResult checks for the selector's reply.
		addAddress_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddAddressActivity.this, AddressSelectorActivity.class), 1);
			}
		});
		addAddress_clearName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddress_name.setText("");
			}
		});
		addAddress_clearAddressInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddress_addressInfo.setText("");
			}
		});
		addAddress_clearTell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddress_tell.setText("");
			}
		});
		// Each clear icon is visible only while its own field has focus; the three focus listeners
		// follow the same pattern.
		addAddress_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					addAddress_clearName.setVisibility(View.VISIBLE);
				} else {
					addAddress_clearName.setVisibility(View.INVISIBLE);
				}
			}
		});
		addAddress_addressInfo.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							addAddress_clearAddressInfo.setVisibility(View.VISIBLE);
						} else {
							addAddress_clearAddressInfo.setVisibility(View.INVISIBLE);
						}
					}
				});
		addAddress_tell.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					addAddress_clearTell.setVisibility(View.VISIBLE);
				} else {
					addAddress_clearTell.setVisibility(View.INVISIBLE);
				}
			}
		});
		//判断表填写是否对，然后通过子线程将内容提交到服务器
		addAddressSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On valid input the dialog is created before the worker starts, so the handler
				// that later dismisses it finds it set; invalid input only shows a toast and sends
				// nothing.
				if (textIsOk()) {
					getDataMask();
					InitializationView();
				}else{
					Toast.makeText(AddAddressActivity.this, "对不起您输入的内容有误!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	public void InitializationView(){
		// Network I/O runs off the UI thread; its outcome comes back through handler or updateAf.
		new Thread(runnable).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			reNameDialogs1.dismiss();
			if (msg.what == 1) {
				Toast.makeText(AddAddressActivity.this, "添加地址成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent().setClass(
						AddAddressActivity.this, ConsigneeInfoActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(AddAddressActivity.this, "添加地址失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/*
	第一个参数为addressId-------------（编辑的地址id）
	第二个参数为addressName-----------（收货人姓名）
	第三个参数为addressTel-----------（收货人电话号码）
	第四个参数为address--------------（收货人省市区）
	第五个参数为addressDe------------（收货人详细地址）
	第六个参数为defaultAddress-------（默认地址 1为是 2为不是）(出现在编辑和修改中的地址）   
	*/
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// A fresh list on every run, so a repeated submit never carries pairs from the
			// previous one.
			params = new LinkedList<BasicNameValuePair>();
			// The region values sent come from Contains.stvo, not from the text of the address
			// field, which textIsOk only checks for length.
			String province = Contains.stvo.getProvince();
			String city = Contains.stvo.getCity();
			String county = Contains.stvo.getCounty();
			String addressName = addAddress_name.getText().toString();
			String detailAddress = addAddress_addressInfo.getText().toString();
			String phoneNumber = addAddress_tell.getText().toString();
			String adressDefaultOk;
			// Toggle on sends flag "1" and off sends "2", the same values updateUi reads from
			// defaultAddress.
			if (addAddressDefaultOk.isChecked()) {
				adressDefaultOk = "1";
			} else {
				adressDefaultOk = "2";
			}
			URLEncodedUtils.format(params, HTTP.UTF_8);
			HttpClient httpClient = new DefaultHttpClient();
			/**
			 * shippAddressId 编辑的地址id storeId province 省 city 市 county 区
			 * detailAddress 详细地址 shippName 用户姓名 phoneNumber 用户手机号
			 * flag 默认地址
			 */
			if (intents != null && intents.hasExtra("addressId")) {
				// Only edit mode sends shippAddressId, which identifies the address to update.
				params.add(new BasicNameValuePair("shippAddressId", intents
						.getStringExtra("addressId")));
			}

			params.add(new BasicNameValuePair("storeId", Contains.stvo
					.getStoreId() + ""));
			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("county", county));
			params.add(new BasicNameValuePair("detailAddress", detailAddress));
			params.add(new BasicNameValuePair("shippName", addressName));
			params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
			params.add(new BasicNameValuePair("flag", adressDefaultOk));
			// 判断是否从编辑或者修改跳转过来。相对应改变URL
			HttpPost postMethod;
			// The same form goes to the update endpoint in edit mode and to the add endpoint
			// otherwise.
			if (isFronEdit()) {
				postMethod = new HttpPost(Contains.baseUrl+"front/updateMemberShippAddressforAndroid.xhtml?");

			} else {

				postMethod = new HttpPost(Contains.baseUrl+"front/addStoreShippAddressforAndroid.xhtml?");
			}
			// Stays null on a non-200 status or on any caught exception, and the check below turns
			// that into a failure.
			ResultVo mvo = null;
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse httpResponse = httpClient.execute(postMethod);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Gson gson = new Gson();
					mvo = gson.fromJson(strResult, ResultVo.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally { httpClient.getConnectionManager().shutdown(); }
			Message msg = new Message();
			// Example: a 200 reply whose JSON has success "success" gives what 1, while a 500
			// reply, a network error or any other success value gives what 2.
			if (mvo != null && mvo.getSuccess().equals("success")) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			// The handler is picked by the same edit-mode test, so edit and add show different
			// toasts.
			if (isFronEdit()) {
				updateAf.sendMessage(msg);
			} else {
				handler.sendMessage(msg);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler updateAf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reNameDialogs1.dismiss();
			if (msg.what == 1) {
				Toast.makeText(AddAddressActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent().setClass(
						AddAddressActivity.this, ConsigneeInfoActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(AddAddressActivity.this, "修改失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 正则判断输入内容是否正确
	 * 
	 * @return
	 */

	public boolean textIsOk() {
		// 下面是正则
		String expression = "^((13[0-9])|(17[0-9])|(14[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
		// The pattern accepts exactly 11 digits starting 13x, 14x, 17x, 18x or 15x other than 154;
		// for example "13812345678" matches, while "15412345678" and the ten-digit "1381234567" do
		// not.
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(addAddress_tell.getText().toString());
		// The address text needs at least four characters, the name at least one and the detail at
		// least four; the phone match is returned only after these checks pass.
		if (addAddress_address.getText().toString() == null
				|| addAddress_address.getText().toString().equals("")
				|| addAddress_address.getText().toString().length() <= 3) {
			return false;
		}
		if (addAddress_name.getText().toString() == null
				|| addAddress_name.getText().toString().equals("")) {
			return false;
		}
		if (addAddress_addressInfo.getText().toString() == null
				|| addAddress_addressInfo.getText().toString().equals("")
				|| addAddress_addressInfo.getText().toString().length() <= 3) {
			return false;
		}
		return matcher.matches();
	}

	/**
	 * 从编辑或者修改地址跳转过来界面有改变
	 */
	public void updateUi() {
		// Reads the extras set by the launching screen; defaultAddress must be present because
		// equals is called on it.
		addAddress_name.setText(intents.getStringExtra("addressName"));
		addAddress_tell.setText(intents.getStringExtra("addressTel"));
		addAddress_address.setText(intents.getStringExtra("address"));
		addAddress_addressInfo.setText(intents.getStringExtra("addressDe"));
		if (intents.getStringExtra("defaultAddress").equals("1")) {
			addAddressDefaultOk.setChecked(true);
		} else {
			addAddressDefaultOk.setChecked(false);
		}
	}

	/**
	 * 设置一个方法判断是否是修改地址有跳转过来的
	 * 
	 * @return
	 */
	public boolean isFronEdit() {
		// True only when the launching intent has an "addressId" extra; onCreate, the runnable's
		// URL choice and its handler choice all rely on this test.
		if (intents != null && intents.hasExtra("addressId")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selector replies with code 1 in both of its paths, but on back press it sends no
		// "address" extra, so in that case the field keeps its text.
		if (requestCode == 1 && data.hasExtra("address")) {
			String reads = data.getStringExtra("address");
			// The first five characters of the returned text are dropped before it is shown; what
			// follows is the picked names, each followed by a space.
			addAddress_address.setText(reads.substring(5, reads.length()));
		}
	}

	/**
	 * 显示网络刷新的方法，初始化mark
	 */
	public void getDataMask() {
		// Util.getMask returns a list, and its element at index 1 is used as the loading dialog.
		reNameDialogs1 = (Dialog) Util.getMask(this,
				com.jallara.ddkg.R.layout.activity_loading).get(1);
	}
}
