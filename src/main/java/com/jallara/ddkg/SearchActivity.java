/*
 * Shows saved search history and sends a typed or picked search term to GoodListActivity under the
 * "seachCon" extra. onCreate starts a thread that only posts a message. The handler then fills the
 * history list from SearchListDao on the main thread and wires the search, return and clear
 * controls. Typed terms are stored through SearchListDao before leaving, and clearing empties that
 * store and rebuilds the list.
 */
package com.jallara.ddkg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.db.SearchListDao;
import com.jallara.ddkg.entity.SearchEntity;
import com.jallara.ddkg.goods.GoodListActivity;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SearchActivity extends BaseActivity {
	
	private ImageView search_return;
	private TextView search_search;
	private EditText search_activityTitle;
	
	/**
	 * Holds whatever SearchListDao.queryAllSearch returned at the last refresh. The history
	 * adapter is built from it in the same order, so a clicked list position indexes it directly.
	 */
	List<SearchEntity> searchList;
	ListView historyList;
	TextView clearHistory;
	/**
	 * Posts what == 1 to the handler, which shows the history and wires the search controls on
	 * the main thread.
	 */
	Thread mThread;
	private Dialog reNameDialogs1;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		SysApplication.getInstance().addActivity(this);
		
		clearHistory = (TextView) findViewById(R.id.clearHistory);
		loadData();
	}
	
	public void loadData(){
		mThread = new Thread() {
			public void run() {
				Message nMsg = new Message();
				nMsg.what = 1;
				handler.sendMessage(nMsg);
			}
		};
		mThread.start();
	}
	public void searchHistory() {
		// 搜索历史
		historyList = (ListView) findViewById(R.id.search_history);
		// Re-queries the store on every call, so running this after a clear reflects the emptied
		// data.
		getAllSearchList();
		// A null or empty result hides both the list and the clear link. Otherwise each entry
		// becomes a one-key map whose "souch_historyText" value is shown in
		// R.id.search_textHistory.
		if (searchList != null && searchList.size() > 0) {
			ArrayList<HashMap<String, Object>> isConList = new ArrayList<HashMap<String, Object>>();
			for (int x = 0; x < searchList.size(); x++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("souch_historyText", searchList.get(x).getSearch_con());
				isConList.add(map);
			}

			SimpleAdapter historyAdapter = new SimpleAdapter(this, isConList,
					R.layout.activity_searchhistory,
					new String[] { "souch_historyText" },
					new int[] { R.id.search_textHistory });
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(new searchHistoryClick());

			if (searchList.size() >= 1) {
				clearHistory.setVisibility(View.VISIBLE);
				clearHistory.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The loading dialog is created before clearing and dismissed after the
						// list is rebuilt. clearSearchHistory already refreshes the list, and
						// searchHistory then runs once more.
						getDataMask();
						clearSearchHistory();
						searchHistory();
						reNameDialogs1.dismiss();
					}
				});

			} else {
				clearHistory.setVisibility(View.GONE);
			}

		} else {
			historyList.setVisibility(View.GONE);
			clearHistory.setVisibility(View.GONE);
		}
	}
	
	public void getChildenView(){
		search_activityTitle = (EditText) findViewById(R.id.search_activityTitle);
		search_search = (TextView) findViewById(R.id.search_search);
		search_return = (ImageView) findViewById(R.id.search_return);
		
		search_activityTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//search
		search_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input does nothing. At least one character is needed before the term is
				// saved and the results screen opens.
				if (search_activityTitle.getText() != null
						&& search_activityTitle.getText().toString().length() >= 1) {

					if (searchList == null) {
						searchList = new ArrayList<SearchEntity>();
					}
					SearchListDao sd = new SearchListDao(SearchActivity.this);
					sd.insertContact(search_activityTitle.getText().toString());

					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, GoodListActivity.class);
					intent.putExtra("seachCon", search_activityTitle.getText()+"");
					startActivity(intent);
					// Finishing removes the search screen, so going back from the results skips
					// it.
					finish();

				}

			}
		});
		//return 
		search_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//clearSearchHistory;
	public void clearSearchHistory(){
		SearchListDao sd = new SearchListDao(SearchActivity.this);
		sd.clearContact();
		getAllSearchList();
		searchHistory();
	}
	
	    class searchHistoryClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            String seachText = searchList.get(position).getSearch_con();
            Intent intent = new Intent();
            intent.setClass(SearchActivity.this,
                    GoodListActivity.class);
            intent.putExtra("seachCon", seachText);
            // Unlike the search button, this does not call finish or store the term again.
            startActivity(intent);
        }

    }
    
    
    /**
     * Created with the activity on the UI thread, so its messages run there. searchHistory and
     * getChildenView therefore do their view work on that thread. The search and return buttons
     * have no listeners until this message has been handled.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				searchHistory();
				getChildenView();
			}
		}
	};
    
	public void getDataMask() {
		ArrayList<Object> lists = Util.getMask(this, R.layout.activity_loading);
		// Only the dialog at index 1 of the getMask list is kept, since the loading mask needs no
		// view lookups.
		reNameDialogs1 = (Dialog) lists.get(1);
	}
	
    public void getAllSearchList(){
		searchList = new ArrayList<SearchEntity>();
		SearchListDao sd = new SearchListDao(SearchActivity.this);
		searchList = sd.queryAllSearch();
	}
}
