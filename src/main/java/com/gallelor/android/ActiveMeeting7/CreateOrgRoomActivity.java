/*
 * Builds a meeting room from a form and a set of chosen organization contacts, then asks the
 * server to create it. Views are bound in findViewById, which also reads the user id and nickname
 * from shared preferences, starts a one-hour room-limit request and reads any selected contacts
 * and form snapshot from the launching intent; processLogic then fills the form from that
 * snapshot. The contact button hands the current selection and a fresh form snapshot to another
 * activity and closes this one, so state survives only through those intent extras or through
 * onActivityResult. The create button checks the user count against the last fetched roomLimit and
 * requires a room name, then posts the request. On success it opens JoinRoomActivity with the new
 * room id. checkRecordsMap, roomInfo and roomLimit are the state shared across these steps.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.lanrator.parser.CreateRoomParser;
import cn.com.lanrator.parser.RoomLimitParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomLimit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateOrgRoomActivity extends BaseActivity
{
	public static final String TAG = "CreateOrgRoomActivity";
	/**
	 * Extra key under which a returning activity puts the selected-contacts map in its result
	 * data, read in onActivityResult.
	 */
	public static final String GOTO_CREATE_ROOM_KEY = "imm.goto.create.org.room";
	public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";
	public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate";
	public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
	public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime";
	public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";
	/**
	 * Boolean extra read in getFromOrgContactData; it only changes the TAG that BackActivity sends
	 * to JoinRoomActivity.
	 */
	public static final String IS_FROM_ORG_CONTACT = "imm.is.from.org.contact";
	public static final String CONTINUE_SELECT_ORG_CONTACT = "imm.continue.select.org.contact";
	public static final String CREATE_ROOM_INFO_KEY = "imm.create.org_room.info";//传递房间信息
	public static final String CREATE_ROOM_INFO_USER_KEY = "imm.create.org_room.info_user";//传递创建会议用户信息
	private EditText create_room_name;
	private Button create_room_btn;
	private EditText create_room_message;
	private EditText org_create_room_user;
	private ImageButton org_contact_user_list_btn;
	/**
	 * Each assignment falls back to an empty HashMap when the incoming map is null, so this map is
	 * never null when the invitee helpers iterate it; incoming maps replace it rather than being
	 * merged.
	 */
	public Map<Integer, OrgContact> checkRecordsMap;//选中用户集合
	private SpinnerView roomUsercountspinner;
	private SpinnerView roomTimelong;
	private TitleBarView mTitleBarView;
	private LinearLayout title_come_back;
	
	private SharedPreferences sp;
	private Context mContext;
	private int userId = 0;
	private int comeBackType = 2;
	/**
	 * createRoom only acts when its argument equals this value, and onClick always passes this
	 * field, so the create branch is the one that runs.
	 */
	private int createType = 1;
	/**
	 * Stays null until a limit request reports success; createRoom treats null as over the limit
	 * and refuses to create.
	 */
	private RoomLimit roomLimit = null;
	private String nickname;
	/**
	 * Sent as the roomStd request parameter in createRoomToServer: 256 + 128 = 384.
	 */
	private int roomStd = 256 + 128;
	private int roomType = 2;
	private CreateRoomInfo roomInfo;
	private ArrayAdapter<CharSequence> adapter;
	private boolean isFromOrgContact = false;
	/**
	 * Seed values for the time picker, filled by setTime just before the dialog opens.
	 */
	private int hourOfDay;
	private int minute;
	
	
	public CreateOrgRoomActivity() {
		checkRecordsMap = new HashMap<Integer, OrgContact>();
	}
	public void setRoomLimit(RoomLimit roomLimit)
	{
		this.roomLimit = roomLimit;
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.title_come_back:
				BackActivity();
				break;
			case R.id.org_contact_user_list_btn:
					// With no contacts chosen yet, the picker opens; otherwise the list of chosen
					// users opens. Both receive the map and a getRoomInfo snapshot so the form can
					// be rebuilt when this screen is launched again.
					if(checkRecordsMap == null || checkRecordsMap.size() == 0) {
						Intent orgContactintent = new Intent(this,OrgContactActivity.class);
						orgContactintent.putExtra(CREATE_ROOM_INFO_USER_KEY, (Serializable) checkRecordsMap);
						orgContactintent.putExtra(CREATE_ROOM_INFO_KEY, getRoomInfo());
						startActivity(orgContactintent);
					} else {
						Intent orgContactintent = new Intent(this,CreateOrgRoomUserListActivity.class);
						orgContactintent.putExtra(CREATE_ROOM_INFO_USER_KEY, (Serializable) checkRecordsMap);
						orgContactintent.putExtra(CREATE_ROOM_INFO_KEY, getRoomInfo());
						startActivity(orgContactintent);
					}
					// This screen is closed here, so the selection and form state come back only
					// through the extras that getFromOrgContactData reads.
					finish();
				break;
			case R.id.create_room_btn:
				createRoom(createType);
				break;
			default :
				break;
		}
	}
	
	/**
	 * Expects "hours:minutes" with integer parts, so "9:05" seeds hour 9 and minute 5; a null or
	 * empty string seeds the current time instead.
	 */
	private void setTime(String time, final EditText target) {
		if (time != null && !"".equals(time)) {
			String[] timeArr = time.split(":");
			hourOfDay = Integer.parseInt(timeArr[0]);
			minute = Integer.parseInt(timeArr[1]);
		} else {
			Calendar calendar = Calendar.getInstance();
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,R.style.dialog_time,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						//set values to textviews here
						String text = hourOfDay + ":" + minute;
						// Only the minute is zero-padded: 9 and 5 give "9:05", while 14 and 30
						// give "14:30".
						if (minute < 10) {
							text = hourOfDay + ":"+ "0" + minute;
						}
						target.setText(text);
					}
				}, hourOfDay, minute, true);
		timePickerDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The map is replaced and the invitee field refreshed for result code 100 with request
		// code 3, or for result code 101 with any request code; all other combinations change
		// nothing.
		switch (resultCode) {
		case 100:
			data.getStringExtra("imm.date.rt");
			switch (requestCode) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				checkRecordsMap = (Map<Integer, OrgContact>) data.getSerializableExtra(GOTO_CREATE_ROOM_KEY);
				if(checkRecordsMap == null) 
					checkRecordsMap = new HashMap<Integer, OrgContact>();
				
				org_create_room_user.setText(getOrgContactUserName());
				break;
			default:
				break;
			}
			break;
		case 101:
			checkRecordsMap = (Map<Integer, OrgContact>) data.getSerializableExtra(GOTO_CREATE_ROOM_KEY);
			if(checkRecordsMap == null) 
				checkRecordsMap = new HashMap<Integer, OrgContact>();
			
			org_create_room_user.setText(getOrgContactUserName());
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById()
	{
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		
		roomUsercountspinner = (SpinnerView) findViewById(R.id.create_room_usercount);
		roomTimelong = (SpinnerView) findViewById(R.id.create_room_time_long);
		
		// The second argument is an array index, the same kind of index processLogic passes when
		// it restores a matching entry.
		roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, 1);
		roomTimelong.setItemAdapter(R.array.create_room_time_long, 8);
		
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		create_room_name = (EditText) findViewById(R.id.create_room_name);
		create_room_btn = (Button) findViewById(R.id.create_room_btn);
		create_room_message = (EditText) findViewById(R.id.create_room_message);
		org_create_room_user = (EditText) findViewById(R.id.org_create_room_user);
		org_contact_user_list_btn = (ImageButton) findViewById(R.id.org_contact_user_list_btn);
		
		roomUsercountspinner.setExpandImgBtnShow(true);
		roomTimelong.setExpandImgBtnShow(true);
		
		// Relies on mContext, which loadViewLayout sets before this runs.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		// An empty or missing nickname becomes "guest", which also prefixes the default room name
		// in processLogic.
		if (nickname == null || "".equals(nickname))
		{
			nickname = "guest";
		}
		initTitle();
		// The first limit request uses one hour; roomLimit remains null until its callback
		// succeeds.
		getRoomLimitData(1);
		getFromOrgContactData();
	}
	/**
	 * 读取从企业通讯录跳转时传入的参数
	 */
	public void getFromOrgContactData() {
		Intent intent = getIntent();
		isFromOrgContact = intent.getBooleanExtra(IS_FROM_ORG_CONTACT, false);
		checkRecordsMap = (Map<Integer, OrgContact>) intent.getSerializableExtra(CREATE_ROOM_INFO_USER_KEY);
		if(checkRecordsMap == null) 
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		
		roomInfo = (CreateRoomInfo) intent.getSerializableExtra(CREATE_ROOM_INFO_KEY);
	
	}

	@Override
	protected void loadViewLayout()
	{
		mContext = this;
		setContentView(R.layout.create_org_room);
	}

	@Override
	protected void processLogic()
	{
		// The default name is overwritten below whenever a form snapshot came in with the intent.
		String roomName = nickname + getString(R.string.create_room_default_name_suffix);
		
		create_room_name.setText(roomName);
		
		if(roomInfo != null) {
			create_room_name.setText(roomInfo.getRoomName());
			create_room_message.setText(roomInfo.getMessage());

			String[] roomUserCount = getResources().getStringArray(R.array.create_room_usercount);
			String[] roomTimeLong = getResources().getStringArray(R.array.create_room_time_long);
			
			// Matches are exact string comparisons against the resource array; with no match the
			// spinner keeps its default index from findViewById, and with several matches the last
			// one wins.
			for (int i = 0; i < roomUserCount.length; i++) {
				if(roomInfo.getUserCount().equals(roomUserCount[i])) {
					roomUsercountspinner.cleanSpinnerData();
					roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, i);
				}
			}
			
			for (int i = 0; i < roomTimeLong.length; i++) {
				if(roomInfo.getRoomTime().equals(roomTimeLong[i])) {
					roomTimelong.cleanSpinnerData();
					roomTimelong.setItemAdapter(R.array.create_room_time_long, i);
				}
			}
			
			org_create_room_user.setText(getOrgContactUserName());
		}
		setRoomTime();
		String usernames = getOrgContactUserName();
		org_create_room_user.setText(usernames);
	
	}

	private void setRoomTime() {

		long startL = new Date().getTime();
		long endL = DateUtils.getEndValidDate4Day(startL, 1);
		String startD = DateUtils.long2DateString(startL);
		String endD = DateUtils.long2DateString(endL);
		String startTime = DateUtils.long2DateTimeString(startL);
		String endTime = DateUtils.long2DateTimeString(endL);
	}

	@Override
	protected void setListener()
	{
		title_come_back.setOnClickListener(this);
		create_room_btn.setOnClickListener(this);
		org_contact_user_list_btn.setOnClickListener(this);
	}

	private void initTitle()
	{
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_title);
		
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press navigates. The return value consumes every back
		// event, including repeats, so the default back handling never runs; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BackActivity();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * Both branches go to JoinRoomActivity and finish this screen; they differ only in the TAG
	 * extra.
	 */
	public void BackActivity()
	{
		if(isFromOrgContact) {
			Intent backintent = new Intent(mContext, JoinRoomActivity.class);
			backintent.putExtra("TAG", "CreateRoomComeBack");
			startActivity(backintent);
		} else {
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Order of checks: the limit comes first and the name second. For example, a maximum of 10
	 * with "20" selected shows the user-count toast. The user-count text must parse as an integer.
	 */
	private void createRoom(int reportType) {
		roomInfo = getRoomInfo();
				
			 if(reportType == createType)//如果新建会议
			   {
				   // This uses whatever roomLimit is held now; the request started inside
				   // getRoomInfo replaces it only when its callback runs.
				   if(roomLimit == null || roomLimit.getMaxUser() < Integer.valueOf(roomInfo.getUserCount() ))
				   {
					   CommonUtil
						.showToast(mContext,
								 getString(R.string.create_room_usercount_select),//人数大于了权限规定值
								Toast.LENGTH_LONG);
				   }
				   else
				   {
					   if(StringUtils.isBlank(roomInfo.getRoomName()))
					    {
						    CommonUtil.showToast(mContext, getString(R.string.create_room_roomname_isnotnull),Toast.LENGTH_LONG);
					    }
					    else 
					    {
					    	// Disabling the button blocks repeat submissions; createRoomToServer
					    	// turns it back on only when creation fails.
					    	create_room_btn.setClickable(false);
					    		goToCreate();
					    }
				   }
			   }
		
	}
	
	private CreateRoomInfo getRoomInfo() {
		String roomName = create_room_name.getText().toString().trim();
		
		String roomUsercount = roomUsercountspinner.getText();
		String message = create_room_message.getText().toString().trim();
		// Drops the last two characters of the duration label and parses the rest as whole hours,
		// so the label must be digits followed by exactly two characters; the full label is still
		// stored as roomTime.
		String meetingTimeLongs = roomTimelong.getText().substring(0, roomTimelong.getText().length()-2);//弹出层的会议时长获取（小时）
		// Each snapshot also starts a new limit request for the chosen number of hours.
		getRoomLimitData(Integer.valueOf(meetingTimeLongs));//获取限制信息

		roomInfo = new CreateRoomInfo();
		roomInfo.setRoomTime(roomTimelong.getText());
		roomInfo.setRoomName(roomName);
		// roomStd is copied from the limit only when a limit has arrived; otherwise it is left
		// unset.
		if (roomLimit != null) {
			roomInfo.setRoomStd(roomLimit.getMaxBandwidth());
		}
		roomInfo.setUserCount(roomUsercount);

		// Start is the current time and end is getMoveHourDate applied to the current time and the
		// parsed hour count, both formatted as "yyyy-MM-dd HH:mm:ss".
		roomInfo.setStartTimeAll(DateUtils.long2TimeString(Long.valueOf(new Date().getTime()), "yyyy-MM-dd HH:mm:ss"));
		roomInfo.setEndTime(DateUtils.long2TimeString(Long.valueOf(DateUtils.getMoveHourDate(new Date().getTime(), Integer.valueOf(meetingTimeLongs))), "yyyy-MM-dd HH:mm:ss"));

		roomInfo.setMessage(message);
		
		return roomInfo;
	}
	/**
	 * 企业用户新建会议
	 */
	public void goToCreate() {
		
		// Invitees are attached only at creation time, so the snapshots passed to other screens
		// carry no invitee string.
		String userInfo = getOrgContactUserId();
		roomInfo.setInviteds(userInfo);
		createRoomToServer();
	}
	/**
	 * Joins each contact's contact value with a trailing comma, so "a" and "b" give "a,b," and an
	 * empty map gives "". The order follows HashMap iteration.
	 */
	private String getOrgContactUserId(){
		StringBuilder userInfo = new StringBuilder();
		
		for (Iterator<Map.Entry<Integer, OrgContact>> it = checkRecordsMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, OrgContact> entry = it.next();
			userInfo.append(entry.getValue().contact + ",");
		}
		return userInfo.toString();
	}
	/**
	 * Same format as getOrgContactUserId, but built from nicknames for the invitee text field.
	 */
	private String getOrgContactUserName(){
		StringBuilder userInfo = new StringBuilder();
		
		for (Iterator<Map.Entry<Integer, OrgContact>> it = checkRecordsMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, OrgContact> entry = it.next();
			userInfo.append(entry.getValue().nickname + ",");
		}
		return userInfo.toString();
	}
	
	/**
	 * The TreeMap sorts the parameters by key. On failure the callback leaves the previous
	 * roomLimit in place.
	 */
	private void getRoomLimitData(final int meetingHour)
	{
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_get_limits;
		request.jsonParser = new RoomLimitParser();
		
		TreeMap<String, String> room = new TreeMap<String, String>();
		request.requestDataMap = room;
		room.put("userId", String.valueOf(userId));
		room.put("meetingHour", String.valueOf(meetingHour));
		
		getDataFromServer(request, new DataCallback<RoomLimit>() {
			@Override
			public void processData(RoomLimit result, boolean ok) {
				if(ok)
				{					
					setRoomLimit(result);
					setRoomLimitView();
				}

			}
		});
	}
	
	
	/**
	 * Keeps the user-count options whose integer value does not exceed the limit's maximum; an
	 * option equal to the maximum is kept.
	 */
	private void setRoomLimitView()
	{
		int maxUser = roomLimit.getMaxUser();
		List<String> userNumberList = new ArrayList<String>();

		String[] roomUser = getResources().getStringArray(R.array.create_room_usercount);

		for (String num : roomUser) {
			if (Integer.valueOf(num) > maxUser)
			{

			}
			else
			{
				userNumberList.add(num);
			}
		}
		
	}
	/**
	 * The parameters come from the current roomInfo snapshot, except roomStd, which is this
	 * activity's field.
	 */
	public void createRoomToServer() {
		Request request = new Request();
		request.context = mContext;
		
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		request.requestDataMap = treeMap;
		request.jsonParser = new CreateRoomParser();
		
		request.requestUrl = R.string.api_method_room_create;
		treeMap.put("userId", String.valueOf(userId));
		treeMap.put("roomName", roomInfo.getRoomName());
        treeMap.put("startTime", roomInfo.getStartTimeAll());
        treeMap.put("endTime", roomInfo.getEndTime());
        treeMap.put("roomStd", String.valueOf(roomStd));
        treeMap.put("roomUCount", roomInfo.getUserCount());
        treeMap.put("roomSubject", roomInfo.getMessage());
        treeMap.put("roomInvites", roomInfo.getInviteds());
		
		getDataFromServer(request, new DataCallback<Room>() {
			@Override
			public void processData(Room result, boolean ok) {
				// Success requires a non-null result with return code 200. Any other outcome,
				// including a null result, shows the failure dialog and re-enables the create
				// button.
				if(result!=null&&200==result.retunrCode)
				{
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					intent.putExtra("TAG", "CreateOrgRoomInfoActivitySuccess");
					intent.putExtra("RoomID", result.roomId);
					startActivity(intent);
					finish();
				}else{
					CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_fail));
					create_room_btn.setClickable(true);
				}

			}
		});
	}



}
