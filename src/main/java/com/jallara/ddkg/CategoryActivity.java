/*
 * Shows a two-pane category browser: a list of second-level categories fetched for the parent id
 * in the launching Intent, and a grid of third-level categories for the selected second-level row.
 * Each fetch runs a blocking POST on a background thread, parses the JSON reply with Gson, and
 * posts a Message to a Handler that updates views on the UI thread. The second-level load runs
 * first; when it returns items, the first row's id goes into cateThreeId and the third-level load
 * starts. Tapping a second-level row restarts the third-level load, and tapping a grid cell opens
 * the goods list.
 */
package com.jallara.ddkg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.adapter.CateGoryThreeApater;
import com.jallara.ddkg.adapter.CateTwoApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsCategoryEntity;
import com.jallara.ddkg.goods.GoodListActivity;
import com.jallara.ddkg.util.SysApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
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

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class CategoryActivity extends BaseActivity {
	private ImageButton category_return;
	ImageView category_search;
	ProgressBar progressBar1;
	GridView indexCategory;
	// Id of the second-level category whose children the grid should show; set on the UI thread
	// before every third-level load and used by updateThreeUi to drop replies for any other id.
	String cateThreeId;
	// cateList is replaced on the background thread and then read on the UI thread, while
	// cateThreeList is only assigned inside updateThreeUi.
	List<GoodsCategoryEntity> cateList, cateThreeList;
	Intent intents;
	ListView recommendGoodsWrap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		indexCategory = (GridView) findViewById(R.id.indexCategory);
		intents = getIntent();
		getCateCon();
		// The HTTP call blocks, so it runs off the UI thread and reports back through
		// updateCateTwo.
		new Thread(loadingCateTwo).start();
		getChildrenView();
	}

	public void getCateCon() {

		TextView cateTl = (TextView) findViewById(R.id.category_tl);
		String cateName = getIntent().getStringExtra("cateName");
		cateTl.setText(cateName);
	}

	/**
	 * 个子组件的单击事件
	 */
	public void getChildrenView() {

		category_return = (ImageButton) findViewById(R.id.category_return);
		category_search = (ImageView) findViewById(R.id.category_search);

		category_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		category_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CategoryActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载二级分类数据
	 */
	Runnable loadingCateTwo = new Runnable() {
		public void run() {
			String cateId;

			// Falls back to parent id "1" when the Intent carries no cateId.
			if (intents != null && intents.hasExtra("cateId")) {
				cateId = intents.getStringExtra("cateId");
			} else {
				cateId = "1";
			}

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("goodsCategoryId", cateId));
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/queryCategory4Android.xhtml?");
			// Starts as an empty list so a thrown exception or non-200 status ends in message 2;
			// the null check below also covers Gson returning null for an empty body.
			cateList = new LinkedList<GoodsCategoryEntity>();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

				HttpResponse response = httpClient.execute(postMethod);

				Type types = new TypeToken<LinkedList<GoodsCategoryEntity>>() {

				}.getType();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils
							.toString(response.getEntity());
					Gson gson = new Gson();
					cateList = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs in finally so the client's connections are released whether the request
				// succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			Message msg = new Message();
			if (cateList != null && !cateList.isEmpty()) {
				// 更新二级分类列表
				msg.what = 1;
			} else {
				// updateCateTwo ignores what 2, so on failure the second-level list simply stays
				// empty.
				msg.what = 2;
			}
			updateCateTwo.sendMessage(msg);
		}
	};

	/**
	 * 更新二级分类的UI
	 */
	Handler updateCateTwo = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (cateList != null && !cateList.isEmpty()) {
					if (cateList.size() > 0) {
						// 保存id
						cateThreeId = String.valueOf(cateList.get(0)
								.getGoodsCategoryId());
						updateCateTwoUi();
						new Thread(loadingCateThree).start();
					}
				}
			}
		}
	};

	/**
	 * 更新二级分类UI
	 */
	public void updateCateTwoUi() {
		ListView cate_cateTwo = (ListView) findViewById(R.id.cate_cateTwo);
		ArrayList<HashMap<String, Object>> isObjList = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < cateList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cateTwo_name", cateList.get(x).getGoodsCategoryName());
			isObjList.add(map);
		}
		CateTwoApater sm = new CateTwoApater(this, isObjList,
				R.layout.activity_cate_two, new String[] { "cateTwo_name" },
				new int[] { R.id.cateTwo_name });
		cate_cateTwo.setAdapter(sm);
		cate_cateTwo.setOnItemClickListener(new setOnItemClick());
	}

	/**
	 * 给二级分类设置点击事件
	 */
	class setOnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// getChildAt indexes only the rows currently on screen and returns null past them,
			// hence the null checks while looping to the full item count; the tapped row is
			// highlighted and every other visible row is reset.
			for (int x = 0; x < parent.getCount(); x++) {
				// 获取当前的点击view
				View cView = view;
				if (parent.getChildAt(x) == cView) {
					if (parent.getChildAt(x) != null) {
						TextView text = (TextView) view
								.findViewById(R.id.cateTwo_name);
						text.setBackgroundResource(R.drawable.cate_left_border);
						text.setTextColor(getResources().getColor(
								R.color.header_color));
					}
					continue;
				} else {
					if (parent.getChildAt(x) != null) {
						TextView text = (TextView) parent.getChildAt(x)
								.findViewById(R.id.cateTwo_name);
						text.setBackgroundColor(getResources().getColor(
								R.color.color_efefef));
						text.setTextColor(getResources().getColor(
								R.color.index_sizeColor));
					}

				}

			}

			// Shows the spinner and hides the grid until the matching reply arrives.
			progressBar1.setVisibility(View.VISIBLE);
			indexCategory.setVisibility(View.GONE);
			// position maps straight into cateList because the adapter rows were built from it in
			// the same order.
			cateThreeId = String.valueOf(cateList.get(position)
					.getGoodsCategoryId());
			new Thread(loadingCateThree).start();
		}
	}

	/**
	 * 加载三级分类数据
	 */
	Runnable loadingCateThree = new Runnable() {
		public void run() {

			// Captured once so the request and the arg1 tag use the same id even if another tap
			// changes the field meanwhile.
			String cateId = cateThreeId;
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("goodsCategoryId", cateId));
			HttpPost postMethod = new HttpPost(Contains.baseUrl
					+ "front/queryCategory4Android.xhtml?");
			// Same empty-list default as the second-level load, so a failed request leaves no
			// stale third-level items. The handler takes the list on the UI thread.
			List<GoodsCategoryEntity> cateThreeList = new LinkedList<GoodsCategoryEntity>();
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

				HttpResponse response = httpClient.execute(postMethod);

				Type types = new TypeToken<LinkedList<GoodsCategoryEntity>>() {

				}.getType();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils
							.toString(response.getEntity());
					Gson gson = new Gson();
					cateThreeList = gson.fromJson(strResult, types);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			Message msg = new Message();
			if (cateThreeList != null && !cateThreeList.isEmpty()) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			msg.obj = cateThreeList;
			// Tags the reply with the requested id, e.g. "12" becomes arg1 12, which the handler
			// compares against the current cateThreeId.
			msg.arg1 = Integer.parseInt(cateId);
			updateThreeUi.sendMessage(msg);
		}
	};

	/**
	 * 更新三级分类UI
	 */
	Handler updateThreeUi = new Handler() {
		public void handleMessage(Message msg) {
			// A reply for a second-level row tapped before the latest one is dropped.
			if (!String.valueOf(msg.arg1).equals(cateThreeId)) {
				return;
			}
			// A failed reply installs an empty list so the grid no longer shows the previous
			// category's items.
			cateThreeList = msg.what == 1 ? (List<GoodsCategoryEntity>) msg.obj
					: new LinkedList<GoodsCategoryEntity>();
			if (msg.what == 1) {
				progressBar1.setVisibility(View.GONE);
				indexCategory.setVisibility(View.VISIBLE);
				updateCateThreeUi();
			} else {
				progressBar1.setVisibility(View.GONE);
				indexCategory.setVisibility(View.VISIBLE);
				updateCateThreeUi();// 清掉上一个分类的三级分类
				Toast.makeText(CategoryActivity.this, "请检查你的网络是否正常",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	public void updateCateThreeUi() {
		// Same view as the field indexCategory.
		GridView indexCategory = (GridView) findViewById(R.id.indexCategory);
		ArrayList<HashMap<String, Object>> isObjList = new ArrayList<HashMap<String, Object>>();
		// Each map's two keys match the adapter's from array, binding icon and name to the two
		// views in the to array.
		for (int x = 0; x < cateThreeList.size(); x++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("IndexCategoryImg_1", cateThreeList.get(x)
					.getGoodsCategoryIco());
			map.put("IndexCateText_1", cateThreeList.get(x)
					.getGoodsCategoryName());
			isObjList.add(map);
		}
		CateGoryThreeApater sm = new CateGoryThreeApater(this, isObjList,
				R.layout.activity_cate_list, new String[] {
						"IndexCategoryImg_1", "IndexCateText_1" }, new int[] {
						R.id.IndexCategoryImg_1, R.id.IndexCateText_1 });
		indexCategory.setAdapter(sm);
		indexCategory.setOnItemClickListener(new setOnThreeCateClick());
	}

	/**
	 * 给三级分类设置点击事件
	 */

	class setOnThreeCateClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the id and name under the same cateId and cateName extras this activity reads
			// from its own Intent.
			String threeCateId = String.valueOf(cateThreeList.get(position)
					.getGoodsCategoryId());
			Intent intent = new Intent();
			intent.putExtra("cateId", threeCateId);
			intent.putExtra("cateName", cateThreeList.get(position)
					.getGoodsCategoryName());
			intent.setClass(CategoryActivity.this, GoodListActivity.class);
			startActivity(intent);
		}
	}

}
