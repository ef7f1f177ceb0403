/*
 * Returns the one ImageLoader instance, initialising it with defaults on the first call; later
 * calls reuse that setup.
 */
package com.jallara.ddkg.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载
 */
public class LoadingImg {

	/**
	 * The shared image loader, configured on first use.
	 */
	public static ImageLoader LoadingImg(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// Built from the application context, not the caller's.
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}
}
