/*
 * Shows rows from a list of maps and lets each row be removed through a server request. getView
 * binds each flag key to the view with the matching ItemIDs entry and tags it with its position.
 * The delete view's click starts a background thread that posts the row's ids, and the reply
 * returns as a Message to the handler, which runs on the thread that built the adapter. On success
 * the handler removes that row from the shared list, toggles the empty-list text and refreshes the
 * view; otherwise it shows a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.CategoryActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.ResultVo;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak") 
public  class BacksListApater extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list object is kept, not copied, so rows the handler removes also disappear
	 * from the caller's list.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private int layoutID;
	private String[] flag;
	private int[] ItemIDs;	
	Context context;
	CategoryActivity Category;
	int goodsPosition;
	List<BasicNameValuePair> params = null;
	public Bundle bundle;

	public BacksListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs,TextView textView) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.context=context;
		// textView is the view shown when the list is empty; the handler switches its visibility
		// after each removal.
		this.textView=textView;
	}
     
    @Override
    public int getCount() {
	//How many items are in the data set represented by this Adapter.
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
    TextView textView;
    /**
     * A new row view is inflated on every call and convertView is ignored, so each tag and
     * listener reflects the position at the time of this call.
     */
    @SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	//Get a View that displays the data at the specified position in the data set.
       View view = mInflater.inflate(layoutID, null);  
    	// flag[i] and ItemIDs[i] are read as pairs, so ItemIDs needs at least as many entries as
    	// flag.
    	for(int i=0;i<flag.length;i++){
    		if(view.findViewById(ItemIDs[i]) instanceof TextView){
				final TextView tv = (TextView)view.findViewById(ItemIDs[i]);
				// The map value is cast to String, so a non-String value throws here; the tag lets
				// the click listener find the row later.
				tv.setText((String)list.get(position).get(flag[i]));		
				tv.setTag(position);
				if( ItemIDs[i]==R.id.delectToBackList){
					tv.setOnClickListener(new setOutBackListListen());
				}
    		}
    }
    return view;  
  }
    /**
     * Each request carries the row it was made for, so a second click before the reply arrives
     * does not change which row the first reply removes.
     */
	Runnable outBackList(final HashMap<String, Object> row) {
		return new Runnable() {
		@Override
		public void run() {			
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			URLEncodedUtils.format(params, HTTP.UTF_8);
	    	HttpClient client = new DefaultHttpClient();
	    	// Both ids must be present in the row; a missing key makes toString throw on this
	    	// background thread before the request is sent.
	    	params.add(new BasicNameValuePair("pulleredId", row.get("joinBackListId").toString()));
	    	params.add(new BasicNameValuePair("pullerId", row.get("pullerId").toString()));
	    	params.add(new BasicNameValuePair("pullType", "3"));
	    	HttpPost postMethod = new HttpPost(Contains.baseUrl+"front/removePullTheBlackForAndroid.xhtml?");
	    	// If the request throws or the status is not 200, rvo stays this newly built object,
	    	// and only a success value of "success" leads to the removal branch.
	    	ResultVo rvo=new ResultVo();
	    	try{  
	    	    postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));  		        
	    		HttpResponse response = client.execute(postMethod);  	
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			String strResult = EntityUtils.toString(response.getEntity());
	    			Gson gson = new Gson();
	    			rvo=gson.fromJson(strResult, ResultVo.class);
	    		}
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	} catch (ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	Message msg=new Message();
	    	msg.obj=row;
	    	// The comparison is written with the literal first, so a null success value counts as
	    	// failure instead of throwing.
	    	if("success".equals(rvo.getSuccess())){
	    		msg.what=1;
	    	}else{
	    		msg.what=2;
	    	}	    	
	    	// sendMessage hands the result to the handler's thread, because this run method
	    	// executes on a worker thread and does not touch the views.
	    	han.sendMessage(msg);
		}
	};
	}
	
	/**
	 * With no Looper given, the Handler binds to the thread that constructs the adapter, so the
	 * adapter must be built on a thread with a Looper, normally the UI thread.
	 */
	Handler han = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// Removes the row the request was made for, wherever it now stands in the list.
				list.remove(msg.obj);
				if(list.size() > 0){
					// The empty-list text shows only after the last row is gone.
					textView.setVisibility(View.GONE);
				}else{
					textView.setVisibility(View.VISIBLE);
				}				
				notifyDataSetChanged();
			}else{
				Toast.makeText(context, "取消拉黑失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	class setOutBackListListen implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds the position from the last getView, which notifyDataSetChanged
			// refreshes after each removal; the row is read here on the UI thread before the
			// worker starts.
			new Thread(outBackList(list.get(Integer.parseInt(v.getTag().toString())))).start();
		}

    }
    
}
