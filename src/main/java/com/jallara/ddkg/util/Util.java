/*
 * Static helpers shared across the app: dp/px conversion, popup dialogs, login and cart checks,
 * adding goods to the cart, network checks, sizing list and grid views to fit their items, and a
 * formatted current-time string. Login and cart state is read from and written to the static
 * fields of Contains (stvo, carVo, context), so the results depend on what other code has stored
 * there.
 */
package com.jallara.ddkg.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.CarItemVo;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一个工具类
 */
public class Util {
	/**
	 * 根据手机分辨率将dp单位转成px(像素)，以达到在不同分辨率上视图显示相同
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context, float dpValue) {
		// Density is the ratio of pixels to dp, e.g. 2.0 on a screen where 1dp is 2 pixels.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10.3dp
		// at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机分辨率将px转成dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dp2px but dividing, e.g. 100px at density 3.0 gives 33.33 + 0.5, which
		// becomes 33.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/*
	* 说  明：将int类型转化为需要的String类型 
	* 参数信息：传入一个int数组，返回一个List类型
	* */
	public static ArrayList<String> intToString(int[] isInt){
		ArrayList<String> isString = new ArrayList<String>();
		for(int x = 0;x<isInt.length;x++){
			// Each number is embedded in fixed Chinese text, so the list has one string per input
			// element in the same order; an empty array gives an empty list.
			isString.add("一共有"+Integer.toString(isInt[x])+"件商品");
		
		}
		return isString;	
	}
	
