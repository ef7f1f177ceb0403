/*
 * Shows one referee's details, which MemberRefereeManagementActivity passes as the Intent extras
 * codeImg, codeName and codeJoinTime. onCreate binds the views and copies the extras into fields
 * when codeImg is present. updateCodeUiFc then writes the name and binding time and requests the
 * QR image from the server. Without codeImg only a failure toast is shown.
 */
package com.jallara.ddkg.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.BaseActivity;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.LoadingImg;
import com.jallara.ddkg.util.SysApplication;

/**
 * 当前推荐人二维码，名字，备注
 */
@SuppressLint("HandlerLeak")
public class MemberRefereesActivity extends BaseActivity{
	ImageView referees_return;     //顶部返回键
	ImageView referees_img;        //二维码
	TextView referees_name;
	TextView referees_joinTime;    //加入时间
	RelativeLayout order_loadingData;//提示层
	String codeImg;                //二维码链接
	String codeName;               //名字
	String codeJoinTime;           //加入时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referee_managements);
		SysApplication.getInstance().addActivity(this);
		order_loadingData = (RelativeLayout) findViewById(R.id.order_loadingData);
		referees_return = (ImageView) findViewById(R.id.referees_return);
		referees_return.setOnClickListener(new returnClickListen());     //顶部返回键
		referees_img = (ImageView) findViewById(R.id.referees_img);      //二维码
		referees_name = (TextView) findViewById(R.id.referees_name);     //名字
		referees_joinTime = (TextView) findViewById(R.id.referees_joinTime);//时间
		Intent intent = getIntent();     //获取推荐人的信息
		// Only codeImg is checked. A missing codeName or codeJoinTime becomes null and would print
		// as "null" in the labels through string concatenation.
		if(intent.hasExtra("codeImg")){
			// Nothing is fetched here apart from the image, so the overlay is hidden at once on
			// both branches.
			order_loadingData.setVisibility(View.GONE);
			codeImg = intent.getStringExtra("codeImg");
			codeName = intent.getStringExtra("codeName");
			codeJoinTime = intent.getStringExtra("codeJoinTime");
			updateCodeUiFc();         //加载推荐人信息
		}else{
			order_loadingData.setVisibility(View.GONE);
			Toast.makeText(this, "获取二维码失败", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 *  运行方法: updateCodeUiFc
	 *  说明 ： 把推荐人信息并加载在界面上
	 * */
	public void updateCodeUiFc(){
		referees_name.setText("被推荐人："+codeName);
		referees_joinTime.setText("绑定时间："+codeJoinTime);
		// codeImg is treated as a path relative to Contains.baseUrl; the full URL and the target
		// view are handed to LoadingImg.
		LoadingImg.LoadingImg(this).displayImage(Contains.baseUrl+codeImg, referees_img);
	}
	class returnClickListen implements android.view.View.OnClickListener{   //顶部返回键
		@Override
		public void onClick(View v) {
			MemberRefereesActivity.this.finish();
		}
	}
}
