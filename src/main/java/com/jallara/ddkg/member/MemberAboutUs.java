/*
 * Registers itself with SysApplication, so exit can finish it, and shows the app's versionName
 * read from the package manager.
 */
package com.jallara.ddkg.member;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.util.SysApplication;

/**
 * 关于我们
 */
public class MemberAboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		SysApplication.getInstance().addActivity(this);
		TextView about_version_code = (TextView) findViewById(R.id.about_version_code);
		try {
			about_version_code.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			// If the lookup of its own package fails, the error is only logged and the text keeps
			// the layout's content.
			e.printStackTrace();
		}
	}
}
