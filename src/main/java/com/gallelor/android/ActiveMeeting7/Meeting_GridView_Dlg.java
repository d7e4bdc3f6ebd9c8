/*
 * Shows the meeting's participants as a paged list inside a dialog and drives host controls from
 * it. The constructor loads the layout, binds views in init, then fills the first page through
 * updateUserList. updateUserList rebuilds a filtered, sorted list from the activity's static user
 * map, copies one page into mPageUserList and asks native code for details of users on that page.
 * It also sets room-mode labels from UserStatus. SetAdminMode picks a camera channel for a user,
 * trying SetCastUserVideo first and falling back to nativeOpenCloseVideo. Clicking the room-mode
 * row flips UserStatus.bAdminMode, sends both class-status flags to native code and relabels the
 * button.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.UserListAdapter;
import cn.com.lanrator.adapter.VideoShowInfoAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.gallelor.android.domain.ConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Meeting_GridView_Dlg extends Dialog implements View.OnClickListener {

	String strWX_APP_ID = "YOUR_WX_APP_ID";

	int userType = 0;
	ListView m_meeting_gridView = null;

	TextView mCountOnline;

	PopupWindow popupWindow;

	/**
	 * Page size, used both to count pages and to slice mShownUserList; updateUserList divides by
	 * it, so it must stay nonzero.
	 */
	private int m_pageshowusersum = 10;

	/**
	 * 1-based index of the visible page; the page buttons move it and updateUserList clamps it to
	 * m_sumPage.
	 */
	public int m_curPage = 1;

	/**
	 * Number of pages, rounded up: 23 shown users give two full pages plus a remainder, so 3.
	 */
	public int m_sumPage = 1;

	/**
	 * Static, so all instances share it and each constructor call replaces it with a new empty
	 * list; holds the filtered, sorted users of every page.
	 */
	public static List<UserList.UserInfo> mShownUserList = null;

	/**
	 * Static slice for the visible page, handed to UserListAdapter; holds at most
	 * m_pageshowusersum entries.
	 */
	public static List<UserList.UserInfo> mPageUserList = null;

	/**
	 * Snapshot of the user map's values, rebuilt by SetUserlist on every refresh before filtering.
	 */
	List<UserList.UserInfo> mappingList = null;

	private ConfigEntity configEntity;

	private String[] texts = null;
	private int[] images = null;

	Button m_uppagebtn = null;
	Button m_downpagebtn = null;

	LinearLayout imm_online_please_id_layout;
	LinearLayout imm_room_mode_layout;
	LinearLayout imm_room_info_layout;
	Button m_addusermsm = null;
	Button m_adduserphone = null;
	Button m_adduserweixin = null;
	Button m_room_mode = null;
	Button m_online_please_id = null;
	TextView imm_room_info;
	ImageView imm_room_mode_icon;
	/**
	 * Static, so one dialog at a time; closeProgressDialog nulls it and the next show builds a new
	 * one.
	 */
	private static ProgressDialog progressDialog = null;// 加载对话框

	/**
	 * Built lazily by initDialogVideoSelect the first time SetAdminMode sees a user with more than
	 * two capture entries.
	 */
	private Dialog mDlgVideoSelect = null;
	private LinearLayout layVideoSelect = null;
	private ListView mListVideoSelect = null;
	UserListAdapter adapter = null;
	ActiveMeeting7Activity m_context;
	private SharedPreferences sp;
	/**
	 * The context must be an ActiveMeeting7Activity or the cast below throws. The order matters:
	 * setContentView comes before init so findViewById finds the views, and init comes before
	 * updateUserList so the views it touches are non-null.
	 */
	public Meeting_GridView_Dlg(Context context, int theme) {
		super(context, theme);

		m_context = (ActiveMeeting7Activity) context;

		setContentView(R.layout.imm_layout_meetlist_gridview);

		mShownUserList = new ArrayList<UserList.UserInfo>();
		mPageUserList = new ArrayList<UserList.UserInfo>();

		mappingList = new ArrayList<UserList.UserInfo>(
				ActiveMeeting7Activity.mUserList.m_usermap.values());
		
		sp = SpUtil.getSharePerference(m_context);
		// Read with default 0 when the key is absent.
		userType = sp.getInt("userType", 0);

		init();

		updateUserList();
	}

	/**
	 * Builds the panel-themed picker dialog, which closes on a touch outside it; SetAdminMode sets
	 * a new adapter and click handler on its ListView for each user.
	 */
	private void initDialogVideoSelect() {
		mDlgVideoSelect = new Dialog(m_context, android.R.style.Theme_Panel);

		layVideoSelect = (LinearLayout) m_context.inflater.inflate(
				R.layout.imm_list_video_select, null);

		mListVideoSelect = (ListView) layVideoSelect
				.findViewById(R.id.imm_listview_videoselect);

		mDlgVideoSelect.setCanceledOnTouchOutside(true);

		mDlgVideoSelect.setContentView(layVideoSelect);
	}

	/**
	 * Returns early when the user map is empty, so the previous page stays on screen. Any
	 * exception thrown inside is caught and ignored, leaving the views as far as they got.
	 */
	public void updateUserList() {

		try {
			if ((ActiveMeeting7Activity.mUserList.m_usermap.size() == 0)) {
				return;
			}

			SetUserlist();

			mPageUserList.clear();

			// Ceiling division: 20 users give exactly 2 pages, 21 give 2 + 1 = 3.
			if (mShownUserList.size() % m_pageshowusersum == 0) {
				m_sumPage = mShownUserList.size() / m_pageshowusersum;
			} else {
				m_sumPage = mShownUserList.size() / m_pageshowusersum + 1;
			}

			// init starts both page buttons hidden; they are shown here once there is more than
			// one page.
			if (m_sumPage > 1) {
				m_uppagebtn.setVisibility(View.VISIBLE);
				m_downpagebtn.setVisibility(View.VISIBLE);
			}

			// Clamps the current page when the list has shrunk. If every user is filtered out,
			// m_sumPage is 0, m_curPage becomes 1 and the page stays empty.
			if (m_curPage > m_sumPage) {
				m_curPage = Math.max(m_sumPage, 1);
			}

			// With m_sumPage 0 (all users filtered out) control goes to the else branch, where
			// m_curPage is 1, the loop starts at index 0 of an empty list and the page stays
			// empty.
			if (m_sumPage == 1) {
				m_curPage = 1;

				for (int i = 0; i < mShownUserList.size(); i++) {
					mPageUserList.add(mShownUserList.get(i));
				}
			} else {
				mPageUserList.clear();
				int nsum = 0;
				// The start index is (page - 1) * size: with 23 users, page 3 starts at 20 and
				// takes indices 20 to 22, ending at the list's end before reaching 10.
				for (int i = (m_curPage - 1) * m_pageshowusersum; i < mShownUserList
						.size(); i++) {
					mPageUserList.add(mShownUserList.get(i));

					nsum++;

					if (nsum == m_pageshowusersum) {
						break;
					}
				}
			}

			// Details are requested only for users on the visible page.
			GetNativeAskUserDetails();

			// The adapter keeps a reference to mPageUserList, so later pages refill that same list
			// and just notify. Reassigning the list would detach it from the adapter.
			if (m_meeting_gridView.getAdapter() == null) {
				adapter = new UserListAdapter(m_context, mPageUserList, this);
				m_meeting_gridView.setAdapter(adapter);
			} else {
				((UserListAdapter) m_meeting_gridView.getAdapter())
						.notifyDataSetChanged();
			}

			// Non-host branch: hides the invite and room-mode rows and writes "label
			// roomName(roomId)" into the room-info line, with the label chosen from the four
			// combinations of bAdminMode and bSpeakFreeMode.
			if (!UserStatus.isAdminControl()) {
				imm_online_please_id_layout.setClickable(false);
				imm_room_mode_layout.setClickable(false);

				imm_online_please_id_layout.setVisibility(View.GONE);
				imm_room_mode_layout.setVisibility(View.GONE);

				m_online_please_id.setTextColor(m_context.getResources()
						.getColor(R.color.imm_gray_font));
				m_room_mode.setTextColor(m_context.getResources().getColor(
						R.color.imm_gray_font));

				if (UserStatus.bAdminMode && !UserStatus.bSpeakFreeMode) {

					imm_room_info
							.setText(m_context
									.getString(R.string.imm_room_mode_master)
									+ " "
									+ ActiveMeeting7Activity.mRoomName
									+ "("
									+ ActiveMeeting7Activity.m_roomid + ")");
				} else if (UserStatus.bAdminMode && UserStatus.bSpeakFreeMode) {

					imm_room_info
							.setText(m_context
									.getString(R.string.imm_room_mode_master_free)
									+ " "
									+ ActiveMeeting7Activity.mRoomName
									+ "("
									+ ActiveMeeting7Activity.m_roomid + ")");
				} else if (!UserStatus.bAdminMode && UserStatus.bSpeakFreeMode) {

					imm_room_info
							.setText(m_context
									.getString(R.string.imm_room_mode_free)
									+ " "
									+ ActiveMeeting7Activity.mRoomName
									+ "("
									+ ActiveMeeting7Activity.m_roomid + ")");
				} else {

					imm_room_info
							.setText(m_context
									.getString(R.string.imm_room_mode_free_no)
									+ " "
									+ ActiveMeeting7Activity.mRoomName
									+ "("
									+ ActiveMeeting7Activity.m_roomid + ")");
				}

			} else {
				// Host branch: the invite row is hidden when CommonUtil.getResourceID returns a
				// positive ID for the name held in imm_is_hide_room_invite.
				int resID = CommonUtil.getResourceID(m_context,
						m_context.getString(R.string.imm_is_hide_room_invite),
						"string", 0);
				if (resID > 0) {
					imm_online_please_id_layout.setVisibility(View.GONE);
				}

				imm_room_info_layout.setVisibility(View.GONE);

				// The button names the opposite action: in admin mode it offers closing that mode,
				// otherwise opening it.
				if (UserStatus.bAdminMode) {
					m_room_mode.setText(m_context
							.getString(R.string.imm_room_mode_close_master));
					imm_room_mode_icon
							.setImageResource(R.drawable.imm_room_mode_icon_master);
				} else {
					m_room_mode.setText(m_context
							.getString(R.string.imm_room_mode_open_master));
					imm_room_mode_icon
							.setImageResource(R.drawable.imm_room_mode_icon_free);
				}

			}

			String strOnline = m_context.getString(R.string.imm_count_online);
			Spanned textspan;

			// The format string receives the count of filtered users across all pages, not only
			// the visible page.
			textspan = Html
					.fromHtml(String.format(strOnline, mShownUserList.size()));
			mCountOnline.setText(textspan);
		} catch (Exception e) {
		}
	}

	/**
	 * Decides by the number of capture entries. More than two opens the picker, exactly two uses
	 * entry 1's channel, and fewer use channel 0 with isMoreInfo false. On every path
	 * SetCastUserVideo runs first, and nativeOpenCloseVideo runs only when it returns false.
	 */
	public void SetAdminMode(final UserList.UserInfo user) {
		if (user.getCapCount() > 2) {
			if (mDlgVideoSelect == null) {
				initDialogVideoSelect();
			}

			VideoShowInfoAdapter adapter = new VideoShowInfoAdapter(m_context,
					user.getCapArray());

			mListVideoSelect.setAdapter(adapter);

			mListVideoSelect
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Row 0 applies the toggle to each capture entry from index 1 upward,
							// each with its own fallback.
							if (position == 0) {
								for (int i = 1; i < user.getCapCount(); i++) {
									boolean handled = SetCastUserVideo(
											user,
											user.userID,
											user.getCapArray().get(i)
													.getChannel(), true);
									if (!handled) {
										ActiveMeeting7Activity
												.nativeOpenCloseVideo(
														user.userID,
														user.getCapArray()
																.get(i)
																.getChannel());
									}
								}
							} else {

								boolean handled = SetCastUserVideo(user,
										user.userID, user.getCapArray()
												.get(position).getChannel(),
										true);
								// When the cast path handled the choice, the dialog closes here
								// and the log below is skipped.
								if (handled) {
									mDlgVideoSelect.dismiss();
									return;
								}
								int channel = user.getCapArray()
										.get(position).getChannel();
								ActiveMeeting7Activity.nativeOpenCloseVideo(
										user.userID, channel);
								Log.i("meetinggridview", "user.userID="
										+ user.userID + "   cannel=" + channel);
							}

							mDlgVideoSelect.dismiss();
						}
					});

			mDlgVideoSelect.show();

		} else if (user.getCapCount() == 2) {
			// Entry 1's channel is used; entry 0 is not acted on in this case.
			int channel = user.getCapArray().get(1).getChannel();
			Log.i("meetinggridview", "user.userID=" + user.userID
					+ "   cannel=" + channel);
			boolean handled = SetCastUserVideo(user, user.userID, channel, true);
			if (!handled) {
				ActiveMeeting7Activity.nativeOpenCloseVideo(user.userID,
						channel);
			}
		} else {
			boolean handled = SetCastUserVideo(user, user.userID, 0, false);
			if (!handled) {
				ActiveMeeting7Activity.nativeOpenCloseVideo(user.userID, 0);
			}
		}
	}

	/**
	 * Returns true only in room type 0 with admin mode on and UserStatus.isAdminControl() true. In
	 * that case it toggles casting of the user's video and voice together, and callers then skip
	 * nativeOpenCloseVideo. Otherwise it does nothing and returns false.
	 */
	public boolean SetCastUserVideo(UserList.UserInfo user, int userID,
			int userchannel, boolean isMoreInfo) {
		boolean ret = false;
		if ((ActiveMeeting7Activity.m_roomtype == 0)
				&& (UserStatus.bAdminMode)
				&& (UserStatus.isAdminControl())) {
			ret = true;
			if (isMoreInfo) {
				// The showing state is read from uos.arrVidCap at the same index as the matching
				// capture entry, so the two lists are taken as index-aligned. If no entry matches
				// the channel, nothing is cast, yet ret is already true.
				for (int i = 0; i < user.getCapArray().size(); i++) {
					if (user.getCapArray().get(i).getChannel() == userchannel) {
						if (user.uos.arrVidCap.get(i).isShowing() == true) {

							m_context.nativeCastUserVideo(userID, userchannel,
									false);
							m_context.nativeCastUserVoice(userID, false);
						} else {

							m_context.nativeCastUserVideo(userID, userchannel,
									true);
							m_context.nativeCastUserVoice(userID, true);
						}
					}
				}
			} else {

				// Without per-channel detail, the ST_VIDEOCAST bit of user.status decides: set
				// turns casting off, clear turns it on.
				if ((user.status & UserStatus.ST_VIDEOCAST) != 0) {

					m_context.nativeCastUserVideo(userID, userchannel, false);
					m_context.nativeCastUserVoice(userID, false);
				} else {

					m_context.nativeCastUserVideo(userID, userchannel, true);
					m_context.nativeCastUserVoice(userID, true);
				}
			}
		}

		return ret;
	}

	/**
	 * Shows a 120 by 120 pixel popup directly above the view v.
	 */
	private void showPopUp(View v) {

		LinearLayout layout1 = new LinearLayout(m_context);

		layout1.setBackgroundColor(Color.GRAY);

		LinearLayout layout_sendfile = (LinearLayout) m_context.inflater
				.inflate(R.layout.imm_fenpingdlg, null);

		layout1.addView(layout_sendfile);

		popupWindow = new PopupWindow(layout1, 120, 120);

		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);

		// A background is what lets a PopupWindow close on outside touches on older Android
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];

		v.getLocationOnScreen(location);

		// getHeight returns the 120 set above, so for v at screen y 500 the popup's top lands at y
		// 380.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - popupWindow.getHeight());
	}

	/**
	 * Moves focus to the first row when the list has items. The adapter must already be attached
	 * by updateUserList, since getAdapter is cast and called directly.
	 */
	public void SetFocusableBtn() {

		if (((UserListAdapter) m_meeting_gridView.getAdapter()).getCount() > 0) {
			m_meeting_gridView.setSelection(0);
			m_meeting_gridView.setFocusable(true);
			m_meeting_gridView.setFocusableInTouchMode(true);
			m_meeting_gridView.requestFocus();
		}

	}

	/**
	 * Binds views and listeners and sets the initial visibility of the page buttons and host rows.
	 */
	public void init() {

		m_uppagebtn = (Button) findViewById(R.id.uppagebtn);
		m_downpagebtn = (Button) findViewById(R.id.downpagebtn);
		m_downpagebtn.setOnClickListener(this);
		m_uppagebtn.setOnClickListener(this);

		m_downpagebtn.setVisibility(View.GONE);
		m_uppagebtn.setVisibility(View.GONE);

		m_meeting_gridView = (ListView) findViewById(R.id.imm_gridview_meetingid);

		mCountOnline = (TextView) findViewById(R.id.imm_tvCount);

		m_addusermsm = (Button) findViewById(R.id.imm_adduser);

		m_adduserphone = (Button) findViewById(R.id.imm_adduserphone);

		m_adduserweixin = (Button) findViewById(R.id.imm_adduserweixin);

		m_room_mode = (Button) findViewById(R.id.imm_room_mode);

		m_online_please_id = (Button) findViewById(R.id.imm_online_please_id);

		imm_room_info = (TextView) findViewById(R.id.imm_room_info);

		imm_room_mode_icon = (ImageView) findViewById(R.id.imm_room_mode_icon);

		imm_room_mode_layout = (LinearLayout) findViewById(R.id.imm_room_mode_layout);

		imm_online_please_id_layout = (LinearLayout) findViewById(R.id.imm_online_please_id_layout);

		imm_room_info_layout = (LinearLayout) findViewById(R.id.imm_room_info_layout);

		imm_room_info.setSelected(true);

		m_addusermsm.setOnClickListener(this);
		m_adduserphone.setOnClickListener(this);
		m_adduserweixin.setOnClickListener(this);
		imm_room_mode_layout.setOnClickListener(this);// 房间模式

		imm_online_please_id_layout.setOnClickListener(this);
		m_adduserweixin.setVisibility(View.VISIBLE);
		// Same non-host setup as in updateUserList, but with only two room-info labels chosen by
		// bAdminMode.
		if (!UserStatus.isAdminControl()) {
			imm_online_please_id_layout.setClickable(false);
			imm_room_mode_layout.setClickable(false);

			imm_online_please_id_layout.setVisibility(View.GONE);
			imm_room_mode_layout.setVisibility(View.GONE);

			m_online_please_id.setTextColor(m_context.getResources().getColor(
					R.color.imm_gray_font));
			m_room_mode.setTextColor(m_context.getResources().getColor(
					R.color.imm_gray_font));

			if (UserStatus.bAdminMode) {
				imm_room_info.setText(m_context
						.getString(R.string.imm_room_mode_master)
						+ " "
						+ ActiveMeeting7Activity.mRoomName
						+ "("
						+ ActiveMeeting7Activity.m_roomid + ")");
			} else {
				imm_room_info.setText(m_context
						.getString(R.string.imm_room_mode_free)
						+ " "
						+ ActiveMeeting7Activity.mRoomName
						+ "("
						+ ActiveMeeting7Activity.m_roomid + ")");
			}
		} else {
			// Host branch: here the invite row is hidden when mbServerUtf8 is false.
			if (ActiveMeeting7Activity.mbServerUtf8 == false) {
				imm_online_please_id_layout.setVisibility(View.GONE);
			}

			imm_room_info_layout.setVisibility(View.GONE);

			if (UserStatus.bAdminMode) {
				m_room_mode.setText(m_context
						.getString(R.string.imm_room_mode_close_master));
				imm_room_mode_icon
						.setImageResource(R.drawable.imm_room_mode_icon_master);
			} else {
				m_room_mode.setText(m_context
						.getString(R.string.imm_room_mode_open_master));
				imm_room_mode_icon
						.setImageResource(R.drawable.imm_room_mode_icon_free);
			}
		}

		// Both of these invite buttons end up hidden whichever branch ran above.
		m_adduserweixin.setVisibility(View.GONE);
		m_adduserphone.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The invite row and imm_adduser open the same invite screen.
		case R.id.imm_online_please_id_layout:
			m_context.goInviteActivityInputActivity();
			break;
		case R.id.imm_adduser:
			m_context.goInviteActivityInputActivity();
			break;

		case R.id.imm_adduserphone:
			m_context.goCallPhoneActivity();
			break;
		case R.id.imm_adduserweixin:
			break;
		case R.id.imm_room_mode_layout: {

			// Turning admin mode off sends admin false and speak-free true, then calls
			// CloseAdminMode. Turning it on sends the opposite pair; in room type 0 with admin
			// control it also casts user 0, channel 0 off and calls SpeakOpen.
			if (UserStatus.bAdminMode) {
				UserStatus.bAdminMode = !UserStatus.bAdminMode;

				m_context.nativeChangeClassStatus(UserStatus.TUT_ADMIN_MODE,
						false);
				m_context.nativeChangeClassStatus(
						UserStatus.TUT_SPEAKFREE_MODE, true);

				m_context.CloseAdminMode();
			} else {
				UserStatus.bAdminMode = !UserStatus.bAdminMode;

				m_context.nativeChangeClassStatus(UserStatus.TUT_ADMIN_MODE,
						true);
				m_context.nativeChangeClassStatus(
						UserStatus.TUT_SPEAKFREE_MODE, false);

				if ((ActiveMeeting7Activity.m_roomtype == 0)
						&& (UserStatus.isAdminControl())) {
					m_context.nativeCastUserVideo(0, 0, false);
					m_context.nativeCastUserVoice(0, false);

					m_context.SpeakOpen();
				}

				m_context.OpenbAdminMode(true);
			}

			// m_firstIsAdmin is only set to true here, never cleared.
			if (UserStatus.bAdminMode) {
				ActiveMeeting7Activity.m_firstIsAdmin = true;
			}

			Setm_AdminMode_BtnShow();
		}

			break;

		case R.id.uppagebtn:
			// 上一页
			if (m_curPage > 1) {
				m_curPage--;
				updateUserList();
			} else {
				Toast.makeText(m_context, "已经到第一页", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.downpagebtn:
			// 下一页
			if (m_curPage < m_sumPage) {
				m_curPage++;
				GetNativeAskUserDetails();
				updateUserList();
			} else {
				Toast.makeText(m_context, "已经到最后一页", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Closes any earlier dialog first. Because closing nulls the field, a fresh dialog with style
	 * imm_dialog is built for the given context on each call. Exceptions from showing it are
	 * ignored.
	 */
	public static void showProgressDialog(CallPhoneActivity context) {

		try {
			closeProgressDialog();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context,
						R.style.imm_dialog);
			}

			progressDialog.setMessage("正在拨号，请稍后");

			progressDialog.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses the dialog and drops the reference, so the next show cannot reuse a dialog tied to
	 * an earlier context.
	 */
	public static void closeProgressDialog() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Acts only when UserStatus.isAdminControl() is true. With admin mode off, the label offers
	 * opening it and m_firstSpeakOpen is set. With it on, the label offers closing it, and
	 * non-assistants in room type 0 cast their own video on channel 0 when m_ShowMyVideoCloseBtn
	 * is set, off otherwise.
	 */
	public void Setm_AdminMode_BtnShow() {
		if (UserStatus.isAdminControl()) {
			if (!UserStatus.bAdminMode) {
				m_room_mode.setText(m_context
						.getString(R.string.imm_room_mode_open_master));
				m_context.m_firstSpeakOpen = true;
			} else// 主持人模式，则设置非助教（含主持人）显示自己视频云台
			{
				m_room_mode.setText(m_context
						.getString(R.string.imm_room_mode_close_master));

				if (!UserStatus.bIsAssistant
						&& (ActiveMeeting7Activity.m_roomtype == 0)) {
					if (ActiveMeeting7Activity.m_ShowMyVideoCloseBtn) {
						m_context.nativeCastUserVideo(UserStatus.mMyUserID, 0,
								true);
					} else {
						m_context.nativeCastUserVideo(UserStatus.mMyUserID, 0,
								false);
					}
				}

				if (m_context.m_firstSpeakOpen) {
					m_context.m_firstSpeakOpen = false;
				}
			}
		}
	}

	/**
	 * Rebuilds mShownUserList from a fresh snapshot of the user map, leaving out types 15, 31 and 32.
	 */
	public void SetUserlist() {
		mShownUserList.clear();

		mappingList.clear();

		mappingList = new ArrayList<UserList.UserInfo>(
				ActiveMeeting7Activity.mUserList.m_usermap.values());

		for (int i = 0; i < mappingList.size(); i++) {
			if (mappingList.get(i).type != 15 && mappingList.get(i).type != 32
					&& mappingList.get(i).type != 31) {
				mShownUserList.add(mappingList.get(i));
			}
		}

		// Ascending by collection, then by userID: collection 0 sorts before 1, and with equal
		// collection userID 5 sorts before 9.
		Collections.sort(mShownUserList, new Comparator<UserList.UserInfo>() {
			@Override
			public int compare(UserList.UserInfo lhs, UserList.UserInfo rhs) {
				return ((lhs.collection > rhs.collection) || ((lhs.collection == rhs.collection) && (lhs.userID > rhs.userID))) ? 1
						: -1;
			}
		});

	}

	/**
	 * Asks native code once per user: m_GetUserDetail is set before the call so later refreshes
	 * skip that user, and users whose bHaveGetDetailsInfo is nonzero are skipped entirely.
	 */
	public void GetNativeAskUserDetails() {
		for (int i = 0; i < mPageUserList.size(); i++) {
			if ((mPageUserList.get(i).bHaveGetDetailsInfo == 0)
					&& !mPageUserList.get(i).m_GetUserDetail) {
				mPageUserList.get(i).m_GetUserDetail = true;
				ActiveMeeting7Activity.nativeAskUserDetails(mPageUserList.get(i).userID);
			}
		}
	}
}
