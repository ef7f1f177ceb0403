/*
 * Shows a store's orders in four categories picked by tabs, loading each list from the server on a
 * background thread and drawing it on the main thread. A tab click or the refresh button sets
 * cateNum, resets goodsPage to 1, clears orderList and starts getAllOrder. That runnable posts the
 * parsed page to updateUi, which appends it, re-enables the tabs and either fills the list through
 * setDataInUi or shows the empty view. closeClick and openClick bracket each load. Once a load has
 * shown orders, releasing the scroll view at its bottom requests the next page, and tapping a row
 * opens RobOrderDetails for that order.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.RobOrderListApater;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.OrderInfoEntity;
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

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class RobOrderFrament extends Fragment {
	// The four category tabs, for categories 1 to 4 in this order, plus the load-more label that
	// the touch listener hides while a page loads.
	TextView robOrder_no, robOrder_already, robOrder_history,
			robOrder_alreadySendShop,
			index_loadMoreText;
	ListView robOrderList;
	RelativeLayout orderIsNull, order_loadingData,index_loadMoreWrap;
	// Orders of the current category across all pages loaded so far. Tabs and refresh clear it,
	// updateUi appends each page, and setDataInUi and row clicks index into it, so row positions
	// match list positions.
	List<OrderInfoEntity> orderList;
	ScrollView goodList_scollView;
	ImageView return_top;
	ProgressBar progressBar2;
	ImageView robOrder_update;
	
	// Root view inflated in onCreateView; supplies the Context for toasts and the adapter, and is
	// searched again for the list view.
	View view ;

	// Selects endpoint, form fields and row layout: 1 is the unpaged list by store flag code,
	// while 2, 3 and 4 use the paged store list with robflag 2, 4 and 3.
	int cateNum = 1;

	List<BasicNameValuePair> params = null;
	// Page size sent to the server, and also the per-page count that setDataInUi compares against
	// to decide whether another page may exist.
	int goodsPageCount = 10;
	// 1-based page number; tabs and refresh reset it to 1, and the bottom-of-scroll listener
	// raises it before starting the next load.
	int goodsPage = 1;
	/** True from closeClick, when a load starts, until openClick once its reply is handled. */
	boolean isLoading = false;

	// Runs off the main thread. The handler appends the parsed orders to orderList rather than
	// replacing it, so callers clear the list before a fresh load, and a later page adds to what is
	// already held.
	Runnable getAllOrder = new Runnable() {

		@Override
		public void run() {
			// A fresh local list on each run, so form fields from an earlier request never carry
			// over.
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			List<OrderInfoEntity> page = new LinkedList<OrderInfoEntity>();
			// Stays null unless a 200 reply body was read, which later separates a failed request
			// (what 3) from an empty reply (what 2).
			String resultGoodsData = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod;
			if (cateNum == 1) {
				// 不限订单 .
				params.add(new BasicNameValuePair("storeFlagCode",
						Contains.stvo.getStoreFlagCode()));
				postMethod = new HttpPost(Contains.baseUrl
						+ "/front/queryRobFor1OrderForList.xhtml");
			} else if (cateNum == 2) {
				// 已预约
				params.add(new BasicNameValuePair("currentPage", goodsPage + ""));
				params.add(new BasicNameValuePair("pageSize", goodsPageCount
						+ ""));
				params.add(new BasicNameValuePair("sellerId", Contains.stvo
						.getStoreId() + ""));
				params.add(new BasicNameValuePair("robflag", 2 + ""));

				postMethod = new HttpPost(Contains.baseUrl
						+ "/front/queryStoreAllRobOrderForList.xhtml");
			} else if (cateNum == 3) {
				// 历史订单
				params.add(new BasicNameValuePair("currentPage", goodsPage + ""));
				params.add(new BasicNameValuePair("pageSize", goodsPageCount
						+ ""));
				params.add(new BasicNameValuePair("sellerId", Contains.stvo
						.getStoreId() + ""));
				params.add(new BasicNameValuePair("robflag", 4 + ""));

				postMethod = new HttpPost(Contains.baseUrl
						+ "/front/queryStoreAllRobOrderForList.xhtml");
			} else if (cateNum == 4) {
				// 配送历史

				params.add(new BasicNameValuePair("currentPage",goodsPage + ""));
				params.add(new BasicNameValuePair("pageSize",goodsPageCount + ""));
				params.add(new BasicNameValuePair("robflag", 3 + ""));
				params.add(new BasicNameValuePair("sellerId",Contains.stvo.getStoreId() + ""));
				postMethod = new HttpPost(Contains.baseUrl + "/front/queryStoreAllRobOrderForList.xhtml");
			} else {

				// 默认 不限订单.
				params.add(new BasicNameValuePair("storeFlagCode",Contains.stvo.getStoreFlagCode()));
				postMethod = new HttpPost(Contains.baseUrl + "/front/queryRobFor1OrderForList.xhtml");
			}

			try {

				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);

				// Any other status leaves page empty and resultGoodsData null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					resultGoodsData = EntityUtils.toString(response.getEntity());
					// The body must be a top-level JSON array of order objects. If it is not, the
					// JSONException leaves page empty while resultGoodsData is set, giving what 2,
					// the empty view with no toast. An error part way through the array keeps the
					// orders already added.
					JSONArray hotJsonArray = new JSONArray(resultGoodsData);
					JSONObject singerObject;
					Gson gson = new Gson();

					for (int j = 0; j < hotJsonArray.length(); j++) {
						singerObject = hotJsonArray.getJSONObject(j);
						OrderInfoEntity orders = new OrderInfoEntity();
						orders = gson.fromJson(singerObject.toString(),OrderInfoEntity.class);
						page.add(orders);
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
			// what 1 means at least one order is held, counting earlier pages, 3 that none is and
			// the request failed, and 2 that none is; the handler picks the view state from this.
			// The list is not changed while a load runs.
			Message msg = new Message();
			msg.obj = page;
			// Example: page 2 of category 2 with 10 orders held and an empty or failed reply gives
			// 10 + 0 > 0, so what 1; the list is redrawn and load-more hides because 10 < 10 * 2.
			if (orderList != null && orderList.size() + page.size() > 0) {
				msg.what = 1;
			} else if (resultGoodsData == null) {
				msg.what = 3;
			} else {

				msg.what = 2;
			}

			updateUi.sendMessage(msg);
		}
	};

	Handler updateUi = new Handler() {

		public void handleMessage(Message msg) {
			// The loaded page is appended here, on the main thread, where the list is also read and
			// cleared.
			orderList.addAll((List<OrderInfoEntity>) msg.obj);
			// Tabs are enabled before the view state is chosen; the handler runs on the main
			// thread, so no click is handled in between.
			openClick();
			if (msg.what == 1) {
				// A new touch listener is set on every load that has orders, so paging by scroll
				// only works once some orders have been shown.
				goodList_scollView.setOnTouchListener(new upPULoadMoreOrder());
				order_loadingData.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				robOrderList.setVisibility(View.VISIBLE);
				if (cateNum == 1) {
					
					setDataInUi(R.layout.activity_roborder_item);
				} else if (cateNum == 2) {
					
					// Categories 2 and 4 share this row layout.
					setDataInUi(R.layout.activity_roborder_item1);
				} else if (cateNum == 3) {
					
					setDataInUi(R.layout.activity_roborder_item2);
				} else if (cateNum == 4) {
					
					setDataInUi(R.layout.activity_roborder_item1);
				}

			} else if (msg.what == 2) {
				
				order_loadingData.setVisibility(View.GONE);
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {

				order_loadingData.setVisibility(View.GONE);
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.VISIBLE);
				// Same visible state as what 2, with a toast added because the request produced no
				// body.
				Toast.makeText(view.getContext(), "获取服务器数据失败", Toast.LENGTH_LONG)
						.show();
			}
			// Re-enables the refresh button that closeClick disabled.
			robOrder_update.setEnabled(true);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_rob_order, container, false);
		// Calls onAttach with the host activity to wire the return-to-top button; its click reads
		// goodList_scollView only when pressed, so assigning the scroll view further down is
		// enough.
		onAttach(getActivity());

		robOrder_no = (TextView) view.findViewById(R.id.robOrder_no);
		robOrder_already = (TextView) view.findViewById(R.id.robOrder_already);
		robOrder_history = (TextView) view.findViewById(R.id.robOrder_history);
		robOrderList = (ListView) view.findViewById(R.id.robOrderList);
		orderIsNull = (RelativeLayout) view.findViewById(R.id.orderIsNull);
		order_loadingData = (RelativeLayout) view
				.findViewById(R.id.order_loadingData);
		robOrder_alreadySendShop = (TextView) view
				.findViewById(R.id.robOrder_alreadySendShop);
		index_loadMoreWrap = (RelativeLayout) view
				.findViewById(R.id.index_loadMoreWrap);
		index_loadMoreText = (TextView) view
				.findViewById(R.id.index_loadMoreText);
		progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
		goodList_scollView = (ScrollView) view
				.findViewById(R.id.goodList_scollView);

		robOrder_update = (ImageView) view.findViewById(R.id.robOrder_update);

		// The list must exist before the thread starts, because updateUi appends to it.
		orderList = new LinkedList<OrderInfoEntity>();
		goodsPage = 1;
		cateNum = 1;
		robOrderList.setVisibility(View.GONE);
		order_loadingData.setVisibility(View.VISIBLE);
		// Locks tabs and refresh and sets isLoading before the first load, so neither a scroll nor
		// a click can start a second one.
		closeClick();
		new Thread(getAllOrder).start();
		setChangeClick();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	// Rebuilds the whole adapter from orderList on every call, one map per order keyed by the
	// names passed to RobOrderListApater below; an empty list returns early and leaves the
	// previous adapter in place.
	public void setDataInUi(int layoutId) {
		if (orderList == null || orderList.size() == 0) {
			return;
		}
		ListView lv = (ListView) view.findViewById(R.id.robOrderList);

		ArrayList<HashMap<String, Object>> isConList = new ArrayList<HashMap<String, Object>>();

		for (int x = 0; x < orderList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			// 订单 时间 - orderList_num
			map.put("orderList_num",
					orderList.get(x).getAdd_time() + "");

			// order_List_price

			if (orderList.get(x).getAdditionalMoney() != null
					&& !orderList.get(x).getAdditionalMoney().equals("")) {
				// Example: orderPrice 25 and additionalMoney 3 give "25(+3)"; a null or empty
				// extra shows the price alone.
				map.put("order_List_price",
						(orderList.get(x).getOrderPrice() + "")
								.toString()
								+ "(+"
								+ (orderList.get(x).getAdditionalMoney() + "")
										.toString() + ")");
			} else {

				map.put("order_List_price", orderList.get(x).getOrderPrice()
						+ "");
			}

			String tempKey = "OrderList_";
			// Declared outside the loop, so a null goods entry reuses the picture of the entry
			// before it, or null if it is the first.
			String goodPic = null;
			for (int i = 0; i < orderList.get(x).getList().size(); i++) {
				// Stops after indices 0, 1 and 2, matching the three picture slots OrderList_1 to
				// OrderList_3.
				if (i > 2) {
					break;
				}
				if (orderList.get(x).getList() != null
						&& orderList.get(x).getList().size() > 0) {
					if (orderList.get(x).getList().get(i) != null) {
						goodPic = orderList.get(x).getList().get(i)
								.getGoodPic();
					}

				}
				map.put(tempKey + (i + 1), goodPic);
			}

			// OrderListGoodsNum - 共计5件
			map.put("OrderListGoodsNum", "共计"
					+ orderList.get(x).getGoods_amount() + "件商品");
			// Cuts the address one character before its first "(": "Main St (Block 3)" has "(" at
			// 8, giving substring(0, 7) = "Main St". The address needs a "(" at index 1 or later,
			// otherwise the end index is negative and substring throws.
			String addressPs = orderList.get(x).getAddress()
					.substring(0,orderList.get(x).getAddress().indexOf("(") - 1);
			map.put("robOrder_address", addressPs);

			isConList.add(map);
		}
		
		// The key array and the id array are parallel: the n-th map key fills the view with the
		// n-th id in each row.
		RobOrderListApater roa = new RobOrderListApater(view.getContext(),
				isConList, layoutId, 
				new String[] { "orderList_num",
				"order_List_price", 
				"OrderList_1", "OrderList_2", "OrderList_3",
				"OrderListGoodsNum", "robOrder_address"
									}, 
				new int[] { R.id.orderList_num, R.id.order_List_price,
				R.id.OrderList_1, R.id.OrderList_2, R.id.OrderList_3,
				R.id.OrderListGoodsNum, R.id.robOrder_address }
				);
		lv.setAdapter(roa);
		lv.setOnItemClickListener(new setOnTtemClick());
		Util.setListViewHeightBasedOnChildren(lv);
		// Load-more is hidden for category 1, which is unpaged, and when the last page held fewer
		// than 10 orders.
		if(orderList.size()<goodsPageCount*goodsPage || cateNum==1){
			
			index_loadMoreWrap.setVisibility(View.GONE);
		}else{
			
			// Shows the text and hides the spinner, undoing what the touch listener set when it
			// started this page's load.
			index_loadMoreWrap.setVisibility(View.VISIBLE);
			index_loadMoreText.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.GONE);
		}

	}

	// 点击查看详情 监听
	class setOnTtemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(view.getContext(), RobOrderDetails.class);
			// position indexes orderList directly, which holds because the adapter rows were built
			// from it in the same order.
			intent.putExtra("orderId", (orderList.get(position)
					.getOrderinfoId()) + "");
			intent.putExtra("robOrderCategory", cateNum + "");
			startActivity(intent);
		}
	}

	// 按钮点击 监听
	public void setChangeClick() {
		robOrder_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tab follows the same steps: show only the loading panel, set the category,
				// highlight the tab, lock the controls, then reset paging and clear the list
				// before starting the thread, since updateUi appends rather than replaces.
				index_loadMoreWrap.setVisibility(View.GONE);
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				cateNum = 1; // 待处理的订单
				changeColorToBt(v);
				closeClick();
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(getAllOrder).start();
			}
		});

		robOrder_already.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index_loadMoreWrap.setVisibility(View.GONE);
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				cateNum = 2; // 已预约单
				changeColorToBt(v);
				closeClick();
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(getAllOrder).start();
			}
		});

		robOrder_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index_loadMoreWrap.setVisibility(View.GONE);
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				cateNum = 3;
				changeColorToBt(v);
				closeClick();
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(getAllOrder).start();
			}
		});

		robOrder_alreadySendShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index_loadMoreWrap.setVisibility(View.GONE);
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				cateNum = 4;
				changeColorToBt(v);
				closeClick();
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(getAllOrder).start();
			}
		});

		index_loadMoreWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		robOrder_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index_loadMoreWrap.setVisibility(View.GONE);
				// Refresh keeps the current cateNum and reloads from page 1, with the tabs disabled
				// meanwhile.
				robOrder_update.setEnabled(false);
				closeClick();
				robOrderList.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(getAllOrder).start();
			}
		});
	}

	// 改变按钮的 点击颜色
	public void changeColorToBt(View view) {
		// All four tabs go back to white first, so only the clicked one keeps the border.
		robOrder_no.setBackgroundResource(R.color.white);
		robOrder_already.setBackgroundResource(R.color.white);
		robOrder_history.setBackgroundResource(R.color.white);
		robOrder_alreadySendShop.setBackgroundResource(R.color.white);
		view.setBackgroundResource(R.drawable.order_border);
	}

	public void setListViewH() {
		if (orderList == null || orderList.size() == 0) {
			return;
		}
		// Estimates 131.33 dp per row; for 3 orders, 393.99 truncates to 393 dp before conversion
		// to pixels.
		int heights = (int) (orderList.size() * 131.33);
		ViewGroup.LayoutParams params = robOrderList.getLayoutParams();
		params.height = Util.dp2px(view.getContext(), heights);
		robOrderList.setLayoutParams(params);
	}

	// 在 onAttach()中可 以知道 所属的activity
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Searches the host activity's layout, not this fragment's; when the button is absent, no
		// listener is set.
		return_top = (ImageView) activity.findViewById(R.id.return_top);
		if (return_top != null) {
			return_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goodList_scollView
							.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	// 订单分类 点击 暂时关闭 .
	public void closeClick() {
		// isLoading is the only guard the scroll listener checks before starting another page.
		isLoading = true;
		robOrder_update.setEnabled(false);
		robOrder_no.setEnabled(false);
		robOrder_already.setEnabled(false);
		robOrder_history.setEnabled(false);
		robOrder_alreadySendShop.setEnabled(false);
	}

	// 订单分类 点击 打开
	public void openClick() {
		isLoading = false;
		robOrder_no.setEnabled(true);
		robOrder_already.setEnabled(true);
		robOrder_history.setEnabled(true);
		robOrder_alreadySendShop.setEnabled(true);
	}

	class upPULoadMoreOrder implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			View childView = goodList_scollView.getChildAt(0);
			switch (event.getAction()) {
			// Acts only on finger release. The bottom test needs scrollY to equal exactly the
			// child height minus the view height, for example 1200 for a 2000 px child in an 800
			// px view.
			case MotionEvent.ACTION_UP: {
				// 滑动到达底部
				if (v.getScrollY() == childView.getHeight() - v.getHeight()) {
					// Category 1 has no paging, so no further page is requested; nor is one while a
					// load still runs.
					if (cateNum != 1 && !isLoading) {
						closeClick();
						// Raised before the thread starts, because run reads goodsPage when it
						// builds the form.
						goodsPage++;
						index_loadMoreText.setVisibility(View.GONE);
						progressBar2.setVisibility(View.VISIBLE);
						new Thread(getAllOrder).start();
					}
				}
				break;
			}
			default:
				break;
			}
			return false;// 这里记得要返回false,这样才不会影响滚动条的滚动
		}

	}
}
