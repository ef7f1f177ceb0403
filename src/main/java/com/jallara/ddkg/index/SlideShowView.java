/*
 * setImageUris builds one ImageView and one dot per path, then starts a self-reposting timer that
 * advances the ViewPager; the page-change listener lights the dot for both timed and swiped moves.
 * Detaching from the window cancels the timer.
 */
package com.jallara.ddkg.index;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.LoadingImg;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：依次显示广告图片，下方的圆点标出当前一张
 */
public class SlideShowView extends FrameLayout {
	/** 每张图片停留的时间 */
	private static final int SLIDE_INTERVAL = 5000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<ImageView> dotViews = new ArrayList<ImageView>();
	private final Handler slideHandler = new Handler();

	private final Runnable nextSlide = new Runnable() {
		@Override
		public void run() {
			// The index wraps: with 3 images, page 2 goes to (2+1)%3 = 0; with one image or none
			// the page stays put, but the runnable still reposts itself.
			if (imageViews.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			slideHandler.postDelayed(this, SLIDE_INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attached to this layout, so findViewById below finds the inflated pager and dot row.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.linearlayout);
	}

	/**
	 * 设置轮播的图片（服务器上的路径）
	 */
	public void setImageUris(List<String> imageUris, Context context) {
		// Clearing first makes each call replace the previous images and dots rather than append
		// to them.
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		for (String uri : imageUris) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LoadingImg.LoadingImg(context).displayImage(Contains.baseUrl + uri, imageView);
			imageViews.add(imageView);
			ImageView dot = new ImageView(context);
			dot.setPadding(4, 0, 4, 0);
			dotLayout.addView(dot);
			dotViews.add(dot);
		}
		// The new adapter is set only after imageViews is filled, since its count and pages read
		// that list.
		viewPager.setAdapter(new SlidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The listener fires only on page changes, so the first dot is lit by hand.
		showDot(0);
		// Removing before posting keeps at most one pending advance, however often this is called.
		slideHandler.removeCallbacks(nextSlide);
		slideHandler.postDelayed(nextSlide, SLIDE_INTERVAL);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setImageResource(i == position ? R.drawable.main_dot_light : R.drawable.main_dot_white);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		slideHandler.removeCallbacks(nextSlide);
		super.onDetachedFromWindow();
	}

	private class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the stored ImageViews themselves, added on demand and removed in
			// destroyItem; isViewFromObject matches them by identity.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
