/*
 * Hosts two contact lists in one content frame and switches between them from the title bar: an
 * organization list on the left and the phone's address book on the right. The child fragments
 * push their checked contacts back through setCheckContactList and setLocalCheckContactList, and
 * the bottom bar and badge are then redrawn from a merged selection with duplicate numbers
 * removed. Confirming either returns that selection to the calling activity, opens
 * CreateRoomActivity, or, when a positive select limit is set outside select mode, starts the
 * meeting and posts the invite list from a background thread. The setters for select mode, limit,
 * groups and invited numbers must be called before the view is created, because findView and the
 * first left-tab switch read them.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.BadgeView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.TelPhoneGroup;

import com.gallelor.android.ActiveMeeting7.ContactRrightMemu;
import com.gallelor.android.ActiveMeeting7.CreateRoomActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 联系人界面主类。仅作为main 类，主要是管理其他左中右界面。
 */
public class ConstactFatherFragment extends Fragment {
	protected static final String TAG = "ConstactFatherFragment";

	/**
	 * Extra key for the organization-side selection. Besides the confirm intent, the menu intent
	 * also sends that selection, under its own key.
	 */
	public static final String TAG_CHECK_CONTACT = "fragment.check.contact";// 保存接受传递的已选择列表
	public static final String TAG_LOCAL_CHECK_CONTACT = "fragment.local.check.contact";// 保存传递到手机通信录列表
	/**
	 * Used as the request code for the menu activity. onActivityResult also compares the result
	 * code, not the request code, against this value.
	 */
	public static int TAG_CONSTACT_BACK_CODE = 10001;
	private View mBaseView;
	private Context mContext;
	private TitleBarView mTitleBarView;
	ConstactFragment constactFragment;// 单位通信录
	PhoneConstactFragment phoneConstactFragment;// 通讯录
	private LinearLayout ll_contact;// 最下面选择按钮,进入会议界面 视图
	private LinearLayout ll_create_room_contact;
	private FrameLayout fl_contact;
	private List<TelPhoneGroup> groupList;
	private MeetingInfo meetingInfo;// 用于保存进入会议界面需要的参数
	private ArrayList<String> invitedList;// 用于保存选择的联系人号码，用于显示已选择标记

	/**
	 * When true, the bottom bar is ll_contact and confirming returns the selection to the caller.
	 * When false, ll_create_room_contact is used instead.
	 */
	private boolean isComefromSelect = false;// 是否用于获取的联系人
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();
	/**
	 * Picks which child the select-all button acts on and which list getCheckContactList returns.
	 */
	private int titleBtnType = 0;// 0:单位通讯录 1:手机通讯录
	/**
	 * -1 means no limit. A positive value relabels the create button, makes confirm start the
	 * meeting and caps isAllowSelect.
	 */
	private int limitSelectCount = -1;// 限制选择数目
	private int userId = 0;// 用户登录ID

