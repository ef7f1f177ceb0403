/*
 * A lazily created, synchronized singleton that holds every activity passed to addActivity until
 * exit finishes and forgets them.
 */
package com.jallara.ddkg.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的页面，退出程序时全部关闭
 */
public class SysApplication {
	private static SysApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Nothing removes an entry before exit, and the same activity added twice is listed twice.
		activityList.add(activity);
	}

	/**
	 * Finishes every added activity and forgets them; the process itself keeps running.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
