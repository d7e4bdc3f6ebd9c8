/*
 * Lists the users of a room passed in as the "Room" extra, and lets the user enter that meeting or
 * go back to JoinRoomActivity. processLogic attaches the adapter to roomUserList, reads the room,
 * and starts RoomAsyncTask. Its doInBackground calls getData, which fills a task-local list and a
 * Response through a callback. onPostExecute copies that list into roomUserList only on status 200
 * and switches the empty-state text. The enter button builds a MeetingInfo from the room and
 * shared preferences and passes it to StartMeeting.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.adapter.CreateOrgRoomInfoAdapter;
import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.parser.RoomUserParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomUser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateOrgRoomInfoActivity extends BaseActivity
{
	public static final String TAG = "CreateOrgRoomInfoActivity";
	private Context mContext;
	 private SharedPreferences sp;
	private TextView create_room_info_null;
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	private ListView roomUserListView;

	/**
	 * This is the adapter's backing list; it is only appended to in onPostExecute, followed by
	 * notifyDataSetChanged.
	 */
	private List<RoomUser> roomUserList = new ArrayList<RoomUser>();
	private int userId;
	private Button create_org_info_close;
	private Button create_org_info_enter;
	

	
	private int roomType = 2;
	private int roomStd = 256 + 128;
	
	/**
	 * Null until processLogic reads the extra; getData and the enter button both dereference it.
	 */
	private Room room; 
	 private CreateRoomInfo roomInfo;
	 private TitleBarView mTitleBarView;
	 private LinearLayout title_come_back;
	 private LoadingView mLoadingView;
	 /**
	  * A non-blank value makes startMeeting use the enterprise name and the "orgloginname"
	  * preference.
	  */
	 private String enterpriseName = "";

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_come_back:
				gotoJoinRoomCreate();
				break;
			case R.id.create_org_info_close:
				gotoJoinRoomCreate();
				break;
			case R.id.create_org_info_enter:
				startMeeting(room);
				break;
			default :
				break;
		}
	}
	
	/**
	 * Both the title back button and the close button land here; the TAG extra tells
	 * JoinRoomActivity where the user came from.
	 */
	private void gotoJoinRoomCreate() {
		Intent intent =  new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
		startActivity(intent);
		finish();
	}

	@Override
	protected void findViewById()
	{
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mLoadingView=(LoadingView)findViewById(R.id.loading_view);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		
		roomUserListView = (ListView) findViewById(R.id.org_create_room_info_userList);
		create_room_info_null = (TextView) findViewById(R.id.create_room_info_null);
		create_org_info_close = (Button) findViewById(R.id.create_org_info_close);
		create_org_info_enter = (Button) findViewById(R.id.create_org_info_enter);
		
		// Needs mContext, which loadViewLayout assigns right after setting the layout.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		
		enterpriseName = sp.getString("enterprisename", "");
		initTitle();
		
	}
	
	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.create_org_room_info);
		mContext = this;
	}

	@Override
	protected void processLogic()
	{
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_anim);
		anim.setFillAfter(true);
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext, roomUserList);
		roomUserListView.setAdapter(roomUserAdapter);
		// Must be read before the task starts, because getData builds its request from room.roomId
		// and room.courseId.
		room = getIntent().getParcelableExtra("Room");
		RoomAsyncTask roomAsyncTask = new RoomAsyncTask(mLoadingView);
		roomAsyncTask.execute(0);

	}

	
	@Override
	protected void setListener()
	{
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}
	private void initTitle()
	{
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_org_room_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	private class RoomAsyncTask extends AsyncTaskBase
	{
		/**
		 * Filled in doInBackground and merged into roomUserList only in onPostExecute.
		 */
		List<RoomUser> fetchedRoomUserList = new ArrayList<RoomUser>();
		public RoomAsyncTask(LoadingView loadingView) 
		{
			super(loadingView);
		}
		@Override
		protected Integer doInBackground(Integer... params)
		{
			Response response = new Response();
			CreateOrgRoomInfoActivity.this.getData(fetchedRoomUserList,response);
			// The returned status is read as soon as getData returns, so this depends on the
			// callback having already set response.status by then.
			return response.status;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// Status -1 shows the network error dialog and 200 merges the users; any other status
			// does neither, and the empty-state check below runs in every case.
			if(result==-1)
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			if(result==200)
			{
				roomUserList.addAll(fetchedRoomUserList);
				roomUserAdapter.notifyDataSetChanged();
			}
			if (roomUserList.size()>0) {
				create_room_info_null.setVisibility(View.GONE);
			} else {
				create_room_info_null.setVisibility(View.VISIBLE);
				roomUserListView.setEmptyView(create_room_info_null);
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
	
	  private void getData(final List<RoomUser> fetchedRoomUserList,final Response response)
	    {
		   Request request = new Request();
		   request.context = mContext;
		   request.requestUrl=R.string.api_method_room_info_user;
		   request.jsonParser=new RoomUserParser();
		   TreeMap<String, String> roomMap = new TreeMap<String, String>();
		   request.requestDataMap = roomMap;
		   roomMap.put("roomId", String.valueOf(room.roomId));
		   roomMap.put("courseId", String.valueOf(room.courseId));
		   
		   SOAServiceUtils soa = new SOAServiceUtils();
		   soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<RoomUser>>() {

			@Override
			public void processData(List<RoomUser> result, int status, String info)
			{
				response.info = info;
				response.status = status;
				
				// A null result leaves the list untouched, but status and info are still recorded.
				if(result!=null)
				{
					fetchedRoomUserList.addAll(result);
				}
			}
		});	 
	  }
	  /**
		 * 开始会议。
		 */
		private void startMeeting(Room room) {
			StartMeeting startMeeting = new StartMeeting();
			
			MeetingInfo meetingInfo = getMeetingInfo(room);
			// For enterprise logins, the username set by getMeetingInfo from "username" is
			// replaced with the "orgloginname" preference.
			if(StringUtils.isNotBlank(enterpriseName))
			{
				meetingInfo.enterprisename = enterpriseName;
				meetingInfo.username = sp.getString("orgloginname", "");
			}
			startMeeting.start(mContext, meetingInfo);
		}
		/**
		 * 组装进入会议所需的信息
		 */
		private MeetingInfo getMeetingInfo(Room room) {
			// The room id and password come from the room. Credentials and nickname come from
			// preferences, and isAnonymous is fixed at 0 and userType at 1.
			MeetingInfo meetingInfo = new MeetingInfo();
			meetingInfo.roomId = room.roomId;
			meetingInfo.roompass = room.roomPass;

			String nickname = sp.getString("nickname", "");
			String username = sp.getString("username", "");
			String userpass = sp.getString("password", "");

			
			meetingInfo.isAnonymous = 0;
			
			// An empty nickname becomes "guest" followed by CommonUtil.getRandomCode(4).
			if (nickname == null || "".equals(nickname)) {
				nickname = "guest"+ CommonUtil.getRandomCode(4);
			} 
			meetingInfo.nickname = nickname;
			meetingInfo.username = username;
			
			meetingInfo.userpass = userpass;
			meetingInfo.userType = 1;

			return meetingInfo;
		}
}