	/*
	* 说  明：获取弹出的泡层
	* 参数信息：所需要的弹出层样式
	* 返 回 值： 两个对象，一个是泡层内的layout，另一个是dialog
	* */
	public static ArrayList<Object> getMask(Context context,int layouts){
		// The dialog is shown before returning, so callers get an already visible popup and close
		// it through the returned Dialog.
		final Dialog reNameDialog =  new Dialog(context, R.style.dialog);
		ArrayList<Object> list = new ArrayList<Object>();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reNameView = inflater.inflate(layouts,
				null);
		
		// A fixed 300 by 300 size in pixels, unlike the other overload, which wraps its content.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(300,300);
		reNameDialog.addContentView(reNameView, params);
		reNameDialog.show();
		// Callers rely on this order: index 0 is the inflated View and index 1 is the Dialog, and
		// they must cast each element.
		list.add(reNameView);
		list.add(reNameDialog);
		return list;
	}
	/*
	* 说  明：获取弹出的泡层（不可取消）
	* 参数信息：所需要的弹出层样式
	* 返 回 值： 两个对象，一个是泡层内的layout，另一个是dialog
	* */
	public static ArrayList<Object> getMask(Context context,int layouts,String sss){
		final Dialog reNameDialog =  new Dialog(context, R.style.dialog);
		ArrayList<Object> list = new ArrayList<Object>();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reNameView = inflater.inflate(layouts,
				null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		
		// Together with setCancelable(false), neither a touch outside nor the back key dismisses
		// this popup, so calling code must dismiss it itself.
		reNameDialog.setCanceledOnTouchOutside(false);  
		reNameDialog.addContentView(reNameView, params);
		reNameDialog.setCancelable(false);

		reNameDialog.show();
		list.add(reNameView);
		list.add(reNameDialog);
		return list;
	}
	/*
	* 说  明：判断是否登陆
	* 返 回 值： true、false ,静态值
	* */
	public static boolean isLoginOk() {
		// Only checks that a store object exists; isAlreadyLogin is stricter and also requires
		// each listed field to be set.
		if(Contains.stvo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/*
	* 说  明：验证
	* 参数信息：传入字符串，判断是否为空
	* 返 回 值： true、false
	* */
	public static boolean isEmpty(String str){
		// A string of only spaces is not treated as empty.
		if(str==null || str.equals(""))
			return true;
		else
			return false;
	}
	/*
	* 说  明：判断购物车内是否有商品对象
	* 返 回 值： true、false
	* */
	public static boolean cartIsNull(){
		// The null check runs first, so getGoodsList is never called on a missing cart.
		if(Contains.carVo==null || Contains.carVo.getGoodsList().size()==0){
			return true;
		}else{
			return false;
		}

	}
	/*
	* 说  明：判断用户是否已经登陆
	* */
	public static boolean isAlreadyLogin(){
		// Login counts as complete only when stvo exists and every listed field of it is non-null.
		if(Contains.stvo ==null||Contains.stvo.getStoreName()==null||
				Contains.stvo.getProvince()==null||Contains.stvo.getCity()==null||
				Contains.stvo.getCounty()==null||Contains.stvo.getStoreFlagCode()==null||
				Contains.stvo.getStorePass()==null||Contains.stvo.getUserName()==null){
			return false;
		}else{
			return true;
		}

	}
	/*
	* 说  明：添加商品到carVo
	* 参数信息：（GoodsBasicInfoVo对象,添加购物数量）
	* */
	@SuppressLint("ShowToast")
	public static void setGoodsBasicInfoVoInCat(GoodsBasicInfoVo goods,int goodsNum){
		// The per-purchase cap only applies to goods with a purchase limit (eachCount).
		if(goods.getEachCount()!=null && goodsNum>Integer.parseInt(goods.getEachCount())){
			// eachCount must be a numeric string, or parseInt throws NumberFormatException.
			Toast.makeText(Contains.context, "购买数量超出上限", Toast.LENGTH_LONG).show();
			return;
		}
		if(Contains.carVo != null)
		{
			for(int x=0;x<Contains.carVo.getGoodsList().size();x++){
				// A cart line matches only if it has the same goods id and the same presence or
				// absence of a preferential price, so a discounted and a normal copy of one
				// product stay on separate lines.
				String goodsOfferMark,lineOfferMark;
				if(goods.getPrefertialPrice()!=null)
					goodsOfferMark="11";
				else
					goodsOfferMark="22";
				if(Contains.carVo.getGoodsList().get(x).getPrefertialPrice()!=null)
					lineOfferMark="11";
				else
					lineOfferMark="22";
				// Appending "" turns ids into strings, so two null ids both become "null" and
				// match; the marks are string literals, so comparing them with == behaves like
				// equals here.
				if((goods.getGoodsbasicinfoId()+"").equals(Contains.carVo.getGoodsList().get(x).getGoodsbasicinfoId()+"")
						&& goodsOfferMark==lineOfferMark){
					if(goods.getEachCount()!=null){
						// The cap covers the existing line plus the new amount, e.g. cap 5, line
						// has 3, adding 3 gives 6 > 5, so the cart stays unchanged.
						int goodsNumCount = goodsNum+Integer.parseInt(Contains.carVo.getGoodsList().get(x).getGoodsSumCount());
						if(goodsNumCount>Integer.parseInt(goods.getEachCount())){
							Toast.makeText(Contains.context, "购买数量超出上限", Toast.LENGTH_LONG).show();
							return;
						}
					}
					//如果已经存在于购物车中，则累加数量
						Contains.carVo.getGoodsList().get(x).
							setGoodsSumCount(""+(Integer.parseInt(Contains.carVo.getGoodsList().get(x).
									getGoodsSumCount())+Integer.parseInt(""+goodsNum)));
					// goodNum is kept equal to the updated total count, and the line is marked
					// checked again.
					Contains.carVo.getGoodsList().get(x).setChecked(true);
					Contains.carVo.getGoodsList().get(x).
							setGoodNum(Contains.carVo.getGoodsList().get(x).getGoodsSumCount());
					Contains.carVo.getGoodsList().get(x).
                            setGoodConMoney(Contains.carVo.getGoodsList().get(x).getGoodConMoney());
					Toast.makeText(Contains.context, "成功将商品加入购物车",Toast.LENGTH_LONG).show();
					return;
				}
			}
		}else
		{
			// With no cart yet, an empty one is created and the matching loop is skipped.
			Contains.carVo = new CarItemVo();
			Contains.carVo.setGoodsList(new ArrayList<GoodsBasicInfoVo>());
		}
		//购物车中没有相同的商品，则重新插入
		goods.setChecked(true);
		goods.setGoodsSumCount(""+goodsNum);
        goods.setGoodConMoney(goods.getGoodConMoney());
		goods.setGoodNum(""+goodsNum);
		// The passed object itself is stored, so later changes to it by the caller show up in the
		// cart.
		Contains.carVo.getGoodsList().add(goods);
		Toast.makeText(Contains.context, "成功将商品加入购物车",Toast.LENGTH_LONG).show();
	}
	
	/*
	* 说  明：清空购物车中已经选中项
	* */
	public static void clearCart(){
		// Contains.carVo must already exist here.
		for(int x = 0;x<Contains.carVo.getGoodsList().size();x++){
			if(Contains.carVo.getGoodsList().get(x).isChecked()){
				Contains.carVo.getGoodsList().remove(x);
				// Stepping back after a removal keeps the next element, which shifted into index
				// x, from being skipped.
				x--;
			}
			
		}
	}
	
	/*
	* 说  明：判断一个GoodsBasicInfoVo是否已存在list中
	* 参数信息：（list，GoodsBasicInfoVo实例对象）
	* 返 回 值：boolean 
	* */
	public static boolean isExistGoodsBasicInfoVo(List<GoodsBasicInfoVo> list,GoodsBasicInfoVo gvo){
		for(GoodsBasicInfoVo tempVo : list){
			// Matching follows GoodsBasicInfoVo's equals method.
			if(tempVo.equals(gvo))
				return true;
		}
		return false;
	}
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接信息
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED, whatever its type.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {        
		ListAdapter listAdapter = listView.getAdapter();         
		if (listAdapter == null) {             
			return;         
		}               
		int totalHeight = 0;         
		for (int i = 0; i < listAdapter.getCount(); i++) {             
			// measure(0, 0) passes unspecified size specs, so each row reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);             listItem.measure(0, 0);             
			totalHeight += listItem.getMeasuredHeight();         
		}              
		ViewGroup.LayoutParams params = listView.getLayoutParams();         
		// Dividers sit only between rows, hence count minus one, e.g. 4 rows of 50px with a 2px
		// divider gives 200 + 6 = 206.
		params.height = totalHeight 
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));         
		listView.setLayoutParams(params);     
}     
	/**
	 * 动态设置GridView的高度
	 * @param listView
	 */
	public static void setGridViewHeightBasedOnChildren(GridView listView ,int vh,int lines) {        
		ListAdapter listAdapter = listView.getAdapter();         
		if (listAdapter == null) {             
			return;         
		}               
		int totalHeight = 0;    
		int yu = 0;
		// 计算行数，不足一行按一行计
		if(listView.getCount()%lines>0)
			yu = listView.getCount()/lines +1;
		else
			yu = listView.getCount()/lines ;
		// Row i's height is taken from item i, so only the first items are measured, one per row.
		for (int i = 0; i < yu; i++) {             
			View listItem = listAdapter.getView(i, null, listView);             listItem.measure(0, 0);             
			totalHeight += listItem.getMeasuredHeight();         
		}              
		ViewGroup.LayoutParams params = listView.getLayoutParams();         
		// vh is the spacing added between rows, e.g. 3 rows of 100px with vh 10 gives 300 + 20 =
		// 320.
		params.height = totalHeight 
				+ ((yu-1) * vh);         
		listView.setLayoutParams(params);     
}    
	@SuppressLint("SimpleDateFormat")
	public static String getDate(){
	        	// A new formatter is built on each call, using the default locale and time zone.
	        	SimpleDateFormat  formatter  =   new  SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
	        	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	        	String date = formatter.format(curDate);
	        	return date;
	}
}
