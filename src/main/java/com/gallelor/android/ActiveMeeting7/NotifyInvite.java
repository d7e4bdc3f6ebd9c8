/*
 * Settings screen with two rows for choosing ConfigEntity.agree_type, 0 or 1, each row marked by
 * its own check image. processLogic loads the config and marks the current value. A row click sets
 * the value and updates the images and tip text. The title bar's back action saves the config and
 * finishes. configEntity is null until processLogic runs, so clicks and the back action depend on
 * it having run.
 */
package com.gallelor.android.ActiveMeeting7;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.view.TitleBarView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

public class NotifyInvite extends BaseActivity {

	private TitleBarView mTitleBarView;
	private ConfigEntity configEntity;
	
	RelativeLayout notify_only_layout;
	RelativeLayout notify_select_layout;
	ImageView notify_only_img;
	ImageView notify_select_img;
	TextView notify_tip;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notify_only_layout:
			configEntity.agree_type = 0;
			setImgIcon(configEntity.agree_type);
			break;
		case R.id.notify_select_layout:
			configEntity.agree_type = 1;
			setImgIcon(configEntity.agree_type);
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		notify_only_layout = (RelativeLayout) findViewById(R.id.notify_only_layout);
		notify_select_layout = (RelativeLayout) findViewById(R.id.notify_select_layout);
		notify_only_img = (ImageView) findViewById(R.id.notify_only_img);
		notify_select_img = (ImageView) findViewById(R.id.notify_select_img);
		notify_tip = (TextView) findViewById(R.id.notify_tip);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_notify_invite);
	}

	@Override
	protected void processLogic() {
		configEntity = ConfigService.LoadConfig(context);
		setImgIcon(configEntity.agree_type);
	}

	@Override
	protected void setListener() {
		notify_only_layout.setOnClickListener(this);
		notify_select_layout.setOnClickListener(this);
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_notify_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		// Within this class, the config is saved only in this handler.
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigService.SaveConfig(context, configEntity);
				finish();
			}
		});
	}
	
	/**
	 * Any value other than 0 shows the second row and its tip, so values above 1 display the same
	 * as 1.
	 */
	private void setImgIcon(int type) {
		if(type == 0){
			notify_only_img.setVisibility(View.VISIBLE);
			notify_select_img.setVisibility(View.GONE);
			notify_tip.setText(R.string.setting_notify_only_tip);
		}else{
			notify_only_img.setVisibility(View.GONE);
			notify_select_img.setVisibility(View.VISIBLE);
			notify_tip.setText(R.string.setting_notify_select_tip);
		}
	}

}
