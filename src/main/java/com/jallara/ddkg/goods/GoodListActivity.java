/*
 * Shows one store's goods for a category or a search text in pages, fetched on a background thread
 * and drawn on the UI thread. onCreate picks the mode from the cateId or seachCon extra and starts
 * selectCateGoosList, which posts a form request and always sends one message to updateGoodsLitUi;
 * that handler merges the page into the static Contains.goodsList, attaches listeners through
 * setClickListen and rebuilds the rows with setGoodsListInUi. goodsPage and isLoading are shared
 * by the fetch, the handler, the four sort buttons and both load-more paths. A 50 ms
 * self-reposting check shows the back-to-top button until onDestroy stops it.
 */
package com.jallara.ddkg.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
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
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.SearchActivity;
import com.jallara.ddkg.adapter.GoodsListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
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
 * HandlerLeak covers the anonymous Handler subclass updateGoodsLitUi, and
 * ClickableViewAccessibility covers the scroll view touch listener, which returns false and never
 * calls performClick.
 */
@SuppressLint({ "HandlerLeak", "ShowToast", "ClickableViewAccessibility" })
public class GoodListActivity extends BaseActivity implements AbsListView.OnScrollListener{
	Intent intents;
	TextView goodList_default;
	TextView goodList_num;
	TextView goodList_price;
	TextView goodList_new;
	TextView now_goodsNum;
	ImageButton goodsList_return;
	ImageButton goodsList_search;
	RelativeLayout order_loadingData;
	ImageView goodsDetals_cart;
	TextView goodsDetalsNum;
	private RelativeLayout goodListIsNull;
	ScrollView goodList_scollView;
	TextView goodsList_tl;
	ListView goodsListWrap;
	RelativeLayout index_loadMoreWrap;
	TextView index_loadMoreText;
	ImageView return_top;
	ProgressBar progressBar2;
	// Sent as goodsCategoryId only when searchCon is null or empty, which is the case when the
	// screen was opened with a cateId extra.
	String cateId;
	String goodsListCate="1";
	// A non-empty value switches every fetch to the search endpoint with this text as
	// searchCondition; cateId is then not sent.
	String searchCon = null;
	// Page size sent with each request, and also the number of held goods needed before the
	// load-more area is shown.
	int goodsPageCount = 10;
	// One-based page to fetch next. Sort taps reset it to 1, the load-more paths raise it before
	// fetching, and the handler lowers it again when a later page comes back empty.
	int goodsPage = 1;
	// Set while a load-more page is on its way, so a second lift or tap asks for no further page.
	boolean isLoading = false;
	// Created with the activity on the UI thread, so timeAddNum runs there and may touch views.
	Handler numHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodslist);
		SysApplication.getInstance().addActivity(this);
		goodList_default = (TextView)findViewById(R.id.goodList_default);
		goodList_num = (TextView)findViewById(R.id.goodList_num);
		goodList_price = (TextView)findViewById(R.id.goodList_price);
		goodList_new = (TextView)findViewById(R.id.goodList_new);
		goodsList_tl = (TextView)findViewById(R.id.goodsList_tl);
		goodsList_search = (ImageButton)findViewById(R.id.goodsList_search);
		goodsList_return = (ImageButton)findViewById(R.id.goodsList_return);
		goodsDetals_cart = (ImageView)findViewById(R.id.goodsDetals_cart);
		goodsDetalsNum = (TextView)findViewById(R.id.goodsDetalsNum);
		goodListIsNull = (RelativeLayout)findViewById(R.id.goodListIsNull);
		order_loadingData = (RelativeLayout)findViewById(R.id.order_loadingData);
		goodsListWrap = (ListView)findViewById(R.id.goodsList);
		index_loadMoreWrap = (RelativeLayout)findViewById(R.id.index_loadMoreWrap);
		index_loadMoreText = (TextView)findViewById(R.id.index_loadMoreText);
		progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);
		goodList_scollView = (ScrollView)findViewById(R.id.goodList_scollView);
		return_top = (ImageView)findViewById(R.id.return_top);
		now_goodsNum = (TextView)findViewById(R.id.now_goodsNum);
		intents = getIntent();
		//判断购物车如果不为空就显示
		if(Contains.carVo!=null && Contains.carVo.getTatalGoods()!=0){
				goodsDetalsNum.setVisibility(View.VISIBLE);
				goodsDetalsNum.setText(Contains.carVo.getTatalGoods()+"");
		}else{
			goodsDetalsNum.setVisibility(View.GONE);
		}
		//把集合内的数据清空
		if(Contains.goodsList!=null && Contains.goodsList.size()>0){
			Contains.goodsList.clear();
		}
		//如果是搜索分类界面过来的
		if(this.intents != null && this.intents.hasExtra("cateId")){
			order_loadingData.setVisibility(View.VISIBLE);
			goodListIsNull.setVisibility(View.GONE);
			goodsListWrap.setVisibility(View.GONE);
			cateId = this.intents.getStringExtra("cateId");
			goodsList_tl.setText(this.intents.getStringExtra("cateName"));
			new Thread(selectCateGoosList).start();
		}else if(this.intents != null && this.intents.hasExtra("seachCon")){
			order_loadingData.setVisibility(View.VISIBLE);
			goodListIsNull.setVisibility(View.GONE);
			goodsListWrap.setVisibility(View.GONE);
			searchCon = this.intents.getStringExtra("seachCon");
			goodsList_tl.setText(searchCon);
			new Thread(selectCateGoosList).start();
		}
		goodList_scollView.setOnTouchListener(new View.OnTouchListener() {
		
			
			@Override
			
			public boolean onTouch(View v, MotionEvent event) {
				// The single child is the scrolled content. The bottom is reached when scrollY
				// equals content height minus view height; for example, content 3000 px high in a
				// 1200 px view is at the bottom at scrollY 1800.
				View childView = GoodListActivity.this.goodList_scollView.getChildAt(0);
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					// Checked only when the finger lifts, so a drag that passes the bottom starts
					// no load until it ends.
					if(v.getScrollY()==(childView.getHeight()-v.getHeight()) && !isLoading){
						// Another page is requested while fewer goods are held than the
						// searchCount of the first item. For example, 20 held of 57 loads page 3.
						// A list not yet made or empty, as during a reload, has no more to load.
						if(Contains.goodsList!=null && !Contains.goodsList.isEmpty() && Contains.goodsList.size()<Contains.goodsList.get(0).getSearchCount()){
							isLoading = true;
							GoodListActivity.this.goodsPage++;
							GoodListActivity.this.index_loadMoreText.setVisibility(View.GONE);
							GoodListActivity.this.progressBar2.setVisibility(View.VISIBLE);
							new Thread(selectCateGoosList).start();
						}else{
							Toast.makeText(GoodListActivity.this, "已经木有更多的商品了", Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				// Returning false leaves the event to the ScrollView, which keeps scrolling as
				// usual.
				return false;
			}
		});
	}
	// Runs off the UI thread. It posts one form request for the current page and always ends by
	// sending its results, with the page number, in one message to updateGoodsLitUi, which appends
	// them to Contains.goodsList on the UI thread.
	Runnable selectCateGoosList = new Runnable() {
		
		// The page number is read once, before the request, so the message reports the page this
		// request was for even if a sort tap changes goodsPage meanwhile.
		@Override
		public void run() {
			int page = goodsPage;
			List<GoodsBasicInfoVo> goods = new LinkedList<GoodsBasicInfoVo>();
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod = null;
			params.add(new BasicNameValuePair("isDisplayFlag", "2"));
			// The search text takes priority: if it is set, the category id is never sent, even
			// when both are present.
			if(searchCon!=null && !searchCon.equals("")){
				params.add(new BasicNameValuePair("searchCondition", searchCon));
				postMethod = new HttpPost(Contains.baseUrl+"front/searchGoodsInterfaceForStore.xhtml?");
			}else{
				params.add(new BasicNameValuePair("goodsCategoryId", cateId));
				postMethod = new HttpPost(Contains.baseUrl+"front/queryGoodsInfoByCategoryForAndroidForStore.xhtml?");
				
			}
			// Contains.stvo must already be set; a null store here throws outside the try block,
			// and then no message reaches the handler and isLoading stays set.
			params.add(new BasicNameValuePair("countyId", Contains.stvo.getCountyId()+""));
			params.add(new BasicNameValuePair("storeId", Contains.stvo.getStoreId()+""));
			params.add(new BasicNameValuePair("currentPage", page+""));
			params.add(new BasicNameValuePair("pageSize", goodsPageCount+""));
			GoodsBasicInfoVo gvo = null;
			JSONArray hotJsonArray = null;
			JSONObject singerObject = null;
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse httpResponse = httpClient.execute(postMethod);
				Gson gson = new Gson();
				// A status other than 200 leaves goods empty, but the empty list is still sent
				// below, so the handler still runs.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// The body must be a JSON array of objects; each object is mapped by Gson into
					// a GoodsBasicInfoVo in server order.
					hotJsonArray = new JSONArray(strResult);
					for(int j=0;j<hotJsonArray.length();j++){
						singerObject = hotJsonArray.getJSONObject(j);
						gvo = new GoodsBasicInfoVo();
						gvo = gson.fromJson(singerObject.toString(), GoodsBasicInfoVo.class);
						goods.add(gvo);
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
			// Sent on every path that reaches here, so the handler always clears isLoading and
			// hides the loading views.
			Message msg = new Message();
			msg.obj = goods;
			msg.arg1 = page;
			updateGoodsLitUi.sendMessage(msg);
		}
	};
	// Built during activity construction on the UI thread, so handleMessage runs there and may
	// change views and the shared list.
	Handler updateGoodsLitUi = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// A page asked for before a sort tap restarted the list is dropped.
			if(msg.arg1!=goodsPage){
				return;
			}
			isLoading = false;
			if(Contains.goodsList==null){
				Contains.goodsList = new LinkedList<GoodsBasicInfoVo>();
			}
			// Page 1 replaces the whole list and later pages append. For example, page 2 of size
			// 10 brings the held count from 10 to 20.
			if(msg.arg1==1){
				Contains.goodsList.clear();
			}
			Contains.goodsList.addAll((List<GoodsBasicInfoVo>)msg.obj);
			// A later page that brings nothing, failed or past the end, is asked for again next time.
			if(((List<GoodsBasicInfoVo>)msg.obj).isEmpty() && goodsPage>1){
				goodsPage--;
			}
			msg.what = Contains.goodsList.size()>0 ? 1 : 2;
			order_loadingData.setVisibility(View.GONE);
			goodsListWrap.setVisibility(View.VISIBLE);
			// Called on every response, so the listeners are set again each time a page arrives.
			setClickListen();
			if(msg.what==1){
				// Each successful response restarts the one self-reposting check of the top button.
				numHandler.removeCallbacks(timeAddNum);
				numHandler.post(timeAddNum);
				index_loadMoreText.setVisibility(View.VISIBLE);
				progressBar2.setVisibility(View.GONE);
				goodListIsNull.setVisibility(View.GONE);
				// With a page size of 10, a first page of 7 goods keeps the load-more area hidden.
				if(Contains.goodsList.size()>=goodsPageCount){
					index_loadMoreWrap.setVisibility(View.VISIBLE);
				}
				setGoodsListInUi();
			}else{
				// The rows of an earlier load no longer match the emptied list.
				goodsListWrap.setVisibility(View.GONE);
				goodListIsNull.setVisibility(View.VISIBLE);
				Toast.makeText(GoodListActivity.this, "该分类没有商品", Toast.LENGTH_LONG).show();
			}
		}
	};
	// The four sort buttons run the same reset: highlight the tapped one, go back to page 1, clear
	// the list and fetch again. The request built by selectCateGoosList is the same whichever
	// button was tapped.
	public void setClickListen(){
		goodList_default.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeColorToBt(v);
				// Resetting the page makes the handler drop any later-page response still in
				// flight, since its page number no longer matches.
				goodsPage = 1;
				now_goodsNum.setVisibility(View.GONE);
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.goodsList!=null && Contains.goodsList.size()>0){
					Contains.goodsList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});
		goodList_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeColorToBt(v);
				goodsPage = 1;
				now_goodsNum.setVisibility(View.GONE);
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.goodsList!=null && Contains.goodsList.size()>0){
					Contains.goodsList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});
		goodList_price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeColorToBt(v);
				goodsPage = 1;
				now_goodsNum.setVisibility(View.GONE);
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.goodsList!=null && Contains.goodsList.size()>0){
					Contains.goodsList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});
		goodList_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeColorToBt(v);
				goodsPage = 1;
				now_goodsNum.setVisibility(View.GONE);
				index_loadMoreWrap.setVisibility(View.GONE);
				order_loadingData.setVisibility(View.VISIBLE);
				goodListIsNull.setVisibility(View.GONE);
				goodsListWrap.setVisibility(View.GONE);
				if(Contains.goodsList!=null && Contains.goodsList.size()>0){
					Contains.goodsList.clear();
				}
				new Thread(selectCateGoosList).start();
			}
		});
		goodsList_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GoodListActivity.this,SearchActivity.class);
				GoodListActivity.this.startActivity(intent);
			}
		});
		goodsList_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the shared list whenever it exists before the screen closes, so the next
				// screen does not see these goods.
				if(Contains.goodsList!=null && Contains.goodsList.size()>=0){
					Contains.goodsList.clear();
				}
				finish();
			}
		});
		goodsDetals_cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GoodListActivity.this,MenuActivity.class);
				// The extras tell MenuActivity to open the cart and which screen it came from.
				intent.putExtra("activityName", "cart");
				intent.putExtra("nextActivityName", "goodList");
				GoodListActivity.this.startActivity(intent);
			}
		});
		index_loadMoreWrap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps while a page is still loading, using the same flag as the scroll
				// view path.
				if(isLoading){
					return;
				}
				// Same count rule as the lift-at-bottom path, but without its empty-list check, so
				// get(0) needs at least one held item.
				if(Contains.goodsList.size()<Contains.goodsList.get(0).getSearchCount()){
					isLoading = true;
					GoodListActivity.this.goodsPage++;
					GoodListActivity.this.index_loadMoreText.setVisibility(View.GONE);
					GoodListActivity.this.progressBar2.setVisibility(View.VISIBLE);
					new Thread(selectCateGoosList).start();
				}else{
					Toast.makeText(GoodListActivity.this, "已经木有更多的商品了", Toast.LENGTH_LONG).show();
				}
			}
		});
		return_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls the outer ScrollView back to its top; the 50 ms check then hides this
				// button.
				GoodListActivity.this.goodList_scollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	// All four buttons go back to white first, so exactly one, the tapped view, keeps the border.
	public void changeColorToBt(View view){
		goodList_default.setBackgroundResource(R.color.white);
		goodList_num.setBackgroundResource(R.color.white);
		goodList_price.setBackgroundResource(R.color.white);
		goodList_new.setBackgroundResource(R.color.white);
		view.setBackgroundResource(R.drawable.order_border);
	}
	// Rebuilds every row from the whole shared list on each call, not only the new page, and sets
	// a new adapter each time.
	public void setGoodsListInUi(){
		if(Contains.goodsList==null || Contains.goodsList.size() == 0){
			return;
		}
		ListView goodsListView = (ListView)this.findViewById(R.id.goodsList);
		ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
		for(int x=0;x<Contains.goodsList.size();x++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The keys of each map match, by position, the from-array handed to the adapter below,
			// which pairs them with the view ids in the to-array.
			map.put("recommendListImgs", Contains.goodsList.get(x).getGoodPic());
			map.put("recommendListName",Contains.goodsList.get(x).getGoodInfoName());
			map.put("recommendPrice", "￥"+Contains.goodsList.get(x).getUprice());
			// A missing old price or spec shows placeholder text rather than the word null.
			if(Contains.goodsList.get(x).getUoldPrice()==null){
				map.put("retail_Price", "零售价：暂无");
			}else{
				map.put("retail_Price", "零售价：￥"+Contains.goodsList.get(x).getUoldPrice());
			}
			if(Contains.goodsList.get(x).getUcode()==null){
				map.put("retail_gg", "商品规格：暂无");
			}else{
				map.put("retail_gg", "商品规格："+Contains.goodsList.get(x).getUcode());
			}
			map.put("cate_joinCart", "");
			dateList.add(map);
		}
		GoodsListApater ha = new GoodsListApater(this, dateList ,R.layout.activity_caterecommendlist, 
				new String[]{"recommendListImgs","recommendListName","recommendPrice","retail_Price","retail_gg","cate_joinCart"}, 
				new int[]{R.id.recommendListImgs,R.id.recommendListName,R.id.recommendPrice,R.id.retail_Price,R.id.retail_gg,R.id.cate_joinCart},goodsDetalsNum);
		goodsListView.setAdapter(ha);
		goodsListView.setOnItemClickListener(new setItemClick());
		goodsListView.setOnScrollListener(this);
		Util.setListViewHeightBasedOnChildren(goodsListView);
		// Shows held goods over the server total taken from the first item, for example "20/57".
		now_goodsNum.setText(Contains.goodsList.size()+"/"+Contains.goodsList.get(0).getSearchCount());
		now_goodsNum.setVisibility(View.VISIBLE);
	}
	// Rows are built in list order, so the clicked position indexes Contains.goodsList directly;
	// both ids are passed as strings.
	class setItemClick implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("goodId", Contains.goodsList.get(position).getGoodsbasicinfoId()+"");
			intent.putExtra("gysId", Contains.goodsList.get(position).getSupplierId()+"");
			intent.putExtra("activityName", "goodList");
			intent.setClass(view.getContext(),GoodsDetailsActivity.class);
			GoodListActivity.this.startActivity(intent);
		}
	}

	// Removing timeAddNum here is what stops its 50 ms repost cycle once the screen is destroyed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		numHandler.removeCallbacks(timeAddNum);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	// Only prints the scroll position; paging is driven by the ScrollView touch listener and the
	// load-more tap.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.out.println("firstVisibleItem:"+firstVisibleItem+"visibleItemCount:"+visibleItemCount+"totalItemCount:"+totalItemCount);
	}
	//每隔0.05秒检查一次滚动位置，决定是否显示返回顶部按钮
			Runnable timeAddNum = new Runnable(){
				@Override
				public void run() {
					// The check is rescheduled before the check runs, so it keeps repeating every
					// 50 ms until onDestroy removes it.
					numHandler.postDelayed(timeAddNum, 50);
					// The button appears once the outer ScrollView has scrolled at least
					// Contains.TO_TOP_HEIGHT pixels and is hidden below that.
					if(goodList_scollView.getScrollY()>=Contains.TO_TOP_HEIGHT){
						return_top.setVisibility(View.VISIBLE);
					}else{
						return_top.setVisibility(View.GONE);
					}
		        }
		    };
}
