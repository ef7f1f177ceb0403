/*
 * Holds app-wide mutable state as public static fields that any code can read or replace: a base
 * URL, the current cart item and store, cached goods, category, advert and special-offer lists, an
 * Android context and a DBAdapter. Nothing here synchronises access or fills the fields, so
 * readers must expect null until some other code assigns them.
 */
package com.jallara.ddkg.contains;

import android.content.Context;

import com.jallara.ddkg.db.DBAdapter;
import com.jallara.ddkg.entity.AdvertisingEntity;
import com.jallara.ddkg.entity.CarItemVo;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.entity.GoodsCategoryEntity;
import com.jallara.ddkg.entity.GoodsCategoryVo;
import com.jallara.ddkg.entity.PreferentialAndGoodsEntity;
import com.jallara.ddkg.entity.StoreEntity;

import java.util.ArrayList;
import java.util.List;

public class Contains {

	public static final String tag = "nevermore";
	public static String isKill=null;
	public static String pointInfo = null;
	public static String baseUrl = "http://www.shop.example/";
	public static CarItemVo carVo = null;
	public static StoreEntity stvo = null;
	public static List<GoodsBasicInfoVo> goodList = null;
	public static List<GoodsCategoryVo> goodsCategoryList = null;
	public static List<GoodsBasicInfoVo> goodsList = null;
	public static List<GoodsCategoryEntity> CategoryList = null;
	/**
	 * Of the lists, only favorites starts as an empty list instead of null, so callers can add to
	 * it without first creating it.
	 */
	public static List<GoodsBasicInfoVo> favorites = new ArrayList<GoodsBasicInfoVo>();
	public static int TO_TOP_HEIGHT = 800;
	public static boolean isOne = false;
	public static Context context;
	public static DBAdapter db;
	public static List<AdvertisingEntity> imgList = null;
	public static List<PreferentialAndGoodsEntity> speciaList = null;
	public static String isUpdate = null;

}
