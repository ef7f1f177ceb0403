/*
 * Shows a paged list of a store's items fetched from a server, and loads the next page when the
 * user lifts a finger at the bottom of the scroll view. onCreate binds the views and starts
 * queryProffont on a background thread. That runnable posts the store id, flag, page and page size
 * as form fields, parses the JSON array reply into PushStoreShakeVo objects appended to proffonts,
 * and sends a status code to updateUi. updateUi runs on the main thread, hides the loading
 * indicators, and either rebuilds the whole list through getGoodsList or shows the empty hint.
 * goodsPage and proffonts are shared by the touch listener, the worker thread and the handler.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.DetailedListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.PushStoreShakeVo;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class MemberExchangeActivity extends BaseActivity {

	// 返回按钮
	private ImageButton detailedlist_return;
	// 商品数量
	TextView detailedlist_num;
	private ListView lv;
	private TextView preffontIsNullLips;
	// Full-screen loading view; updateUi hides it on every message, whether or not any data came
	// back.
	private RelativeLayout prizeHistory_loadingData;
	// Load-more footer; getGoodsList shows it only when the last page came back full.
	private RelativeLayout index_loadMoreWrap;
	private TextView index_loadMoreText;
	// 进度条2
	private ProgressBar progressBar2;
	// 滚动视图
	private ScrollView goodList_scollView;
	// http 请求参数
	private List<BasicNameValuePair> params;
	// 每页显示的条数
	int goodsPageCount = 10;
	// 第几页
	int goodsPage = 1;
	// 查询结果列表
	private List<PushStoreShakeVo> proffonts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		// 添加Activity到容器中
		SysApplication.getInstance().addActivity(this);

		prizeHistory_loadingData = (RelativeLayout) findViewById(R.id.prizeHistory_loadingData);
		// 列表为空提示文字
		preffontIsNullLips = (TextView) findViewById(R.id.preffontIsNullLips);
		// 商品列表
		lv = (ListView) findViewById(R.id.detailedlist_goodsLidt);
		// 加载更多区域
		index_loadMoreWrap = (RelativeLayout) findViewById(R.id.index_loadMoreWrap);
		// 加载更多文字
		index_loadMoreText = (TextView) findViewById(R.id.index_loadMoreText);
		// 进度条2
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		// 滚动视图
		goodList_scollView = (ScrollView) findViewById(R.id.goodList_scollView);
		// 隐藏加载更多区域
		index_loadMoreWrap.setVisibility(View.GONE);
		// 开启查询的线程
		new Thread(queryProffont).start();

		// Returning false lets the ScrollView still handle the touch and scroll normally, so this
		// listener only watches for the finger lifting.
		goodList_scollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View contentView = goodList_scollView.getChildAt(0);

				switch (event.getAction()) {
				// The bottom test compares scrollY with content height minus view height, which
				// are equal only when the view is scrolled fully down.
				case MotionEvent.ACTION_UP:
					// 滚动到底部时加载下一页
					if (v.getScrollY() == contentView.getHeight()
							- v.getHeight()) {
						// A full last page is the signal that more may exist: with 10 per page and
						// goodsPage 2, 20 loaded items allow page 3, while 17 mean the server ran
						// out.
						if (proffonts != null && proffonts.size() >= goodsPageCount * goodsPage) {
							// The page number is raised before the thread starts, because
							// queryProffont reads goodsPage when it builds its request.
							goodsPage++;
							index_loadMoreText.setVisibility(View.GONE);
							progressBar2.setVisibility(View.VISIBLE);
							new Thread(queryProffont).start();
						} else {
							Toast.makeText(MemberExchangeActivity.this,
									"已经木有更多的了", Toast.LENGTH_LONG).show();
						}

					}
					break;

				default:
					break;
				}
				return false;
			}
		});

	}

	// 查询线程
	Runnable queryProffont = new Runnable() {

		@SuppressWarnings("resource")
		@Override
		public void run() {

			// 下面都是封装参数的过程
			params = new LinkedList<BasicNameValuePair>();
			// params is still empty here, so the query string added to the URL is empty; all
			// values travel in the form body set below.
			String param = URLEncodedUtils.format(params, "UTF-8");

			// 创建一个客户端
			HttpClient httpClient = new DefaultHttpClient();
			// Contains.stvo must already hold the current store, since its id is read here before
			// any request is made.
			params.add(new BasicNameValuePair("storeId", String
					.valueOf(Contains.stvo.getStoreId())));
			params.add(new BasicNameValuePair("flag", "2"));
			params.add(new BasicNameValuePair("currentPage", String
					.valueOf(goodsPage)));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(goodsPageCount)));

			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/storeQueryMyNews.xhtml?" + param);
			// Turns true only after the whole array is parsed; a status other than 200 or any
			// caught exception leaves it false.
			boolean pageLoaded = false;
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod); // 客户端执行Http请求
				Gson gson = new Gson();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The list is created only on the first successful reply, so it stays null if
					// the very first request fails, and that null is what yields message code 3
					// below.
					if (proffonts == null) {
						proffonts = new LinkedList<PushStoreShakeVo>();
					}
					String strResult = EntityUtils.toString(response
							.getEntity());
					JSONArray hotJsonArray = new JSONArray(strResult);
					for (int j = 0; j < hotJsonArray.length(); j++) {
						JSONObject singerObject = hotJsonArray.getJSONObject(j);
						PushStoreShakeVo gvo = new PushStoreShakeVo();
						gvo = gson.fromJson(singerObject.toString(),
								PushStoreShakeVo.class);
						// Items are appended, so each later page adds to what earlier pages loaded
						// instead of replacing it.
						proffonts.add(gvo);
					}
					pageLoaded = true;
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
				// A new client is built on each run, and its connection manager is shut down on
				// both the success and failure paths.
				httpClient.getConnectionManager().shutdown();
			}
			// A page that failed to load is asked for again on the next scroll to the bottom.
			if (!pageLoaded && goodsPage > 1) {
				goodsPage--;
			}

			// Codes: 1 means at least one item is held, 2 means a list exists but is empty, 3
			// means nothing has ever loaded. After a later page fails, the earlier items keep the
			// code at 1.
			Message msg = new Message();
			if (proffonts != null && proffonts.size() > 0) {
				msg.what = 1;
			} else if (proffonts != null && proffonts.size() <= 0) {
				msg.what = 2;
			} else {
				msg.what = 3;
			}
			// The Handler was created on the main thread, so the view changes run there rather
			// than on this worker thread.
			updateUi.sendMessage(msg);
		}
	};

	// 更新界面
	Handler updateUi = new Handler() {

		public void handleMessage(Message msg) {
			// These three changes run for every code, so both the first-load view and the
			// load-more spinner are cleared even on failure.
			prizeHistory_loadingData.setVisibility(View.GONE);
			progressBar2.setVisibility(View.GONE);
			index_loadMoreText.setVisibility(View.VISIBLE);
			getChildrenView();
			if (msg.what == 1) {
				lv.setVisibility(View.VISIBLE);
				// Only on code 1 is the list shown; codes 2 and 3 both show the empty hint, and 3
				// also says the server could not be reached.
				getGoodsList();

			} else if (msg.what == 2) {
				preffontIsNullLips.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			} else {
				preffontIsNullLips.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				Toast.makeText(MemberExchangeActivity.this, "无法连接到服务器!", Toast.LENGTH_SHORT).show();
			}

		};
	};

	// 获取商品列表
	public void getGoodsList() {

		// Rows are rebuilt from the full proffonts list each time, so after page 3 the adapter
		// holds all 30 loaded items, not just the newest ten.
		ArrayList<HashMap<String, Object>> isCon = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < proffonts.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("detailedListImg", proffonts.get(x).getGoodPic());// 商品图片
			map.put("detailedListGoodsName", proffonts.get(x).getGoodsName());
			map.put("suppliderName", "提供方：" + proffonts.get(x).getSupplierName());
			map.put("detailedListPrice", "总数量：" + proffonts.get(x).getGoodsSum());
			map.put("detailedListNumxx", "剩余数量："
					+ proffonts.get(x).getStoreSurplusGoodsSum());

			isCon.add(map);
		}

		DetailedListApater al = new DetailedListApater(this, isCon,
				R.layout.activity_exchange_list,

				new String[] { "detailedListImg", "detailedListGoodsName",
						"suppliderName", "detailedListPrice",
						"detailedListNumxx" },

				new int[] { R.id.detailedListImg, R.id.detailedListGoodsName,
						R.id.suppliderName, R.id.detailedListPrice,
						R.id.detailedListNumxx },

				null);
		lv.setAdapter(al);

		// Called after setAdapter so that it works from the rows just built.
		Util.setListViewHeightBasedOnChildren(lv);

		if (proffonts.size() >= goodsPageCount * goodsPage) {
			index_loadMoreWrap.setVisibility(View.VISIBLE);
		} else {
			index_loadMoreWrap.setVisibility(View.GONE);
		}
	}

	// Looks up the back button and sets a listener that finishes the activity; it runs on every
	// updateUi message, and each call replaces the previous listener.
	public void getChildrenView() {
		// 返回按钮
		detailedlist_return = (ImageButton) findViewById(R.id.detailedlist_return);

		detailedlist_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
