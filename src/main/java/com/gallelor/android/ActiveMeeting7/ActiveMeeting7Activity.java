/*
 * Runs the in-meeting screen. onCreate reads the MeetingInfo extra, resets the static room and
 * role state, then creates the engine and enters the room as the local user. The engine reports
 * room changes through a Runnable that only posts MSG_ROOM_CHANGED to mHandler, so OnRoomChanged
 * rebuilds mUserList on the UI thread. Static fields expose the current activity, handler, engine
 * and user list to other screens. Most native* methods forward to mEngine, so they need onCreate
 * to have run first. Button clicks route to video, speech, dialogs, phone dial-in or exit.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.lanrator.vo.MeetingInfo;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.List;

import stub.engine.EwbView;
import stub.engine.MeetEngine;

/**
 * 视频会议界面。由 StartMeeting 启动，"data" 为 MeetingInfo。
 * native 方法交给会议引擎，引擎的房间变化以消息 MSG_ROOM_CHANGED 回到界面线程。
 */
public class ActiveMeeting7Activity extends Activity implements View.OnClickListener {

	/**
	 * Posted by the engine callback; handleMessage tests it after the 1066 settings code and the
	 * CMD bundle command.
	 */
	private static final int MSG_ROOM_CHANGED = 1;

	/**
	 * Set in onCreate and cleared in onDestroy so other classes can reach the live screen; it is
	 * null before the first onCreate and after onDestroy.
	 */
	public static ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
	/**
	 * Recreated in each onCreate; other code can post the 1066 settings message or an
	 * OPEN_CLOSE_VIDEO command to it.
	 */
	public static Handler mHandler = null;
	/**
	 * Replaced with a fresh list in onCreate and kept in step with the engine by OnRoomChanged.
	 */
	public static UserList mUserList = new UserList();
	public static String mRoomName = "";// 房间名 (MeetingInfo 中没有)
	/**
	 * Room id as a string, taken from MeetingInfo.roomId in onCreate.
	 */
	public static String m_roomid = "";
	public static int m_roomtype = 0;// 0 可管理, 1 不能控制单个用户
	/**
	 * True only when MeetingInfo.serverUTF8 is 1.
	 */
	public static boolean mbServerUtf8 = false;
	public static boolean m_ShowMyVideoCloseBtn = false;// 本人视频已打开
	public static boolean m_firstIsAdmin = false;
	public static boolean m_isCanEncodeH265 = false;
	/**
	 * Starts from the saved encodeCodeType preference, where 10 selects H.265 and the default is
	 * 3. It is replaced by SettingDialog's value when a 1066 message arrives.
	 */
	public static boolean m_isUseEncodeH265 = false;
	public static int m_MaxBandWidth = 0;// 0 不限
	public static List<VidEncWindow> m_MySurfaceList = new ArrayList<VidEncWindow>();
	/**
	 * Whiteboard view created in onCreate and laid over the whole main layout.
	 */
	public static EwbView surfaceEwb = null;// 电子白板
	/**
	 * Created in onCreate; static helpers that use it require that to have happened.
	 */
	public static MeetEngine mEngine = null;

	public LayoutInflater inflater;
	public CompoundButton check_video_bottom;
	public CompoundButton check_speak_bottom;
	public boolean m_firstSpeakOpen;

