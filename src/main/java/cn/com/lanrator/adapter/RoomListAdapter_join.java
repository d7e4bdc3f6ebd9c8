/*
 * Binds a list of Room objects to rows of the activity_defroom_join layout, showing each room's
 * name, id, password, subject and time span, and turns a tap on a row's join button into a meeting
 * start. The button handler and SetSelectItem1 follow the same steps. They read the saved
 * nickname, login name and password from the IMM_IPHONE preferences opened in the constructor, and
 * supply a guest name when no login name is stored. They then pack these values with the room's id
 * and password into a MeetingInfo, pass it to StartMeeting, and finish the hosting activity.
 */
package cn.com.lanrator.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 
 * @类名：RoomListAdapter_join
 * @功能：加入房间列表配置器 
 */
public class RoomListAdapter_join extends BaseAdapter{
	/**布局填装器*/
	private LayoutInflater inflater;
	/**数据源*/
	private List<Room> arrayList;
	/**上下文*/
	private Activity activity;
	//用户信息
	private SharedPreferences sp;
	/** 进度条 */
	private ProgressDialog progressDialog;
	private LinearLayout ll_defroom_joinroom;
	private Button but_defroom_joinroom2;
	/** 线性布局 */
	private LinearLayout ll_roomlist_main;
	/** 有参照对象的显示 */
	private LinearLayout list_item_empty;
	/** TextView */
	private TextView list_item_tv_empty;
	private int roomType = 2;
	
	/** 更新 YES_UPDATE */
	private static final int YES_UPDATE = 1;
	/** Message */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新
			case YES_UPDATE:
				progressDialog.dismiss();

				break;
			}
		}
	};
	  /**
	   * Joins the room at the given list position the same way the row button does; an index
	   * outside the list throws inside the try and is swallowed, so nothing starts and the
	   * activity stays open.
	   */
	  public  void SetSelectItem1(int position)
	  {
		 try
		 {
		  Room room = arrayList.get(position);
		  String nickname = this.sp.getString("nickname", "");
          String username = this.sp.getString("loginname", "");
          String password = this.sp.getString("password", "");
          // An empty or missing login name becomes "guest" followed by
          // CommonUtil.getRandomCode(4); a stored nickname is kept, otherwise the nickname falls
          // back to this name.
          if ((username == null) || (username.equals(""))) 
          {
              username = "guest" + CommonUtil.getRandomCode(4);//设置默认用户名
          } 
          if ("".equals(nickname))
          {
              nickname = username;
          }

          StartMeeting startMeeting = new StartMeeting();
          MeetingInfo meetingInfo = new MeetingInfo();
          meetingInfo.isAnonymous = 1;//是否匿名
          meetingInfo.roomId = room.roomId;//房间号
          meetingInfo.username = username;//用户名
          meetingInfo.userpass = password;//密码
          meetingInfo.userType = 1;
          meetingInfo.roompass = room.roomPass;//房间密码
          meetingInfo.nickname = nickname;//昵称

          startMeeting.start(this.activity, meetingInfo);
          // Closes the hosting activity right after StartMeeting.start returns.
          this.activity.finish();
		 }catch(Exception ex)
		 {
			 
		 }
       
	  }
	  
	  public int m_nSelect = -1;
	
	/**
	 * The adapter keeps the caller's list and reads it in getCount, getItem and getView rather
	 * than copying it; sp is opened here because every join path reads the user's credentials from
	 * it.
	 */
	public RoomListAdapter_join(Activity activity,List<Room> arrayList,int roomType){
		this.activity = activity;
		this.roomType = roomType;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(this.activity);
		//用户信息
		sp = activity.getSharedPreferences("IMM_IPHONE", Activity.MODE_PRIVATE);
	}
	
	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	/**
	 * The row id is just the position, so ids do not follow a room if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A recycled convertView is rebound in full, including a new click listener, so nothing from a
	 * previous room survives in a reused row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_defroom_join, null);
			
		} 
			
			View v = convertView;
			final Room room = arrayList.get(position);
			TextView roomname = (TextView) v
					.findViewById(R.id.tv_roomlist_item_roomname_id);
			roomname.setText(room.roomName);// 设置显示值
			TextView roomid = (TextView) v
					.findViewById(R.id.tv_roomlist_item_roomid_id);
			// Concatenating with an empty string turns the room id into text; a bare int passed to
			// setText would be read as a string resource id.
			roomid.setText(room.roomId+"");
			TextView roompassword = (TextView) v
					.findViewById(R.id.tv_roomlist_item_roompassword_id);
			roompassword.setText(room.roomPass);
			TextView roomtheme = (TextView) v
					.findViewById(R.id.tv_roomlist_item_roomtheme_id);
			roomtheme.setText(room.roomSubject);
			
			TextView tv_roomlist_item_roomtime = (TextView) v.findViewById(R.id.tv_roomlist_item_roomtime);
			TextView tv_meeting_time_id = (TextView) v.findViewById(R.id.meeting_time_id);
			
			tv_roomlist_item_roomtime.setText(room.startTime + " -- " + room.endTime);
			
			/** 加入 */
			but_defroom_joinroom2 = (Button) v
					.findViewById(R.id.but_defroom_joinroom_2);
			// Room 1275 hides both the time label and the start/end span, and every other room
			// shows them; both branches set visibility so a recycled row never keeps the other
			// state.
			if(room.roomId==1275){
				tv_meeting_time_id.setVisibility(View.GONE);
				tv_roomlist_item_roomtime.setVisibility(View.GONE);
			}else{
				tv_meeting_time_id.setVisibility(View.VISIBLE);
				tv_roomlist_item_roomtime.setVisibility(View.VISIBLE);
			}
			

			but_defroom_joinroom2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		              // Credentials are read at click time rather than at bind time, so a login
		              // made after the list was shown is used.
		              String nickname = sp.getString("nickname", "");
		              String username = sp.getString("loginname", "");
		              String password = sp.getString("password", "");
		              
		              if(username==null||username.equals("")){
		            	  
		            	  username = "guest" + CommonUtil.getRandomCode(4);//设置默认用户名
		              }
		              if("".equals(nickname)){
		            	  nickname = username;
		              }
		              
		              final StartMeeting start = new StartMeeting();
		              MeetingInfo meetingInfo = new MeetingInfo();
		              meetingInfo.isAnonymous = 1;//是否匿名
		              // room is captured when the row is bound, so the button joins the room shown
		              // in its own row.
		              meetingInfo.roomId = room.roomId;//房间号
		              meetingInfo.username = username;//用户名
		              meetingInfo.userpass = password;//密码
		              meetingInfo.userType = 1;
		              meetingInfo.roompass = room.roomPass;//房间密码
		              meetingInfo.nickname = nickname;//昵称
		              start.start(activity, meetingInfo);

		              activity.finish();
					
				}
			});
		
		return convertView;
	}
}
