/*
 * Builds the shop's home screen: it inflates the layout, then starts worker threads that POST to
 * the server for banner ads, top-level categories, special-offer goods and a page of hot goods,
 * and on first entry for a version check and a promotion message. Each worker puts its result in a
 * field, a shared Contains list or the Message itself, and sends that Message to a Handler created
 * on the main thread, which builds grid adapters or shows dialogs. Hot goods are paged: goodsPage
 * names the page in flight, isLoadingGoods blocks overlapping loads, and the handler drops replies
 * for a page that is no longer current. A touch listener on the scroll view drives pull-to-refresh
 * and load-more at the bottom. A task repeating every 50 ms switches the back-to-top button and
 * header background from the scroll position.
 */
package com.jallara.ddkg.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.CategoryActivity;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.SearchActivity;
import com.jallara.ddkg.adapter.DetailedListApater;
import com.jallara.ddkg.adapter.HotGoodsListApater;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.AdMessgInfoEntity;
import com.jallara.ddkg.entity.AdvertisingEntity;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.entity.GoodsCategoryEntity;
import com.jallara.ddkg.entity.PreferentialAndGoodsEntity;
import com.jallara.ddkg.entity.ResultVo;
import com.jallara.ddkg.goods.GoodsDetailsActivity;
import com.jallara.ddkg.goods.SpecialOfferActivity;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;
import com.jallara.ddkg.view.MyGridView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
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
 * 首页模块
 * */
@SuppressLint({ "InflateParams", "HandlerLeak", "ClickableViewAccessibility",
		"ResourceAsColor" })
public class IndexFragment extends Fragment {
	// Root view inflated in onCreateView; every findViewById and getContext call in this class
	// goes through it, so no other method here may run before onCreateView.
	View view;
	private TextView mTv = null;
	public static String TAG = "LocTestDemo";
	/* ----------------热门商品----------------------- */
	MyGridView indexFloors;
	// 商品大列表
	int goodsPageCount = 10;// 每页显示的商品个数
	// 1-based number of the hot-goods page last requested. Load-more raises it before starting the
	// thread, refresh resets it to 1, and the handler lowers it again when a later page comes back
	// empty.
	int goodsPage = 1;
	boolean isLoadingGoods = false;// 商品正在加载，其间不再加载更多
	// Runs timeAddNum on the main thread; onDestroyView removes its callbacks.
	Handler numHandler = new Handler();
	private Bundle bundle;

	// Written by isNewVission on its worker thread before it sends its message, then read by
	// updateVossion and by the buttons of the dialog from getOutMask.
	ResultVo rvo = null;// 缓存最新版本信息

	// 下载标示region
	private RelativeLayout down_loading;// 下拉刷新布局对象
	private int down_loadingHeight;// 下拉刷新布局高度
	private ProgressBar progressDownLoading;// 下拉刷新的进度条
	private TextView down_loadingIcon;// 下拉刷新的文本
	// 下载标示region end

	private MyGridView special_goodsList;// 特价商品list
	// Replaced by a new list only when the special-offer request returns HTTP 200, and cleared in
	// place by a pull-to-refresh; updateSpecialUi reads it on the main thread.
	private List<PreferentialAndGoodsEntity> speciaList = null;// 缓存特价商品list

	// Sent as categoryId by the special-offer query; nothing in this class assigns it, so it stays
	// 0.
	private int cateGoryId = 0;
	// 下载标示region
	private int downXY = 0;// 纪录第一次点击位置
	// Together with downXY, captured on the first ACTION_MOVE of a gesture; both are 0 until then
	// and are reset on ACTION_UP. A pull is treated as a refresh only while this is 0, that is,
	// when the gesture began with the list at the top.
	private int scrollPassing = 0;// 记录滚动条滑动了多少
	// Set by updateDownLoading once the pull is far enough, and consumed on ACTION_UP to start a
	// refresh.
	private boolean isCanUpdate = false;// 标示是否可以更新
	// True from the start of a refresh until specialHandler runs; while set, further pulls are
	// ignored.
	private boolean isDownLoading = false;// 标示下拉更新在转动加载中..

	// header..
	private LinearLayout headerWrap;// 头部布局对象

