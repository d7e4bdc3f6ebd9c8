/*
 * Shows the signed-in account's settings screen and sends each row tap to another activity. It
 * reads the login name, nickname, user number and user type from the preferences returned by
 * SpUtil. onCreateView must call findViewById before setListener, because the listeners are
 * attached to the view fields and the preferences object that findViewById assigns. onResume then
 * rereads the login name and nickname from those preferences. Logging out removes the stored
 * account keys, starts WhatActivity and finishes the host activity.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.gallelor.android.ActiveMeeting7.NotifyInvite;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.RechargeActivity;
import com.gallelor.android.ActiveMeeting7.RechargeSearchActivity;
import com.gallelor.android.ActiveMeeting7.RoomInfoSettingActivity;
import com.gallelor.android.ActiveMeeting7.UserInfoSettingActivity;
import com.gallelor.android.ActiveMeeting7.WhatActivity;

public class UserSettingFragment extends Fragment {

	private Context mContext;
	private View mBaseView;
	private String username;
	private String nickname;
	private TextView nickname_tv;
	private TextView username_tv;
	private RelativeLayout user_info_rl;
	private LinearLayout exit_rl;
	private RelativeLayout room_info_rl;
	private RelativeLayout recharge_rl;
	private RelativeLayout recharge_record_rl;
	private RelativeLayout notify_setting;
	TextView company_service_line;
	private TextView orgnumber_tv;
	private SharedPreferences sp;
	private String usernumber;
	private View lineView1;
	private View lineView2;
	private View lineView3;
	private TextView tv_login_version;
	/**
	 * Counts down once per tap on the version text. Starting from 5, the fifth tap brings it to 0
	 * and the sixth makes it -1, so the test flag is written on the sixth tap and again on every
	 * later tap.
	 */
	private int version_click_time = 5;
	/**
	 * 供activity回调的接口
	 */
	private IRoomFragmentListener mIRoomFragmentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_setting, null);
		// Binding comes first, because setListener dereferences every field it assigns and
		// onResume uses the preferences it loads.
		findViewById();
		setListener();
		return mBaseView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Values are read again on each resume, so edits saved to preferences by another screen
		// show here on return.
		username = sp.getString("loginname", "");
		nickname = sp.getString("nickname", "");
		nickname_tv.setText(nickname);
		username_tv.setText(username);
	}

	private void findViewById() {
		nickname_tv = (TextView) mBaseView.findViewById(R.id.nickname);
		username_tv = (TextView) mBaseView.findViewById(R.id.username);
		orgnumber_tv = (TextView) mBaseView.findViewById(R.id.orgnumber);
		user_info_rl = (RelativeLayout) mBaseView
				.findViewById(R.id.user_info_rl);
		exit_rl = (LinearLayout) mBaseView.findViewById(R.id.exit_rl);
		room_info_rl = (RelativeLayout) mBaseView
				.findViewById(R.id.room_info_rl);
		recharge_rl = (RelativeLayout) mBaseView.findViewById(R.id.recharge_rl);
		recharge_record_rl = (RelativeLayout) mBaseView
				.findViewById(R.id.recharge_record_rl);
		notify_setting = (RelativeLayout) mBaseView
				.findViewById(R.id.notify_setting);
		lineView1 = mBaseView.findViewById(R.id.lineView1);
		lineView2 = mBaseView.findViewById(R.id.lineView2);
		lineView3 = mBaseView.findViewById(R.id.lineView3);
		tv_login_version = (TextView) mBaseView
				.findViewById(R.id.tv_login_version);

		// Assigned here and nowhere else; onResume, the listeners and removeLoginInfo all rely on
		// this instance.
		sp = SpUtil.getSharePerference(mContext);
		username = sp.getString("loginname", "");
		nickname = sp.getString("nickname", "");
		usernumber = sp.getString("usernumber", "");
		nickname_tv.setText(nickname);
		username_tv.setText(username);

		if (sp.getInt("userType", 0) > 0) {// 组织用户：隐藏房间信息和充值项，显示组织号码
			username_tv.setVisibility(View.GONE);
			room_info_rl.setVisibility(View.GONE);
			recharge_rl.setVisibility(View.GONE);
			recharge_record_rl.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
			lineView2.setVisibility(View.GONE);
			lineView3.setVisibility(View.GONE);

			// Puts spaces around the first '0' only when a 0 exists past the first character. For
			// example "12304" becomes "123 0 4". A 0 at index 0 (indexOf gives 0) or no 0 at all
			// (indexOf gives -1) leaves the number as is, and later zeros are never touched.
			if (usernumber.indexOf("0", 0) > 0) {
				usernumber = usernumber.substring(0, usernumber.indexOf("0", 0))
						+ " "
						+ 0
						+ " "
						+ usernumber
								.substring(usernumber.indexOf("0", 0) + 1,
										usernumber.length());
			}
			// The label from resources is prefixed to the possibly spaced number.
			orgnumber_tv
					.setText(getString(R.string.setting_userinfo_liveucname)
							+ usernumber);
		} else {// 基础版用户不显示orgnumber
			orgnumber_tv.setVisibility(View.GONE);
		}

		tv_login_version.setText(mContext.getString(R.string.setting_version)
				+ CommonUtil.getAppVersionName(mContext));
		// Must be bound here, before setListener, because setListener attaches a click handler to
		// it.
		company_service_line = (TextView) mBaseView
				.findViewById(R.id.company_service_line);
	}

	private void setListener() {
		// 用户信息
		user_info_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						UserInfoSettingActivity.class);
				startActivity(intent);
			}

		});

		// 会议室信息
		room_info_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						RoomInfoSettingActivity.class);
				startActivity(intent);
			}

		});

		// 安全退出
		exit_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled by back or an outside tap, so the user must pick
				// either confirm or cancel; cancel has no listener and just closes it.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.setting_exit)
						.setMessage(getString(R.string.setting_exit_cfg))
						.setCancelable(false)
						.setPositiveButton(R.string.setting_exit_btn,
								new DialogInterface.OnClickListener() {

									// The stored account keys are removed before navigating away
									// and finishing the host.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 清除帐号信息
										removeLoginInfo();
										// 跳转至登录
										gotoLogout();
									}
								})
						.setNegativeButton(R.string.contact_btn_cance, null)
						.create().show();
			}
		});

		// 充值
		recharge_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入充值界面
				Intent intent = new Intent(mContext, RechargeActivity.class);
				startActivity(intent);
			}

		});
		// 充值记录
		recharge_record_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入充值记录界面
				Intent intent = new Intent(mContext,
						RechargeSearchActivity.class);
				startActivity(intent);
			}

		});
		company_service_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打电话
				CommonUtil.callCompanyTel(mContext);
			}

		});

		notify_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通知开关界面
				Intent intent = new Intent(mContext, NotifyInvite.class);
				startActivity(intent);
			}

		});

		tv_login_version.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 多次点击版本号后开启测试更新标记
				version_click_time--;
				// Strictly below zero, so five taps are not enough; see the counter's starting
				// value.
				if (version_click_time < 0) {
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("UPDATE_TEST_TAG", true);
					// commit writes synchronously, so the flag is on disk before the toast
					// appears.
					ed.commit();
					CommonUtil.showToast(mContext,
							R.string.server_update_test_info, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 清除帐号信息
	 */
	private void removeLoginInfo() {
		// Removes these 13 keys one at a time through SpUtil. Other keys, such as UPDATE_TEST_TAG,
		// are kept. Because userType is removed, a later getInt("userType", 0) falls back to 0.
		SpUtil.removeSharedPerference(sp, "userId");
		SpUtil.removeSharedPerference(sp, "username");
		SpUtil.removeSharedPerference(sp, "password");
		SpUtil.removeSharedPerference(sp, "email");
		SpUtil.removeSharedPerference(sp, "mphone");
		SpUtil.removeSharedPerference(sp, "enterprisename");
		SpUtil.removeSharedPerference(sp, "loginname");
		SpUtil.removeSharedPerference(sp, "nickname");
		SpUtil.removeSharedPerference(sp, "orgloginname");
		SpUtil.removeSharedPerference(sp, "orgnumber");
		SpUtil.removeSharedPerference(sp, "usernumber");
		SpUtil.removeSharedPerference(sp, "userType");
		SpUtil.removeSharedPerference(sp, "loged.notify.room.infos.storage.json");
	}

	private void gotoLogout() {
		// The host is finished after starting the next screen, so pressing back does not return to
		// this settings screen.
		Intent intent = new Intent(mContext, WhatActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host does not implement the interface, the cast exception is swallowed and the
		// listener field stays null.
		try {
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		} catch (Exception e) {
		}
	}

}
