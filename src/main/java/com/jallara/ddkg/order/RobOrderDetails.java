/*
 * Shows the details of one delivery order to a store and lets the store act on it, with the
 * actions chosen by a category passed in the launching Intent. onCreate binds the views and
 * prepares a loading dialog. When the Intent carries both "orderId" and "robOrderCategory", it
 * starts a background thread running getOrder, which posts an outcome code to upDateUi on the main
 * thread. upDateUi fills the header and goods list, then updateCategoryUi reveals the controls for
 * category "1" to "4". Each action button starts a Runnable that posts form fields to the server
 * and passes a ResultVo outcome to its own Handler for a toast or navigation. The fields order,
 * intent, params and join_backListReason are written by one step and read by later ones, so the
 * action controls only appear after the order has loaded.
 */
package com.jallara.ddkg.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.adapter.RobOrderListApater;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.OrderInfoEntity;
import com.jallara.ddkg.entity.ResultVo;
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

/**
 * The Handlers below are instance fields built with the no-argument constructor, so they bind to
 * the Looper of the thread creating the activity (the main thread); worker threads hand results to
 * them so all view changes run on the UI thread.
 */
@SuppressLint({"HandlerLeak","ShowToast"})
public class RobOrderDetails extends BaseActivity {
	TextView robOrderTimeText;
	TextView robOrderAddressText;
	TextView finishedTimeText;
	TextView cartPriceConnt;
	ListView robOrderGoodList;
	TextView cart_submit;
	TextView  robOrderTelText ;
	ImageView robOrderDetails_return;
	RelativeLayout robOrderDetails_lips;
	RelativeLayout finished_timeWrap;
	RelativeLayout robOrder_tellWrap;
	RelativeLayout robOrder_remarksWrap;
	RelativeLayout  robOrder_buyerWrap;
	RelativeLayout  robOrder_timesWrap;
	TextView sendGoods_submit;
	TextView robOrder;
	TextView joinBackList_submit;
	TextView robOrder_buyerText;
	TextView robOrder_remarksText;
	ImageView edit_img;
	TextView memberMores3;
	
	
	 // Shared parameter list rebuilt from scratch by getOrder, senGoddsThread and
	 // joinBackListThread; changeOrderCate uses its own local list instead.
	 List<BasicNameValuePair> params = null;
	 private Dialog reNameDialog,reNameDialog25;
		
