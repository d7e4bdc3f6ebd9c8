/*
 * Shows the export-contacts screen with an animated body and two buttons: cancel returns to
 * JoinRoomActivity and export opens LocalConstactActivity, each finishing this screen afterwards.
 * onCreate sets mContext before findViewById, which needs it to load the animation.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;

import cn.com.lanrator.view.TitleBarView;

/** 
 * 功能描述： 导出联系人
 */
public class ExportConstactActivity extends FragmentActivity {	
	private Button btn_cancel;
	private Button btn_export_constact;
	private TableLayout export_constact_body;
	private Context mContext;
	private TitleBarView mTitleBarView;
	
	/**
	 * initTitle must follow findViewById because it uses mTitleBarView, and setListener needs both
	 * buttons already found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_constact);
		mContext = this;
		findViewById();
		initTitle();
		setListener();
		processLogic();
	}
	

	private void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_export_constact = (Button) findViewById(R.id.btn_export_constact);
		
		export_constact_body = (TableLayout)findViewById(R.id.export_constact_body );
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.login_anim);
		// setFillAfter keeps the body in the animation's end state once it finishes instead of
		// snapping back.
		animation.setFillAfter(true);
		export_constact_body.startAnimation(animation);
		
	}

	private void processLogic() {
	}

	private void setListener() {
		btn_cancel.setOnClickListener(cancelClickClickListener);
		btn_export_constact.setOnClickListener(exportClickClickListener);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.export_constact_title);
	}


	// 取消，返回主界面
	private View.OnClickListener cancelClickClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing after starting the next screen removes this one from the back stack, so
			// going back from there does not return here.
			Intent intent = new Intent(mContext,JoinRoomActivity.class);
			startActivity(intent);
			finish();
		}
	};

	// 进入本地联系人页面
	private View.OnClickListener exportClickClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,LocalConstactActivity.class);
			startActivity(intent);
			finish();
		}
	};
}
