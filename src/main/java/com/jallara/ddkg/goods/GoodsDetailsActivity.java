/*
 * Loads one goods item from the server on a background thread, shows its details and lets the user
 * favorite it, set a quantity and add it to the cart. onCreate inflates the content layout, binds
 * views and reads the launching intent. When the intent carries goodId and gysId it shows a
 * loading dialog and starts loadingGoodsData, which posts the ids, parses the JSON reply into gvo
 * and sends what 1 or 2 to handler. On the main thread the handler then fills the views and
 * attaches listeners, or shows an error toast. An activityName of SpecialOfferActivity switches to
 * the preferential price, adds flag 11 to the request and caps the quantity at eachCount;
 * favorites, cart and store come from the shared Contains state.
 */
package com.jallara.ddkg.goods;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.SearchActivity;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.util.LoadingImg;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class GoodsDetailsActivity extends BaseActivity {

	ImageView goodsDetailsImgs;// 商品图片
	TextView goodsDetailsNames;// 商品名称
	TextView goodsDetailsPrices;// 商品价格
	TextView retailPrices;// 零售价
	TextView goodsDetailsGuigCo;// 规格
	TextView goodsDetailsRemark;// 描述
	TextView goodsDetailsCode;// 编码
	TextView goodsDetailsActionCon;// 促销内容
	TextView goodsRemarkCo;// 商品规格内容
	RelativeLayout goodsDetailsGuigWrap;// 规格展示层
	// Goods parsed from the server reply. It is written on the loading thread and read on the main
	// thread only after handler gets what 1, and setListens runs only then, so the listeners see a
	// loaded object.
	GoodsBasicInfoVo gvo;
	private ScrollView srollViews;
	TextView goodsDetailsJoinCart;// 加入购物车
	private LayoutInflater inflater;
	private Dialog reNameDialogs2;
	private Dialog reNameDialogsImg;
	TextView goodsDetalsNum;
	TextView goodsDetals_tl;
	private ImageButton addNum;
	private ImageButton outNum;
	private EditText goodsNum;
	private RelativeLayout toCart;
	private ImageButton goodsDetals_return;
	private ImageButton goodsDetals_search;
	private ImageView joinFa;
	// Endpoint the details request posts to, relative to Contains.baseUrl.
	private String loginUrl = Contains.baseUrl
			+ "front/queryGoodsDetailsForAndroid.xhtml";
	Intent intent;
	List<BasicNameValuePair> params = null;
	/**
	 * 加载商品数据
	 */
	Runnable loadingGoodsData = new Runnable() {

		@Override
		public void run() {
			// The parameter list is rebuilt on every run, so a repeated load does not send
			// duplicate pairs.
			params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			params.add(new BasicNameValuePair("goodsbasicinfoId", intent
					.getStringExtra("goodId")));// 商品编码
			params.add(new BasicNameValuePair("supplierId", intent
					.getStringExtra("gysId")));// 供应商编码
			// Contains.stvo must already be set, or this line throws on a null reference and no
			// message reaches the handler.
			params.add(new BasicNameValuePair("storeId", Contains.stvo
					.getStoreId() + ""));// 门店编码

			// The same three-part check appears in the plus listener and in updateGoodsUI; the
			// null check keeps equals from being called on a missing extra.
			if (intent.hasExtra("activityName")
					&& intent.getStringExtra("activityName") != null
					&& intent.getStringExtra("activityName").equals(
							"SpecialOfferActivity")) {
				// Only special-offer requests carry this flag; other callers send just the three
				// ids.
				params.add(new BasicNameValuePair("flag", "11"));
			}
			HttpPost postMethod = new HttpPost(loginUrl);
			// gvo is reset before the request, so a failed or non-200 request leaves it null and
			// sends what = 2 (the error toast) rather than an earlier or empty goods.
			gvo = null;
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

				HttpResponse response = httpClient.execute(postMethod); // 执行POST请求
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());

					// 校验返回内容是否为JSON
					new JSONObject(strResult);
					// Reached only when the body parsed as a JSON object above. A reply that is
					// not one throws JSONException, which is caught below and leaves gvo null.
					Gson gson = new Gson();
					gvo = gson.fromJson(strResult, GoodsBasicInfoVo.class);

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
			// The message is built after the catches, so a caught failure still reaches the
			// handler, with what 2.
			Message msg = new Message();
			if (gvo != null) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			handler.sendMessage(msg);
		}

	};
	// Created during field setup on the main thread, so handleMessage runs on the UI thread, where
	// views may be changed.
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// getMask2 sets this dialog before the thread starts, so it is already in place when
			// the reply arrives.
			reNameDialogs2.dismiss();
			if (msg.what == 1) {
				updateGoodsUI();
				// Listeners are attached only after a successful load, so on failure the favorite,
				// quantity and cart buttons do nothing.
				setListens();

			} else {

				Toast.makeText(GoodsDetailsActivity.this, "无法获取到服务器数据", Toast.LENGTH_LONG).show();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsdetails);
		SysApplication.getInstance().addActivity(this);
		// Runs before the lookups below, so views from the inflated content layout are in the
		// hierarchy when findViewById searches for them.
		getGoodsDetailsCon();
		goodsDetailsImgs = (ImageView) findViewById(R.id.goodsDetailsImgs);
		goodsDetailsNames = (TextView) findViewById(R.id.goodsDetailsNames);
		goodsDetailsPrices = (TextView) findViewById(R.id.goodsDetailsPrices);
		goodsDetailsGuigCo = (TextView) findViewById(R.id.goodsDetailsGuigCo);
		goodsDetalsNum = (TextView) findViewById(R.id.goodsDetalsNum);
		goodsDetals_tl = (TextView) findViewById(R.id.goodsDetals_tl);
		goodsDetailsRemark = (TextView) findViewById(R.id.goodsDetailsRemark);
		goodsDetailsCode = (TextView) findViewById(R.id.goodsDetailsCode);
		goodsDetailsActionCon = (TextView) findViewById(R.id.goodsDetailsActionCon);
		retailPrices = (TextView) findViewById(R.id.retailPrices);
		goodsRemarkCo = (TextView) findViewById(R.id.goodsRemarkCo);
		goodsDetailsJoinCart = (TextView) findViewById(R.id.goodsDetailsJoinCart);

		Contains.context = this;

		// Must be set before queryGoodsData, which reads it, as does the loading runnable.
		intent = getIntent();
		queryGoodsData();
	}

	/**
	 * 加载详情布局
	 */
	@SuppressLint("InflateParams")
	public void getGoodsDetailsCon() {
		srollViews = (ScrollView) findViewById(R.id.goodsDetailsCon);
		inflater = LayoutInflater.from(this);
		LinearLayout goodsCon = (LinearLayout) inflater.inflate(
				R.layout.activity_goodsdetailscon, null);
		// A ScrollView holds one direct child, so this method is called once, from onCreate.
		srollViews.addView(goodsCon);
	}

	/**
	 * 添加监听
	 */
	public void setListens() {
		joinFa = (ImageView) findViewById(R.id.goodsDetailsJoinFa);
		addNum = (ImageButton) findViewById(R.id.goodsDetailsAdd);
		outNum = (ImageButton) findViewById(R.id.goodsDetailsOut);
		goodsNum = (EditText) findViewById(R.id.goodsDetailsNum);
		toCart = (RelativeLayout) findViewById(R.id.goodsDetals_cart);
		goodsDetals_return = (ImageButton) findViewById(R.id.goodsDetals_return);
		goodsDetals_search = (ImageButton) findViewById(R.id.goodsDetals_search);
		goodsDetailsGuigWrap = (RelativeLayout) findViewById(R.id.goodsDetailsGuigWrap);
		joinFa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isHad = false;
				// Linear scan of the shared favorites list; the first matching id ends the loop.
				for (int x = 0; x < Contains.favorites.size(); x++) {
					// Compares the ids' values; the favorites toggle removes the first entry with
					// the same id, or adds gvo when none matches.
					if (Objects.equals(gvo.getGoodsbasicinfoId(), Contains.favorites.get(x)
							.getGoodsbasicinfoId())) {
						Contains.favorites.remove(x);
						isHad = true;
						break;
					}

				}

				if (!isHad) {
					Contains.favorites.add(gvo);
					joinFa.setBackgroundResource(R.drawable.goods_out_favorites);
					Toast.makeText(GoodsDetailsActivity.this, "成功收藏该商品", Toast.LENGTH_LONG)
							.show();
				} else {
					joinFa.setBackgroundResource(R.drawable.goods_join_favorites);
					Toast.makeText(GoodsDetailsActivity.this, "取消收藏该商品", Toast.LENGTH_LONG)
							.show();
				}

			}

		});
		addNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A cleared quantity field counts as 0, so plus gives 1.
				Integer num = goodsNum.getText().length() == 0 ? 0 : Integer.parseInt(goodsNum.getText().toString());
				if (intent.hasExtra("activityName")
						&& intent.getStringExtra("activityName") != null
						&& intent.getStringExtra("activityName").equals(
								"SpecialOfferActivity")) {
					// eachCount caps the special-offer quantity. With eachCount "3": a field of 2
					// becomes 3, and a field of 3 shows the limit toast and stays 3.
					Integer eachCount = Integer.parseInt(gvo.getEachCount());
					if (num >= eachCount) {
						Toast.makeText(GoodsDetailsActivity.this, "特价商品购买超出上限",
								Toast.LENGTH_LONG).show();
					} else {
						num = (num + 1);
					}
				} else {
					num = (num + 1);
				}
				goodsNum.setText(num.toString());
			}

		});
		outNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer num = goodsNum.getText().length() == 0 ? 0 : Integer.parseInt(goodsNum.getText().toString());
				// The field never drops below 1. With a field of 1, num becomes 0 and is not
				// written back; a cleared field gives -1 and stays empty.
				num = (num - 1);
				if (num >= 1) {
					goodsNum.setText(num.toString());
				}
			}

		});
		toCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local intent hides the field. Its extras tell MenuActivity to open the cart
				// and that it was reached from the goods details.
				Intent intent = new Intent();
				intent.putExtra("activityName", "cart");
				intent.putExtra("nextActivityName", "goodDetails");
				intent.setClass(GoodsDetailsActivity.this, MenuActivity.class);
				GoodsDetailsActivity.this.startActivity(intent);
			}

		});
		goodsDetals_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GoodsDetailsActivity.this.finish();

			}

		});
		goodsDetailsJoinCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodsDetailsGuigCo = (TextView) findViewById(R.id.goodsDetailsGuigCo);
				// A cleared quantity field adds nothing.
				if (goodsNum.getText().length() == 0) {
					return;
				}
				// The goods name is used as the sign that the details loaded; an empty object from
				// a reply without the goods shows the "empty goods" toast instead.
				if (gvo != null && gvo.getGoodInfoName() != null) {

					// Util adds gvo to the cart with the typed quantity; the badge below is then
					// refreshed from Contains.carVo.
					Util.setGoodsBasicInfoVoInCat(gvo,
							Integer.parseInt(goodsNum.getText().toString()));

					// The order matters: the badge is first shown, then hidden again if the cart
					// is missing or totals 0, and its text is set whenever a cart exists. A total
					// of 5 leaves it visible with "5".
					if (goodsDetalsNum.getVisibility() == View.GONE) {
						goodsDetalsNum.setVisibility(View.VISIBLE);
					}
					if (Contains.carVo == null
							|| Contains.carVo.getTatalGoods() == 0) {
						goodsDetalsNum.setVisibility(View.GONE);
					}

					if (Contains.carVo != null) {
						goodsDetalsNum.setText(Contains.carVo.getTatalGoods() + "");
					}
				} else {
					Toast.makeText(GoodsDetailsActivity.this, "商品信息为空", Toast.LENGTH_LONG).show();
				}
			}

		});
		goodsDetals_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(GoodsDetailsActivity.this, SearchActivity.class);

				GoodsDetailsActivity.this.startActivity(intent);
			}

		});

	}

	/**
	 * 查询商品
	 */
	public void queryGoodsData() {

		// Without both extras no dialog is shown and no request is made, so the page stays empty
		// and has no listeners.
		if (intent.hasExtra("goodId") && intent.hasExtra("gysId")) {
			getMask2();
			new Thread(loadingGoodsData).start();
		}
	}

	/**
	 * 更新UI
	 */
	public void updateGoodsUI() {
		if (gvo != null) {

			// The picture path from the reply is relative; it is joined to Contains.baseUrl, as is
			// the large image in getBigImg.
			LoadingImg.LoadingImg(GoodsDetailsActivity.this).displayImage(
					Contains.baseUrl + gvo.getGoodPic(), goodsDetailsImgs);
			goodsDetailsNames.setText(gvo.getGoodInfoName());
			goodsDetailsGuigCo.setText(gvo.getUcode());
			goodsDetals_tl.setText(gvo.getGoodInfoName());
			if (intent.hasExtra("activityName")
					&& intent.getStringExtra("activityName") != null
					&& intent.getStringExtra("activityName").equals(
							"SpecialOfferActivity")) {
				goodsDetailsPrices.setText("￥" + gvo.getPrefertialPrice());
				// Sets the sale-price flag on gvo before it can be added to the cart.
				gvo.setSalePrice(true);
			} else {

				goodsDetailsPrices.setText("￥" + gvo.getUprice());
			}
			if (gvo.getGoodsDes() != null) {
                goodsDetailsActionCon.setText(gvo.getGoodsDes());
			}
			if (gvo.getRemark() == null || gvo.getRemark().equals("")) {
				goodsDetailsRemark.setText("暂无描述");
			} else {
				// Removes only paragraph tags, closing anchors and this one empty-link anchor; any
				// other markup stays in the text.
				String renmark = gvo.getRemark().replace("<p>", "")
						.replace("</p>", "").replace("</a>", "")
						.replace("<a href=\"http://\">", "");
				goodsDetailsRemark.setText(renmark);
			}
			goodsDetailsCode.setText(gvo.getGoodInfoCode());
			// A missing old price shows the "not available" text instead of a price.
			if (gvo.getUoldPrice() == null) {
				retailPrices.setText("零售价：暂无");
			} else {
				retailPrices.setText("零售价：￥" + gvo.getUoldPrice());
			}
			if (gvo.getGoodsDes() == null || gvo.getGoodsDes().equals("")) {
				goodsRemarkCo.setText("暂无");
			} else {
				goodsRemarkCo.setText(gvo.getGoodsDes());
			}
			if (Contains.carVo == null || Contains.carVo.getTatalGoods() == 0) {
				goodsDetalsNum.setVisibility(View.GONE);
			} else {
				goodsDetalsNum.setVisibility(View.VISIBLE);
				goodsDetalsNum.setText(Contains.carVo.getTatalGoods() + "");
			}
			goodsDetailsImgs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getBigImg();

				}
			});
			// Short-circuit evaluation parses eachCount only when a preferential price exists.
			// With a price of "9.9" and eachCount "0" the button is disabled and labelled as full;
			// any other count enables it.
			if ((gvo.getPrefertialPrice() != null)
					&& (Integer.parseInt(gvo.getEachCount()) == 0)) {
				goodsDetailsJoinCart.setText("购买已满");
				goodsDetailsJoinCart.setEnabled(false);
			} else {
				goodsDetailsJoinCart.setText("加入购物车");
				goodsDetailsJoinCart.setEnabled(true);
			}
		}
	}

	// Util.getMask returns the inflated view at index 0 and the dialog at index 1. Only the dialog
	// is kept, so the handler can dismiss it.
	public void getMask2() {
		ArrayList<Object> lists2 = Util.getMask(GoodsDetailsActivity.this,
				R.layout.activity_loading);

		reNameDialogs2 = (Dialog) lists2.get(1);

	}

	// 查看大图
	public void getBigImg() {
		// Each tap builds a new dialog; reNameDialogsImg holds the latest one so its close button
		// can dismiss it.
		ArrayList<Object> lists2 = Util.getMask(GoodsDetailsActivity.this,
				R.layout.big_img);
		View reNameView = (View) lists2.get(0);
		reNameDialogsImg = (Dialog) lists2.get(1);
		ImageView big_imgWrap = (ImageView) reNameView
				.findViewById(R.id.big_img);
		ImageView close_imgWrap = (ImageView) reNameView
				.findViewById(R.id.close_img);
		LoadingImg.LoadingImg(this).displayImage(
				Contains.baseUrl + gvo.getGoodPic(), big_imgWrap);

		close_imgWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reNameDialogsImg.dismiss();

			}

		});
	}
}
