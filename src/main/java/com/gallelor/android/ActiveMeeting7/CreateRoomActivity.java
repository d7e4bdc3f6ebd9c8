/*
 * Collects the details of a meeting to book (name, participant count, length in hours, subject and
 * invitees), validates them and passes them as a CreateRoomInfo to CreateRoomInfoActivity for
 * confirmation. When that confirmation screen sends the user back, processLogic refills the form
 * from the same CreateRoomInfo extra. The contact button splits the invitee text into invitedList
 * and opens ConstactActivity for a result. onActivityResult takes back the chosen contacts' text
 * and both selection lists, which are passed out again on the next visit. Back press and the title
 * back button both go to JoinRoomActivity with a TAG extra chosen from isFromOrgContact.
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

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.CreateRoomInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 预约会议
 */
public class CreateRoomActivity extends BaseActivity {

	private LinearLayout title_come_back;
	private TitleBarView mTitleBarView;
	private EditText create_room_name;
	private SpinnerView roomUsercountspinner;
	private Button create_room_btn;
	private SpinnerView roomTimelong;
	private EditText create_room_message;
	private EditText create_room_invited;
	private ImageButton buttom_contact;
	private SharedPreferences sp;
	private int userId = 0;
	/**
	 * Prefix of the default room name. It falls back to "guest" when preferences hold no nickname.
	 */
	private String nickname;
	private ArrayAdapter<CharSequence> adapter;
	private Context mContext;
	CreateRoomInfo roomInfo;
	private ArrayList<String> invitedList = new ArrayList<String>();
	/**
	 * Initial hour and minute for the time picker. setTime fills them from the passed text or from
	 * the current clock.
	 */
	private int hourOfDay;
	private int minute;
	/**
	 * Contact selections carried to and from ConstactActivity. They are replaced by intent extras,
	 * so they are null whenever those extras are absent.
	 */
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();