	/**
	 * Created on the first user-list click and reused after that, so OnRoomChanged can refresh it
	 * while it is showing.
	 */
	private Meeting_GridView_Dlg mMeetingDlg = null;
	private TextView m_admin_textview;
	private TextView m_video_info;
	/**
	 * Loaded from ConfigService in onCreate, then replaced by the ConfigEntity carried in each
	 * 1066 message.
	 */
	private ConfigEntity mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_ActiveMeeting7Activity = this;
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.imm_layout_main);

		// The launching intent must carry a MeetingInfo under "data"; the lines below use it
		// directly.
		MeetingInfo info = (MeetingInfo) getIntent().getSerializableExtra("data");
		m_roomid = info.roomId + "";
		mbServerUtf8 = info.serverUTF8 == 1;
		// Static state outlives a previous meeting in the same process, so each flag is reset
		// before entering the new room.
		m_ShowMyVideoCloseBtn = false;
		m_firstIsAdmin = false;
		m_isUseEncodeH265 = getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getInt("encodeCodeType", 3) == 10;
		// userType 1 makes this user the host and 3 the assistant; any other value leaves both
		// flags false.
		UserStatus.bIsAdmin = info.userType == 1;
		UserStatus.bIsAssistant = info.userType == 3;
		UserStatus.bAdminMode = false;
		UserStatus.bSpeakFreeMode = false;

		// The handler is created on the UI thread, so handleMessage runs there and may update
		// views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A 1066 message carries the new ConfigEntity in obj; the info line is redrawn
				// with it and the H.265 choice from SettingDialog.
				if (msg.what == 1066) {// 设置已更改
					mConfig = (ConfigEntity) msg.obj;
					m_isUseEncodeH265 = SettingDialog.m_setisUseEncodeH265;
					ShowVideoInfo();
				} else if ("OPEN_CLOSE_VIDEO".equals(msg.getData().getString("CMD"))) {
					OpenCloseMyVideo();
				} else if (msg.what == MSG_ROOM_CHANGED) {
					OnRoomChanged();
				}
			}
		};

		// 进入会议室：引擎中只有本人，其他用户由引擎加入
		mUserList = new UserList();
		// The callback does no work itself; it posts MSG_ROOM_CHANGED so the update runs through
		// mHandler on the UI thread.
		mEngine = new MeetEngine(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_ROOM_CHANGED);
			}
		});
		// The camera count picks the capability bit. For example, 2 cameras enter with
		// ST_HAVE_CAMERA (0x01) and camCount 2, while none enter with 0 and 0.
		int camCount = Camera.getNumberOfCameras();
		// enterRoom returns this user's id, which later calls use to address the local user.
		UserStatus.mMyUserID = mEngine.enterRoom(info.nickname, info.userType,
				camCount > 0 ? UserStatus.ST_HAVE_CAMERA : 0, camCount);

		((TextView) findViewById(R.id.imm_title)).setText("会议室：" + m_roomid + "    " + info.nickname);
		m_admin_textview = (TextView) findViewById(R.id.imm_admin_textview);
		m_video_info = (TextView) findViewById(R.id.imm_textview_info_id);
		check_video_bottom = (CompoundButton) findViewById(R.id.imm_checkVideo);
		check_video_bottom.setOnClickListener(this);
		check_speak_bottom = (CompoundButton) findViewById(R.id.imm_checkSpeak);
		check_speak_bottom.setOnClickListener(this);
		findViewById(R.id.imm_button_userlist).setOnClickListener(this);
		findViewById(R.id.imm_button_setting).setOnClickListener(this);
		findViewById(R.id.imm_all_menu_electronic_whiteboard).setOnClickListener(this);
		findViewById(R.id.imm_adduserphone).setOnClickListener(this);
		findViewById(R.id.imm_button_exit).setOnClickListener(this);
		// Added after setContentView so it can be placed inside the inflated main layout, filling
		// it.
		surfaceEwb = new EwbView(this);
		((ViewGroup) findViewById(R.id.imm_layout_main)).addView(surfaceEwb,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The config must be loaded before ShowVideoInfo, which reads it.
		mConfig = ConfigService.LoadConfig(this);
		ShowVideoInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imm_checkVideo:
			OpenCloseMyVideo();
			break;
		case R.id.imm_checkSpeak:// 打开或关闭本人发言
			// Uses the check box state after the click: checking it casts this user's voice and
			// unchecking stops it.
			nativeCastUserVoice(UserStatus.mMyUserID, check_speak_bottom.isChecked());
			break;
		case R.id.imm_button_userlist:
			// The dialog is built once; later clicks refresh its list before showing it again.
			if (mMeetingDlg == null) {
				mMeetingDlg = new Meeting_GridView_Dlg(this, R.style.imm_FullHeightDialog1);
			} else {
				mMeetingDlg.updateUserList();
			}
			mMeetingDlg.show();
			break;
		case R.id.imm_button_setting:
			new SettingDialog(this, R.style.imm_FullHeightDialogCenter).show();
			break;
		case R.id.imm_all_menu_electronic_whiteboard:
			Line_width_set_Dlg dlg = new Line_width_set_Dlg(this, R.style.imm_dialog);
			// The dialog starts from the whiteboard's current line width, passed as text.
			dlg.setLineWidth(surfaceEwb.getLineWidth() + "");
			dlg.show();
			break;
		case R.id.imm_adduserphone:
			goCallPhoneActivity();
			break;
		case R.id.imm_button_exit:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the activity reference is cleared; the other static fields keep their values until
		// the next onCreate.
		m_ActiveMeeting7Activity = null;
		super.onDestroy();
	}

	// 按引擎中的用户和状态刷新 mUserList，再刷新打开着的用户列表
	private void OnRoomChanged() {
		// Drops local entries for users who are no longer in the engine; retainAll on the key set
		// removes them from the map itself.
		mUserList.m_usermap.keySet().retainAll(mEngine.users.keySet());
		// Existing UserInfo objects are updated in place, so the LinkedHashMap keeps first-seen
		// order and fields set elsewhere, such as collection, survive.
		for (MeetEngine.User u : mEngine.users.values()) {
			UserList.UserInfo user = mUserList.m_usermap.get(u.userID);
			if (user == null) {
				user = new UserList.UserInfo();
				user.userID = u.userID;
				mUserList.m_usermap.put(u.userID, user);
			}
			user.nickName = u.nickName;
			user.type = u.type;
			user.status = u.status;
			// A user counts as showing when any of their channels is showing.
			user.isShowing = !u.showing.isEmpty();
			// The channel list is rebuilt only when the engine has details for the user; otherwise
			// the previous list stays.
			if (u.details) {
				user.bHaveGetDetailsInfo = 1;
				user.uos.arrVidCap.clear();
				// Example: camCount 2 with channel 1 showing gives (-1, true), (0, false), (1,
				// true). With no cameras the list stays empty.
				if (u.camCount > 0) {
					// 第 0 项代表全部通道
					user.uos.arrVidCap.add(new UserList.VideoShowInfo(-1, user.isShowing));
					for (int ch = 0; ch < u.camCount; ch++) {
						user.uos.arrVidCap.add(new UserList.VideoShowInfo(ch, u.showing.contains(ch)));
					}
				}
			}
		}
		// Only a visible dialog is refreshed; a hidden one is updated on the next user-list click.
		if (mMeetingDlg != null && mMeetingDlg.isShowing()) {
			mMeetingDlg.updateUserList();
		}
	}

	// 打开或关闭本人视频
	private void OpenCloseMyVideo() {
		// Reads the check box state, so this works both for clicks and for the OPEN_CLOSE_VIDEO
		// command; the local video uses channel 0.
		m_ShowMyVideoCloseBtn = check_video_bottom.isChecked();
		mEngine.showVideo(UserStatus.mMyUserID, 0, m_ShowMyVideoCloseBtn);
	}

	// 设置中选择显示视频信息时显示分辨率、帧速和带宽
	private void ShowVideoInfo() {
		// With the ConfigEntity defaults, the text is "320*240  15fps  256 kbps  H.264", but it is
		// shown only if isShowVideoInfo is true.
		m_video_info.setVisibility(mConfig.isShowVideoInfo ? View.VISIBLE : View.GONE);
		m_video_info.setText(mConfig.previewSize + "  " + mConfig.frameRate + "fps  " + mConfig.flow + " kbps"
				+ (m_isUseEncodeH265 ? "  H.265" : "  H.264"));
	}

	public void goInviteActivityInputActivity() {
		startActivity(new Intent(this, OrgContactMeetingActivity.class));
	}

	public void goCallPhoneActivity() {
		startActivity(new Intent(this, CallPhoneActivity.class));
	}

	public void OpenbAdminMode(boolean bShow) {
		// The text is always the host-mode string; bShow only decides whether it is visible.
		m_admin_textview.setText(R.string.imm_room_mode_master);
		m_admin_textview.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	public void CloseAdminMode() {
		m_admin_textview.setVisibility(View.GONE);
	}

	// 打开本人发言
	public void SpeakOpen() {
		// Sends the cast to the engine first, then checks the box. setChecked does not call
		// onClick, so the cast is not sent twice.
		nativeCastUserVoice(UserStatus.mMyUserID, true);
		check_speak_bottom.setChecked(true);
	}

	// 以下交给会议引擎
	public static void nativeUserStatus(int userID, int stBit, boolean bOn) {
		// Turns one status bit on or off for one user, for example ST_HANDUP (0x02).
		mEngine.setStatus(userID, stBit, bOn);
	}

	public static void nativeOpenCloseVideo(int userID, int channel) {
		// Toggles the channel: it asks the engine whether the channel is showing and sets the
		// opposite.
		mEngine.showVideo(userID, channel, !mEngine.isShowing(userID, channel));
	}

	public static void nativeAskUserDetails(int userID) {
		mEngine.askDetails(userID);
	}

	public static void nativeNv21ToYv12(byte[] data, int width, int height) {
		// A static call on MeetEngine, so it does not need the engine instance created in
		// onCreate.
		MeetEngine.nv21ToYv12(data, width, height);
	}

	public static void nativeNv21ToNv12(byte[] data, int width, int height) {
		MeetEngine.nv21ToNv12(data, width, height);
	}

	// 电话用户 (type 9, 无视频, 不可控制) 拨入会议, 语音广播
	public static void nativeCallPhone(String phone) {
		// Each number enters as its own user of type 9, with voice cast on and no cameras.
		mEngine.enterRoom(phone, 9, UserStatus.ST_VOICECAST, 0);
	}

	// userID 为 0 时对所有用户
	public void nativeCastUserVideo(int userID, int channel, boolean bCast) {
		// The same flag both shows the channel and sets the video cast bit, so the two switch
		// together.
		mEngine.showVideo(userID, channel, bCast);
		mEngine.setStatus(userID, UserStatus.ST_VIDEOCAST, bCast);
	}

	public void nativeCastUserVoice(int userID, boolean bCast) {
		mEngine.setStatus(userID, UserStatus.ST_VOICECAST, bCast);
	}

	public void nativeChangeClassStatus(int mode, boolean bOn) {
		mEngine.changeClassStatus(mode, bOn);
	}
}
