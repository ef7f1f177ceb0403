/*
 * Shows the store's pending supplier offers as a list and sends the store's accept or reject
 * decision for a chosen offer. onCreate starts queryProffont on a worker thread, which posts the
 * store id, parses the JSON array reply into proffonts, and signals updateUi. updateUi either
 * fills the ListView through updateProffontUi or shows the empty tip. Tapping a row opens a
 * confirm dialog in sureLips, whose buttons store the choice in the static id and flag fields and
 * start rejectOrAccept. Its handler reloads the list on success, so the list always reflects the
 * server after a decision.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.PushStoreShakeVo;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "ClickableViewAccessibility" })
public class MyPreffontActivity extends BaseActivity {
	/*
	 * 声明控件
	 */
	private ImageButton myPurse_return;
	/*
	 * 声明数据变量
	 */
	private List<BasicNameValuePair> params;
	// Stays null until a query gets an HTTP 200 reply, then is appended to by the worker thread
	// and read on the UI thread; null versus empty decides message 3 versus 2.
	private List<PushStoreShakeVo> proffonts;
	private ListView preffontList;
	private RelativeLayout prizeHistory_loadingData;
	private TextView preffontIsNullLips;
	private Dialog sureLipsDialog;
	/*
	 * 声明数据
	 */
	public static int id;
	// "1" for accept or "2" for reject, set by the dialog buttons just before rejectOrAccept
	// starts and sent as its flag field.
	public static String flag;
	private ResultVo rvo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_preffont);
		SysApplication.getInstance().addActivity(this);
		myPurse_return = (ImageButton) findViewById(R.id.myPurse_return);
		preffontList = (ListView) findViewById(R.id.preffontList);
		prizeHistory_loadingData = (RelativeLayout) this.findViewById(R.id.prizeHistory_loadingData);
		preffontIsNullLips = (TextView) this.findViewById(R.id.preffontIsNullLips);
		// The loading panel is shown before the query starts; updateUi hides it again in every
		// branch.
		prizeHistory_loadingData.setVisibility(View.VISIBLE);
		preffontIsNullLips.setVisibility(View.GONE);
		// The query runs off the main thread because the HTTP call blocks; results come back only
		// through updateUi.
		new Thread(queryProffont).start();

		myPurse_return.setOnClickListener(new setOnClicks());

	}

	class setOnClicks implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myPurse_return:
				finish();
				break;

			default:
				break;
			}
		}
	}

	Runnable queryProffont = new Runnable() {

		@Override
		public void run() {
			// 1、创建着陆参数
			params = new LinkedList<BasicNameValuePair>();
			// 2、将参数编码
			URLEncodedUtils.format(params, HTTP.UTF_8);
			// 3、创建HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("storeId", "" + Contains.stvo.getStoreId()));
			// This listing request always sends flag "1", unlike rejectOrAccept, whose flag
			// varies.
			params.add(new BasicNameValuePair("flag", "1"));
			String getFileUrl = new StringBuilder().append(Contains.baseUrl).append("front/storeQueryMyNews.xhtml?")
					.toString();
			// 5、创建HttpPost方法
			HttpPost postMethod = new HttpPost(getFileUrl);
			try {
				// 6、设置实体
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				// 7、执行Post方法，传递参数
				HttpResponse response = httpClient.execute(postMethod);
				// 8、判断返回结果状态码是否为200，为200响应成功
				Gson gson = new Gson();
				// On any non-200 status proffonts is left as it was, so a first load with a bad
				// status keeps it null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					/*
					 * 创建集合用来存放查询到的数据
					 */
					if (proffonts == null) {
						proffonts = new LinkedList<PushStoreShakeVo>();
					}
					/*
					 * 解析json 获取所有参数
					 */
					String strResult = EntityUtils.toString(response.getEntity());
					JSONArray hotJsonArray = new JSONArray(strResult);
					for (int j = 0; j < hotJsonArray.length(); j++) {
						JSONObject singerObject = hotJsonArray.getJSONObject(j);
						PushStoreShakeVo gvo = new PushStoreShakeVo();
						// Each array element is passed back to Gson as its own JSON text; the
						// empty instance built just above is replaced.
						gvo = gson.fromJson(singerObject.toString(), PushStoreShakeVo.class);
						proffonts.add(gvo);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Example: a 200 reply of "[]" leaves an empty list, giving 2; an IOException before
			// any 200 leaves null, giving 3; a parse failure after the list exists also gives 2.
			Message msg = new Message();
			if (proffonts != null && proffonts.size() > 0) {
				msg.what = 1;
			} else if (proffonts != null && proffonts.size() <= 0) {
				msg.what = 2;
			} else {
				msg.what = 3;
			}
			updateUi.sendMessage(msg);
		}
	};
	// Runs on the thread that created the activity, so view changes here are made off the worker
	// thread.
	Handler updateUi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prizeHistory_loadingData.setVisibility(View.GONE);
			if (msg.what == 1) {
				preffontList.setVisibility(View.VISIBLE);
				updateProffontUi();
			} else if (msg.what == 2) {
				preffontIsNullLips.setVisibility(View.VISIBLE);
				preffontList.setVisibility(View.GONE);
			} else {
				preffontIsNullLips.setVisibility(View.VISIBLE);
				preffontList.setVisibility(View.GONE);
				// Only case 3 adds the toast; an empty but valid reply just shows the tip.
				Toast.makeText(MyPreffontActivity.this, "无法连接到服务器!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void updateProffontUi() {
		// One map per offer, in the same order as proffonts, so a row's position indexes straight
		// into proffonts on click.
		ArrayList<HashMap<String, Object>> isObjList = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < proffonts.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("time", proffonts.get(x).getStoreAddTime());
			// The row text joins supplier name, goods name and goods count into one sentence.
			map.put("preffontConText", proffonts.get(x).getSupplierName() + "希望能向你的店铺提供"
					+ proffonts.get(x).getGoodsName() + "*" + proffonts.get(x).getGoodsSum() + "(数量)" + "的兑奖权利！");
			isObjList.add(map);
		}
		// The two keys fill preffontConText and time in the row layout in matching order.
		SimpleAdapter sm = new SimpleAdapter(MyPreffontActivity.this, isObjList, R.layout.preffont_list,
				new String[] { "preffontConText", "time" }, new int[] { R.id.preffontConText, R.id.time });
		preffontList.setAdapter(sm);
		preffontList.setOnItemClickListener(new setItemClick());
	}

	class setItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The size check guards against a click arriving after handlers has cleared the list
			// for a reload.
			if (proffonts != null && proffonts.size() > 0) {
				sureLips(proffonts.get(position).getGoodsName(), proffonts.get(position).getSupplierName(),
						(proffonts.get(position).getSupplierShakeGoodsId()));
			}
		}
	}

	public void sureLips(String goodsName, String supliName, int supplierShakeGoodsId) {
		MyPreffontActivity.id = supplierShakeGoodsId;
		View reNameView;
		// Util.getMask returns a list whose element 0 is the dialog's content view and element 1
		// the Dialog itself.
		ArrayList<Object> lists = Util.getMask(MyPreffontActivity.this, R.layout.activity_alert_info);
		reNameView = (View) lists.get(0);
		TextView text = (TextView) reNameView.findViewById(R.id.cantPositions);
		TextView noText = (TextView) reNameView.findViewById(R.id.no);
		TextView sureText = (TextView) reNameView.findViewById(R.id.sure);
		noText.setText("拒绝");
		sureText.setText("确定");
		text.setText("你是否愿意拥有" + supliName + "提供的" + goodsName + "的兑换权利!");
		sureLipsDialog = (Dialog) lists.get(1);
		((TextView) reNameView.findViewById(R.id.sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses the dialog first, then records its choice in flag before
				// starting the worker that reads it.
				sureLipsDialog.dismiss();
				flag = "1";
				new Thread(rejectOrAccept).start();
			}
		});
		((TextView) reNameView.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureLipsDialog.dismiss();
				flag = "2";
				new Thread(rejectOrAccept).start();
			}
		});
	}

	Runnable rejectOrAccept = new Runnable() {

		@Override
		public void run() {
			// 1、创建着陆参数
			params = new LinkedList<BasicNameValuePair>();
			// 2、将参数编码
			URLEncodedUtils.format(params, HTTP.UTF_8);
			// 3、创建HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			// Reset first so a result left by an earlier decision cannot be taken as this
			// request's success.
			rvo = null;
			// 4、设置请求参数
			params.add(new BasicNameValuePair("storeId", "" + Contains.stvo.getStoreId()));
			// Reads the static id set by sureLips; it must be set before this thread starts.
			params.add(new BasicNameValuePair("supplierShakeGoodsId", id + ""));
			params.add(new BasicNameValuePair("flag", flag));
			String getFileUrl = new StringBuilder().append(Contains.baseUrl).append("front/storeQueryMyNewsFlag.xhtml?")
					.toString();
			// 5、创建HttpPost方法
			HttpPost postMethod = new HttpPost(getFileUrl);
			try {
				// 6、设置实体
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				// 7、执行Post方法，传递参数
				HttpResponse response = httpClient.execute(postMethod);
				// 8、判断返回结果状态码是否为200，为200响应成功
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
			}
			Message msg = new Message();
			// Only a success value of "success" counts; "failds", a null value, a non-200 reply or
			// an exception all give 2.
			if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
				msg.what = 1;
			} else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("failds")) {
				msg.what = 2;
			} else {
				msg.what = 2;
			}
			handlers.sendMessage(msg);
		}
	};
	// On success the list is hidden and reloaded; on failure the current list stays and a busy
	// toast is shown.
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				preffontList.setVisibility(View.GONE);
				prizeHistory_loadingData.setVisibility(View.VISIBLE);
				preffontIsNullLips.setVisibility(View.GONE);
				if (proffonts != null && proffonts.size() > 0) {
					// Cleared before re-querying because queryProffont appends to the existing
					// list instead of replacing it.
					proffonts.clear();
				}
				new Thread(queryProffont).start();
			} else {
				Toast.makeText(MyPreffontActivity.this, "系统繁忙，请稍后再试!", Toast.LENGTH_LONG).show();
			}

		}

	};
}