	// 异步加载热门商品
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Receives two kinds of message: a loaded page from qeuryCateDataRunable, with the goods
		// in obj and the page number in arg1, and a bare what=1 sent by onCreateView when goods
		// are already cached. Page 1 replaces the shared list and later pages are appended. what
		// is then recomputed as 1 when any goods exist and 2 otherwise.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {// 加载到的一页商品在主线程加入列表
				// Example: the user pulls to refresh while page 3 is loading; goodsPage becomes 1,
				// so the page-3 reply (arg1 3) is discarded and isLoadingGoods stays true until
				// page 1 arrives.
				if (msg.arg1 != goodsPage) {
					return;// 刷新后才到的旧页不再加入
				}
				isLoadingGoods = false;
				if (Contains.goodList == null) {
					Contains.goodList = new java.util.ArrayList<GoodsBasicInfoVo>();
				}
				if (msg.arg1 == 1) {
					Contains.goodList.clear();
				}
				Contains.goodList.addAll((List<GoodsBasicInfoVo>) msg.obj);
				// Example: page 3 comes back empty, goodsPage drops to 2, and the next load-more
				// asks for page 3 again.
				if (((List<GoodsBasicInfoVo>) msg.obj).isEmpty() && goodsPage > 1) {
					goodsPage--;// 没有取到的一页下次再取
				}
				msg.what = Contains.goodList.isEmpty() ? 2 : 1;
			}
			// The dialog was created by getDataMask in onCreateView before any worker started.
			reNameDialogs1.dismiss();// 取消进度层
			if (msg.what == 1) {
			// Removing before posting keeps a single 50 ms chain of timeAddNum running, however
			// many pages load.
			numHandler.removeCallbacks(timeAddNum);
			numHandler.post(timeAddNum);// 启动监听滑动的任务，只留一个
			
			// A new listener replaces the previous one each time, and it shares the gesture fields
			// of the fragment.
			index_scroll.setOnTouchListener(new upPULoadMoreHotGoods());
			// The load-more row appears only once at least one full page is cached; for example, a
			// first page of 7 goods leaves it hidden.
			if (Contains.goodList.size() >= goodsPageCount) {
			index_loadMoreWrap.setVisibility(View.VISIBLE);// 显示加载更多按钮
			}
			index_loadMoreText.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
			// The adapter is rebuilt from the whole cached list, not appended to.
			getHotGoodsList(Contains.goodList);
			} else {
			// Attaching the listener here keeps pull-to-refresh working when the list is empty.
			index_scroll.setOnTouchListener(new upPULoadMoreHotGoods());// 没有商品时也可下拉刷新
			if (hotListWrap != null) {
			hotListWrap.setAdapter(null);// 列表已空，不再显示旧商品
			}
			Toast.makeText(view.getContext(), "该城市没有热门商品", Toast.LENGTH_LONG).show();
			}
			}
	};

	/**
	 * 执行商品加载的操作
	 */
	Runnable qeuryCateDataRunable = new Runnable() {
		// Copying goodsPage first lets the reply report which page was asked for, even if a
		// refresh changes goodsPage meanwhile. On a non-200 status or a caught exception, goods
		// holds whatever was parsed before the failure, often nothing, and the message is still
		// sent so the main thread stops waiting.
		public void run() {
			int page = goodsPage;
			List<GoodsBasicInfoVo> goods = new ArrayList<GoodsBasicInfoVo>();
			List<BasicNameValuePair> params2 = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params2, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// 传递定位的区县 Id
			params2.add(new BasicNameValuePair("countyId", Contains.stvo
					.getCountyId() + ""));
			params2.add(new BasicNameValuePair("currentPage", page + ""));
			params2.add(new BasicNameValuePair("pageSize", goodsPageCount + ""));
			params2.add(new BasicNameValuePair("storeId", Contains.stvo
					.getStoreId() + ""));
			params2.add(new BasicNameValuePair("isDisplayFlag", "2"));

			HttpPost postMethod = new HttpPost(
					Contains.baseUrl+"front/queryGoodsForAndroidIndexForStore.xhtml?");
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params2, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				GoodsBasicInfoVo gvo;
				JSONObject singerObject;

				Gson gson = new Gson();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					// The body must be a JSON array; each element is turned back into a string and
					// mapped to a GoodsBasicInfoVo by Gson.
					JSONArray hotJsonArray = new JSONArray(strResult);
					for (int j = 0; j < hotJsonArray.length(); j++) {
					singerObject = hotJsonArray.getJSONObject(j);
					gvo = new GoodsBasicInfoVo();
					gvo = gson.fromJson(singerObject.toString(),
							GoodsBasicInfoVo.class);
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
			Message msg = new Message();
			msg.obj = goods;// 由主线程加入 Contains.goodList 并定 what
			// arg1 carries the requested page so the handler can drop stale replies.
			msg.arg1 = page;
			handler.sendMessage(msg);
		}
	};

	List<BasicNameValuePair> params3;// 换取特价
	List<BasicNameValuePair> params1;// 分类
	Runnable loadingCateList = new Runnable() {
		// Sends an empty form and stores Gson's parsed list directly into the shared
		// Contains.CategoryList. On failure the previous value stays, which after a refresh is the
		// cleared list; a null list yields what 2, which setOneCateData ignores.
		@Override
		public void run() {
			params1 = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params1, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/queryOneCategory.xhtml");
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds
				// GoodsCategoryEntity elements rather than maps.
				Type types = new TypeToken<LinkedList<GoodsCategoryEntity>>() {
				}.getType();

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					Gson gson = new Gson();
					Contains.CategoryList = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			if (Contains.CategoryList == null
					|| Contains.CategoryList.equals("[]")) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			setOneCateData.sendMessage(msg);
		}
	};

	// 设置数据到UI
	Handler setOneCateData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getCategory();
			}
		}
	};

	/**
	 * 定时检测滚动位置，切换返回顶部按钮和头部背景
	 */
	Runnable timeAddNum = new Runnable() {
		// Reposts itself before anything else, so it keeps running every 50 ms until its callbacks
		// are removed. return_top is shown only on fragment 1 once scrollY reaches
		// Contains.TO_TOP_HEIGHT, left as it is on fragments 2 and 3, and hidden otherwise.
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			numHandler.postDelayed(timeAddNum, 50); // 50毫秒后再次执行自己
			if (index_scroll.getScrollY() >= Contains.TO_TOP_HEIGHT
					&& MenuActivity.NOW_FRAGMENT == 1) {
				return_top.setVisibility(View.VISIBLE);
			} else if (MenuActivity.NOW_FRAGMENT == 3
					|| MenuActivity.NOW_FRAGMENT == 2) {
				// 其他页面自行控制返回顶部按钮
			} else {
				return_top.setVisibility(View.GONE);
			}

			Message msg = new Message();
			// Until the banner images arrive, mSlideShowView is null and the message goes with
			// what 0, which setBgColor treats like 2. Example: a 400 px slideshow and a 100 px
			// header switch the header colour at scrollY 300.
			if (index_scroll != null && mSlideShowView != null) {
				if (index_scroll.getScrollY() >= mSlideShowView.getHeight()
						- headerWrap.getHeight()
						&& MenuActivity.NOW_FRAGMENT == 1
						&& headerWrap != null) {
					msg.what = 1;
				} else if (headerWrap != null) {
					msg.what = 2;
				}
			}
			setBgColor.sendMessage(msg);
		}
	};

	Handler setBgColor = new Handler() {
		// what 1 applies the header colour; any other value, including 0, applies the transparent
		// one.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				headerWrap.setBackgroundColor(R.color.header_color);
				headerWrap.setBackgroundResource(R.color.header_color);
			} else {
				headerWrap.setBackgroundColor(R.color.color_tran);
				headerWrap.setBackgroundResource(R.color.color_tran);
			}

		}
	};

	/**
	 * 检验版本更新
	 * */
	List<BasicNameValuePair> vissionParams;
	Runnable isNewVission = new Runnable() {
		// Sends flag 2 and the installed versionCode from getCode. The reply's success field maps
		// "success" to what 1 and "isexist" to what 2; no reply or any other value gives 3.
		@Override
		public void run() {

			vissionParams = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(vissionParams, "UTF-8");

			HttpClient httpClient = new DefaultHttpClient();
			vissionParams.add(new BasicNameValuePair("flag", "2"));
			vissionParams.add(new BasicNameValuePair("code", getCode()));
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/isMobileVersionUpdate.xhtml?");
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(vissionParams,
						"utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(
							response.getEntity());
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
			if (rvo != null && rvo.getSuccess().equals("success")) {
				msg.what = 1; // 新版本出现了
			} else if (rvo != null && rvo.getSuccess().equals("isexist")) {
				msg.what = 2;// 版本都还保持着统一
			} else {
				msg.what = 3;// 服务器故障
			}
			updateVossion.sendMessage(msg);
		}
	};

	Handler updateVossion = new Handler() {
		// Only what 1 with non-null details shows a dialog. The details are split on the
		// full-width semicolon and each part gets its own line after a header line, so "a；b"
		// becomes the header, then "a", then "b".
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (rvo.getAndroidMemberDetails() != null) {
					String[] updateDetailsArray = rvo.getAndroidMemberDetails()
							.split("；");
					String updateDetails = "又出新版本啦，更新内容如下：\n";
					for (int x = 0; x < updateDetailsArray.length; x++) {
						updateDetails += updateDetailsArray[x] + "\n";
					}
					getOutMask(updateDetails);
				}
			} else if (msg.what == 3) {
				// 服务器故障时不提示
			}
		}
	};

	/**
	 * 获取当前安卓版本号
	 * */
	public String getCode() {
		// 获取packagemanager的实例
		PackageInfo info = null;
		// Looks up this app's own package with flags 0 and returns versionCode as a decimal
		// string, e.g. 23 becomes "23". Called from the isNewVission worker thread and needs view
		// already set.
		PackageManager manager = view.getContext().getPackageManager();
		try {
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			info = manager.getPackageInfo(view.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String code = info.versionCode + "";
		return code;
	}

	/**
	 * 异步处理商品轮播图
	 * */
	List<BasicNameValuePair> imgParams;
	Runnable getBannerImg = new Runnable() {
		// countyId is added only when it is nonzero, so a county id of 0 asks for ads without that
		// parameter. The result goes to the shared Contains.imgList; what is 1 only for a
		// non-empty list and otherwise stays 0, which makes setImgUi show a toast.
		public void run() {
			imgParams = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(imgParams, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// 传递定位的区县 Id
			if (Contains.stvo.getCountyId() != 0) {
				imgParams.add(new BasicNameValuePair("countyId",
						Contains.stvo.getCountyId() + ""));
			}
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/mobileAdvertising.xhtml");
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(imgParams,
						"utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				Type types = new TypeToken<LinkedList<AdvertisingEntity>>() {
				}.getType();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					Gson gson = new Gson();
					Contains.imgList = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			if (Contains.imgList != null && Contains.imgList.size() != 0) {
				msg.what = 1;
			}
			setImgUi.sendMessage(msg);
		}
	};

	Handler setImgUi = new Handler() {
		// Collects the non-null advertising URLs in list order. Finding the slideshow view here is
		// what first gives timeAddNum a non-null mSlideShowView.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 创建一个List对象
				List<String> imageUris = new ArrayList<String>();
				for (int x = 0; x < Contains.imgList.size(); x++) {
					// 这里到的是网络地址的图片URI
					if (Contains.imgList.get(x).getAdvertisingURL() != null) {
						imageUris.add(Contains.imgList.get(x)
								.getAdvertisingURL());
					}

				}

				mSlideShowView = (SlideShowView) view
						.findViewById(R.id.slideshowView);
				mSlideShowView.setImageUris(imageUris, view.getContext());
			} else {
				Toast.makeText(view.getContext(), "没有读取到图片", Toast.LENGTH_LONG)
						.show();
			}
		};
	};

	// When there is no network, only the toast is shown and no view fields are looked up.
	// Otherwise the order matters: onAttach is called again to bind return_top, views and the
	// loading dialog are looked up, and then the data loads start. Handler messages run on the
	// main looper, so none can be handled before this method returns and the lookups are complete.
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_index, container, false);
		if (!Util.isNetworkAvailable(view.getContext())) {
			Toast.makeText(view.getContext(), "请检查网络连接是否正常",
					Toast.LENGTH_LONG).show();
		} else {
			onAttach(getActivity());
			// 开始轮播图
			new Thread(getBannerImg).start();
			// gps
			mTv = (TextView) view.findViewById(R.id.index_gps);
			mTv.setText(Contains.stvo.getCounty());
			index_loadMoreWrap = (RelativeLayout) view
					.findViewById(R.id.index_loadMoreWrap);
			index_loadMoreText = (TextView) view
					.findViewById(R.id.index_loadMoreText);
			progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
			// Joins province, city and county into the shared location text.
			Contains.pointInfo = Contains.stvo.getProvince() + ""
					+ Contains.stvo.getCity() + Contains.stvo.getCounty();
			// 获得指定dialog对象
			getDataMask();
			// 初始化子元素对象
			getChildenView();
			// 已有分类数据则直接渲染，否则从服务端查询
			if (Contains.CategoryList == null
					|| Contains.CategoryList.size() == 0) {
				new Thread(loadingCateList).start();
			} else {
				getCategory();
			}

			// 查询获取特价商品（爆款）
			new Thread(qeurySpecoalRunable).start();

			// With cached goods no request is made; the bare what=1 message skips the page branch
			// of the handler and renders the cache.
			if (Contains.goodList == null || Contains.goodList.size() <= 0) {
				// 查询热门商品..
				new Thread(qeuryCateDataRunable).start();
			} else {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			// The version check and promotion query run only while Contains.isOne is true, which
			// is then cleared.
			if (Contains.isOne) {
				// 首次进入时检查新版本并查询促销信息
				new Thread(isNewVission).start();
				new Thread(qeuryCuXiaoMessage).start();
				Contains.isOne = false;
			}

		}
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 归属Activity 被创建的时候
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// 视图销毁时停止检测滚动位置，再次创建视图时由 handler 重新启动
		super.onDestroyView();
		numHandler.removeCallbacks(timeAddNum);
	}

	// 设置头部分类列表
	public void getCategory() {
		// Builds one map per category with its icon and name, under the keys named in the
		// adapter's from array. Rows keep the order of CategoryList, so ItemClickListener can
		// index that list by position.
		if (Contains.CategoryList == null || Contains.CategoryList.equals("[]")) {
			return;
		}
		GridView gridview = (GridView) view.findViewById(R.id.indexCategory);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < Contains.CategoryList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("IndexCategoryImg_1", Contains.CategoryList.get(x)
					.getGoodsCategoryIco());
			map.put("IndexCateText_1", Contains.CategoryList.get(x)
					.getGoodsCategoryName());
			lstImageItem.add(map);
		}
		DetailedListApater categoryAdapter = new DetailedListApater(view.getContext(),
				lstImageItem, R.layout.activity_indexcatecon, new String[] {
						"IndexCategoryImg_1", "IndexCateText_1" }, new int[] {
						R.id.IndexCategoryImg_1, R.id.IndexCateText_1 }, null);
		gridview.setAdapter(categoryAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 获取子元素对象
	 * 
	 * 当前元素对象
	 * */
	TextView index_look;// 跳转到搜索页面的按钮..
	ScrollView index_scroll;
	MyGridView hotListWrap;
	ImageView banner_x_1;
	TextView index_gps;

	// 底部加载更多返回商品返回顶部
	RelativeLayout index_loadMoreWrap;
	TextView index_loadMoreText;
	ProgressBar progressBar1;
	private SlideShowView mSlideShowView;// 商品轮播图
	private ImageView hootBanner;
	ImageView return_top;// 被fragment动态绑定的返回顶部

	// Must run after view is inflated and before any handler that uses these fields, as
	// onCreateView arranges.
	public void getChildenView() {
		index_look = (TextView) view.findViewById(R.id.index_look);// 获得搜索按钮对象
		index_scroll = (ScrollView) view.findViewById(R.id.index_scroll);// 下拉获得滚动条
		banner_x_1 = (ImageView) view.findViewById(R.id.banner_x_1);// 获得定制产品图
		headerWrap = (LinearLayout) view.findViewById(R.id.headerWrap);// 需要透明度开发的层
		special_goodsList = (MyGridView) view
				.findViewById(R.id.special_goodsList);
		hootBanner = (ImageView) view.findViewById(R.id.hootBanner);

		// 下拉刷新对象region
		down_loading = (RelativeLayout) view.findViewById(R.id.down_loading);
		down_loadingHeight = down_loading.getHeight();
		down_loadingIcon = (TextView) view.findViewById(R.id.down_loadingIcon);
		progressDownLoading = (ProgressBar) view
				.findViewById(R.id.progressDownLoading);
		// 下拉刷新对象region----end

		index_look.setOnClickListener(new View.OnClickListener() {// 跳转智能搜索输入页面
					@Override
					public void onClick(View v) {
						// 获得程序的跳转对象
						Intent intent = new Intent();
						// 设置跳转的Activity
						intent.setClass(view.getContext(),
								SearchActivity.class);
						startActivity(intent);
					}
				});

		/* 获取更多商品 */
		index_loadMoreWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pages up to 6 can be requested from this button: goodsPage 5 moves to 6,
				// and at 6 clicks are ignored. Setting isLoadingGoods before the thread starts
				// makes a second click before the reply do nothing.
				if (goodsPage <= 5 && !isLoadingGoods) {
					isLoadingGoods = true;
					goodsPage++;
					index_loadMoreText.setVisibility(View.GONE);
					progressBar1.setVisibility(View.VISIBLE);
					// 准备执行加载的下一页商品
					new Thread(qeuryCateDataRunable).start();
				}
			}
		});

		hootBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			// 打开特价商品页面
			public void onClick(View v) {
				Intent intent = new Intent().setClass(view.getContext(),
						SpecialOfferActivity.class);
				startActivity(intent);
			}

		});

	}

	/**
	 * 显示商品列表
	 * */
	public void getHotGoodsList(List<GoodsBasicInfoVo> goodsList) {
		if (goodsList.size() == 0 || goodsList == null) {
			return;
		}
		// Each row shows the picture, "name/ucode" and the price with a currency sign; for
		// example, name Tea, ucode 500g and price 12.5 give "Tea/500g" and "￥12.5".
		hotListWrap = (MyGridView) view.findViewById(R.id.index_goodsList);

		ArrayList<HashMap<String, Object>> isObjList = new ArrayList<HashMap<String, Object>>();
		// 二维数组
		for (int x = 0; x < goodsList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("indexGoodsImg", goodsList.get(x).getGoodPic() + "");
			map.put("indexGoodsTl", goodsList.get(x).getGoodInfoName() + "/"
					+ goodsList.get(x).getUcode());

			map.put("indexGoodsPrice", "￥" + goodsList.get(x).getUprice());
			isObjList.add(map);
		}
		// 创建适配器
		HotGoodsListApater goodsAdapter = new HotGoodsListApater(view.getContext(),
				isObjList, R.layout.hoot_list_item, new String[] {
						"indexGoodsImg", "indexGoodsTl", "indexGoodsPrice" },
				new int[] { R.id.indexGoodsImg, R.id.indexGoodsTl,
						R.id.indexGoodsPrice });
		// 添加适配器到GridView
		hotListWrap.setAdapter(goodsAdapter);
		hotListWrap.setOnItemClickListener(new setGoodsListen());

	}

	// 点击热门商品列求到商品详情
	class setGoodsListen implements AdapterView.OnItemClickListener {
		/**
		 * position indexes Contains.goodList directly, because getHotGoodsList builds the adapter
		 * from that list in the same order. The ids are passed as strings, along with the source
		 * name "index".
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {// 事件处理回调函数
			Intent intent = new Intent();// 跳转到商品详情
			intent.putExtra("goodId", Contains.goodList.get(position)
					.getGoodsbasicinfoId() + "");
			// 根据供应商
			intent.putExtra("gysId", Contains.goodList.get(position)
					.getSupplierId()
					+ "");
			intent.putExtra("activityName", "index");
			intent.setClass(view.getContext(), GoodsDetailsActivity.class);
			startActivity(intent);

		}
	}

	class setSpecialGoodsListen implements AdapterView.OnItemClickListener {
		/**
		 * Ignores position: a tap on any special-offer item opens the same special-offer page.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {// 事件处理回调函数
			Intent intent = new Intent();// 跳转到特价商品页面
			intent.setClass(view.getContext(), SpecialOfferActivity.class);
			startActivity(intent);

		}
	}

	/* 获得初始化的提示Dialog对象 */
	private Dialog reNameDialogs1;

	// Keeps element 1 of the list that Util.getMask returns, used as the loading Dialog that the
	// hot-goods handler dismisses.
	public void getDataMask() {
		reNameDialogs1 = (Dialog) Util.getMask(view.getContext(),
				R.layout.activity_loading).get(1);
	}

	// 被activity动态绑定 需要activity对象
	@Override
	public void onAttach(Activity activity) {
		// return_top lives in the host activity's layout, not in this fragment's view. This runs
		// both from the system and from onCreateView, and each time it sets a listener that
		// scrolls index_scroll to the top.
		super.onAttach(activity);
		return_top = (ImageView) activity.findViewById(R.id.return_top);
		if (return_top != null) {
			return_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					index_scroll.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	/** 检查是否能变为强制下载.. */
	private Dialog reNameDialogx;

	// Element 0 of the mask list is the content view and element 1 is the Dialog. When
	// androidStoreForce equals "2", both buttons end by calling SysApplication's exit; otherwise
	// the confirm button opens the download link and the cancel button only dismisses.
	public void getOutMask(String updateCon) {
		ArrayList<Object> lists = Util.getMask(view.getContext(),
				R.layout.activity_alert_info, null);
		View reNameView = (View) lists.get(0);
		TextView text = (TextView) reNameView.findViewById(R.id.cantPositions);
		text.setText(updateCon);
		reNameDialogx = (Dialog) lists.get(1);
		TextView sure = (TextView) reNameView.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Uri uri = Uri
						.parse("https://www.appstore.example/apk/android_store.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				reNameDialogx.dismiss();
				if (rvo.getAndroidStoreForce() != null
						&& rvo.getAndroidStoreForce().equals("2")) {
					SysApplication.getInstance().exit();
				}
			}
		});
		TextView no = (TextView) reNameView.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (rvo.getAndroidStoreForce() != null
						&& rvo.getAndroidStoreForce().equals("2")) {
					SysApplication.getInstance().exit();
					Contains.isUpdate = "yes";
				} else {
					reNameDialogx.dismiss();
				}
			}
		});

	}

	List<BasicNameValuePair> xuXiaoParams;
	private AdMessgInfoEntity amie;// 缓存促销信息
	Runnable qeuryCuXiaoMessage = new Runnable() {
		// Sends substationId. amie is reset to an empty entity before parsing, so a non-200 reply
		// leaves an entity with no title, and a null or title-less entity gives what 2, which
		// shows nothing.
		public void run() {
			xuXiaoParams = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(xuXiaoParams, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			xuXiaoParams.add(new BasicNameValuePair("substationId", Contains.stvo.getSubstationId()));
			HttpPost postMethod = new HttpPost(
					Contains.baseUrl+ "front/queryAdMessgInfo.xhtml?");
			try {

				postMethod.setEntity(new UrlEncodedFormEntity(xuXiaoParams,
						"utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				amie = new AdMessgInfoEntity();

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					Gson gson = new Gson();
					amie = gson.fromJson(strResult, AdMessgInfoEntity.class);

				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			if (amie == null || amie.getMessTitle() == null) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			cuXiaoHandler.sendMessage(msg);
		}
	};
	
	private Dialog CuXiaoReNameDialog;
	@SuppressLint("HandlerLeak")
	Handler cuXiaoHandler = new Handler() {
		// Only what 1 shows the promotion dialog, using the amie cached by the worker.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getCuXiao(amie);
			}
		};
	};

	// Fills in the title and content from the entity; both buttons only dismiss the dialog.
	public void getCuXiao(AdMessgInfoEntity message) {
		ArrayList<Object> lists = Util.getMask(view.getContext(),
				R.layout.activity_out_app);
		View reNameView = (View) lists.get(0);
		TextView tl = (TextView) reNameView.findViewById(R.id.alert_tl);
		TextView text = (TextView) reNameView.findViewById(R.id.cantPositions);
		tl.setText(message.getMessTitle());
		text.setText(message.getMessContent());
		CuXiaoReNameDialog = (Dialog) lists.get(1);
		TextView sure = (TextView) reNameView.findViewById(R.id.sureOut);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CuXiaoReNameDialog.dismiss();
			}
		});
		TextView no = (TextView) reNameView.findViewById(R.id.noOut);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CuXiaoReNameDialog.dismiss();
			}
		});
	}

	// 下拉刷新公用函数region
	class upPULoadMoreHotGoods implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View childView = index_scroll.getChildAt(0);
			switch (event.getAction()) {
			// 手指滑动
			case MotionEvent.ACTION_MOVE:
				// 判断第一次记录的Y值有没有被赋值（0.0）
				if (downXY == 0 && scrollPassing == 0) {
					// Records the starting scroll offset and raw Y once per gesture; both values
					// are reset to 0 on ACTION_UP.
					scrollPassing = v.getScrollY();
					downXY = (int) event.getRawY();
				}
				if (scrollPassing == 0
						&& event.getRawY() - downXY > 0
						&& !isDownLoading) {
					// Runs only when the gesture began at the top, the finger moved down, and no
					// refresh is running. The view is pinned at 0 and padded by half the pull,
					// rounded up. Example: a 301 px pull gives intoPadding 301 and a top padding
					// of 151, and down_loading gets a bottom padding of 151/15 = 10.
					v.scrollTo(0, 0);
					v.getParent().requestDisallowInterceptTouchEvent(false);
					int intoPadding = (int) (event.getRawY() - downXY);
					v.setPadding(0,intoPadding - intoPadding/2 ,0,0);
					// 刷新div的下拉
					downLoadingFc(intoPadding - intoPadding / 2);
					// 文本改变监测
					updateDownLoading(intoPadding - intoPadding / 2);
				}
				break;
			// 当用户手指抬起
			case MotionEvent.ACTION_UP:
				// At the bottom, the child's height minus the viewport height equals scrollY.
				// Load-more then starts only when its text is visible and no load is running; this
				// path has no page limit.
				if (childView.getHeight() - v.getHeight() == v.getScrollY()) {// 滑动到最底部
					if (index_loadMoreText.getVisibility() == View.VISIBLE && !isLoadingGoods) {
						isLoadingGoods = true;
						goodsPage++;
						index_loadMoreText.setVisibility(View.GONE);
						progressBar1.setVisibility(View.VISIBLE);
						// 准备执行加载新商品
						new Thread(qeuryCateDataRunable).start();
					}
				}
				// 设置返回终点（不指定的话默认终点是自己）
				v.setPadding(0, 0, 0, 0);
				// Clears the gesture state so the next ACTION_MOVE records a fresh start.
				downXY = 0;
				scrollPassing = 0;
				down_loading.setPadding(0, 0, 0, 0);
				// If the pull passed the threshold, the top padding stays at the header height so
				// the spinner remains visible until specialHandler removes it.
				if (isCanUpdate) {
					// 设置图层回弹
					v.setPadding(0,down_loading.getHeight(), 0, 0);
					// 执行更新操作
					downLoadingFc();
					isCanUpdate = false;
				} else {
					// 设置返回终点（不指定的话默认终点是自己）
					v.setPadding(0, 0, 0, 0);
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	// Pushes the refresh header by one fifteenth of the padding, e.g. 150 gives 10, and looks the
	// view up again if it has not been found yet.
	public void downLoadingFc(int x) {
		if (down_loading == null) {
			down_loading = (RelativeLayout) view
					.findViewById(R.id.down_loading);
		}
		down_loading.setPadding(0, 0, 0, x / 15);
	}

	public void updateDownLoading(int x) {
		// The threshold is the header's current height; at or past it the refresh is armed and the
		// icon and text switch, and below it the refresh is disarmed. setBounds is needed because
		// setCompoundDrawables uses the drawable's own bounds.
		if (x >= down_loading.getHeight()) {
			isCanUpdate = true;
			Drawable dr = getResources().getDrawable(R.drawable.loading_jt_top);
			dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
			down_loadingIcon.setCompoundDrawables(dr, null, null, null);
			down_loadingIcon.setText("松开立即刷新...");
		} else {
			isCanUpdate = false;
			Drawable dr = getResources().getDrawable(R.drawable.loading_jt);
			dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
			down_loadingIcon.setCompoundDrawables(dr, null, null, null);
			down_loadingIcon.setText("下拉刷新...");
		}
	}

	/** 执行刷新操作：调用三个获取数据的接口 */
	public void downLoadingFc() {
		// Shows the spinner and clears the three caches in place. It then resets to page 1 and
		// marks goods as loading, so load-more is ignored, and starts all three queries. Only
		// specialHandler ends the refresh state, whatever the other two replies do.
		isDownLoading = true;
		down_loadingIcon.setVisibility(View.GONE);
		progressDownLoading.setVisibility(View.VISIBLE);
		// 清空所有缓存数据
		if (Contains.CategoryList != null && Contains.CategoryList.size() > 0) {
			Contains.CategoryList.clear();
		}
		if (Contains.goodList != null && Contains.goodList.size() > 0) {
			Contains.goodList.clear();
		}
		if (speciaList != null && speciaList.size() > 0) {
			speciaList.clear();
		}
		goodsPage = 1;
		isLoadingGoods = true;
		new Thread(loadingCateList).start();
		new Thread(qeuryCateDataRunable).start();
		new Thread(qeurySpecoalRunable).start();
	}

	// 下拉刷新公用函数region-end

	/**
	 * 获取指定分类对应的商品列表
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * position indexes Contains.CategoryList, which getCategory used in the same order. The
		 * name and id go to the category page as strings, with request code 10.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			bundle = new Bundle();
			bundle.putString("cateName",
					Contains.CategoryList.get(position).getGoodsCategoryName());
			bundle.putString("cateId",
					Contains.CategoryList.get(position).getGoodsCategoryId()
							+ "");
			Intent intent = new Intent(view.getContext(),
					CategoryActivity.class).putExtras(bundle);
			startActivityForResult(intent, 10);// 启动其他的Activity

		}
	}

	// 爆款!!!

	Runnable qeurySpecoalRunable = new Runnable() {
		@Override
		public void run() {
			params3 = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params3, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// 传递定位的区县 Id
			params3.add(new BasicNameValuePair("countyId", Contains.stvo
					.getCountyId() + ""));
			params3.add(new BasicNameValuePair("currentPage", "1"));
			params3.add(new BasicNameValuePair("pageSize", "3"));
			params3.add(new BasicNameValuePair("storeId", Contains.stvo
					.getStoreId() + ""));
			params3.add(new BasicNameValuePair("categoryId", cateGoryId + ""));

			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/queryPreferentialAndGoods4Store.xhtml?");
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params3, "utf-8"));
				HttpResponse response = httpClient.execute(postMethod);

				PreferentialAndGoodsEntity gvo;
				JSONObject singerObject;
				Gson gson = new Gson();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					speciaList = new ArrayList<PreferentialAndGoodsEntity>();
					String strResult = EntityUtils.toString(response
							.getEntity());
					JSONArray hotJsonArray = new JSONArray(strResult);
					for (int j = 0; j < hotJsonArray.length(); j++) {
						singerObject = hotJsonArray.getJSONObject(j);
						gvo = new PreferentialAndGoodsEntity();
						gvo = gson.fromJson(singerObject.toString(),
								PreferentialAndGoodsEntity.class);
						speciaList.add(gvo);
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
			if (speciaList == null || speciaList.equals("[]")
					|| speciaList.size() <= 2) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			specialHandler.sendMessage(msg);
		}
	};

	Handler specialHandler = new Handler() {
		// Ends a running pull-to-refresh: it removes the padding and swaps the spinner back for
		// the text. Every refresh reaches this point because the special-offer query always sends
		// a message.
		public void handleMessage(Message msg) {
			if (isDownLoading) {
				index_scroll.setPadding(0, 0, 0, 0);
				down_loadingIcon.setVisibility(View.VISIBLE);
				progressDownLoading.setVisibility(View.GONE);
			}
			isDownLoading = false;

			if (msg.what == 1) {
				updateSpecialUi();
			} else {
				special_goodsList.setVisibility(View.GONE);//去了特价商品区域
				hootBanner.setVisibility(ImageView.VISIBLE);
			}
		};
	};

	// Savings are oldPrice minus preferentialPrice, formatted with "0.0"; for example, 12.5 − 9.9
	// is about 2.6 in double arithmetic and shows as "可省￥2.6". Both prices must be numeric strings
	// for parseDouble. After the grid is rebuilt, the page scrolls back to the top.
	public void updateSpecialUi() {
		ArrayList<HashMap<String, Object>> isObjList = new ArrayList<HashMap<String, Object>>();
		// 二维数组
		for (int x = 0; x < speciaList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("indexGoodsImg", speciaList.get(x).getGoodPic() + "");
			DecimalFormat dfSumMoney = new DecimalFormat("0.0");
			double sx = Double.parseDouble(speciaList.get(x).getOldPrice())
					- Double.parseDouble(speciaList.get(x)
							.getPreferentialPrice());
			String prices = dfSumMoney.format(sx);
			// 设置新的价格属性
			map.put("oldPrice", "可省￥" + prices);
			map.put("newPrice", "￥" + speciaList.get(x).getPreferentialPrice());
			isObjList.add(map);
		}
		// 创建适配器
		HotGoodsListApater goodsAdapter = new HotGoodsListApater(view.getContext(),
				isObjList, R.layout.index_goods_item, new String[] {
						"indexGoodsImg", "oldPrice", "newPrice" }, new int[] {
						R.id.indexGoodsImg, R.id.oldPrice, R.id.newPrice });
		// 添加适配器到GridView
		special_goodsList.setAdapter(goodsAdapter);
		special_goodsList.setOnItemClickListener(new setSpecialGoodsListen());
		if (index_scroll != null) {
			index_scroll.scrollTo(0, 0);
		}
	}

}
