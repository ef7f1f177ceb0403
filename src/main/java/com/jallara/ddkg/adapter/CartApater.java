/*
 * Renders cart rows and keeps them in step with the global cart in Contains.carVo, whose goods
 * list is indexed by the same positions as list. Minus and plus image buttons change a row's count
 * in carVo, copy it into the row map, refresh the total price text and post a message to the
 * handler. The handler invalidates the data set, so every row is rebuilt from the maps. The row
 * checkbox toggles the selected flag in both places, then updates the total and the select-all box
 * through isAllChecked. The adapter must be built on a thread with a Looper, because its Handler
 * binds there.
 */
package com.jallara.ddkg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.util.LoadingImg;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class CartApater extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list;
	private int layoutID;
	private String[] flag;
	private int[] ItemIDs;
	private Context context;
	public  static int staticPostion=0;
	public  static double cartConPrice;
	TextView cartPriceConnt;
	CheckBox cartIsAllSelect;
	ListView lv;
	// num and priceList are sized once to the list length at construction, so getView can fill
	// them only for positions below that length.
	EditText [] num;
	TextView [] priceList;
	
	public Bundle bundle;
	public CartApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs,View view) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.context=context;
		num=new EditText[list.size()];
		priceList=new TextView[list.size()];
		// These views come from the page view passed in, not from a row; the click listeners
		// update them directly.
		cartPriceConnt=(TextView)view.findViewById(R.id.cartPriceConnt);
		cartIsAllSelect=(CheckBox)view.findViewById(R.id.cartIsAllSelect);
		lv=(ListView)view.findViewById(R.id.cartGoodList);
	}
     
    @Override
    public int getCount() {
      return list.size();
    }
     
    @Override
    public Object getItem(int arg0) {
    	return null;
    }
     
    @Override
    public long getItemId(int arg0) {
	  return 0;
    }

	@SuppressLint({ "ViewHolder", "ShowToast" })
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	//Get a View that displays the data at the specified position in the data set.
       View view = mInflater.inflate(layoutID, null);  
    	for(int i=0;i<flag.length;i++){
    		if(view.findViewById(ItemIDs[i]) instanceof ImageView){
    			final ImageView iv = (ImageView)view.findViewById(ItemIDs[i]);	
    					num[position]=(EditText)view.findViewById(R.id.cart_goods_Num);
    					priceList[position]=(TextView)view.findViewById(R.id.cartListPrice);
    					iv.setTag(position);   		
					    // The count minus one is kept only if it is at least 1: "3" becomes "2",
					    // while "1" gives 0 and is set back to "1", so the count never drops below
					    // 1.
					    if(R.id.cartOut == ItemIDs[i]){//点击商品数目减少事件
							iv.setOnClickListener(new View.OnClickListener() {		
								@Override
								public void onClick(View v) {
									int indexOf = Integer.parseInt(v.getTag().toString());			
									// The stored count is a String and must parse as an integer,
									// or parseInt throws inside the click.
									int goodNum=Integer.parseInt(Contains.carVo.getGoodsList().get(indexOf).getGoodsSumCount())-1;
									if (goodNum >= 1) {
										// 当商品购买量大于1时进行减法
										Contains.carVo.getGoodsList().get(indexOf).setGoodsSumCount(goodNum + "");
										list.get(indexOf).put("cart_goods_Num", Contains.carVo.getGoodsList().get(indexOf).getGoodsSumCount());
									}else{
										Contains.carVo.getGoodsList().get(indexOf).setGoodsSumCount("1");
										list.get(indexOf).put("cart_goods_Num", Contains.carVo.getGoodsList().get(indexOf).getGoodsSumCount());
									}									
									// The total is read after the count is written, so it comes
									// from the updated cart.
									cartPriceConnt.setText(Contains.carVo.getTotalMoney());	
									// Posting the message instead of calling
									// notifyDataSetInvalidated directly lets the rebuild run after
									// this click handler returns.
									Message msg=new Message();
									msg.what=1;
									handler.sendMessage(msg);
									// setSelection moves the list to the row that was just
									// changed.
									lv.setSelection(indexOf);
								}
								
							});
						}else if(R.id.cart_Add == ItemIDs[i]){//点击商品数量增加事件
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										int indexOf = Integer.parseInt(v.getTag().toString());
										int goodNum=Integer.parseInt(Contains.carVo.getGoodsList().get(indexOf).getGoodsSumCount());
										int eachCount = 0;
										// eachCount is read whenever the goods has a purchase limit;
										// without one it stays 0 and is not checked below.
										if(Contains.carVo.getGoodsList().get(indexOf).getEachCount() != null){//判断商品是否为特价商品
											eachCount = Integer.parseInt(Contains.carVo.getGoodsList().get(indexOf).getEachCount());
										}
										// With a limit, the count rises only while it is below the
										// limit: a limit of "2" turns a count of 1 into 2, and a
										// further click at count 2 shows the limit toast instead.
										if(Contains.carVo.getGoodsList().get(indexOf).getEachCount() != null && (eachCount > goodNum ) ){//若该特价商品没有达到购买上限则可以增加购买数量
											goodNum += 1;
											Contains.carVo.getGoodsList().get(indexOf).setGoodsSumCount(goodNum + "");
											list.get(indexOf).put("cart_goods_Num", Contains.carVo.getGoodsList().get(indexOf).getGoodsSumCount());
											cartPriceConnt.setText(Contains.carVo.getTotalMoney());
											Message msg=new Message();
											msg.what=1;
											handler.sendMessage(msg);
										}else  if(Contains.carVo.getGoodsList().get(indexOf).getEachCount() != null && (eachCount <= goodNum)){//若该商品为特价商品并且达到购买数量上限则给出提示
											Toast.makeText(context, "该特价商品购买已达上限",Toast.LENGTH_LONG).show();
										}										
					   					// Without a limit, the count rises by one on each click
					   					// with no upper bound.
					   					if(Contains.carVo.getGoodsList().get(indexOf).getEachCount() == null){//若该商品不是特价商品，增加购买量
					   						goodNum += 1;
											Contains.carVo.getGoodsList().get(indexOf).setGoodsSumCount(goodNum + "");
											list.get(indexOf).put("cart_goods_Num", Contains.carVo.getGoodsList().get(indexOf).getGoodsSumCount());
											cartPriceConnt.setText(Contains.carVo.getTotalMoney());
											Message msg=new Message();
											msg.what=1;
											handler.sendMessage(msg);
											lv.setSelection(indexOf);
					   					}											
								}
							});
						}else{
							// The icon check reads carVo at this row's position, not the row map.
							if(R.id.SpecialOfferIcon  == ItemIDs[i]){//若该商品是特价商品将特价标志显示出来
							    if(Contains.carVo.getGoodsList().get(position).getPrefertialPrice() != null && Contains.carVo.getGoodsList().get(position).getPrefertialPrice().length()>0){
							    	// The icon is only made visible here, never hidden.
							    	iv.setVisibility(View.VISIBLE);//特价标志显示				
							    }
							}
	    				// The image load runs for every ImageView other than the minus and plus
	    				// buttons, and only when the row's value is non-null and non-empty; that
	    				// value is a path appended to Contains.baseUrl.
	    				if(null != list.get(position).get(flag[i]) && !(list.get(position).get(flag[i]).equals(""))){
	    					LoadingImg.LoadingImg(context).displayImage(Contains.baseUrl+list.get(position).get(flag[i]),iv);
	    				}
						}
	        }else if(view.findViewById(ItemIDs[i]) instanceof TextView){
               // CheckBox is a TextView subclass, so the checkbox also reaches this branch and
               // first gets the map value as its text.
               final TextView tv = (TextView)view.findViewById(ItemIDs[i]);
			   tv.setText((String)list.get(position).get(flag[i]));
            if(ItemIDs[i]==R.id.cartIsSelect){
	           //textView改变为CheckBox
			   final CheckBox cb =(CheckBox) view.findViewById(ItemIDs[i]);
			   // parseBoolean yields true only for "true" in any letter case, so any other value
			   // leaves the box unchecked.
			   cb.setChecked(Boolean.parseBoolean(list.get(position).get(flag[i]).toString()));
			   cb.setTag(position);
			   cb.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						int indexOf = Integer.parseInt(cb.getTag().toString());
						// The flag is compared with the String "true", so the map must hold it as
						// a String; the toggle below writes Strings to keep that true.
						if(list.get(indexOf).get("cartIsSelect").equals("true")){
							list.get(indexOf).put("cartIsSelect", "false");
							Contains.carVo.getGoodsList().get(indexOf).setChecked(false);//设置选中状态-false
						}else{
							list.get(indexOf).put("cartIsSelect", "true");
							Contains.carVo.getGoodsList().get(indexOf).setChecked(true);//设置选中状态-true
						}		
						cartPriceConnt.setText(Contains.carVo.getTotalMoney());
						// isAllChecked runs after the flag change so the select-all box reflects
						// the new selection.
						isAllChecked();
						Message msg=new Message();
						msg.what=1;
						handler.sendMessage(msg);
						lv.setSelection(indexOf);
					}				
				});
            }
        }
    }  
    //隔行设置背景色
        if (position % 2 == 0) {
            // Even positions get white and odd positions get the other colour resource.
            view.setBackgroundResource(R.color.white);
        } else {
            view.setBackgroundResource(R.color.color_f5f5f5);
        }
        // The top padding is copied to all four sides; for example, a top padding of 10 gives 10
        // on the left, right and bottom too.
        int seting = view.getPaddingTop();
        view.setPadding(seting, seting, seting, seting);
    return view;  
    }
    
    //判断CheckBox是否全部选中
    public void isAllChecked(){
    	// The select-all box is ticked exactly when the submit list and the goods list have the
    	// same size, including when both are empty.
    	if(Contains.carVo.getSubmitGoodsList().size()==Contains.carVo.getGoodsList().size()){
    		this.cartIsAllSelect.setChecked(true);
    	}else{
    		this.cartIsAllSelect.setChecked(false);
    	}
    }

    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Only what 1 is handled; notifyDataSetInvalidated makes the list rebuild every row
    		// through getView, which rereads the updated maps.
    		if(msg.what==1){
    			notifyDataSetInvalidated();
    		}
    	}
    };
}