		private Dialog reNameDialogs;
	   Intent intent;
	    // Replaced by getOrder with a fresh empty OrderInfoEntity before each request, so after a
	    // failed or non-200 request it is non-null but unfilled, and the outcome then depends on
	    // its list and robflag.
	    OrderInfoEntity order = null;
	   // Stays empty unless the Intent supplies it; with an empty value updateCategoryUi leaves
	   // every action control hidden.
	   String robOrderCategory="";
	   // Filled by the blacklist dialog's confirm button just before joinBackListThread starts,
	   // which sends it as "reason".
	   String join_backListReason=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rob_order_details);
		SysApplication.getInstance().addActivity(this);
		
		  robOrderTimeText = (TextView) findViewById(R.id.robOrderTimeText);
		  robOrderAddressText = (TextView) findViewById(R.id.robOrderAddressText);
		   cartPriceConnt = (TextView) findViewById(R.id.cartPriceConnt);
		   robOrderGoodList = (ListView) findViewById(R.id.robOrderGoodList);
		   cart_submit = (TextView) findViewById(R.id.cart_submit);
		   robOrderDetails_return = (ImageView) findViewById(R.id.robOrderDetails_return);
		   robOrderDetails_lips = (RelativeLayout) findViewById(R.id.robOrderDetails_lips);
		   robOrderTelText = (TextView) findViewById(R.id.robOrderTelText);
		  finished_timeWrap = (RelativeLayout) findViewById(R.id.finished_timeWrap);
		  finishedTimeText = (TextView) findViewById(R.id.finishedTimeText);
		  robOrder_tellWrap = (RelativeLayout) findViewById(R.id.robOrder_tellWrap);
		  sendGoods_submit = (TextView) findViewById(R.id.sendGoods_submit);
		  joinBackList_submit=   (TextView) findViewById(R.id.joinBackList_submit);
		  robOrder= (TextView) findViewById(R.id.robOrder);
		  memberMores3=     (TextView) findViewById(R.id.memberMores3);
		  edit_img= (ImageView) findViewById(R.id.edit_img);
		  robOrder_remarksText = (TextView) findViewById(R.id.robOrder_remarksText);
		  robOrder_remarksWrap = (RelativeLayout) findViewById(R.id.robOrder_remarksWrap);
		  robOrder_buyerWrap= (RelativeLayout) findViewById(R.id.robOrder_buyerWrap);
		 robOrder_buyerText = (TextView) findViewById(R.id.robOrder_buyerText);
		
		
		
		
		    // getMask must build reNameDialogs before the fetch starts, because upDateUi dismisses
		    // it in every outcome.
		    intent = getIntent();
		 getMask();
		
		 // Both extras are required; without them no request is made and the screen keeps only its
		 // layout defaults.
		 if(intent!=null&&
				 intent.hasExtra("orderId")&&
				 intent.hasExtra("robOrderCategory"))
		 {
			 
			 // The category is assigned after the thread starts, but upDateUi cannot handle the
			 // reply until onCreate returns to the main looper, so robOrderCategory is always set
			 // by the time updateCategoryUi reads it.
			 new Thread(getOrder).start();
			 robOrderCategory =intent.getStringExtra("robOrderCategory");
		 }
		 
		 // Back arrow opens MenuActivity on its "toRobOrder" view; unlike the failure paths, it
		 // does not finish this activity.
		 robOrderDetails_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent	intent =new Intent ();
			intent.setClass(RobOrderDetails.this, MenuActivity.class);
			 intent.putExtra("activityName", "toRobOrder");
 			startActivity(intent);
				
			}
		});
		 // The pencil icon opens the remark dialog; the remark it stores is sent later by
		 // senGoddsThread as "postscript".
		 edit_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					getTaskFunction();
				}
			});
	}
	
	

	 Runnable getOrder = new Runnable(){
		    @Override  
		    public void run() {
		    	    
		    	    // The server expects the key "orderinfoId", while the id arrives in the Intent
		    	    // extra "orderId".
		    	    params =new LinkedList<BasicNameValuePair>();
		            URLEncodedUtils.format(params, "UTF-8");
		            HttpClient httpClient = new DefaultHttpClient();
		      			params.add(new BasicNameValuePair("orderinfoId", intent.getStringExtra(
		      					"orderId")));
		      		HttpPost postMethod = new HttpPost(Contains.baseUrl
		      					+"/front/queryOrderInfo4AndroidByorderId.xhtml?");
		      	    order = new OrderInfoEntity() ;
		            
		      			
		                try {
		                    postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));   //将参数填入POST Entity中  
		                                                           //执行POST方法  
		                    HttpResponse response = httpClient.execute(postMethod);
		                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){     //判断是否请求成功  
		                        String strResult = EntityUtils.toString(response.getEntity());                      
		                        Gson gson =new Gson();
		                        order=gson.fromJson(strResult, OrderInfoEntity.class);
		                    } 
		                      }catch (UnsupportedEncodingException e) {  
		                        e.printStackTrace();  
		                        } catch (ClientProtocolException e) {  
		                        e.printStackTrace();  
		                        } catch (IOException e) {  
		                        e.printStackTrace();  
		                        } finally { httpClient.getConnectionManager().shutdown(); }
		            
		                Message msg =new Message();
		                // Outcome codes: 1 when the order has at least one list entry, 2 when
		                // robflag equals 10 (handled as "order no longer exists"), 3 for anything
		                // else, including network failure.
		                if(order!=null&&!(order.equals("[]"))&&order.getList()!=null&&order.getList().size()>0)
		                	msg.what=1;
		                else if(order!=null&&!(order.equals("[]"))&&order.getRobflag()!=null&&order.getRobflag()==10)
		                	msg.what=2;
		                else msg.what=3;
		    	
		    			
		    			
		    	// A new Message is sent on each run, and upDateUi handles it on the main thread.
		    	upDateUi.sendMessage(msg);
		    	                 
		    }
		    };
		    
		    
		
		    
			Handler upDateUi =new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					
					// Only code 1 fills the screen; codes 2 and 3 show a toast, return to the
					// MenuActivity order view and finish this activity.
					if(msg.what==1)
					{
						setChidren();
						updateCategoryUi();
					}else if (msg.what==2) {
						Toast.makeText(RobOrderDetails.this, "该订单已不存在", Toast.LENGTH_LONG).show();
						Intent intent =new Intent(RobOrderDetails.this, MenuActivity.class);
						intent.putExtra("activityName", "toRobOrder");
						startActivity(intent);
						RobOrderDetails.this
								.finish();
						

					}
					else 
					{
						
						Toast.makeText(RobOrderDetails.this, "连接服务器失败", Toast.LENGTH_LONG).show();
						Intent intent =new Intent(RobOrderDetails.this, MenuActivity.class);
						intent.putExtra("activityName", "toRobOrder");
						startActivity(intent);
						RobOrderDetails.this
								.finish();
					}
					
					// Runs after every branch, so the loading dialog closes on success and on
					// failure.
					reNameDialogs.dismiss();
					
				}
			};
			
			
			public void setChidren()
			{
				  robOrderTimeText.setText(order.getAdd_time());
				  // Keeps the address up to and including its last ")", e.g. "Road 5 (Unit
				  // 2)13800000000" gives "Road 5 (Unit 2)"; without any ")" lastIndexOf returns -1
				  // and the text becomes empty.
				  robOrderAddressText.setText(order.getAddress().substring(0,order.getAddress().lastIndexOf(")")+1));
				  // With an extra charge the price reads like "25.0(+3)", built from the price and
				  // the additional money; otherwise only the price is shown.
				  if(order.getAdditionalMoney()!=null&&!order.getAdditionalMoney().equals(""))
				  cartPriceConnt.setText(order.getOrderPrice()+"(+"+order.getAdditionalMoney()+")");
				  else
				  cartPriceConnt.setText(order.getOrderPrice());

				setGoodsList();
			}
			
			  @SuppressLint("ClickableViewAccessibility")
			public void setGoodsList() {
					// Goods come from getListAndroid, while the success test in getOrder checked
					// getList, so a reply without an android list shows no goods rows.
					if(order!=null&&order.getListAndroid()!=null&&order.getListAndroid().size()!=0)
					{
					// One map per goods entry, keyed by the adapter's from-names and bound to the
					// matching view ids; price and count are turned into strings by concatenating
					// with "".
					ArrayList<HashMap<String, Object>> isConList = new ArrayList<HashMap<String, Object>>();
					for (int x = 0; x < order.getListAndroid().size(); x++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("detailedListImg",order.getListAndroid().get(x).getGoodPic());
						map.put("detailedListGoodsName",order.getListAndroid().get(x).getGoodInfoName());
						map.put("detailedListPrice", order.getListAndroid().get(x).getGoodsUprice()+"");
						map.put("detailedListNum",order.getListAndroid().get(x).getGoodsSumCount()+"");
						isConList.add(map);
					}

					RobOrderListApater sa = new RobOrderListApater(this,
							isConList, R.layout.activity_detailedlist_children, 
							new String[]{"detailedListImg","detailedListGoodsName",
							"detailedListPrice","detailedListNum"}, new int[] {
							R.id.detailedListImg,R.id.detailedListGoodsName,
							R.id.detailedListPrice,R.id.detailedListNum });

					robOrderGoodList.setAdapter(sa);
					Util.setListViewHeightBasedOnChildren(robOrderGoodList);
					}
				}
				
			public void updateCategoryUi()
			{
				   
				// Category "1" offers the order for taking, "2" allows marking it as sent, "3"
				// shows a finished order with a blacklist button, and "4" shows it read-only.
				if(!robOrderCategory.equals(""))
				   {
					   // The phone is taken as the text after the first ")" of the address, e.g.
					   // "Road 5 (Unit 2)13800000000" gives "13800000000", which the masking below
					   // turns into "138********"; an address with no ")" yields the whole
					   // address.
					   if(robOrderCategory.equals("1"))
					   {
						   cart_submit.setVisibility(View.VISIBLE);
						   robOrder.setVisibility(View.VISIBLE);
						   String addressPs=order.getAddress().toString();
						   if(order.getPay_message()!=null&&!order.getPay_message().equals(""))
							robOrder_buyerText.setText(order.getPay_message());
						   else
							robOrder_buyerText.setText("无");
							 robOrderTelText.setText(addressPs.substring(addressPs.indexOf(")")+1,addressPs.length()));
							 // only the first three digits (or fewer, if the phone is shorter) are shown before
							 // the order is taken
							 String tel=robOrderTelText.getText().toString().trim();
							 robOrderTelText.setText(tel.substring(0,Math.min(3,tel.length()))+"********");
						   memberMores3.setVisibility(View.GONE);
						   
						   // Both buttons get their own clickListem, and each click starts
						   // changeOrderCate to claim the order for this store.
						   robOrder.setOnClickListener(new clickListem());
						   cart_submit.setOnClickListener(new clickListem());
					   }
					   else if(robOrderCategory.equals("2"))
					   {
						   
						   // Here the phone is shown unmasked and the remarks row appears;
						   // edit_img is not hidden, so a remark can still be typed before
						   // sending.
						   sendGoods_submit.setVisibility(View.VISIBLE);
						   robOrder_tellWrap.setVisibility(View.VISIBLE);
						   robOrder_remarksWrap.setVisibility(View.VISIBLE);
						   String addressPs=order.getAddress().toString();
						   if(order.getPay_message()!=null&&!order.getPay_message().equals(""))
								robOrder_buyerText.setText(order.getPay_message());
						   else
							robOrder_buyerText.setText("无");
						   
						   robOrderTelText.setText(addressPs.substring(addressPs.indexOf(")")+1,addressPs.length()));
						   sendGoods_submit.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Each tap starts a new send request; the button is not disabled
								// while one is in flight.
								new Thread(senGoddsThread).start();
							}
						});
						   
						   robOrder_tellWrap.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Spaces are removed before building the "tel:" URI; ACTION_DIAL
								// only opens the dialer with the number filled in and does not
								// place the call.
								Uri telUri = Uri.parse("tel:"+robOrderTelText.getText().toString().replace(" ", ""));
								
								 
								   Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
								   startActivity(intent); 
							}
						});
						   
					   }
					   else if(robOrderCategory.equals("3"))
					   {
						   // Finished order: shows the finished time and a saved remark (or "无"
						   // when empty), and hides the pencil so the remark cannot be edited.
						   joinBackList_submit.setVisibility(View.VISIBLE);
						   finished_timeWrap.setVisibility(View.VISIBLE);
						   robOrder_tellWrap.setVisibility(View.VISIBLE);
						   robOrder_remarksWrap.setVisibility(View.VISIBLE);
						     edit_img.setVisibility(View.GONE);
						     robOrder_remarksText.setVisibility(View.VISIBLE);
							  if(order.getPostscript()!=null&&!order.getPostscript().equals(""))
							  robOrder_remarksText.setText(order.getPostscript());
							  else 
								   robOrder_remarksText.setText("无");
							   
							   if(order.getPay_message()!=null&&!order.getPay_message().equals(""))
							   robOrder_buyerText.setText(order.getPay_message());
							   else
								 robOrder_buyerText.setText("无");
							   String addressPs=order.getAddress().toString();
								 robOrderTelText.setText(addressPs.substring(addressPs.indexOf(")")+1,addressPs.length()));
							   finishedTimeText.setText(order.getFinished_time());
							   joinBackList_submit.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Acts only while the label still reads "拉黑"; after a
									// successful blacklist isJoinBackListSuccess changes the
									// label, so later taps do nothing.
									if(joinBackList_submit.getText().toString().equals("拉黑"))
									getTaskFunctionss();
								}
							});
						   
					   }else if(robOrderCategory.equals("4"))
					   {
						   // Same read-only display as category "3", but the blacklist button
						   // stays hidden and no click handlers are attached.
						   joinBackList_submit.setVisibility(View.GONE);
						   finished_timeWrap.setVisibility(View.VISIBLE);
						   robOrder_tellWrap.setVisibility(View.VISIBLE);
						   robOrder_remarksWrap.setVisibility(View.VISIBLE);
						     edit_img.setVisibility(View.GONE);
						     robOrder_remarksText.setVisibility(View.VISIBLE);
							  if(order.getPostscript()!=null&&!order.getPostscript().equals(""))
							  robOrder_remarksText.setText(order.getPostscript());
							  else 
								   robOrder_remarksText.setText("无");
							   
							   if(order.getPay_message()!=null&&!order.getPay_message().equals(""))
							   robOrder_buyerText.setText(order.getPay_message());
							   else
								 robOrder_buyerText.setText("无");
							   
							   String addressPs=order.getAddress().toString();
								 robOrderTelText.setText(addressPs.substring(addressPs.indexOf(")")+1,addressPs.length()));
							 
						   
						   
					   }
				   }	
			} 
			
			
			  // Shared click handler for the two take-order buttons of category "1".
			  class clickListem implements OnClickListener{

				
				@Override
				public void onClick(View v) {
					
					new Thread(changeOrderCate ).start();
				
					
				}
				
			}
				
				Runnable  changeOrderCate =  new Runnable(){  
				    @Override  
				    public void run() {
					    // Uses a local list, unlike the other request Runnables, which reuse the
					    // params field.
					    List<BasicNameValuePair> params =new LinkedList<BasicNameValuePair>();
					            URLEncodedUtils.format(params, "UTF-8");
					            HttpClient httpClient = new DefaultHttpClient();
					      	  			   
					      			params.add(new BasicNameValuePair("orderId", intent.getStringExtra(
					      					"orderId")));
					      			// The store id comes from the globally held Contains.stvo and
					      			// is sent as a string.
					      			params.add(new BasicNameValuePair("storeId", Contains.stvo.getStoreId()+""));
			
					      	HttpPost postMethod = new HttpPost(Contains.baseUrl
					      					+"/front/robOrderByStore4Android.xhtml?");
					      	ResultVo rvo = null;
					            
					            try {
					                postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));   //将参数填入POST Entity中  
					                                                       //执行POST方法  
					                HttpResponse response = httpClient.execute(postMethod);
					                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){     //判断是否请求成功  
					                    String strResult = EntityUtils.toString(response.getEntity());                      
					                    Gson gson =new Gson();
					                    rvo=gson.fromJson(strResult, ResultVo.class);
					                    
					                } 
					                  }catch (UnsupportedEncodingException e) {  
					                    e.printStackTrace();  
					                    } catch (ClientProtocolException e) {  
					                    e.printStackTrace();  
					                    } catch (IOException e) {  
					                    e.printStackTrace();  
					                    }
					        
					            Message msg =new Message();
					            
			// Only a parsed reply whose success field equals "success" counts; a failed request
			// leaves rvo null and gives code 2.
			if(rvo!=null&&rvo.getSuccess().equals("success"))
					                msg.what=1;
					        else
					                msg.what=2;
				
					    rabOrderAfter.sendMessage(msg);
 				    }
				};
				
	            Handler  rabOrderAfter = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						
					// On success the store is sent back to the order list; on failure the toast
					// reports the order as already taken and the screen stays open.
					if(msg.what==1)
					{
						Toast.makeText(RobOrderDetails.this, "抢单成功,请在规定时间内送达", Toast.LENGTH_LONG).show();
						Intent intent=new Intent().setClass(RobOrderDetails.this, MenuActivity.class);
						 intent.putExtra("activityName", "toRobOrder");
			  		  	startActivity(intent);
					}
				else
					{
					Toast.makeText(RobOrderDetails.this, "该订单已经被抢", Toast.LENGTH_LONG).show();
					
					}
					}
	            };
				
				
				Runnable  senGoddsThread = new Runnable()
				{
				    @Override  
				    public void run() {
					    // Sends the order id and, as "postscript", the current remark text, which
					    // is either the layout's default or the text set by getTaskFunction.
					    params =new LinkedList<BasicNameValuePair>();
					            URLEncodedUtils.format(params, "UTF-8");
					            HttpClient httpClient = new DefaultHttpClient();
					      	  			   
					      			params.add(new BasicNameValuePair("orderinfoId", intent.getStringExtra(
					      					"orderId")));
					      			if(robOrder_remarksText.getText().toString()==null)
					      				robOrder_remarksText.setText("");
					      			else
					      			params.add(new BasicNameValuePair("postscript",  robOrder_remarksText.getText().toString()));
					      	HttpPost postMethod = new HttpPost(Contains.baseUrl
					      					+"/front/storeConfirmDelivergoods.xhtml?");
					      	ResultVo rvo = null;
					            
					            try {
					                postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));   //将参数填入POST Entity中  
					                                                       //执行POST方法  
					                HttpResponse response = httpClient.execute(postMethod);
					                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){     //判断是否请求成功  
					                    String strResult = EntityUtils.toString(response.getEntity());                      
					                    Gson gson =new Gson();
					                    rvo=gson.fromJson(strResult, ResultVo.class);
					                    
					                } 
					                  }catch (UnsupportedEncodingException e) {  
					                    e.printStackTrace();  
					                    } catch (ClientProtocolException e) {  
					                    e.printStackTrace();  
					                    } catch (IOException e) {  
					                    e.printStackTrace();  
					                    }
					        
					            Message msg =new Message();
					            
			// Same outcome rule as changeOrderCate: only "success" gives code 1.
			if(rvo!=null&&rvo.getSuccess().equals("success"))
					                msg.what=1;
					        else
					                msg.what=2;
				
					    senGoodsAfter.sendMessage(msg);
 				    }
				};
				
	            Handler  senGoodsAfter = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						
					// On success the store returns to the order list; on failure it stays here
					// with a toast and can tap send again.
					if(msg.what==1)
					{
						Toast.makeText(RobOrderDetails.this, "发货成功", Toast.LENGTH_LONG).show();
						Intent intent=new Intent().setClass(RobOrderDetails.this, MenuActivity.class);
						 intent.putExtra("activityName", "toRobOrder");
			  		  	startActivity(intent);
					}
				else
					{
					Toast.makeText(RobOrderDetails.this, "发货失败", Toast.LENGTH_LONG).show();
					
					}
					}
	            };
		
	     
	     
	     Runnable joinBackListThread=new Runnable() {
			
			@Override
			public void run() {
				params = new LinkedList<BasicNameValuePair>();
				URLEncodedUtils.format(params, "UTF-8");
				HttpClient httpClient = new DefaultHttpClient();

				 				
				// The buyer is sent as the one being blacklisted and this store as the one doing
				// it, together with a fixed pullType and the reason typed in the dialog.
				params.add(new BasicNameValuePair("pulleredId",order.getBuyerId()+""));
				params.add(new BasicNameValuePair("pullerId",Contains.stvo.getStoreId()+""));
				params.add(new BasicNameValuePair("pullType", "3"));
				params.add(new BasicNameValuePair("reason", join_backListReason));
				
				
				HttpPost postMethod = new HttpPost(Contains.baseUrl
							+"/front/pullTheBlackForAndroid.xhtml?");
				ResultVo rvo = null;
					
					try {
						postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8")); // 将参数填入POST Entity中
																				
						HttpResponse response = httpClient.execute(postMethod);

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 判断是否请求成功
							String strResult = EntityUtils.toString(response.getEntity());
							Gson gson =new Gson();
							rvo = gson.fromJson(strResult, ResultVo.class);

						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg =new Message();
					

			// Three outcomes: "success" gives 1, "isexist" gives 2 (reported as the user being
			// blacklisted already), and anything else, including a failed request, gives 3.
			if(rvo!=null&&rvo.getSuccess().equals("success"))
				msg.what=1;
			else if(rvo!=null&&rvo.getSuccess().equals("isexist"))
				msg.what=2;
			else msg.what=3;
				
			
				
				isJoinBackListSuccess.sendMessage(msg);
			
				
			}
		};
		
		
		 Handler  isJoinBackListSuccess =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
			if(msg.what==1)
			{
				// The label change and disabling both stop further blacklist requests from this
				// screen.
				joinBackList_submit.setText("已拉黑");
				joinBackList_submit.setEnabled(false);
				Toast.makeText(RobOrderDetails.this, "拉黑成功，将不再收到该用户订单", Toast.LENGTH_LONG).show();
				
			}
			else if(msg.what==2)
				Toast.makeText(RobOrderDetails.this, "该用户已经被您拉黑", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(RobOrderDetails.this, "拉黑失败", Toast.LENGTH_LONG).show();
			
			}
		};
		
		
		public void getTaskFunction()
		{
			// Util.getMask returns the inflated view at index 0 and its Dialog at index 1, as the
			// casts below rely on.
			ArrayList<Object> lists = Util.getMask(this,
					R.layout.roborder_remark);

			View reNameView = (View) lists.get(0);
			reNameDialog = (Dialog) lists.get(1);

			final EditText alert_inputLocation = (EditText) reNameView
					.findViewById(R.id.alert_inputLocation);

			TextView alert_sure = (TextView) reNameView.findViewById(R.id.alert_sure);

			TextView alert_cancle = (TextView) reNameView.findViewById(R.id.alert_cancle);
			
			alert_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						reNameDialog.dismiss();
					
					
				}
			});
			

			alert_sure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		
					// Up to 200 characters are accepted and shown in the remarks row; at 201 or
					// more a toast appears and the dialog stays open for editing.
					if(alert_inputLocation.getText().toString().length()<=200)
					{
					reNameDialog.dismiss();
					// The pencil is hidden after one accepted remark, so the remark can be set
					// only once per screen.
					edit_img.setVisibility(View.GONE);
				    robOrder_remarksText.setText(alert_inputLocation.getText().toString());
					robOrder_remarksText.setVisibility(View.VISIBLE);
					}
					else Toast.makeText(RobOrderDetails.this, "附言字数不能超过200", 3000).show();
					
				}
			});

		}
		
		public void getTaskFunctionss() {
			ArrayList<Object> lists = Util.getMask(this, R.layout.join_back_list);

			View reNameView = (View) lists.get(0);

			reNameDialog25 = (Dialog) lists.get(1);

			final EditText alert_inputLocation = (EditText) reNameView
					.findViewById(R.id.alert_inputLocation);

			TextView alert_sure = (TextView) reNameView.findViewById(R.id.alert_sure);

			TextView alert_cancle = (TextView) reNameView.findViewById(R.id.alert_cancle);

			alert_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					reNameDialog25.dismiss();
				}
			});

			alert_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				
					// The reason is stored in the shared field before the thread starts so
					// joinBackListThread reads the typed text; an empty input is sent as an empty
					// reason.
					reNameDialog25.dismiss();
			
					join_backListReason = alert_inputLocation.getText().toString();
					new Thread(joinBackListThread).start();

				}
			});

		}
		
		
		public void getMask()
		{
			//reName加载动画
			ArrayList<Object> lists=Util.getMask(this, R.layout.activity_loading);
			// Only the Dialog is kept; upDateUi later dismisses it once the order reply is
			// handled.
			reNameDialogs =(Dialog)lists.get(1); 
		}
		
}
