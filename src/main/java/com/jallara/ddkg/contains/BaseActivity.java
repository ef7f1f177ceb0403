package com.jallara.ddkg.contains;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有页面的基类
 * Sets no content view, so a subclass may still call requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {

	/**
	 * Contains.context always points at the most recently created BaseActivity, which need not be
	 * the one in front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Util's cart toasts show through this context.
		Contains.context = this;
	}
}
