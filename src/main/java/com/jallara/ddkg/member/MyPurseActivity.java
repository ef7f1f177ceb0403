/*
 * Shows the store's turnover chart by loading a server page into a WebView. onCreate binds the
 * views and calls getChildrenView, which builds the page URL from the store id and the current
 * year and loads it. The back button just finishes the activity.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.SysApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyPurseActivity extends BaseActivity {

	ImageButton myPurse_return;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_purse);
		SysApplication.getInstance().addActivity(this);
		webView = (WebView) this.findViewById(R.id.myPurseCon);
		myPurse_return = (ImageButton) this.findViewById(R.id.myPurse_return);
		// 加载图
		getChildrenView();
		myPurse_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void getChildrenView() {
		// JavaScript and zoom are enabled so the loaded chart page can run its scripts and be
		// pinch-zoomed.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setHapticFeedbackEnabled(false);
		String url = Contains.baseUrl + "front/turnoverChart.xhtml?" + "sellerId=" + Contains.stvo.getStoreId()
				+ "&yearsTime=" + getDate().substring(0, 4);
		webView.loadUrl(url);
		// Colour 0 is fully transparent, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0);
	}

	public String getDate() {
		// The pattern's other parts are unused by getChildrenView, which keeps only the year
		// prefix.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");

		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		return date;
	}
}
