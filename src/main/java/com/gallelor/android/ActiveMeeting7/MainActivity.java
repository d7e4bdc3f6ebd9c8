package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

public class MainActivity extends BaseActivity {

	public static final String GOTOLOGIN_EXRTA = "go_to_login";
	public static final String GOTOREG_EXRTA = "go_to_reg";

	private Context mContext;
	private RelativeLayout main_memu;
	private Button btn_reg, btn_join_meet, btn_login;
	private long mExitTime;
	private SharedPreferences sp;
	private int userId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_meet:
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent);
			// Join closes this screen so back cannot return to it, while register and login leave
			// it on the stack.
			finish();
			break;
		case R.id.btn_reg:
			Intent intentReg = new Intent(mContext, RegisterActivity.class);
			startActivity(intentReg);
			break;
		case R.id.btn_login:
			Intent intentLogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentLogin);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		main_memu = (RelativeLayout) findViewById(R.id.main_memu);
		btn_join_meet = (Button) findViewById(R.id.btn_join_meet);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// The default of 0 means no saved user, and any positive id counts as logged in.
		userId = sp.getInt("userId", 0);
		if(userId>0){
			gotoJoinList();
		}
		// Still runs after gotoJoinList, because finish() does not stop the rest of this method.
		initCopyright();
	}
	
	private void gotoJoinList(){
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void setListener() {
		btn_join_meet.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast; a second press
			// 1500 ms later exits, one 2500 ms later just shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.exist_app_ts, Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
				System.exit(0);
			}

		}
		// Returning true for back consumes it, so the default back handling never runs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void initCopyright() {
		// 添加版权信息
		TextView copyright = (TextView) findViewById(R.id.copyright);
		String versionName = CommonUtil.getAppVersionName(context);
		copyright.setText(getString(R.string.copyright) + versionName);
	}
}
