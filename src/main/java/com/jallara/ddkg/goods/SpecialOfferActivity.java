/*
 * Shows a paged list of discounted goods for the current store and county, fetched by HTTP POST on
 * a worker thread and shown on the UI thread. selectCateGoosList sends each page to
 * updateGoodsLitUi, which merges it into the shared Contains.speciaList, rebuilds the list view
 * and wires the tap listeners. Tab taps, category picks, load-more taps and scroll-to-bottom lifts
 * change goodsPage or cateGoryId and start the runnable again. The page number and category of
 * each reply are compared with the current ones so stale pages are dropped. A 50 ms polling loop
 * toggles the back-to-top button until onDestroy stops it.
 */
package com.jallara.ddkg.goods;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.GoodsListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.PreferentialAndGoodsEntity;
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
 * HandlerLeak is suppressed because updateGoodsLitUi is an inner Handler that holds the activity.
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class SpecialOfferActivity extends BaseActivity {

	Intent intents;
	TextView goodList_default;
	TextView goodList_num;
	TextView goodList_price;
	TextView goodList_new;
	ImageButton goodsList_return;
	private RelativeLayout goodListIsNull;
	RelativeLayout order_loadingData;
	ListView goodsListWrap;
	RelativeLayout index_loadMoreWrap;
	ProgressBar progressBar2;
	TextView index_loadMoreText;
	ScrollView goodList_scollView;
	ImageView return_top;
	private ImageView category;
	TextView goodsList_tl;

	TextView oldPrice;



	String cateId;
	String goodsListCate = "1";

	// Page size sent with every request, and also the total list size at which the load-more
	// footer is shown.
	int goodsPageCount = 10;
	// Page number of the latest request, starting at 1; bumped by load-more, reset to 1 by tabs
	// and category picks, and stepped back when a later page comes back empty.
	int goodsPage = 1;
	// Set while a load-more page is on its way, so a second lift or tap asks for no further page.
	boolean isLoading = false;
	public static List<PreferentialAndGoodsEntity> speciaList = null;


	// Drives the timeAddNum loop on the UI thread.
	Handler numHandler = new Handler();

	// 当前选中的商品类别
	private int cateGoryId = 0;
	// Dialog from the latest category popup, kept so a category pick can dismiss it.
	private Dialog reNameDialogx;
	// Runs on a worker thread. It sends the requested page, with its page number and category, to
	// updateGoodsLitUi, which appends it on the UI thread to the shared Contains.speciaList, not to
	// this class's speciaList field, so pages pile up until a caller clears the list. Every reset
	// path clears it before starting this runnable.
	Runnable selectCateGoosList = new Runnable()

	{
		public void run() {
			// Both values are read once at the start so the reply carries the page and category
			// this request asked for, even if the UI changes them meanwhile.
			int page = goodsPage;
			int categoryId = cateGoryId;
			List<PreferentialAndGoodsEntity> items = new LinkedList<PreferentialAndGoodsEntity>();
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");// 转码
			HttpClient httpClient = new DefaultHttpClient();

			// The form sends county and store from Contains.stvo plus page, page size and
			// category; a cateGoryId of 0 is sent as categoryId 0.
			HttpPost postMethod = new HttpPost(Contains.baseUrl + "front/queryPreferentialAndGoods4Store.xhtml?");
			params.add(new BasicNameValuePair("countyId", "" + Contains.stvo.getCountyId()));
			params.add(new BasicNameValuePair("currentPage", "" + page));
			params.add(new BasicNameValuePair("pageSize", "" + goodsPageCount));
			params.add(new BasicNameValuePair("storeId", "" + Contains.stvo.getStoreId()));
			params.add(new BasicNameValuePair("categoryId", "" + categoryId));
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

				HttpResponse response = httpClient.execute(postMethod);
				Gson gson = new Gson();
				// On any status other than 200, or on any caught exception, items stays empty (or
				// holds what was parsed before a JSON error) and is still sent, so the loading
				// view is always replaced.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					JSONArray itemArray = new JSONArray(strResult);

					for (int j = 0; j < itemArray.length(); j++) {
						JSONObject itemObject = itemArray.getJSONObject(j);
						PreferentialAndGoodsEntity goodsEntity = new PreferentialAndGoodsEntity();
						// The body must be a JSON array; each element is turned back into a string
						// and mapped by Gson onto the entity.
						goodsEntity = gson.fromJson(itemObject.toString(), PreferentialAndGoodsEntity.class);
						items.add(goodsEntity);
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

			// arg1 and arg2 carry the page and category this reply answers, for the stale check in
			// updateGoodsLitUi.
			Message msg = new Message();
			msg.obj = items;
			msg.arg1 = page;
			msg.arg2 = categoryId;
			updateGoodsLitUi.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_offer);
		SysApplication.getInstance().addActivity(this);
		goodList_default = (TextView) findViewById(R.id.goodList_default);
		goodList_num = (TextView) findViewById(R.id.goodList_num);
		goodList_price = (TextView) findViewById(R.id.goodList_price);
		goodList_new = (TextView) findViewById(R.id.goodList_new);
		goodsList_return = (ImageButton) findViewById(R.id.goodsList_return);
		goodListIsNull = (RelativeLayout) findViewById(R.id.goodListIsNull);
		order_loadingData = (RelativeLayout) findViewById(R.id.order_loadingData);
		goodsListWrap = (ListView) findViewById(R.id.goodsList);
		index_loadMoreWrap = (RelativeLayout) findViewById(R.id.index_loadMoreWrap);
		index_loadMoreText = (TextView) findViewById(R.id.index_loadMoreText);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		goodList_scollView = (ScrollView) findViewById(R.id.goodList_scollView);
		return_top = (ImageView) findViewById(R.id.return_top);
		oldPrice = (TextView) findViewById(R.id.oldPrice);
		category = (ImageView) findViewById(R.id.category);
		goodsList_tl = (TextView) findViewById(R.id.goodsList_tl);


		// Starts in the loading state; the list and empty views stay hidden until the first reply
		// arrives.
		order_loadingData.setVisibility(View.VISIBLE);
		goodListIsNull.setVisibility(View.GONE);
		goodsListWrap.setVisibility(View.GONE);
		if(Contains.speciaList!=null && Contains.speciaList.size()>0){
			Contains.speciaList.clear();
		}
		// No tap listeners exist yet; they are attached by updateGoodsLitUi once this first reply
		// is handled.
		new Thread(selectCateGoosList).start();

	}

	// Called on every handled reply, so each call replaces the previous listeners with fresh ones.
	// All four tabs run the same reset: highlight, page 1, loading view, cleared list and a fresh
	// fetch for the current category.
	public void setClickListen() {
		goodList_default.setOnClickListener(new View.OnClickListener() { // 综合排序

			@Override
			public void onClick(View v) {
				changeColorToBt(v);
				goodsPage = 1;
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.speciaList!=null && Contains.speciaList.size()>0){
					Contains.speciaList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});

		goodList_num.setOnClickListener(new View.OnClickListener() { // 销量

			@Override
			public void onClick(View v) {
				changeColorToBt(v);

				goodsPage = 1;
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.speciaList!=null && Contains.speciaList.size()>0){
					Contains.speciaList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});

		goodList_price.setOnClickListener(new View.OnClickListener() { // 价格

			@Override
			public void onClick(View v) {
				changeColorToBt(v);

				goodsPage = 1;
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.speciaList!=null && Contains.speciaList.size()>0){
					Contains.speciaList.clear();
				}
				new Thread(selectCateGoosList).start();

			}

		});

		goodList_new.setOnClickListener(new View.OnClickListener() { // 最新

			@Override
			public void onClick(View v) {
				changeColorToBt(v);

				goodsPage = 1;
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.speciaList!=null && Contains.speciaList.size()>0){
					Contains.speciaList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});

		// Empties the shared list before closing the screen.
		goodsList_return.setOnClickListener(new View.OnClickListener() { // 返回

			@Override
			public void onClick(View v) {
				if(Contains.speciaList!=null && Contains.speciaList.size()>0){
					Contains.speciaList.clear();
				}
				finish();

			}
		});

		// Footer tap loads the next page; the isLoading guard stops a second tap from skipping a
		// page.
		index_loadMoreWrap.setOnClickListener(new View.OnClickListener() { // 加载

			@Override
			public void onClick(View v) {
				if (isLoading) {
					return;
				}
				isLoading = true;
				goodsPage++;
				index_loadMoreText.setVisibility(View.GONE);
				progressBar2.setVisibility(View.VISIBLE);
				new Thread(selectCateGoosList).start();

			}
		});

		return_top.setOnClickListener(new View.OnClickListener() { // 返回顶部

			@Override
			public void onClick(View v) {
				// Scrolls the outer ScrollView, which holds the full-height list, back to its top.
				goodList_scollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		category.setOnClickListener(new View.OnClickListener() { // 类别

			@Override
			public void onClick(View v) {
				getOutMask();
			}
		});
	}

	// Sets all four tabs to plain white, then puts the border on the one passed in, so exactly one
	// tab is marked.
	public void changeColorToBt(View view) {
		goodList_default.setBackgroundResource(R.color.white);
		goodList_num.setBackgroundResource(R.color.white);
		goodList_price.setBackgroundResource(R.color.white);
		goodList_new.setBackgroundResource(R.color.white);
		view.setBackgroundResource(R.drawable.order_border);
	}


	// Runs on the UI thread. It drops stale replies, merges the page into Contains.speciaList,
	// then shows either the list or the empty view.
	Handler updateGoodsLitUi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A page asked for before a tab or category tap restarted the list is dropped.
			if (msg.arg1 != goodsPage || msg.arg2 != cateGoryId) {
				return;
			}
			isLoading = false;
			// The list is created lazily here, on the first response.
			if(Contains.speciaList==null){
				Contains.speciaList =  new LinkedList<PreferentialAndGoodsEntity>();
			}
			// A first page always replaces the list, even if a reset did not clear it beforehand.
			if (msg.arg1 == 1) {
				Contains.speciaList.clear();
			}
			List<PreferentialAndGoodsEntity> items = (List<PreferentialAndGoodsEntity>) msg.obj;
			Contains.speciaList.addAll(items);
			// A later page that brings nothing, failed or past the end, is asked for again next time.
			if (items.isEmpty() && goodsPage > 1) {
				goodsPage--;
			}
			// what is reused as a local flag: 1 when the merged list has any item, 2 when it is
			// empty.
			msg.what = Contains.speciaList.size() > 0 ? 1 : 2;
			order_loadingData.setVisibility(View.GONE);
			goodsListWrap.setVisibility(View.VISIBLE);
			setClickListen();

			if (msg.what == 1) {
				goodList_scollView.setOnTouchListener(new loadMoreGoods());
				// Every reply reaches this step, so the old callback is removed first to keep a
				// single 50 ms loop running.
				numHandler.removeCallbacks(timeAddNum);
				numHandler.post(timeAddNum);
				index_loadMoreText.setVisibility(View.VISIBLE);
				progressBar2.setVisibility(View.GONE);
				goodListIsNull.setVisibility(View.GONE);
				// Based on the total, not the last page: 7 items after page 1 keeps the footer
				// hidden, while 10 or more shows it.
				if (Contains.speciaList.size() >= goodsPageCount) {
					index_loadMoreWrap.setVisibility(View.VISIBLE);
				}
				// Redraws the whole merged list, not just the new page.
				setGoodsListInUi();
			} else {
				// Reached only when the merged list is empty, e.g. page 1 returned nothing or
				// failed.
				goodsListWrap.setVisibility(View.GONE);
				goodListIsNull.setVisibility(View.VISIBLE);
				Toast.makeText(SpecialOfferActivity.this, "暂无特价商品", Toast.LENGTH_LONG).show();
			}
		};
	};

	@SuppressLint("ClickableViewAccessibility")
	class loadMoreGoods implements View.OnTouchListener {

		/**
		 * Attached only after a reply has created Contains.speciaList, so the isEmpty check below
		 * never sees null.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			View childView = goodList_scollView.getChildAt(0);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The bottom is reached when scrollY equals the content height minus the viewport
				// height. For example, content 2000 and viewport 800 gives 1200. Only an exact
				// match triggers a load, and none while a page is on its way or the list is
				// cleared for a reload.
				if (v.getScrollY() == (childView.getHeight() - v.getHeight()) && !isLoading
						&& !Contains.speciaList.isEmpty()) {
					isLoading = true;
					goodsPage++;
					index_loadMoreText.setVisibility(View.GONE);
					progressBar2.setVisibility(View.VISIBLE);
					new Thread(selectCateGoosList).start();
				}
				break;
			}
			// Returning false leaves the touch to the ScrollView, so normal scrolling still works.
			return false;
		}
	}

	// 商品展示
	public void setGoodsListInUi() {
		// Builds one row map per item in list order, so row position equals the index into
		// Contains.speciaList.
		if (Contains.speciaList == null || Contains.speciaList.size() == 0) {
			return;
		}
		ListView goodsListView = (ListView) findViewById(R.id.goodsList);
		ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		for (int x = 0; x < Contains.speciaList.size(); x++) {

			map = new HashMap<String, Object>();
			map.put("recommendListImgs", Contains.speciaList.get(x).getGoodPic());
			map.put("recommendListName", Contains.speciaList.get(x).getGoodInfoName());
			map.put("oldPrice", "￥" + Contains.speciaList.get(x).getOldPrice());
			map.put("recommendPrice", "￥" + Contains.speciaList.get(x).getPreferentialPrice());
			
			// A null or empty spec code shows the fallback text instead of a blank.
			if(Contains.speciaList.get(x).getUcode()!=null && !Contains.speciaList.get(x).getUcode().equals("")){
				map.put("retail_gg", "商品规格："+Contains.speciaList.get(x).getUcode());
			}else{
				map.put("retail_gg", "商品规格："+"暂无");
			}
			dateList.add(map);
		}

		// The key array and the view id array must stay in the same order, since each key fills
		// the view at the same index.
		GoodsListApater goodsAdapter = new GoodsListApater(this, dateList, R.layout.activity_special_list,
				new String[] { "recommendListImgs", "recommendListName","oldPrice", "recommendPrice","retail_gg"},
				new int[] { R.id.recommendListImgs, R.id.recommendListName,R.id.oldPrice, R.id.recommendPrice,R.id.retail_gg}, null);

		goodsListView.setAdapter(goodsAdapter);

		// Item clicks index Contains.speciaList directly; this relies on the list not changing
		// between drawing and the tap.
		goodsListView.setOnItemClickListener(new setItemClick());

		// The list sits inside a ScrollView, so its height is set from its rows here rather than
		// left to scroll on its own.
		Util.setListViewHeightBasedOnChildren(goodsListView);
	}

	class setItemClick implements AdapterView.OnItemClickListener {

		/**
		 * Opens the detail screen with the goods id, supplier id and this screen's name, all
		 * passed as strings.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("goodId", "" + Contains.speciaList.get(position).getGoodsId());
			intent.putExtra("gysId", "" + Contains.speciaList.get(position).getSupplierId());
			intent.putExtra("activityName", "SpecialOfferActivity");
			intent.setClass(view.getContext(), GoodsDetailsActivity.class);
			startActivity(intent);
		}

	}

	Runnable timeAddNum = new Runnable() {

		public void run() {
			// The next run is queued before the check, so the loop continues until onDestroy
			// removes it.
			numHandler.postDelayed(timeAddNum, 50);
			// The button shows once the outer scroll passes Contains.TO_TOP_HEIGHT and hides again
			// below it.
			if (goodList_scollView.getScrollY() >= Contains.TO_TOP_HEIGHT) {
				return_top.setVisibility(View.VISIBLE);
			} else {
				return_top.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting loop; without this it would keep running every 50 ms after the
		// screen closes.
		numHandler.removeCallbacks(timeAddNum);
	}

	// Sets the list height from the item count: for 3 items, 3 × 122 = 366, minus (int)(0.7 × 3) =
	// 2, gives 364, which is passed through Util.dp2px.
	public void setListViewH() {
		if (Contains.speciaList == null || Contains.speciaList.size() == 0) {
			return;
		}
		int itemNum = Contains.speciaList.size();
		int heights = itemNum * 122;

		ViewGroup.LayoutParams params = goodsListWrap.getLayoutParams();
		params.height = Util.dp2px(this, heights - (int) (0.7 * itemNum));
		goodsListWrap.setLayoutParams(params);
	}

	// 弹出类别
	public void getOutMask() {
		ArrayList<Object> lists;
		// The casts below rely on index 0 holding the popup content view and index 1 holding its
		// Dialog.
		lists = Util.getMask(this, R.layout.goods_category_list);

		View view = (View) lists.get(0);
		ListView cateList = (ListView) view.findViewById(R.id.cateList);

		// With no loaded categories the popup opens with no adapter and offers nothing to pick.
		if (Contains.CategoryList != null && Contains.CategoryList.size() > 0) {

			ArrayList<HashMap<String, Object>> isCateList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;

			for (int x = 0; x < Contains.CategoryList.size(); x++) {
				map = new HashMap<String, Object>();
				map.put("souch_historyText", Contains.CategoryList.get(x).getGoodsCategoryName());
				isCateList.add(map);
			}

			SimpleAdapter historyAdapter = new SimpleAdapter(this, isCateList, R.layout.activity_searchhistory,
					new String[] { "souch_historyText" }, new int[] { R.id.search_textHistory });
			cateList.setAdapter(historyAdapter);
			cateList.setOnItemClickListener(new searchHistoryClick());
		}

		// Stored so searchHistoryClick can close the popup after a pick.
		reNameDialogx = (Dialog) lists.get(1);
	}

	// 点击商品类型
	class searchHistoryClick implements AdapterView.OnItemClickListener {

		/**
		 * position indexes Contains.CategoryList in the same order the popup rows were built.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			reNameDialogx.dismiss();
			goodsList_tl.setText("特价专区/"+Contains.CategoryList.get(position).getGoodsCategoryName());
			// The new category goes into every later request, and the default tab is highlighted
			// before the list resets to page 1.
			cateGoryId = Contains.CategoryList.get(position).getGoodsCategoryId();
			changeColorToBt(goodList_default);
			goodsPage = 1;
			index_loadMoreWrap.setVisibility(View.GONE);
			order_loadingData.setVisibility(View.VISIBLE);
			goodListIsNull.setVisibility(View.GONE);
			goodsListWrap.setVisibility(View.GONE);
			if(Contains.speciaList!=null && Contains.speciaList.size()>0){
				Contains.speciaList.clear();
			}
			new Thread(selectCateGoosList).start();
		}
	}

}
