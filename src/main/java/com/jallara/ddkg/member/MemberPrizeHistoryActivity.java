/*
 * Shows the current store's prize records in a paged list, filtered by a flag of 3 or 4, and lets
 * staff confirm a prize handout for a row under filter 3. Network work runs on new threads:
 * queryPrizeList posts the store id, flag and page to the server and appends the parsed rows to
 * shakeMemberList, then sends an outcome code to handler, which redraws on the main thread. A
 * tapped row's id goes through shakeMemberInfoId to a confirm dialog, whose confirm button starts
 * sureExpiry; isSureOk reports that result and, on success, reloads the first page. Before a fetch
 * from the refresh, the tabs, scrolling or a successful handout, closeClick disables the tabs and
 * refresh, and handler calls openClick to enable them again.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.ShakeHistoryListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.entity.ShakeMemberInfoVo;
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

/**
 * The lint checks suppressed here cover the anonymous Handler subclasses and the touch listener
 * below, which never calls performClick.
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class MemberPrizeHistoryActivity extends BaseActivity {

	private ImageButton prizeHistory_return;

	private RelativeLayout prizeHistory_loadingData;
	private ListView prizeHistoryList;
	private TextView prizeHistoryIsNullLips;
	private TextView no_expiry;
	private TextView already_expiry;
	private ImageView order_update;

	private RelativeLayout index_loadMoreWrap;
	private TextView index_loadMoreText;
	private ProgressBar progressBar2;

	private ScrollView goodList_scollView;

	// Stays null until the first HTTP 200 response, so handler can tell a failed request (null)
	// from an empty result (size 0); pages are appended here on worker threads and cleared on the
	// main thread.
	private LinkedList<ShakeMemberInfoVo> shakeMemberList = null;

	private List<BasicNameValuePair> shakeListParams;
	// Set by itemClick from the tapped row and sent by sureExpiry as a form field.
	private String shakeMemberInfoId = null;

	// Sent to the server and read by updateUi; init and the no_expiry tab set 3, the
	// already_expiry tab sets 4.
	private int flag;

	private List<BasicNameValuePair> toExpiryParams;

	private Dialog goToPrizeDialog;

	// A further page is requested only when the list holds at least goodsPageCount * goodsPage
	// rows, meaning every page so far came back full.
	int goodsPageCount = 10;
	int goodsPage = 1;

	// 获取列表
	Runnable queryPrizeList = new Runnable() {

		@Override
		public void run() {
			// The params are rebuilt on each run so the flag and goodsPage values at that moment
			// are the ones posted.
			shakeListParams = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(shakeListParams, "UTF-8");
			HttpClient client = new DefaultHttpClient();
			shakeListParams.add(new BasicNameValuePair("storeId", String.valueOf(Contains.stvo
					.getStoreId())));
			shakeListParams.add(new BasicNameValuePair("flag", String.valueOf(flag)));
			shakeListParams.add(new BasicNameValuePair("currentPage", String.valueOf(goodsPage)));
			shakeListParams.add(new BasicNameValuePair("pageSize", String.valueOf(goodsPageCount)));
			HttpPost hpo = new HttpPost(Contains.baseUrl + "front/storeQueryShakeInfo.xhtml?");
			try {
				hpo.setEntity(new UrlEncodedFormEntity(shakeListParams, "utf-8"));
				HttpResponse hrp = client.execute(hpo);
				String strResult = null;
				Gson gson = new Gson();
				// A non-200 status adds nothing, and caught exceptions are only printed, so a JSON
				// error partway through an array keeps the rows already added from that page.
				if (hrp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (shakeMemberList == null) {
						shakeMemberList = new LinkedList<ShakeMemberInfoVo>();
					}
					strResult = EntityUtils.toString(hrp.getEntity());
					JSONArray hotJsonArray = new JSONArray(strResult);
					for (int j = 0; j < hotJsonArray.length(); j++) {
						JSONObject singerObject = hotJsonArray.getJSONObject(j);
						ShakeMemberInfoVo gvo = gson.fromJson(singerObject.toString(), ShakeMemberInfoVo.class);
						shakeMemberList.add(gvo);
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
			// Code 1 means rows are present, 2 means the list exists but is empty, 3 means no
			// response ever created it. After earlier pages loaded, a failed later page still
			// yields 1: with 10 rows from page 1 and a failed page 2, the same 10 rows are
			// redrawn.
			Message msg = new Message();
			if (shakeMemberList != null && shakeMemberList.size() > 0) {
				msg.what = 1;
			} else if (shakeMemberList != null && shakeMemberList.size() == 0) {
				msg.what = 2;
			} else if (shakeMemberList == null) {
				msg.what = 3;
			}
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread for every outcome, so the loading overlay and the load-more
			// spinner are always hidden and the filter tabs and refresh re-enabled, even after a
			// failure.
			prizeHistory_loadingData.setVisibility(View.GONE);
			progressBar2.setVisibility(View.GONE);
			index_loadMoreText.setVisibility(View.VISIBLE);
			openClick();
			if (msg.what == 1) {
				prizeHistoryIsNullLips.setVisibility(View.GONE);
				prizeHistoryList.setVisibility(View.VISIBLE);
				// updateUi rebuilds the adapter from the whole list, so a new page appears
				// together with the earlier ones.
				updateUi();
			} else if (msg.what == 2) {
				prizeHistoryList.setVisibility(View.GONE);
				prizeHistoryIsNullLips.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				prizeHistoryList.setVisibility(View.GONE);
				prizeHistoryIsNullLips.setVisibility(View.VISIBLE);
				Toast.makeText(MemberPrizeHistoryActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	// 确认兑换
	Runnable sureExpiry = new Runnable() {

		@Override
		public void run() {
			toExpiryParams = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(toExpiryParams, "UTF-8");
			HttpClient client = new DefaultHttpClient();
			toExpiryParams.add(new BasicNameValuePair("shakeMemberInfoId", shakeMemberInfoId));
			toExpiryParams.add(new BasicNameValuePair("storeId", String.valueOf(Contains.stvo
					.getStoreId())));
			HttpPost hpo = new HttpPost(Contains.baseUrl + "front/storeSure.xhtml?");
			// Pre-built so the status checks below still have an object to read when no response
			// body is parsed.
			ResultVo rvo = new ResultVo();
			try {
				hpo.setEntity(new UrlEncodedFormEntity(toExpiryParams, "utf-8"));
				HttpResponse hrp = client.execute(hpo);
				if (hrp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(hrp.getEntity());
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
			// The server's status strings map to codes 1, 2, 3, 5 and 6; any other value,
			// including no parsed reply, becomes 4, and isSureOk shows the matching toast.
			Message msg = new Message();
			if (rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
				msg.what = 1;
			} else if (rvo.getSuccess() != null && rvo.getSuccess().equals("failds")) {
				msg.what = 2;
			} else if (rvo.getSuccess() != null && rvo.getSuccess().equals("error")) {
				msg.what = 3;
			} else if (rvo.getSuccess() != null && rvo.getSuccess().equals("isexist")) {
				msg.what = 5;
			} else if (rvo.getSuccess() != null && rvo.getSuccess().equals("updateError")) {
				msg.what = 6;
			} else {
				msg.what = 4;
			}
			isSureOk.sendMessage(msg);
		}
	};
	
	Handler isSureOk = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(MemberPrizeHistoryActivity.this, "发放奖品成功", Toast.LENGTH_LONG).show();
				// After a successful handout the rows are cleared, as the refresh does, before the
				// list is fetched again from the first page.
				shakeMemberList.clear();
				// Restarting at page 1 makes the refetch replace the list rather than append to
				// the cleared one at a later page.
				goodsPage = 1;
				closeClick();
				new Thread(queryPrizeList).start();
			} else if (msg.what == 2) {
				Toast.makeText(MemberPrizeHistoryActivity.this, "发放奖品失败，请稍后再试", Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				Toast.makeText(MemberPrizeHistoryActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_LONG).show();
			} else if (msg.what == 4) {
				Toast.makeText(MemberPrizeHistoryActivity.this, "连接服务器失败，请检查网络连接", Toast.LENGTH_LONG).show();
			}  else if (msg.what == 5) {
				Toast.makeText(MemberPrizeHistoryActivity.this, "该奖品已经被兑换", Toast.LENGTH_LONG).show();
			}  else if (msg.what == 6) {
				Toast.makeText(MemberPrizeHistoryActivity.this, "该奖品库存不足", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_history_list);

		SysApplication.getInstance().addActivity(this);

		prizeHistory_return = (ImageButton) findViewById(R.id.prizeHistory_return);

		prizeHistory_loadingData = (RelativeLayout) findViewById(R.id.prizeHistory_loadingData);
		prizeHistoryList = (ListView) findViewById(R.id.prizeHistoryList);
		prizeHistoryIsNullLips = (TextView) findViewById(R.id.prizeHistoryIsNullLips);

		no_expiry = (TextView) findViewById(R.id.no_expiry);
		already_expiry = (TextView) findViewById(R.id.already_expiry);
		order_update = (ImageView) findViewById(R.id.order_update);

		index_loadMoreWrap = (RelativeLayout) findViewById(R.id.index_loadMoreWrap);
		index_loadMoreText = (TextView) findViewById(R.id.index_loadMoreText);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		goodList_scollView = (ScrollView) findViewById(R.id.goodList_scollView);

		// flag is set before the first fetch starts, so the opening page uses filter 3.
		init();

		prizeHistory_return.setOnClickListener(new setOnClick());

		no_expiry.setOnClickListener(new setOnClick());
		already_expiry.setOnClickListener(new setOnClick());
		order_update.setOnClickListener(new setOnClick());

		new Thread(queryPrizeList).start();

		// Load-more fires on finger lift when the scroll view sits at its bottom, where scrollY
		// equals the child height minus the viewport height: for a 2000-pixel child in an
		// 800-pixel view, that is scrollY 1200.
		goodList_scollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View childView = goodList_scollView.getChildAt(0);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (v.getScrollY() == (childView.getHeight() - v.getHeight())) {
						// With 10 rows on page 1, 10 >= 10 requests page 2; if page 2 brings only
						// 4 rows, 14 < 20 and the toast says there is no more.
						if (shakeMemberList != null && shakeMemberList.size() >= goodsPageCount * goodsPage) {
							goodsPage += 1;
							index_loadMoreText.setVisibility(View.GONE);
							progressBar2.setVisibility(View.VISIBLE);
							closeClick();
							new Thread(queryPrizeList).start();
						} else {
							Toast.makeText(MemberPrizeHistoryActivity.this, "已经木有更多的了", Toast.LENGTH_LONG)
									.show();
						}
					}
					break;
				}
				// Returning false leaves the touch to the ScrollView, so normal scrolling still
				// works.
				return false;
			}
		});

	}

	// Builds one map per row, whose keys line up by position with the view ids given to
	// ShakeHistoryListApater, along with flag; the time column holds the winning time under flag 3
	// and the awarding time otherwise.
	public void updateUi() {
		ArrayList<HashMap<String, Object>> shakeList = new ArrayList<HashMap<String, Object>>();

		for (int x = 0; x < shakeMemberList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("storeNameText", shakeMemberList.get(x).getSupplierName());
			map.put("usernameText", shakeMemberList.get(x).getMemberName());
			if (flag == 3) {
				map.put("winningTimeTime", "中奖时间：" + shakeMemberList.get(x).getWinningTime());
			} else {
				map.put("winningTimeTime", "兑奖时间：" + shakeMemberList.get(x).getAwardingTime());
			}
			map.put("shakeGoodsTl", shakeMemberList.get(x).getGoodsName());
			map.put("shakeGoodsImg", shakeMemberList.get(x).getGoodsPic());
			map.put("delectToBackList", "发放奖品");
			shakeList.add(map);
		}

		ShakeHistoryListApater shla = new ShakeHistoryListApater(this, shakeList,
				R.layout.shake_list_list, new String[] { "storeNameText", "usernameText",
						"winningTimeTime", "shakeGoodsTl", "shakeGoodsImg", "delectToBackList" },
				new int[] { R.id.storeNameText, R.id.usernameText, R.id.winningTimeTime,
						R.id.shakeGoodsTl, R.id.shakeGoodsImg, R.id.delectToBackList }, flag);
		prizeHistoryList.setAdapter(shla);
		Util.setListViewHeightBasedOnChildren(prizeHistoryList);
		// Uses the same full-page test as the touch listener, so the load-more footer shows only
		// when another page may exist.
		if (shakeMemberList.size() >= goodsPageCount * goodsPage) {
			index_loadMoreWrap.setVisibility(View.VISIBLE);
		} else {
			index_loadMoreWrap.setVisibility(View.GONE);
		}

		// Only rows under flag 3 can be tapped to start a handout; the listener is cleared for
		// other filters because the ListView keeps it across adapter changes.
		if (flag == 3) {
			prizeHistoryList.setOnItemClickListener(new itemClick());
		} else {
			prizeHistoryList.setOnItemClickListener(null);
		}

	}

	@SuppressWarnings("deprecation")
	public void changeExpiryStyle(View v) {
		if (shakeMemberList != null && shakeMemberList.size() > 0) {
			shakeMemberList.clear();
		}
		closeClick();
		goodsPage = 1;
		prizeHistory_loadingData.setVisibility(View.VISIBLE);
		prizeHistoryIsNullLips.setVisibility(View.GONE);
		prizeHistoryList.setVisibility(View.GONE);

		no_expiry.setBackgroundResource(R.color.white);
		already_expiry.setBackgroundResource(R.color.white);

		v.setBackgroundResource(R.drawable.order_border);
	}

	public void init() {
		flag = 3;
	}

	// Fetches are bracketed by this and openClick, which handler calls for every outcome code.
	public void closeClick() {
		no_expiry.setEnabled(false);
		already_expiry.setEnabled(false);
		order_update.setEnabled(false);
	}

	public void openClick() {
		no_expiry.setEnabled(true);
		already_expiry.setEnabled(true);
		order_update.setEnabled(true);
	}

	public void goToPrizeHistory() {
		// As cast here, item 0 of the returned list is the dialog's content view and item 1 is the
		// Dialog itself.
		ArrayList<Object> lists = Util.getMask(this, R.layout.activity_alert_info);
		View reNameView = (View) lists.get(0);

		TextView text = (TextView) reNameView.findViewById(R.id.cantPositions);
		TextView noText = (TextView) reNameView.findViewById(R.id.no);
		TextView sureText = (TextView) reNameView.findViewById(R.id.sure);

		noText.setText("取消");
		sureText.setText("确定");
		text.setText("你确定向其兑换此商品么，兑换后，你可以凭兑换纪录到供应商处兑换！");

		goToPrizeDialog = (Dialog) lists.get(1);
		((TextView) reNameView.findViewById(R.id.sure)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToPrizeDialog.dismiss();
				new Thread(sureExpiry).start();
			}
		});

		((TextView) reNameView.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToPrizeDialog.dismiss();
			}
		});
	}

	// The position indexes straight into shakeMemberList, which works because updateUi builds the
	// adapter rows in the same order.
	class itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Appending an empty string turns the id into the text sent as a form field.
			shakeMemberInfoId = shakeMemberList.get(position).getShakeMemberInfoId() + "";
			goToPrizeHistory();
		}

	}

	// Each control gets its own instance, and the branch is chosen by the clicked view's id.
	class setOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.prizeHistory_return:
				MemberPrizeHistoryActivity.this.finish();
				break;
			case R.id.order_update:
				// Clears the rows so the refresh replaces the list, from the first page, instead of
				// appending to it.
				if (shakeMemberList != null && shakeMemberList.size() > 0) {
					shakeMemberList.clear();
				}
				goodsPage = 1;
				closeClick();
				new Thread(queryPrizeList).start();
				break;
			case R.id.no_expiry:
				// changeExpiryStyle runs before flag is set, and the thread starts last, so the
				// new flag is posted.
				changeExpiryStyle(v);
				flag = 3;
				new Thread(queryPrizeList).start();
				break;
			case R.id.already_expiry:
				changeExpiryStyle(v);
				flag = 4;
				new Thread(queryPrizeList).start();
				break;
			}
		}

	}

}
