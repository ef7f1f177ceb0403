/*
 * Shows a store's orders for one status in a paged list and opens an order's details when a row is
 * tapped. onCreateView disables the controls and starts waritOrder on a new thread. That thread
 * posts the status, store id, page and page size to the server and parses the reply into
 * OrderInfoEntity objects. It then sends them in a Message to updateUi, which appends them to
 * orderList on the main thread, rebuilds the adapter, wires the controls and re-enables them
 * through openClick. The status tabs and refresh clear the list and reload page 1. Load-more, by
 * tap or by lifting the finger at the bottom of the scroll view, fetches the next page instead.
 * The worker thread reads Robflag and goodsPage, which the main thread sets before each fetch
 * starts.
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

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.OrderListApater;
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

@SuppressLint("HandlerLeak") public class OrderListFrament extends Fragment {

	
	ScrollView goodList_scollView;
	ImageView return_top;
	ImageView order_update;
	LayoutInflater inflater = null;
	List<BasicNameValuePair> params = null;
	TextView order_noFinish;
	TextView order_finished;
	TextView yifahuo;
	RelativeLayout orderIsNull;
	RelativeLayout order_loadingData;
	ListView orderListView;
	/**
	 * Holds every page loaded so far for the current status. Tab changes and refresh clear it, and
	 * updateUi appends each new page.
	 */
	List<OrderInfoEntity> orderList;
	Intent intent;
	View view;
	/**
	 * Sent as orderStatus and also picks the row layout: order_noFinish sets 1, yifahuo sets 2,
	 * order_finished sets 3.
	 */
	int Robflag = 1;// 未完成订单
	/**
	 * Sent as pageSize, and used with goodsPage to decide whether the load-more row is shown.
	 */
	int goodsPageCount = 10;
	/**
	 * One-based page sent as currentPage: reset to 1 on a tab change or refresh, raised by one on
	 * each load-more.
	 */
	int goodsPage = 1;
	/** True from closeClick, when a fetch starts, until openClick once its reply is handled. */
	boolean isLoading = false;
	RelativeLayout index_loadMoreWrap;
	TextView index_loadMoreText;
	ProgressBar progressBar2; 
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_order, container, false);
		// Looks up return_top in the hosting activity, not in this fragment's view. Its listener
		// reads goodList_scollView only when tapped, so assigning that field further down is
		// enough.
		onAttach(getActivity());
		// State is reset each time the view is created, so a recreated view starts again on status
		// 1, page 1.
		orderList = new LinkedList<OrderInfoEntity>();
		goodsPage = 1;
		Robflag = 1;
		order_noFinish = (TextView) view.findViewById(R.id.order_noFinish);
		order_finished = (TextView) view.findViewById(R.id.order_finished);
		yifahuo = (TextView) view.findViewById(R.id.yifahuo);

		orderListView = (ListView) view.findViewById(R.id.orderList);
		order_loadingData = (RelativeLayout) view.findViewById(R.id.order_loadingData);
		orderIsNull = (RelativeLayout) view.findViewById(R.id.orderIsNull);
		//上滑加载
		index_loadMoreWrap =  (RelativeLayout) view.findViewById(R.id.index_loadMoreWrap);
		index_loadMoreText =  (TextView) view.findViewById(R.id.index_loadMoreText);
		progressBar2 =  (ProgressBar) view.findViewById(R.id.progressBar2);
		goodList_scollView = (ScrollView) view.findViewById(R.id.goodList_scollView);
		order_update = (ImageView) view.findViewById(R.id.order_update);
		// Controls stay disabled until updateUi calls openClick. Tab and refresh listeners are
		// only attached by setChildrenViewClick after the first reply.
		closeClick();
		order_loadingData.setVisibility(View.VISIBLE);
		orderIsNull.setVisibility(View.GONE);
		orderListView.setVisibility(View.GONE);
		// The first fetch runs off the main thread, since waritOrder does blocking network I/O.
		new Thread(waritOrder).start();

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 加载订单列表到页面
	@SuppressWarnings("deprecation")
	public void setOrderListToList(int layoutId) {
		if (orderList != null || !orderList.equals("[]")) {
			ArrayList<HashMap<String, Object>> isConList = new ArrayList<HashMap<String, Object>>();
			for (int x = 0; x < orderList.size(); x++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("orderList_num", orderList.get(x).getOrderSN());
				map.put("orderId", "" + orderList.get(x).getOrderinfoId());
				map.put("order_List_price", orderList.get(x).getOrderPrice() + "");// 金额

				String tempKey = "OrderList_";// 此键值为商品图片
				String goodPic = null;
				// At most three pictures are mapped, under keys OrderList_1 to OrderList_3; the
				// fourth item hits the break.
				for (int i = 0; i < orderList.get(x).getList().size(); i++) {
					if (i<=2) {//只加载前三张图片
						if (orderList.get(x).getList() != null && orderList.get(x).getList().size() > 0 ) {
							if (orderList.get(x).getList().get(i) != null) {
								goodPic = orderList.get(x).getList().get(i).getGoodPic();
								// 传入key与value
							}
						}
						map.put(tempKey + (i + 1) + "", goodPic);
					}else{
						break;
					}
				}
				// A null or empty supplier name is shown as a placeholder text instead.
				if (orderList.get(x).getSupplierName() == null || orderList.get(x).getSupplierName().equals("")) {// 店铺名称
					map.put("orderList_storeName", "暂无");
				} else {
					map.put("orderList_storeName", orderList.get(x).getSupplierName());
				}
				// For example, goods_amount 5 becomes the text 共计5件商品.
				map.put("OrderListGoodsNum", "共计" + orderList.get(x).getGoods_amount() + "件商品");
				map.put("orderList_sureOk", "确认收货");
				map.put("orderList_unFriend", "+加入黑名单");
				isConList.add(map);
			}
			// 设置列表适配器
			OrderListApater oa = new OrderListApater(view.getContext(), isConList, layoutId,
					new String[] { "orderList_num", "order_List_price", "OrderList_1", "OrderList_2", "OrderList_3",
							"OrderListGoodsNum", "orderList_storeName", "orderId", "orderList_sureOk",
							"orderList_unFriend" },
					new int[] { R.id.orderList_num, R.id.order_List_price, R.id.OrderList_1, R.id.OrderList_2,
							R.id.OrderList_3, R.id.OrderListGoodsNum, R.id.orderList_storeName, R.id.orderId ,R.id.orderList_sureOk,R.id.orderList_unFriend});
			orderListView.setAdapter(oa);// 显示订单列表
			orderListView.setOnItemClickListener(new orderListItemListen());// 设置点击事件
			Util.setListViewHeightBasedOnChildren(orderListView);
			// A full last page suggests more may exist. After page 2 with 20 orders, 20 >= 2 * 10, so
			// the row stays visible. A short page, 12 orders after page 2, hides it.
			if(orderList.size()>=goodsPageCount*goodsPage){
				index_loadMoreWrap.setVisibility(View.VISIBLE);
				index_loadMoreText.setVisibility(View.VISIBLE);
				// After a load-more the spinner is hidden and the text restored, so the row is
				// ready for the next tap.
				progressBar2.setVisibility(View.GONE);
			}else{
				index_loadMoreWrap.setVisibility(View.GONE);
			}
		}

	}
	
	// 订单数据加载完成后更新页面
	Handler updateUi = new Handler() {

		public void handleMessage(Message msg) {
			// The fetched page is appended here, on the main thread, where the list is also read
			// and cleared.
			orderList.addAll((List<OrderInfoEntity>) msg.obj);
			order_loadingData.setVisibility(View.GONE);
			// A what of 1 means some orders are known, either old or new; 2 means none, and the
			// empty view is shown.
			if (msg.what == 1) {
				orderListView.setVisibility(View.VISIBLE);
				// A new touch listener is installed on every reply, replacing the previous one.
				goodList_scollView.setOnTouchListener(new upPULoadMoreOrder());
				// For example, Robflag 3 renders rows with activity_order_list, and any unknown
				// value falls back to the status-1 layout.
				switch (Robflag) {
				case 1:
					setOrderListToList(R.layout.activity_order_list2);
					break;
				case 2:
					setOrderListToList(R.layout.activity_order_list1);
					break;
				case 3:
					setOrderListToList(R.layout.activity_order_list);
					break;
				default:
					setOrderListToList(R.layout.activity_order_list2);
				}

			} else {
				orderIsNull.setVisibility(View.VISIBLE);
			}
			// Listeners are re-registered on every reply, each replacing the one before.
			setChildrenViewClick();
			// Runs whether or not the fetch succeeded, so a failed request still clears isLoading
			// and re-enables the tabs.
			openClick();

		};
	};
	
	// 在线程里加载订单列表数据
	Runnable waritOrder = new Runnable() {
		@Override
		public void run() {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			// A fresh page list per run, so a failed request yields an empty page rather than
			// stale data.
			List<OrderInfoEntity> page = new LinkedList<OrderInfoEntity>();
			
			// 调用HttpPost
			HttpClient httpClient = new DefaultHttpClient();
			// These values are read when the thread runs. A load-more after the first page sends
			// currentPage 2 with pageSize 10.
			params.add(new BasicNameValuePair("orderStatus", Robflag+""));
			params.add(new BasicNameValuePair("storeId", Contains.stvo.getStoreId()+""));
			params.add(new BasicNameValuePair("currentPage", goodsPage+""));
			params.add(new BasicNameValuePair("pageSize", goodsPageCount+""));

			// 添加请求
			String httpUrl = Contains.baseUrl + "/front/queryOrderInfo4AndroidStoreByOrderStatus.xhtml?";
			HttpPost postMethod = new HttpPost(httpUrl);

			try {

				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				// Any status other than 200 leaves page empty, which the handler treats like an
				// empty result.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					// The body must be a JSON array. A parse failure part way through keeps the
					// orders already added to page.
					JSONArray hotJsonArray = new JSONArray(strResult);
					Gson gson = new Gson();
					for (int j = 0; j < hotJsonArray.length(); j++) {
						JSONObject singerObject = hotJsonArray.getJSONObject(j);
						OrderInfoEntity orders = new OrderInfoEntity();
						// Gson builds each entity from that element's JSON text.
						orders = gson.fromJson(singerObject.toString(), OrderInfoEntity.class);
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
			Message msg = new Message();
			msg.obj = page;
			// The result is judged on the whole list, so a later page that fails still shows the
			// orders already loaded. The list is not changed while a fetch runs.
			if (orderList != null && orderList.size() + page.size() > 0) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			// Hands page to the main thread, where orderList is changed.
			updateUi.sendMessage(msg);
		}
	};

	// 打开按钮的点击*****************************************************************************
	
	public void openClick() {
		isLoading = false;
		order_noFinish.setEnabled(true);
		order_finished.setEnabled(true);
		yifahuo.setEnabled(true);
		order_update.setEnabled(true);
	}

	// 关闭按钮的点击*****************************************************************************
	
	public void closeClick() {
		isLoading = true;
		order_noFinish.setEnabled(false);
		order_finished.setEnabled(false);
		yifahuo.setEnabled(false);
		order_update.setEnabled(false);
	}

	// 加载页面子元素的点击*****************************************************************************
	
	public void setChildrenViewClick() {

		order_noFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeClick();

				index_loadMoreWrap.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
				changeColorToBt(v);
				// Status and page are set before the thread starts, so the worker reads the new
				// values. The clear makes the handler start from an empty list.
				Robflag = 1;
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(waritOrder).start(); // 订单数据
			}
		});

		order_finished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeClick();
				index_loadMoreWrap.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
				changeColorToBt(v);
				// This tab loads status 3.
				Robflag = 3;
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(waritOrder).start(); // 订单数据
			}
		});

		yifahuo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeClick();
				index_loadMoreWrap.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
				changeColorToBt(v);
				// This tab loads status 2.
				Robflag = 2;
				goodsPage = 1;
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(waritOrder).start(); // 订单数据
			}
		});
		index_loadMoreWrap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the current list and status and fetches the next page, which is appended; a
				// tap while a fetch runs is ignored.
				if (isLoading) return;
				closeClick();
				// For example, page 1 becomes 2; the list is not cleared, so the handler appends.
				goodsPage = goodsPage + 1;
				index_loadMoreText.setVisibility(View.GONE);
				progressBar2.setVisibility(View.VISIBLE);
				new Thread(waritOrder).start(); // 订单数据
			}

		});
		order_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh keeps the current status and reloads from page 1, with the tabs disabled
				// meanwhile.
				closeClick();
				goodsPage = 1;
				index_loadMoreWrap.setVisibility(View.GONE);
				orderIsNull.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
				if (orderList != null && orderList.size() > 0) {
					orderList.clear();
				}
				new Thread(waritOrder).start(); // 订单数据
			}
		});
	}

	// 改变按钮的背景色*******************************************************************************
	
	public void changeColorToBt(View view) {
		order_noFinish.setBackgroundResource(R.color.white);
		order_finished.setBackgroundResource(R.color.white);
		yifahuo.setBackgroundResource(R.color.white);
		view.setBackgroundResource(R.drawable.order_border);
	}

	// 设定ListView的高度***********************************************************************************************************
	
	public void setListViewH() {

		// With no orders the height is left unchanged.
		if (orderList == null || orderList.size() == 0) {
			return;
		}
		
		// A fixed estimate of 131.33 dp per row, truncated: 3 orders give 393 dp, which Util.dp2px
		// then converts.
		int heights = (int)(orderList.size() * 131.33);
		

		ViewGroup.LayoutParams params = orderListView.getLayoutParams();
		params.height = Util.dp2px(view.getContext(), heights);

		orderListView.setLayoutParams(params);

	}

	/**
	 * 回到顶部
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		return_top = (ImageView) activity.findViewById(R.id.return_top);
		// The activity may have no such view, in which case nothing is wired.
		if (return_top != null) {
			return_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// FOCUS_UP scrolls the view to its top.
					goodList_scollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}


	// 订单列表项点击监听,打开订单详情***********************************************************************************************************
	class orderListItemListen implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent intent = new Intent();
			intent.setClass(view.getContext(), OrderDetailsActivity.class);
			// Position indexes orderList directly, which works because the adapter rows are built
			// in the same order. The id is passed as a string extra.
			intent.putExtra("orderId", orderList.get(position).getOrderinfoId() + "");// 传入订单ID
			startActivity(intent);

		}
	}
	
	/***
	 * 上拉加载更多****监听ScrollView事件*********************************************************************************
	 */
	class upPULoadMoreOrder implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View v, MotionEvent event) {
			// A ScrollView holds one child, whose height is the full content height.
			View childView = goodList_scollView.getChildAt(0);
			int action = event.getAction(); 
			switch (action) { 
			case MotionEvent.ACTION_UP: { 
				// The bottom is reached when the scroll offset equals the content height minus the
				// viewport height. For example, 2000 minus 800 gives 1200. Only the finger-up
				// event at that exact offset loads the next page, unless a fetch still runs.
				if (v.getScrollY() == (childView.getHeight() - v.getHeight()) && !isLoading) { 
					closeClick();
					goodsPage = goodsPage + 1;
					index_loadMoreText.setVisibility(View.GONE);
					progressBar2.setVisibility(View.VISIBLE);
					new Thread(waritOrder).start(); // 订单数据
				} 
				break; 
			} 
			default: 
				break; 
			} 
			// Returning false leaves the event to the scroll view, so normal scrolling still
			// works.
			return false; 
		}
	}
}
