/*
 * Hosts the app's bottom tab bar and swaps five fragments in one container,
 * R.id.fragment_container. onCreate builds all five fragments once, wires the tab views, and picks
 * the first fragment from the "activityName" intent extra, defaulting to the index page. Each tab
 * click calls a matching to...ChangeStyle method, which highlights one tab, greys the rest and
 * records the tab in the static NOW_FRAGMENT, and then replaces the container content. The order
 * tab, and the "toRobOrder" entry from the intent, send the user to LoginActivity when
 * Util.isLoginOk() is false. Back returns to the index tab, and on the index tab it opens an exit
 * dialog.
 */
package com.jallara.ddkg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallara.ddkg.cart.CartFragment;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.index.IndexFragment;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.member.MemberFragment;
import com.jallara.ddkg.order.OrderListFrament;
import com.jallara.ddkg.order.RobOrderFrament;
import com.jallara.ddkg.util.SysApplication;
import com.jallara.ddkg.util.Util;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MenuActivity extends FragmentActivity {
	RelativeLayout indexBottom, robOrderBottom, orderBottom, cartBottom,
			memberBottom;
	/**
	 * Static, so every instance shares it. The tab codes are 1 index, 2 rob order, 3 order list, 4
	 * cart and 5 member. onBackPressed reads it to choose between going home and offering to exit.
	 */
	public static int NOW_FRAGMENT = 1;

	ImageView btMenu_index, btMenu_robOrder, btMenu_order, btMenu_cart,
			btMenu_member,return_top;

	TextView btMenu_indexText, btMenu_cartText, btMenu_orderText,
			btMenu_memberText, btMenu_irobOrderText;

	/**
	 * Created once per onCreate and reused for every switch, so isAdded() on these instances tells
	 * whether a tab's page is currently in the container.
	 */
	Fragment to_index, to_cart, to_member, to_order, to_robOrder;
	LayoutInflater inflater = null;
	FragmentManager manager;
	private Dialog reNameDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// When Contains.isKill is unset, the activity finishes right after setting its layout, and
		// none of the fields below are assigned.
		if (Contains.isKill == null) {
			finish();
		} else {
			// Registered with SysApplication so that the exit() call from the quit dialog closes
			// this activity along with the others.
			SysApplication.getInstance().addActivity(this);

			Intent intent = getIntent();
			manager = getSupportFragmentManager();
			// At most one branch below commits this transaction. It uses add rather than replace
			// because the container is still empty at this point.
			FragmentTransaction transaction = manager.beginTransaction();
			to_index = new IndexFragment();
			to_cart = new CartFragment();
			to_member = new MemberFragment();
			to_order = new OrderListFrament();
			to_robOrder = new RobOrderFrament();

			indexBottom = (RelativeLayout) findViewById(R.id.indexBottom_index);
			orderBottom = (RelativeLayout) findViewById(R.id.indexBottom_order);
			cartBottom = (RelativeLayout) findViewById(R.id.indexBottom_cart);
			memberBottom = (RelativeLayout) findViewById(R.id.indexBottom_member);
			robOrderBottom = (RelativeLayout) findViewById(R.id.indexBottom_robOrder);

			btMenu_index = (ImageView) findViewById(R.id.btMenu_index);
			btMenu_order = (ImageView) findViewById(R.id.btMenu_order);
			btMenu_cart = (ImageView) findViewById(R.id.btMenu_cart);
			btMenu_member = (ImageView) findViewById(R.id.btMenu_member);
			btMenu_robOrder = (ImageView) findViewById(R.id.btMenu_robOrder);
			return_top= (ImageView) findViewById(R.id.return_top);

			btMenu_indexText = (TextView) findViewById(R.id.btMenu_indexText);
			btMenu_cartText = (TextView) findViewById(R.id.btMenu_cartText);
			btMenu_orderText = (TextView) findViewById(R.id.btMenu_orderText);
			btMenu_memberText = (TextView) findViewById(R.id.btMenu_memberText);
			btMenu_irobOrderText = (TextView) findViewById(R.id.btMenu_irobOrderText);

			indexBottom.setOnClickListener(new setClickListen());
			cartBottom.setOnClickListener(new setClickListen());
			memberBottom.setOnClickListener(new setClickListen());
			orderBottom.setOnClickListener(new setClickListen());
			robOrderBottom.setOnClickListener(new setClickListen());

			// Any extra value other than the four checked leaves the container empty and
			// NOW_FRAGMENT unchanged. For example, "cart" sets code 4, highlights the cart tab and
			// adds to_cart.
			if (intent.hasExtra("activityName")) {
				if (intent.getStringExtra("activityName").equals("cart")) {
					NOW_FRAGMENT = 4;
					toCartChangeStyle();
					transaction.add(R.id.fragment_container, to_cart);
					transaction.commit();

				} else if (intent.getStringExtra("activityName").equals("order")) {
					NOW_FRAGMENT = 3;
					toOrderChangeStyle();
					transaction.add(R.id.fragment_container, to_order);
					transaction.commit();

				} else if (intent.getStringExtra("activityName").equals("member")) {
					NOW_FRAGMENT = 5;
					toMemberChangeStyle();
					transaction.add(R.id.fragment_container, to_member);
					transaction.commit();

				}else if(intent.getStringExtra("activityName").equals("toRobOrder")){
					if (Util.isLoginOk()) {// 判断是否已经登陆，如果已经登陆就不用登陆
						NOW_FRAGMENT = 2;
						toRobOrderChangeStyle();
						transaction.add(R.id.fragment_container, to_robOrder);
						transaction.commit();	
						
					}else{
						// When not logged in, nothing is added to the container here.
						// LoginActivity receives "toRobOrder" as its own activityName extra.
						Intent robOrderIntent = new Intent().setClass(MenuActivity.this,LoginActivity.class);
						robOrderIntent.putExtra("activityName", "toRobOrder");
						startActivity(robOrderIntent);
					}
				}
			} else {
				NOW_FRAGMENT = 1;
				toIndexChangeStyle();
				transaction.add(R.id.fragment_container, to_index);
				transaction.commit();
			}
		}
	}

	/**
	 * 点击首页
	 */
	public void toIndexChangeStyle() {
		// The return_top image is visible only for the order and rob order tabs. Every style
		// method sets its visibility, so leaving those tabs hides it again.
		return_top.setVisibility(View.GONE);
		// The code is set here as well as in the callers. onBackPressed calls only this method, so
		// this is what resets the state to the home tab.
		NOW_FRAGMENT = 1;
		btMenu_index.setImageResource(R.drawable.nt_index);
		btMenu_indexText.setTextColor(getResources().getColor(R.color.white));

		btMenu_order.setImageResource(R.drawable.bt_order);
		btMenu_orderText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_cart.setImageResource(R.drawable.bt_cart);
		btMenu_cartText
				.setTextColor(getResources().getColor(R.color.color_666666));

		btMenu_member.setImageResource(R.drawable.bt_member);
		btMenu_memberText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_robOrder.setImageResource(R.drawable.bt_rob_order);
		btMenu_irobOrderText.setTextColor(getResources().getColor(R.color.color_666666));
	}

	/**
	 * 点击购物车
	 */
	public void toCartChangeStyle() {
		return_top.setVisibility(View.GONE);
		NOW_FRAGMENT = 4;

		btMenu_index.setImageResource(R.drawable.bt_index);
		btMenu_indexText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_order.setImageResource(R.drawable.bt_order);
		btMenu_orderText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_cart.setImageResource(R.drawable.nt_cart);
		btMenu_cartText.setTextColor(getResources().getColor(R.color.white));

		btMenu_member.setImageResource(R.drawable.bt_member);
		btMenu_memberText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_robOrder.setImageResource(R.drawable.bt_rob_order);
		btMenu_irobOrderText.setTextColor(getResources().getColor(R.color.color_666666));
	}

	public void toOrderChangeStyle() {
		return_top.setVisibility(View.VISIBLE);
		NOW_FRAGMENT = 3;
		btMenu_index.setImageResource(R.drawable.bt_index);
		btMenu_indexText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_order.setImageResource(R.drawable.ht_order);
		btMenu_orderText.setTextColor(getResources().getColor(R.color.white));

		btMenu_cart.setImageResource(R.drawable.bt_cart);
		btMenu_cartText
				.setTextColor(getResources().getColor(R.color.color_666666));

		btMenu_member.setImageResource(R.drawable.bt_member);
		btMenu_memberText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_robOrder.setImageResource(R.drawable.bt_rob_order);
		btMenu_irobOrderText.setTextColor(getResources().getColor(R.color.color_666666));
	}

	public void toMemberChangeStyle() {  
		NOW_FRAGMENT = 5;
		return_top.setVisibility(View.GONE);
		btMenu_index.setImageResource(R.drawable.bt_index);
		btMenu_indexText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_order.setImageResource(R.drawable.bt_order);
		btMenu_orderText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_cart.setImageResource(R.drawable.bt_cart);
		btMenu_cartText
				.setTextColor(getResources().getColor(R.color.color_666666));

		btMenu_member.setImageResource(R.drawable.nt_member);
		btMenu_memberText.setTextColor(getResources().getColor(R.color.white));

		btMenu_robOrder.setImageResource(R.drawable.bt_rob_order);
		btMenu_irobOrderText.setTextColor(getResources().getColor(R.color.color_666666));
	}

	public void toRobOrderChangeStyle() {
		return_top.setVisibility(View.VISIBLE);
		NOW_FRAGMENT = 2;
		btMenu_index.setImageResource(R.drawable.bt_index);
		btMenu_indexText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_order.setImageResource(R.drawable.bt_order);
		btMenu_orderText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_cart.setImageResource(R.drawable.bt_cart);
		btMenu_cartText
				.setTextColor(getResources().getColor(R.color.color_666666));

		btMenu_member.setImageResource(R.drawable.bt_member);
		btMenu_memberText.setTextColor(getResources().getColor(
				R.color.color_666666));

		btMenu_robOrder.setImageResource(R.drawable.nt_rob_order);
		btMenu_irobOrderText.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * One listener class serves all five tab layouts and dispatches on the clicked view's id. The
	 * transaction field is reassigned on every click before it is used.
	 */
	class setClickListen implements View.OnClickListener {
		FragmentTransaction transaction;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.indexBottom_index:
				/************************* 首页 *********************************/
				NOW_FRAGMENT = 1;
				toIndexChangeStyle();
				transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit);
				// When this page is already showing, the transaction carries only the animation
				// settings, and the commit leaves the container as it is.
				if (!to_index.isAdded()) {// 已显示的页面不再替换
					transaction.replace(R.id.fragment_container, to_index);
				}
				transaction.commit();
				break;

			case R.id.indexBottom_robOrder:
				/************************* 抢单 *********************************/
				NOW_FRAGMENT = 2;
				toRobOrderChangeStyle();
				transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit);
				if (!to_robOrder.isAdded()) {// 已显示的页面不再替换
					transaction.replace(R.id.fragment_container, to_robOrder);
				}
				transaction.commit();
				break;

			case R.id.indexBottom_cart:
				/************************* 购物车 *********************************/
				NOW_FRAGMENT = 4;
				toCartChangeStyle();
				transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit);
				if (!to_cart.isAdded()) {// 已显示的页面不再替换
					transaction.replace(R.id.fragment_container, to_cart);
				}
				transaction.commit();
				break;

			case R.id.indexBottom_order:
				/************************* 订单 *********************************/
				if(!Util.isLoginOk()){
					Intent intent = new Intent().setClass(MenuActivity.this,LoginActivity.class);
					intent.putExtra("activityName", "order");
					startActivity(intent);
				}else{
					toOrderChangeStyle();
					NOW_FRAGMENT = 3;
					transaction = manager.beginTransaction();
					transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit);
					if (!to_order.isAdded()) {// 已显示的页面不再替换
						transaction.replace(R.id.fragment_container, to_order);
					}
					transaction.commit();
				}
				break;

			case R.id.indexBottom_member:
				/************************* 用户 *********************************/
				NOW_FRAGMENT = 5;
				toMemberChangeStyle();
				transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit);
				if (!to_member.isAdded()) {// 已显示的页面不再替换
					transaction.replace(R.id.fragment_container, to_member);
				}
				transaction.commit();
				break;

			default:
				// Fallback for any other id. It goes home without the isAdded check, so replace
				// runs even if to_index is already shown.
				NOW_FRAGMENT = 1;
				toIndexChangeStyle();
				transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_enter,R.anim.anim_exit);
				transaction.replace(R.id.fragment_container, to_index);
				transaction.commit();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On the home tab, back does not close the activity directly but shows the exit dialog. On
		// any other tab it replaces the container with to_index without an isAdded check.
		// toIndexChangeStyle sets code 1, so a second back press reaches the dialog.
		if (NOW_FRAGMENT == 1) {
			getOutMask();
		} else {
			toIndexChangeStyle();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit);
			transaction.replace(R.id.fragment_container, to_index);
			transaction.commit();
		}
	}

	public void getOutMask() {
		// Util.getMask returns a two-element list: the inflated layout view at index 0 and the
		// dialog holding it at index 1. The two buttons are looked up on that view.
		ArrayList<Object> lists = Util.getMask(MenuActivity.this,
				R.layout.activity_out_app);
		View reNameView = (View) lists.get(0);
		reNameDialog = (Dialog) lists.get(1);

		TextView sureOut = (TextView) reNameView.findViewById(R.id.sureOut);
		sureOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends every activity registered with SysApplication, not just this one.
				SysApplication.getInstance().exit();
			}
		});
		TextView noOut = (TextView) reNameView.findViewById(R.id.noOut);
		noOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog, so the user stays on the home tab.
				reNameDialog.dismiss();
			}
		});
	}
}
