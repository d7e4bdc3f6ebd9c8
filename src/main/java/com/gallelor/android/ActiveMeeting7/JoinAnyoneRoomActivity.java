/*
 * Lets a user join a meeting room anonymously by room id, password and nickname. Fields are
 * prefilled from the newest entry of a per-user JSON history in SharedPreferences, or else a demo
 * room and a random guest name. On join, an id of the form "##host##room" goes straight to that
 * server through GoActiveMeeting. A plain numeric id is first checked with the server via
 * verifyJoinRoom. Successful joins are written back through storageRoom, newest first with one
 * entry per room id.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

public class JoinAnyoneRoomActivity extends BaseActivity {
	EditText room_id,room_pwd,room_nickname;
	TitleBarViewWhite mTitleBarView;
	Button login;
	/**
	 * Holds the join history; index 0 is the most recent entry because storageRoom inserts there.
	 */
	JSONArray anyoneRoom = null;
	private SharedPreferences sp;
	int userId = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.title_bar);
		room_id=(EditText)findViewById(R.id.room_id);
		room_pwd=(EditText)findViewById(R.id.room_pwd);
		room_nickname=(EditText)findViewById(R.id.room_nickname);
		login=(Button)findViewById(R.id.login);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_join_anyone_room);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void processLogic() {
		initTitle();
		//读取上次登记的房间和密码
		sp = SpUtil.getSharePerference(this);
		userId = sp.getInt("userId", 0);
		// The history is stored under the user id as a string, so "0" when no user id is saved.
		String room_info = sp.getString(userId+"","");
		if (!room_info.equals("")) {
			anyoneRoom  = JSONArray.parseArray(room_info);
			try {
				// When the newest entry holds a server IP that is neither the fixed master host
				// nor empty, the id field is rebuilt as "##ip##room". That makes the next join
				// take the direct-server route.
				if (!((JSONObject) anyoneRoom.get(0)).getString("serverip").equals("master.meeting.example")
						&& !((JSONObject) anyoneRoom.get(0)).getString("serverip").equals("")) {
					room_id.setText("##"+ ((JSONObject) anyoneRoom.get(0)).getString("serverip")+"##"+((JSONObject) anyoneRoom.get(0)).getIntValue("room_id") +"");
					room_pwd.setText(((JSONObject) anyoneRoom.get(0)).getString("room_pwd"));
					room_nickname.setText(((JSONObject) anyoneRoom.get(0)).getString("room_nickname"));
				}else
				{
					room_id.setText(((JSONObject) anyoneRoom.get(0)).getIntValue("room_id") +"");
					room_pwd.setText(((JSONObject) anyoneRoom.get(0)).getString("room_pwd"));
					room_nickname.setText(((JSONObject) anyoneRoom.get(0)).getString("room_nickname"));
				}
			} catch (Exception e) {
				// If reading serverip throws, for example because the key is missing, the fields
				// are filled as for a plain room.
				room_id.setText(((JSONObject) anyoneRoom.get(0)).getIntValue("room_id") +"");
				room_pwd.setText(((JSONObject) anyoneRoom.get(0)).getString("room_pwd"));
				room_nickname.setText(((JSONObject) anyoneRoom.get(0)).getString("room_nickname"));
			}
		}else
		{
			room_id.setText(getString(R.string.demo_room_id_1276));
			room_pwd.setText(getString(R.string.demo_room_pass_1276));
			// The history starts as an empty array so storageRoom can insert into it.
			room_nickname.setText("guest"+CommonUtil.getRandomCode(4));
			anyoneRoom = new JSONArray();
		}
	}

	@Override
	protected void setListener() {
		login.setOnClickListener(joinAnyoneRoomClick);
	}

	//初始化titlebar上的链接，主要是退出
	private void initTitle() {
	    mTitleBarView.setCommonTitle(View.VISIBLE);
	    mTitleBarView.setTitleText(R.string.main_btn_join_meeiting);
	    mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	/**
	 * 
	 * 函数名: getNode
	 * 功能描述: 将字符串拆分为数组。
	 * 参数: @param data
	 * 参数: @param str
	 * 参数: @return
	 */
	public static String[] getNode(String data,String str){
		String[] result=null;
		if(data !=null){			
			int strIndex = 0;
			strIndex = data.indexOf(str);
			if (strIndex == 0 ) {
				data = data.substring(str.length());
			}
			Vector<String> ve=new Vector<String>();
			int p = 0;				
			int p2 = 0;
			int len = str.length();
			while (data.indexOf(str,p ) > 0) {
				p2 = data.indexOf(str,p );
				ve.addElement(data.substring(p, p2));
				p = p2 + len;
			}
			if (p < data.length()) {
				ve.addElement(data.substring(p));
			}
			result =new String[ve.size()];
			for(int t=0;t<ve.size();t++)
				result[t]=ve.elementAt(t);
		}
		return result;
	}
	
	/**
	 * 房间号为 ##MasterIP##ROOMID 格式时直接进入指定服务器上的房间
	 * @return 已按该格式处理时返回true
	 */
	public boolean GoActiveMeeting(String roomid, String roompass, String nickname)
	{
		if (roomid.indexOf("##")== 0 && roomid.lastIndexOf("##") > 0) //拆分 MasterIP:ROOMID
		{
			String[] strmcuorroomid = getNode(roomid.substring(2),"##");
			if (strmcuorroomid != null && strmcuorroomid.length == 2) //表示房间在子服务器上
			{
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				try{
					// A non-numeric room part shows the expected format as a toast. It still
					// returns true, so the caller does not try the verify path.
					meetingInfo.roomId = Integer.parseInt(strmcuorroomid[1]);
				}catch(Exception e){
					Toast.makeText(this,"##MasterIP##ROOMID",Toast.LENGTH_LONG).show();
					return true;
				}
				meetingInfo.srvIP = strmcuorroomid[0];
				meetingInfo.username = nickname;
				meetingInfo.nickname = nickname;
				meetingInfo.roompass = roompass;
				meetingInfo.isAnonymous = 1;
				meetingInfo.serverUTF8 = 0;
				startMeeting.start(this,meetingInfo);
				// No server lookup happens on this route, so the literal "meetingname" is stored
				// as the room name.
				storageRoom(meetingInfo,"meetingname");
				return true;
			}
		}
		return false;
	}
	
	//////////////////////////////////Listener/////////////////////////////////////
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//进入房间
	private View.OnClickListener joinAnyoneRoomClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final String room_id_text = room_id.getText().toString().trim();
			final String room_pwd_text = room_pwd.getText().toString().trim();
			final String room_nickname_text = room_nickname.getText().toString().trim();
				
			// Checks run in order: empty room id, a nickname containing "&", then an empty
			// nickname. Only the first failing check shows a toast.
			if(room_id_text == null || room_id_text.equals(""))//判断房间号
			{
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_roomid_meeting_isnull, Toast.LENGTH_SHORT);
			}else if (room_nickname_text.contains("&")) {
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_nickname_is_error, Toast.LENGTH_SHORT);
			}else if(room_nickname_text == null || room_nickname_text.equals(""))//判断昵称
			{
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_nickname_isnull,Toast.LENGTH_SHORT);
			}else {
				if (!GoActiveMeeting(room_id_text,room_pwd_text,room_nickname_text)) 
				{
					// A password is required only on the verified path; the direct "##host##room"
					// route accepts an empty one.
					if(room_pwd_text != null && !room_pwd_text.equals(""))//判断密码
					{
						int roomid;
						try{
							roomid = Integer.parseInt(room_id_text);
						}catch(Exception e){
							CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_room_notexist, Toast.LENGTH_SHORT);
							return;
						}
						// An id that is not an integer is reported as a nonexistent room before
						// any request is made.
						verifyJoinRoom(roomid, room_pwd_text, null);
					}else {
						CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_roompass_isnull, Toast.LENGTH_SHORT);
					}
				} 
			}
		}
	};
	//去登录页面
	private View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JoinAnyoneRoomActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	};
	//////////////////////////////////CallBack/////////////////////////////////////
	//进入房间前，先验证能否进该房间
	private void verifyJoinRoom(final int roomId,final String roompass,final Response response) {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
	
		TreeMap<String, String> room = new TreeMap<String, String>();
		room.put("roomKey", roomId + "");
		room.put("roompass", roompass );
		request.requestDataMap = room;
		// Status 400 reports the room as missing and 405 a wrong password. Only 200 goes on to the
		// login-mode check, and a null result or any other status shows the generic failure toast.
		getDataFromServer(request, new DataCallback<JoinRoomVo>() {			
			@Override
			public void processData(JoinRoomVo result, boolean ok) {
				if (result == null) {//请求数据失败
					CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
				}else {
					int rescode = result.status;
					if(400 == rescode){
						CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_room_notexist, Toast.LENGTH_LONG);
					}else if (405 == rescode) {
						CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_roompass_error, Toast.LENGTH_LONG);
					}else if(200 == rescode){
						StartMeeting startMeeting = new StartMeeting();
						MeetingInfo meetingInfo = new MeetingInfo();
						meetingInfo.roomId = roomId;
						meetingInfo.roompass = roompass;
						meetingInfo.isAnonymous = 1;
						meetingInfo.nickname = room_nickname.getText().toString().trim();
						int isOpenAnonymity = result.roomLoginMode;
						// Login modes 0 and 1 refuse anonymous entry. Any other mode saves the
						// room to history and then starts the meeting.
						if (isOpenAnonymity == 0 || isOpenAnonymity == 1) {//0、1：不开放匿名入会
							CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_room_no_rule, Toast.LENGTH_LONG);
						} else {
							storageRoom(meetingInfo,result.room_name);
							startMeeting.start(JoinAnyoneRoomActivity.this,meetingInfo);
						}
					}else {
						CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	///////////////////////////////Storage///////////////////////////////////
	/**
	 * 保存登录人进入这房间的信息
	 * @param meetingInfo 房间信息
	 * @param room_name   房间名称
	 */
	private void storageRoom(MeetingInfo meetingInfo, String room_name)
	{
		// Room 1276 is never written to history.
		if(meetingInfo.roomId != 1276){
			JSONObject anyoneRoomObject;
			boolean isExist = false;
			// Removes every entry with the same room id. The i-- makes the element that shifts
			// into slot i get checked too, so the new entry, always inserted at index 0, is the
			// only one for that room.
			for (int i = 0; i < anyoneRoom.size(); i++) {
				if (anyoneRoom.getJSONObject(i).getIntValue("room_id") == meetingInfo.roomId)
					anyoneRoom.remove(i--);
			}
			if (!isExist) {
				anyoneRoomObject = new JSONObject();
				anyoneRoomObject.put("serverip", meetingInfo.srvIP);
				anyoneRoomObject.put("room_id", meetingInfo.roomId);
				anyoneRoomObject.put("room_pwd", meetingInfo.roompass);
				anyoneRoomObject.put("room_nickname", meetingInfo.nickname);
				anyoneRoomObject.put("room_name", room_name);
				anyoneRoomObject.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
				anyoneRoom.add(0, anyoneRoomObject);
			}
			
			SharedPreferences.Editor editor = sp.edit();
			// The whole array is rewritten under the user-id key; commit writes synchronously.
			editor.putString(userId+"", anyoneRoom.toString());
			editor.commit();
		}
	}
}
