/*
 * Hosts the main screen, where a bottom bar of four image buttons swaps fragments into the
 * fl_content container. The userId stored in shared preferences decides whether a tapped tab shows
 * its own fragment or a LoginFragment, and userType chooses between the personal and the org
 * fragment variants. setButton keeps the selected tab disabled, re-enables the previous one, and
 * can refuse a switch while the org contact fragment is still reloading. Intents arriving through
 * onCreate and onNewIntent carry a TAG extra that clicks a tab, and one tag also starts a meeting.
 * Fragments call setBarButtonView and setRpLoginOrSetting to keep the bar in step with their own
 * navigation.
 */
package com.gallelor.android.ActiveMeeting7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.fragment.CreateOrgRoomListFragment;
import cn.com.lanrator.fragment.CreateRoomListFragment;
import cn.com.lanrator.fragment.IRoomFragmentListener;
import cn.com.lanrator.fragment.JoinRoomListFragment;
import cn.com.lanrator.fragment.JoinRoomOthersFragment;
import cn.com.lanrator.fragment.LoginFragment;
import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.fragment.UserSettingFragment;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import java.util.ArrayList;

public class JoinRoomActivity extends FragmentActivity implements IRoomFragmentListener {

	protected static final String TAG = "JoinRoomActivity";
	private Context mContext;
	/**
	 * setButton sets this to 1 only for the create-room tab; contacts and settings set it to 0
	 * just like the join tab.
	 */
	private int footer = 0;//0为加入，1为创建
	private ImageButton buttom_join_room, buttom_create_room, buttom_user_setting,buttom_invoice;
	private FrameLayout notify_room_point_layout;
	private TextView notify_room_point_num;
	JoinRoomListFragment joinRoomListFragment;
	JoinRoomOthersFragment joinRoomOthersFragment;
	OrgContactFatherFragment orgContactFatherFragment;
	private SharedPreferences sp;
	private String enterprisename;
	private String username;
	private String userpass;
	/**
	 * Last tab accepted by setButton; it stays disabled, so tapping it again does nothing until
	 * another tab is chosen.
	 */
	private View currentButton;
	private long mExitTime;
	private CreateRoomInfo roomInfo;
	/**
	 * Set from each incoming intent, and cleared once the contacts tab has passed it to a new
	 * OrgContactFatherFragment.
	 */
	private boolean isFromCreateOrgRoomComeBack = false;
	/**
	 * 0 selects ConstactFatherFragment and CreateRoomListFragment; any other value selects the org
	 * variants.
	 */
	int userType = 0;
	private ArrayList<Integer> continueCheckList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		mContext=this;
		// findView assigns the buttons and sp before setListener and rpLoginOrSetting use them;
		// the intent is handled last so that its TAG can replace the join tab that setListener
		// opens.
		findView();
		setListener();
		rpLoginOrSetting();
		onNewIntent(getIntent());
	}

	private void findView(){
		buttom_join_room = (ImageButton)findViewById(R.id.buttom_join_room);
		buttom_create_room = (ImageButton)findViewById(R.id.buttom_create_room);
		buttom_invoice = (ImageButton)findViewById(R.id.buttom_invoice);
		buttom_user_setting = (ImageButton)findViewById(R.id.buttom_user_setting);
		notify_room_point_layout = (FrameLayout)findViewById(R.id.notify_room_point_layout);
		notify_room_point_num = (TextView)findViewById(R.id.notify_room_point_num);
		// userType and the credentials are read once here; only userType is re-read later, in
		// setRpLoginOrSetting.
		sp=SpUtil.getSharePerference(mContext);
		userType = sp.getInt("userType", 0);
		enterprisename = sp.getString("enterprisename", "");;
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getSelectOrgContactIntent(intent);
	}
	
	public void getSelectOrgContactIntent(Intent intent){
		if(intent !=null){
			// Every intent overwrites these three fields, so an intent without these extras resets
			// the flag to false.
			isFromCreateOrgRoomComeBack = intent.getBooleanExtra("isFromCreateOrgRoomComeBack", false);
			roomInfo = (CreateRoomInfo) intent.getSerializableExtra("CreateRoomInfo");
			continueCheckList = intent.getIntegerArrayListExtra("imm.continue.select.org.contact");
			String tag = intent.getStringExtra("TAG");
			// An absent or unknown tag leaves the join tab opened by onCreate; the join and
			// contacts tabs are each reached by two different tags.
			if(!StringUtils.isBlank(tag)){
				if(tag.equals("CreateOrgRoomActivity")){
					buttom_join_room.performClick();
				}else if (tag.equals("OrgContactActivity")) {
					buttom_join_room.performClick();
				}else if (tag.equals("CreateRoomComeBack")) {
					buttom_invoice.performClick();
				}else if (tag.equals("CreateOrgRoomInfoActivityComeBack")) {
					buttom_create_room.performClick();
				}else if (tag.equals("CreateOrgRoomInfoActivitySuccess")) {
					buttom_create_room.performClick();
					// A missing RoomID extra gives 0; only roomId is set on the Room, so the other
					// meeting fields come from a new Room's defaults and from preferences.
					int RoomID = intent.getIntExtra("RoomID", 0);
					Room room = new Room();
					room.roomId=RoomID;
					startMeeting(room);
				}else if(tag.equals("isFromEditContactComeBack")){
					buttom_invoice.performClick();
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void rpLoginOrSetting(){
		// A stored userId above 0 means logged in; the default 0 means no login is stored.
		int userId=sp.getInt("userId", 0);
		if(userId>0){
			buttom_user_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_user_setting));
		}else {
			buttom_user_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_user_login));
		}
	}

	private void setListener(){
		buttom_join_room.setOnClickListener(joinRoomListener);
		// The join listener is attached before this click, so the join fragment becomes the first
		// content; the other listeners are attached afterwards.
		buttom_join_room.performClick();
		buttom_create_room.setOnClickListener(createRoomListener);
		buttom_invoice.setOnClickListener(contactListener);
		buttom_user_setting.setOnClickListener(userSettingListener);
	}
	private View.OnClickListener joinRoomListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A false result means setButton refused the switch, so no fragment is replaced.
			if(!setButton(v)){
				return;
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			joinRoomListFragment = new JoinRoomListFragment();
			ft.replace(R.id.fl_content, joinRoomListFragment,"JoinRoomListFragment");
			// Unlike the other tabs, this entry is added to the back stack under the name "tag".
			ft.addToBackStack("tag");
			ft.commit();
			// currentButton is already v by now, so this call only re-disables v and sets footer
			// to 0 again.
			setButton(v);
		}
	};
	
	private View.OnClickListener userSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!setButton(v)){
				return;
			}
			int userId = sp.getInt("userId", 0);
			if (userId <= 0) {
				// Login types 1, 2 and 3 are the same numbers setBarButtonView maps to the create,
				// contacts and settings tabs.
				gotoLogin(3);
			}else {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				UserSettingFragment userSettingFragment = new UserSettingFragment();
				ft.replace(R.id.fl_content, userSettingFragment,"UserSettingFragment");
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	};
	private View.OnClickListener contactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!setButton(v)){
				return;
			}
			int userId=sp.getInt("userId", 0);
			if(userId<=0){
				gotoLogin(2);
			}else {
				if(userType == 0){
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
					ft.replace(R.id.fl_content, constactFatherFragment,"ConstactFatherFragment");
					ft.addToBackStack(null);
					ft.commit();
				}else {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					orgContactFatherFragment = new OrgContactFatherFragment();
					// The pending selection is passed on only when returning from org room
					// creation with a non-empty list; the flag is then cleared, so later taps open
					// a fresh fragment.
					if(isFromCreateOrgRoomComeBack && continueCheckList != null && continueCheckList.size() > 0){
						orgContactFatherFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
						orgContactFatherFragment.setIsFromCreateRoomCheckList(continueCheckList);
					}
					ft.replace(R.id.fl_content, orgContactFatherFragment,"OrgContactFatherFragment");
					ft.addToBackStack(null);
					ft.commit();
					isFromCreateOrgRoomComeBack = false;
				}
			}
		}
	};
		
	
	private View.OnClickListener createRoomListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!setButton(v)){
				return;
			}
			gotoCreateRoomFramment();
		}
	};
	
		
	/**
	 * 处理下边底部按钮选中非选中状态。
	 * @param v
	 * @return
	 */
	private boolean setButton(View v){
		// Refuses to leave the contacts tab for another tab while userType is 1 and the org
		// fragment reports isReloadOk false; the selection and footer stay unchanged.
		if(currentButton != null 
				&& currentButton.getId() == R.id.buttom_invoice 
				&& currentButton.getId()!= v.getId() && userType == 1 && orgContactFatherFragment != null && !orgContactFatherFragment.isReloadOk){
			return false;
		}
		// For example, moving from join to create re-enables join and disables create; tapping the
		// same button again changes nothing.
		if(currentButton != null && currentButton.getId() != v.getId()){
			currentButton.setEnabled(true);
		}
		if (v.getId()==buttom_create_room.getId()) {
			footer = 1;
		}else{
			footer = 0;
		}
		v.setEnabled(false);
		currentButton = v;
		return true;
	}
	
	
	/**
	 * The login fragment is not added to the back stack, and its type goes both through setType
	 * and through the "type" argument.
	 */
	private void gotoLogin(int type){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setType(type);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		loginFragment.setArguments(bundle);
		ft.replace(R.id.fl_content, loginFragment,"LoginFragment");
		ft.commit();
	}
	
	private void gotoMain(){
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 双击返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2000 ms finishes and exits the process; otherwise a toast is
		// shown and the time is recorded. Returns true for back; other keys reach the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.exist_app_ts, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * The superclass is not called, so neither fragment nor view state is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	/**
	 * Signed-out users get LoginFragment type 1; otherwise userType chooses the personal or org
	 * room list.
	 */
	public void gotoCreateRoomFramment(){
		int userId=sp.getInt("userId", 0);
		if(userId<=0){
			gotoLogin(1);
		}else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(userType == 0){
				CreateRoomListFragment createRoomListFragment = new CreateRoomListFragment();
				ft.replace(R.id.fl_content, createRoomListFragment,"CreateRoomListFragment");
				ft.addToBackStack(null);
				ft.commit();
			}else {
				CreateOrgRoomListFragment createOrgRoomListFragment = new CreateOrgRoomListFragment();
				ft.replace(R.id.fl_content, createOrgRoomListFragment,"CreateOrgRoomListFragment");
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtil.showToast(mContext, "come back", Toast.LENGTH_LONG);
			
	}
	@Override
	public void setBarButtonView(int viewTag) {
		// Only the bar selection changes here, and no fragment is replaced; the same veto in
		// setButton applies, and any unknown tag selects the join tab.
		switch (viewTag) {
		case 1:
			setButton(buttom_create_room);
			break;
		case 2:
			setButton(buttom_invoice);
			break;
		case 3:
			setButton(buttom_user_setting);
			break;
		default:
			setButton(buttom_join_room);
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void setRpLoginOrSetting(int isSetting) {
		// 在本页登录后，用户类型以刚保存的为准
		userType = sp.getInt("userType", 0);
		// Chooses between the same two drawables as rpLoginOrSetting, but from the caller's flag
		// instead of the stored userId.
		if(isSetting>0){
			buttom_user_setting.setBackground(getResources().getDrawable(R.drawable.bar_user_setting));
		}else {
			buttom_user_setting.setBackground(getResources().getDrawable(R.drawable.bar_user_login));
		}
		
	}
	
	/**显示底部提示数字，为0时隐藏**/
	public void updatePoint(int num){
		if(num==0){
			notify_room_point_layout.setVisibility(View.GONE);
		}else {
			notify_room_point_layout.setVisibility(View.VISIBLE);
		}
		// The count is written even when the badge is hidden, and negative numbers count as
		// non-zero, so they are shown.
		notify_room_point_num.setText(num+"");
	}
	
	private void startMeeting(Room room) {
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo=new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		String nickname = sp.getString("nickname", "");
		// With an enterprise name stored, the org login name overwrites the username field, so
		// later calls also use it.
		if(StringUtils.isNotBlank(enterprisename)){
			meetingInfo.enterprisename = enterprisename;
			username = sp.getString("orgloginname", "");;
		}
		meetingInfo.isAnonymous = 0;
		meetingInfo.username = username;
		meetingInfo.userpass = userpass;
		// A blank stored nickname falls back to the room's host name.
		if(nickname!=null && !"".equals(nickname)){
		}else {
			nickname = room.hostName;
		}
		meetingInfo.nickname = nickname;
		// The room's userRole is passed as the meeting's userType.
		meetingInfo.userType =room.userRole;
		startMeeting.start(mContext, meetingInfo); 
		
	}
	
}