	private SharedPreferences sp;
	private Button selectall1;// 全选按钮

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.activity_constact_father, null);
		// findView must run before initTitleView, since initTitleView's click on the left tab
		// needs mTitleBarView and the lists it sets up.
		findView();
		initTitleView();
		return mBaseView;
	}

	private Button create_room_contact_btn;
	private Button select_contact_btn;

	private void clearData() {
		checkedContactList.clear();
		localCheckedContactList.clear();
	}

	private void findView() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		create_room_contact_btn = (Button) mBaseView
				.findViewById(R.id.create_room_contact_btn);
		ll_create_room_contact = (LinearLayout) mBaseView
				.findViewById(R.id.ll_create_room_contact);
		fl_contact = (FrameLayout) this.mBaseView.findViewById(R.id.rl_content);
		ll_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_contact);
		selectall1 = (Button) mBaseView.findViewById(R.id.selectall1);
		select_contact_btn = (Button) this.mBaseView
				.findViewById(R.id.select_contact_btn);
		create_room_contact_btn.setOnClickListener(selectContactListen);
		select_contact_btn.setOnClickListener(selectContactListen);
		// Toggles select-all on whichever child is showing, then redraws the bottom bar with the
		// new counts.
		selectall1.setOnClickListener(new OnClickListener() { // 选择全部
					@Override
					public void onClick(View v) {
						if (titleBtnType == 1) {// 手机通信录
							phoneConstactFragment.setSelectBtn();
						} else {// 单位通讯录
							constactFragment.setSelectBtn();
						}
						setButton();
					}
				});
		// Reads limitSelectCount here, so setLimitSelectCount has to be called before the view is
		// created.
		if (limitSelectCount > 0 && create_room_contact_btn != null) {
			create_room_contact_btn.setText(R.string.create_room_join);
			create_room_contact_btn.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.bg_start_room));
		}
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when nothing is stored; this id is sent with the invite request.
		userId = sp.getInt("userId", 0);
	}

	/**
	 * In select mode it shows or hides ll_contact, otherwise ll_create_room_contact. The bottom
	 * padding, in pixels, keeps the list clear of the bar.
	 */
	private void initButton(int visiId, int paddingBottom) {
		if (isComefromSelect) {
			ll_contact.setVisibility(visiId);
			fl_contact.setPadding(0, 0, 0, paddingBottom);
		} else {
			if (ll_create_room_contact != null) {
				ll_create_room_contact.setVisibility(visiId);
			}
			if (fl_contact != null) {
				fl_contact.setPadding(0, 0, 0, paddingBottom);
			}
		}
	}

	/**
	 * 设置标题界面显示样式
	 */
	private void initTitleView() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setTitleMemu(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setCenterLeftBtnText(R.string.contact_title_left_btn);
		mTitleBarView.setCenterRightBtnText(R.string.contact_title_right_btn);
		mTitleBarView.setCenterBtnSelected(0);
		mTitleBarView.setCenterLeftBtnOnclickListener(titleLeftBtnListener);
		mTitleBarView.setCenterRightBtnOnclickListener(titleRightBtnListener);
		mTitleBarView.setTitleMemuOnclickListener(titleMemuListener);

		// The click runs titleLeftBtnListener, so the organization list is the first tab shown and
		// constactFragment is non-null from then on.
		mTitleBarView.getCenterBtnLeft().performClick(); // 初始化显示左侧fragment
	}

	private OnClickListener selectContactListen = new OnClickListener() {

		@Override
		public void onClick(View v) {// 跳到新的界面，进入创建房间界面
			// Select mode or no limit means the picked contacts are handed on. Otherwise the
			// meeting is started with meetingInfo.
			if (isComefromSelect || limitSelectCount <= 0) {
				ArrayList<Contact> allcheckedList = getAllCheckContactList();
				int size = allcheckedList.size();
				if (size != 0) {

					StringBuilder contacts = new StringBuilder();
					// Joins the numbers with trailing spaces and then trims the last one, so
					// numbers 100 and 200 become "100 200 " and then "100 200".
					for (Contact c : allcheckedList) {
						String mobile = c.contactNumber;
						contacts.append(mobile).append(" ");
					}
					if (contacts.length() > 1) {
						Intent intent = new Intent(mContext,
								CreateRoomActivity.class);
						intent.putExtra("imm.is.from.org.contact", true);
						intent.putExtra("contacts.imm",
								contacts.substring(0, contacts.length() - 1));
						// Each side's raw selection travels separately as well, so the receiver
						// can restore both tabs.
						intent.putParcelableArrayListExtra(TAG_CHECK_CONTACT,
								checkedContactList);
						intent.putParcelableArrayListExtra(
								TAG_LOCAL_CHECK_CONTACT, localCheckedContactList);
						if (isComefromSelect) {// 用于获取选中的联系人
							// Result code 1 carries the selection back to the activity that asked
							// for contacts.
							getActivity().setResult(1, intent);
							getActivity().finish();
						} else {
							startActivity(intent);
							getActivity().finish();
						}
					}
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.select_user_create_user_profile),
							Toast.LENGTH_LONG);
				}
			} else {
				if (meetingInfo != null) {
					startMeeting();
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.create_join_room_fail),
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	// 切换到左侧单位通讯录
	private OnClickListener titleLeftBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoLeftConttact();
		}
	};

	/**
	 * Builds a new ConstactFragment on every call, seeded with the checked numbers plus the
	 * invited ones so both show as checked. Each switch also adds a back-stack entry.
	 */
	private void gotoLeftConttact() {
		titleBtnType = 0;
		mTitleBarView.setCenterBtnSelected(0);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactFragment = new ConstactFragment();
		constactFragment.setInvited(getCheckMphoneList(checkedContactList));
		constactFragment.setContact(groupList);
		constactFragment.setComeFromSelect(isComefromSelect);
		ft.replace(R.id.rl_content, constactFragment, "leftFragment");
		ft.addToBackStack("FatherContact");
		// commitAllowingStateLoss lets this commit go ahead even after the host's state has been
		// saved, which matters because onResume and onActivityResult call it too.
		ft.commitAllowingStateLoss();
	}

	// 切换到右侧手机通讯录
	private OnClickListener titleRightBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBtnType = 1;
			mTitleBarView.setCenterBtnSelected(1);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			phoneConstactFragment = new PhoneConstactFragment();
			phoneConstactFragment.setShowTitle(false);
			phoneConstactFragment.setFromFatherContact(true);
			// The phone list is seeded the same way from the local selection plus the invited
			// numbers.
			phoneConstactFragment
					.setExistCheckList(getCheckMphoneList(localCheckedContactList));
			ft.replace(R.id.rl_content, phoneConstactFragment, "rightFragment");
			ft.addToBackStack("FatherContact");
			ft.commit();
		}
	};

	// 标题栏更多按钮
	private OnClickListener titleMemuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Refreshes the organization selection before sending it. This relies on the left
			// fragment having been created by the first tab switch.
			constactFragment.getCheckedContact();// 更新当前列表的已选择联系人
			Intent intent = new Intent(mContext, ContactRrightMemu.class);
			intent.putParcelableArrayListExtra("contacts.checked.ids",
					checkedContactList);
			startActivityForResult(intent, TAG_CONSTACT_BACK_CODE);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a match the left tab is rebuilt, the organization selection is emptied and the bar is
		// redrawn in select-mode layout.
		if (resultCode == TAG_CONSTACT_BACK_CODE) {
			gotoLeftConttact();
			checkedContactList.clear();
			setSelectButton();
		}
	}

	/**
	 * resume 界面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Every resume rebuilds the left tab and resets titleBtnType to 0, even if the phone tab
		// was showing.
		gotoLeftConttact();
	}

	/**
	 * 获得已选择联系人及已邀请的号码列表
	 **/
	private ArrayList<String> getCheckMphoneList(ArrayList<Contact> checkList) {
		// Numbers come from checkList in order, then invited numbers not already present are
		// added. Checked [100,200] with invited [200,300] gives [100,200,300]. Duplicates inside
		// checkList are kept.
		ArrayList<String> resList = new ArrayList<String>();
		if (checkList != null) {
			for (Contact contact : checkList) {
				resList.add(contact.contactNumber);
			}
		}
		if (invitedList != null && invitedList.size() > 0) {
			for (String num : invitedList) {
				if (!resList.contains(num)) {
					resList.add(num);
				}
			}
			return resList;
		} else {
			return resList;
		}
	}

	/**
	 * Bottom padding in pixels used while the bar is visible.
	 */
	final int bottomHeight = 90;

	/**
	 * 设置获取联系人时界面
	 */
	public void setSelectButton() {
		ArrayList<Contact> allcheckedList = getAllCheckContactList();
		int sizeAll = allcheckedList.size();

		ArrayList<Contact> checkedList = getCheckContactList();
		int size = checkedList.size();
		// The badge counts the merged selection from both tabs, while the select-all label below
		// depends only on the tab that is showing.
		initButton(View.VISIBLE, bottomHeight);
		if (sizeAll > 0) {
			setButtonInfo(select_contact_btn, sizeAll);
		} else {
			setButtonInfo(select_contact_btn, sizeAll);
		}
		if (size > 0) {// 设置"全选"或"取消"
			selectall1.setText(R.string.cancel);
		} else {
			selectall1.setText(R.string.selectall);
		}
	}

	/**
	 * 设置底部界面显示状态
	 */
	public void setButton() {
		if (isComefromSelect) {
			setSelectButton();
		} else {
			ArrayList<Contact> allcheckedList = getAllCheckContactList();
			int size = allcheckedList.size();
			// Outside select mode the bar stays visible with no selection only when a limit is
			// set, and then the badge is hidden rather than showing zero.
			if (size > 0 || limitSelectCount > 0) {
				initButton(View.VISIBLE, bottomHeight);
				if (size > 0) {
					setButtonInfo(create_room_contact_btn, size);
				} else {
					if (badge != null) {
						badge.hide();
					}
				}
			} else {
				initButton(View.GONE, 0);
			}
		}
	}

	/**
	 * Created once on first use and tied to the first view passed in. Later calls reuse it even
	 * when they pass a different button.
	 */
	BadgeView badge = null;

	/**
	 * 底部按钮添加提示信息
	 * 
	 * @param view
	 * @param size
	 */
	public void setButtonInfo(View view, int size) {
		if (badge == null) {
			badge = new BadgeView(mContext, view);
		}
		// Three contacts give "已选择：3位", or "(3)" in select mode.
		String text = "已选择：" + size + "位";
		if (isComefromSelect) {
			text = "(" + size + ")";
		}
		badge.setText(text);// 显示的文字
		badge.setTextColor(Color.WHITE);// 字体颜色
		badge.setBadgeBackgroundColor(Color.RED);// 背景颜色
		badge.setBadgePosition(2);// 出现位置
		if (isComefromSelect) {
			badge.setBadgeMargin(0, 0);
			badge.setTextSize(10);
		} else {
			badge.setBadgeMargin(30, 30);
			badge.setTextSize(12);
		}

		// Slides the badge in from 100 pixels to the left over 1000 ms with a bounce.
		TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);// 左右晃动动画
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(1000);
		badge.show(anim);
		badge.setOnClickListener(badgeListener);
	}

	private OnClickListener badgeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/** 保存左边界面传递过来的已选择发联系人 **/
	public void setCheckContactList(ArrayList<Contact> list) {
		// Copies into the fragment's own list instead of keeping the caller's list; null leaves it
		// empty.
		checkedContactList.clear();
		if (list != null) {
			checkedContactList.addAll(list);
		}
	}

	/** 保存右边界面传递过来的已选择发联系人 **/
	public void setLocalCheckContactList(ArrayList<Contact> list) {
		localCheckedContactList.clear();
		if (list != null) {
			localCheckedContactList.addAll(list);
		}
	}

	/** 获得左边或者右边界面的已选择的联系人 **/
	private ArrayList<Contact> getCheckContactList() {
		// Returns a fresh copy of the showing tab's selection, so callers can change it without
		// touching the stored lists.
		ArrayList<Contact> resList = new ArrayList<Contact>();
		if (titleBtnType == 1) {
			if (localCheckedContactList != null) {
				resList.addAll(localCheckedContactList);
			}
		} else {
			if (checkedContactList != null) {
				resList.addAll(checkedContactList);
			}
		}
		return resList;
	}

	/** 获得左右边界面的已选择的综合联系人 **/
	private ArrayList<Contact> getAllCheckContactList() {
		// Merges both sides, keeping the first contact seen for each number with organization
		// entries first. Organization [A:100, B:200] plus local [C:200, D:300] gives [A, B, D].
		HashMap<String, Boolean> checkContactMap = new HashMap<String, Boolean>();
		ArrayList<Contact> resList = new ArrayList<Contact>();
		if (checkedContactList != null) {
			for (Contact c : checkedContactList) {
				String num = c.contactNumber;
				Boolean isExist = checkContactMap.get(num);
				if (isExist == null) {
					resList.add(c);
					checkContactMap.put(num, true);
				}
			}
		}
		if (localCheckedContactList != null) {
			for (Contact c : localCheckedContactList) {
				String num = c.contactNumber;
				Boolean isExist = checkContactMap.get(num);
				if (isExist == null) {
					resList.add(c);
					checkContactMap.put(num, true);
				}
			}
		}
		return resList;
	}

	/**
	 * 设置标题更多菜单
	 * 
	 * @param visibility
	 */
	public void setFatherTitleMemu(int visibility) {
		if (mTitleBarView != null) {
			mTitleBarView.setTitleMemu(visibility);
		}
	}

	public void setComeFromSelect(boolean come) {
		this.isComefromSelect = come;
	}

	/** 保存联系人 **/
	public void setContact(List<TelPhoneGroup> groupList) {
		this.groupList = groupList;
	}

	/** 保存已邀请的号码列表，用于标识已选择 **/
	public void setInvited(ArrayList<String> list) {
		this.invitedList = list;
	}

	/**
	 * 是否允许继续选择
	 * 
	 * @return
	 */
	public boolean isAllowSelect() {
		// With a limit of 3 and three merged contacts already chosen, sizeAll >= 3 and selecting
		// more is refused. A limit of 0 or less never refuses.
		boolean isRes = true;
		if (limitSelectCount > 0) {// 如果限制选择
			ArrayList<Contact> allcheckedList = getAllCheckContactList();
			int sizeAll = allcheckedList.size();
			if (sizeAll >= limitSelectCount) {
				isRes = false;
			}
		}
		return isRes;
	}

	/** 限制选择数目 **/
	public void setLimitSelectCount(int count) {
		this.limitSelectCount = count;
	}

	/** 保存进入会议需要的参数 **/
	public void setMeetingInfo(MeetingInfo meetingInfo) {
		this.meetingInfo = meetingInfo;
	}

	/**
	 * 开始会议
	 */
	private void startMeeting() {
		// The meeting is launched first. The invite is then built and sent off the main thread,
		// and only when at least one contact is selected.
		StartMeeting startMeeting = new StartMeeting();
		startMeeting.start(getActivity(), meetingInfo);
		new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<Contact> allcheckedList = getAllCheckContactList();
				String invited = "";
				if (allcheckedList != null && allcheckedList.size() > 0) {
					int size = allcheckedList.size();
					// Joins the numbers with commas and no trailing comma, so 100, 200 and 300
					// become "100,200,300".
					for (int i = 0; i < size; i++) {
						Contact contact = allcheckedList.get(i);
						invited += contact.contactNumber;
						if (i != size - 1) {
							invited += ",";
						}
					}
					Request request = new Request();
					request.context = mContext;
					// requestUrl holds a string resource id, not the URL text.
					request.requestUrl = R.string.api_method_invite;
					request.jsonParser = new IntegerParser();
					TreeMap<String, String> invite = new TreeMap<String, String>();
					invite.put("attendees", invited);
					invite.put("roomId", meetingInfo.roomId + "");
					invite.put("userId", userId + "");
					request.requestDataMap = invite;

					SOAServiceUtils soa = new SOAServiceUtils();
					// The server's answer is parsed as an Integer, but the callback ignores it, so
					// a failed invite leaves no trace here.
					soa.getDataFromServer(request,
							new SOAServiceUtils.DataCallback<Integer>() {
								@Override
								public void processData(Integer result,
										int status, String info) {}
							});

				}
			}
		}.start();
	}

}