	public static final String CREATE_ROOM_INFO_KEY = "imm.create.room.info";
	public static final String IS_FROM_ORG_CONTACT = "imm.is.from.org.contact";
	public static final String INVITED_USER_KEY = "imm.invited.user.mphone";
	public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime";
	public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";
	public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate";
	public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
	public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";
	private boolean isFromOrgContact = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_come_back:
			BackActivity();
			break;
		case R.id.create_room_btn:
			createRoom();
			break;
		case R.id.buttom_contact:
			// Refreshes invitedList from the text field, so the picker starts from what the user
			// typed.
			getInvited();
			Intent intentContact = new Intent(mContext, ConstactActivity.class);
			int roomUserCount = Integer.parseInt(roomUsercountspinner.getText());
			intentContact.putExtra("roomUserCount",roomUserCount);  
			intentContact.putStringArrayListExtra(INVITED_USER_KEY,invitedList);
			intentContact.putParcelableArrayListExtra("fragment.check.contact",checkedContactList);
			intentContact.putParcelableArrayListExtra("fragment.local.check.contact",localCheckedContactList);
			// Request code 0 is never checked; onActivityResult dispatches on resultCode only.
			startActivityForResult(intentContact,0);
			break;
		default:
			break;
		}
	}

	/**
	 * Accepts text of the form hour:minute, split on the colon; null or empty text starts the
	 * picker at the current time. The picked value is written back with only the minute
	 * zero-padded, e.g. 9 and 5 give "9:05".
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

		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
				R.style.dialog_time, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String text = new StringBuilder().append(hourOfDay)
								.append(":").append(minute).toString();
						if (minute < 10) {
							text = new StringBuilder().append(hourOfDay).append(":0").append(minute).toString();
						}
						target.setText(text);
					}
				}, hourOfDay, minute, true);
		timePickerDialog.show();
	}

	private void getInvited() {
		invitedList.clear();
		String invited = create_room_invited.getText().toString().trim();
		if (invited != null) {
			// Default StringTokenizer delimiters are space, tab, newline, carriage return and form
			// feed, so "a  b\nc" gives three entries and no empty ones.
			StringTokenizer toknizer = new StringTokenizer(invited);
			Object object = null;
			while (toknizer.hasMoreElements()) {
				object = toknizer.nextElement();
				if (object != null) {
					invitedList.add(object.toString());
				}
			}
		}
	}

	public void BackActivity() {
		Intent intent;
		// Both branches open JoinRoomActivity; only the TAG extra differs.
		if(isFromOrgContact){
			intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateRoomComeBack");
			startActivity(intent);
		}else{
			intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Result code 1 carries the invitee text under contacts.imm plus both selection lists. Any
		// other result leaves the form unchanged.
		case 1:
			String inviteds = data.getStringExtra("contacts.imm");
			// The lists can be null when an earlier extra was missing, hence the checks before
			// clearing.
			if (checkedContactList != null) {
				checkedContactList.clear();
			}
			if (localCheckedContactList != null) {
				localCheckedContactList.clear();
			}
			checkedContactList = data.getParcelableArrayListExtra("fragment.check.contact");
			localCheckedContactList = data
					.getParcelableArrayListExtra("fragment.local.check.contact");
			create_room_invited.setText(inviteds);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
		roomUsercountspinner = (SpinnerView) findViewById(R.id.create_room_usercount);
		// The second argument is the same kind of index that processLogic passes when matching a
		// saved value, so the defaults here are entries 1 and 8 of their arrays.
		roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, 1);
		title_come_back = (LinearLayout)findViewById(R.id.title_come_back);
		create_room_name = (EditText)findViewById(R.id.create_room_name);
		create_room_btn = (Button)findViewById(R.id.create_room_btn);
		roomTimelong = (SpinnerView)findViewById(R.id.create_room_time_long);
		create_room_message = (EditText) findViewById(R.id.create_room_message);
		create_room_invited = (EditText) findViewById(R.id.create_room_invited);
		buttom_contact = (ImageButton) findViewById(R.id.buttom_contact);
		roomTimelong.setItemAdapter(R.array.create_room_time_long, 8);
		roomUsercountspinner.setExpandImgBtnShow(true);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		if(nickname == null || "".equals(nickname)){
			nickname = "guest";
		}
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.create_room);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		roomInfo = (CreateRoomInfo) intent.getSerializableExtra(CREATE_ROOM_INFO_KEY);
		// The default name is the nickname followed by a suffix string. It is overwritten below
		// when an existing CreateRoomInfo is being edited.
		String roomName = new StringBuilder()
		.append(nickname)
		.append(getString(R.string.create_room_default_name_suffix)).toString();
		 create_room_name.setText(roomName);
		String contacts = getIntent().getStringExtra("contacts.imm");
		create_room_invited.setText(contacts);
		isFromOrgContact = getIntent().getBooleanExtra(IS_FROM_ORG_CONTACT, false);
		// Clears the initial lists, then swaps in the lists from the extras. A missing extra
		// leaves the field null.
		checkedContactList.clear();
		localCheckedContactList.clear();
		checkedContactList = getIntent().getParcelableArrayListExtra("fragment.check.contact");
		localCheckedContactList = getIntent().getParcelableArrayListExtra("fragment.local.check.contact");
		// 得到所需详细数据
		if (roomInfo != null) {
			create_room_name.setText(roomInfo.getRoomName());
			create_room_message.setText(roomInfo.getMessage());
			create_room_invited.setText(roomInfo.getInviteds());

			String[] roomUserCount = getResources().getStringArray(
					R.array.create_room_usercount);
			String[] roomTimeLongs = getResources().getStringArray(
					R.array.create_room_time_long);
			// Selects the array entry equal to the saved count. The loop keeps the last match, and
			// with no match the default chosen in findViewById stays.
			for (int i = 0; i < roomUserCount.length; i++) {
				if (roomInfo.getUserCount().equals(roomUserCount[i])) {
					roomUsercountspinner.cleanSpinnerData();
					roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, i);
				}
			}

			for (int i = 0; i < roomTimeLongs.length; i++) {
				// Spinner entries are the hour count followed by the hour label, so the saved
				// roomTime is rebuilt in that form before comparing.
				if ((new StringBuilder().append(roomInfo.getRoomTime())
						.append(getString(R.string.hour)).toString())
						.equals(roomTimeLongs[i])) {
					roomTimelong.cleanSpinnerData();
					roomTimelong.setItemAdapter(R.array.create_room_time_long, i);
				}
			}
		}
		
		setRoomTime();
		
	}
	
	private void setRoomTime(){
	}
	
	

	@Override
	protected void setListener() {
		title_come_back.setOnClickListener(this);
		create_room_btn.setOnClickListener(this);
		buttom_contact.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press navigates. Back is consumed; other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			BackActivity();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void createRoom() {
		String roomName = create_room_name.getText().toString().trim();
		String roomUsercount = roomUsercountspinner.getText();
		String message = create_room_message.getText().toString().trim();
		String invited = create_room_invited.getText().toString().trim();
		// The invitee check runs before the name check, so a bad address is reported even when the
		// name is also empty.
		if (invited != null && !invited.equals("")) {
			// Splits on any run of whitespace, so adjacent spaces or line breaks give no empty
			// token.
			String[] inviteds = invited.split("\\s+");
			for (String invite : inviteds) {
				// Each token must be an email or a phone number. The first token that is neither
				// stops the flow with a toast and builds no room.
				if (!StringUtils.isEmail(invite)
						&& !StringUtils.isPhone(invite)) {
					CommonUtil.showToast(mContext,
							getString(R.string.create_room_right_user_or_eamil),
							Toast.LENGTH_LONG);
					return;
				}
			}
		}
		if (roomName == null || "".equals(roomName)) {
			CommonUtil.showToast(mContext,
					getString(R.string.create_room_roomname_isnotnull),
					Toast.LENGTH_LONG);
		} else {
			// Drops the last two characters of the selected entry, expecting a two-character hour
			// label after the number. Integer.valueOf below then reads the remaining digits as
			// hours.
			String meetingTimeLongs = roomTimelong.getText().substring(0,
					roomTimelong.getText().length() - 2);
			//准备房间信息
			roomInfo = new CreateRoomInfo();
			roomInfo.setRoomName(roomName);
			roomInfo.setUserCount(roomUsercount);
			// The start is the moment of booking, and the end is that moment moved forward by the
			// chosen hours, e.g. 2 hours from 10:00 gives 12:00.
			roomInfo.setStartTimeAll(DateUtils.dateTime2String(new Date()));
			roomInfo.setEndTimeAll(DateUtils.long2TimeString(DateUtils.getMoveHourDate(new Date().getTime(),Integer.valueOf(meetingTimeLongs))));
			roomInfo.setMessage(message);
			roomInfo.setInviteds(invited);
			roomInfo.setRoomTime(meetingTimeLongs);
			//跳到   房间信息确认页
			Intent intent = new Intent(mContext, CreateRoomInfoActivity.class);
			intent.putExtra(CREATE_ROOM_INFO_KEY, roomInfo);
			startActivity(intent);
			// Finishing removes the form. CreateRoomInfoActivity sends roomInfo back when the user
			// cancels, so the form can be rebuilt.
			finish();
		}
	}

}
