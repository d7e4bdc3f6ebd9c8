/*
 * Welcome screen built on BaseActivity's setup order. processLogic skips straight to room joining
 * when the saved userId is positive, and it runs again on restart, so coming back from login also
 * skips ahead. The footer buttons open joining or login, or start a demo meeting as an anonymous
 * guest.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Intent;
import android.view.View;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

/**
 * 欢迎页(退出登录后进入)：底部的加入会议、体验会议、登录
 */
public class WhatActivity extends BaseActivity {

	private View what_footer_join, what_footer_demo, what_footer_login;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findViewById() {
		what_footer_join = findViewById(R.id.what_footer_join);
		what_footer_demo = findViewById(R.id.what_footer_demo);
		what_footer_login = findViewById(R.id.what_footer_login);
	}

	@Override
	protected void setListener() {
		what_footer_join.setOnClickListener(this);
		what_footer_demo.setOnClickListener(this);
		what_footer_login.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// 已登录时进入首页，同 MainActivity
		if (SpUtil.getSharePerference(this).getInt("userId", 0) > 0) {
			startActivity(new Intent(this, JoinRoomActivity.class));
			// Finishing removes the welcome screen, so Back does not return to it.
			finish();
		}
	}

	// 从登录页回来
	@Override
	protected void onRestart() {
		super.onRestart();
		processLogic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.what_footer_join:
			startActivity(new Intent(this, JoinAnyoneRoomActivity.class));
			break;
		case R.id.what_footer_demo:
			// 以游客身份匿名进入体验会议室
			MeetingInfo meetingInfo = new MeetingInfo();
			// The room id comes from a string resource, so that resource must hold digits or
			// parseInt throws.
			meetingInfo.roomId = Integer.parseInt(getString(R.string.demo_room_id_1276));
			meetingInfo.roompass = getString(R.string.demo_room_pass_1276);
			meetingInfo.isAnonymous = 1;
			// The random suffix from getRandomCode(4) varies the guest nicknames.
			meetingInfo.nickname = "guest" + CommonUtil.getRandomCode(4);
			// Type 2 is neither host (1) nor assistant (3), so the meeting screen gives this guest
			// no room control.
			meetingInfo.userType = 2;
			new StartMeeting().start(this, meetingInfo);
			break;
		case R.id.what_footer_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}
	}
}
