/*
 * Lets a user join a meeting room by id and password, and keeps a per-user history of joined rooms
 * as a JSON array in shared preferences. An id of the form ##server##room connects directly and
 * anonymously. Any other id is checked through SOAServiceUtils in an AsyncTask, and the returned
 * status decides whether the meeting starts. Each successful start goes through storageRoom, which
 * moves the room to the front of the history that also feeds the id field's drop-down. sp and
 * rooms_info are set only in processLogic, so a join depends on that hook having run.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.JoinRoomEditTextAndSpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class JoinRoomOthersActivity extends BaseActivity {

	private static final String TAG = "JoinRoomOthersFragment";
	private Button ll_join_room_other_btn;
	private EditText join_room_edit_pass;
	private Context mContext;
	private TitleBarView mTitleBarView;
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;
	private String nickname;
	private SharedPreferences sp;
	private int userId ;
	private String enterpriseName = "";

	private List<Room> roomList = new ArrayList<Room>(); 
	/**
	 * Saved rooms, newest first, each with room_id, serverip, room_pwd, room_nickname, room_name
	 * and room_time; it is given to the id view's adapter and rewritten by storageRoom.
	 */
	JSONArray rooms_info=null;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.join_list_item_footer);
		mContext = this;
	}

	@Override
	protected void findViewById() {
		mTitleBarView  = (TitleBarView) findViewById(R.id.title_bar);
		ll_join_room_other_btn = (Button) findViewById(R.id.ll_join_room_other_btn);
		join_room_edit_pass = (EditText) findViewById(R.id.join_room_edit_pass);
		mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) findViewById(R.id.join_room_edit_id);
		mEditTextAndSpinnerView.setHint(R.string.join_room_edit_id_hint);
		mEditTextAndSpinnerView.setTextSize(14);
		mEditTextAndSpinnerView.setWidth(230);
		mEditTextAndSpinnerView.setHeight(40);
	}

	@Override
	protected void processLogic() {
		initTitle();
		sp = SpUtil.getSharePerference(this);
		userId = sp.getInt("userId", 0);
		// The history key is the user id as text, so "0" holds the list when no user is logged in.
		String rooms_info_text = sp.getString(userId+"", "");
		if(rooms_info_text.equals("")) rooms_info = new JSONArray();
		else rooms_info = JSONArray.parseArray(rooms_info_text);
		mEditTextAndSpinnerView.setItemAdapter(rooms_info, 0);
		nickname = sp.getString("nickname", "");
		if(nickname==null||"".equals(nickname)){
			 // The random guest name is kept only in this field and is never saved to preferences.
			 nickname = "guest"+CommonUtil.getRandomCode(4);
		 }
		enterpriseName = sp.getString("enterprisename", "");
	}

	
	@Override
	protected void setListener() {
		ll_join_room_other_btn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_join_room_other_btn:
			// 加入会议室方法
			String roomId = mEditTextAndSpinnerView.getText().toString().trim();
			String roompass = join_room_edit_pass.getText().toString().trim();
			if(roomId==null||"".equals(roomId)){
				CommonUtil.showToast(JoinRoomOthersActivity.this, getString(R.string.join_roomidOrmphone_isnull), Toast.LENGTH_SHORT);
			}else{
				// The direct ##server##room form is checked before the password, so a direct
				// connection may use an empty password.
				if(GoActiveMeeting(roomId, roompass)){
					return;
				}
				if(roompass==null||"".equals(roompass)){
					CommonUtil.showToast(JoinRoomOthersActivity.this, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
				}else{
					new JoinRoomAsyncTast().execute(roomId, roompass);
				}
			}
			break;
		}
	}
	
	public boolean GoActiveMeeting(String roomid,String roompass){
		// For example, "##host##123" becomes "host##123" after substring(2), and getNode splits
		// that into ["host","123"], giving server "host" and room 123; "##a##" yields a single
		// piece and falls through to verification.
		if(roomid.indexOf("##")==0 &&roomid.lastIndexOf("##")>0){ 
			String[] strmcuorroomid=getNode(roomid.substring(2),"##");
			if(strmcuorroomid!=null && strmcuorroomid.length==2 ){
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo=new MeetingInfo();
				try {
					meetingInfo.roomId = Integer.parseInt(strmcuorroomid[1]);
				}catch(Exception e){
					Toast.makeText(mContext, "##MasterIP##ROOMID", Toast.LENGTH_LONG).show();
					return true;
				}
				meetingInfo.srvIP=strmcuorroomid[0];
				meetingInfo.username = nickname;
				meetingInfo.nickname = nickname;
				meetingInfo.roompass = roompass;
				meetingInfo.isAnonymous = 1;
				meetingInfo.serverUTF8 = 0;
				// Direct joins are stored under the fixed name "meetingname".
				storageRoom(meetingInfo, "meetingname");
				startMeeting.start(mContext, meetingInfo);
				return true;
			}
		}
		return false;
	}


	/**
	 * 初始化标题
	 */
	private void initTitle() {
			//显示通用标题
			mTitleBarView.setCommonTitle(View.VISIBLE);
			mTitleBarView.setTitleText(R.string.join_other_room_title);
			mTitleBarView.setTitleComeBack(View.VISIBLE);
			mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	/**
	 * The callback fills the caller's Response; doInBackground reads response.result as soon as
	 * this returns, so it only sees a result if processData has already run by then.
	 */
	private void verifyJoinRoom(String roomId,String roompass,final Response response) {
		Request request = new Request();
		request.context=mContext;
		request.requestUrl=R.string.api_method_room_join_verify_rt;
		request.jsonParser=new JoinRoomParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		room.put("roomKey", roomId);
		room.put("roompass", roompass);
		room.put("userId", userId+"");
		request.requestDataMap =room;
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<JoinRoomVo>() {
			@Override
			public synchronized void processData(JoinRoomVo result,int status,String info) {	
				response.result = result;
				response.status = status;
				response.info = info;
			}
		});
	}
	
	
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
		private String roomId;
		private String roompass;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
				
		@Override
		protected JoinRoomVo doInBackground(String... params) {
			Response response = new Response();
			roomId = params[0];
			roompass = params[1];
			verifyJoinRoom(roomId, roompass,response);
			return (JoinRoomVo)response.result;
		}
		
		@Override
		protected void onPostExecute(JoinRoomVo result) {
			super.onPostExecute(result);
			int rescode=0;
			Integer roomId = 0;
			// A null result leaves rescode at 0, which falls through to the generic message
			// branch.
			if(result!=null){
				rescode=result.status;
				roomId = result.returnInfo;
			}
			if(400==rescode){
				CommonUtil.showToast(mContext, R.string.join_room_notexist, Toast.LENGTH_LONG);
			}else if(405==rescode){
				CommonUtil.showToast(mContext, R.string.join_roompass_error,Toast.LENGTH_LONG);
			}else if(200==rescode){
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo=new MeetingInfo();
				meetingInfo.roomId = roomId;
				meetingInfo.roompass = roompass;
				meetingInfo.isAnonymous = 1;
				meetingInfo.nickname = nickname;
				//need login
				if(result.userRole!=0){
					meetingInfo.isAnonymous = 0;
					meetingInfo.username = sp.getString("loginname", "");
					if(StringUtils.isNotBlank(enterpriseName)){
						meetingInfo.username = sp.getString("orgloginname", "");;
						meetingInfo.enterprisename = enterpriseName;
					}
					meetingInfo.userpass = sp.getString("password", "");
				}else if(result.roomLoginMode == 0 || result.roomLoginMode == 1){
					CommonUtil.showToast(mContext, R.string.join_room_no_rule,Toast.LENGTH_LONG);
					return;
				}
				storageRoom(meetingInfo, result.room_name);
				startMeeting.start(mContext, meetingInfo);
			}else{
				// Unlisted codes add rescode to the resource id R.string.code2000 to pick the
				// message.
				CommonUtil.showToast(mContext, R.string.code2000+rescode,Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	
	private void storageRoom(MeetingInfo meetingInfo,String room_name){
		boolean isExist=false;
		// Rooms with id 1276 are never recorded.
		if(meetingInfo.roomId==1276){
			return;
		}
		// Removes every entry with the same room_id; i-- re-checks the index that the next element
		// moved into, so adjacent duplicates are not skipped.
		for(int i=0;i<rooms_info.size();i++){
			if(rooms_info.getJSONObject(i).getIntValue("room_id")==meetingInfo.roomId)
				rooms_info.remove(i--);
		}
		// isExist stays false, so the new entry is always inserted at index 0, giving
		// move-to-front behaviour.
		if(!isExist){
			JSONObject room = new JSONObject();
			room.put("serverip", meetingInfo.srvIP);
			room.put("room_id", meetingInfo.roomId);
			room.put("room_pwd", meetingInfo.roompass);
			room.put("room_nickname", meetingInfo.nickname);
			room.put("room_name", room_name);
			room.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
			rooms_info.add(0, room);
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(userId+"", rooms_info.toString());
		// commit writes synchronously on the calling thread before the meeting starts.
		ed.commit();
	}
	
	/**
	 * Splits str on splid after removing one leading separator, and returns null for null input;
	 * for example "a####b" gives ["a","","b"], while "a##" gives ["a"] because a trailing
	 * separator adds no piece.
	 */
	public static String[] getNode(String str, String splid) { 
		 
        if (str != null) { 
        	if(str.indexOf(splid)== 0)
        		str = str.substring(splid.length());
            Vector<String> v = new Vector<String>(); 
            int start = 0; 
            int end; 
  
            int splidlength=splid.length();
            // Searches from start for the next separator; each hit adds the text before it, and
            // the remainder after the last hit is added only if it is non-empty.
            while (str.indexOf(splid,start) > 0 ) {
                end=str.indexOf(splid,start);
            	v.addElement(str.substring(start,end)); 
                start = end +splidlength; 
            } 
            if (start <str.length()) 
                v.addElement(str.substring(start)); 
  
            String[] s = new String[v.size()]; 
  
            for (int i = 0; i < v.size(); i++) { 
                s[i] = v.elementAt(i); 
            } 
            return s; 
        } 
        else 
            return null; 
  
    } 
	 
}
