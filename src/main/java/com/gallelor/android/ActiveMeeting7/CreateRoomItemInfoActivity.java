/*
 * Shows the participants of the room passed in the starting intent under "Room" and lets the user
 * enter that room's meeting or go back. processLogic reads the room and starts RoomAsyncTask,
 * whose background step calls getData to request the room's users by roomId and courseId.
 * onPostExecute then appends them to roomUserList, which feeds the list adapter, and toggles the
 * empty hint. The enter button builds a MeetingInfo from the room and from values in shared
 * preferences and hands it to StartMeeting. mContext is assigned in loadViewLayout and used by
 * findViewById, so the layout step has to run first.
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
import android.widget.Toast;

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

/**
 * 功能描述： 快速通道信息
 */
public class CreateRoomItemInfoActivity extends BaseActivity {
	public static final String TAG = "CreateOrgRoomInfoActivity";
	// 关闭
	private Button create_org_info_close;
	// 会议室参会人员列表
	private ListView roomUserListView;
	/**
	 * Built over roomUserList in processLogic; onPostExecute adds rows to that list and then calls
	 * notifyDataSetChanged to show them.
	 */
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	private Context mContext;
	private int userId;
	private TextView create_room_info_null;
	/**
	 * Accumulates users across fetches; this class only ever appends to it and never clears it.
	 */
	private List<RoomUser> roomUserList = new ArrayList<RoomUser>();
	private SharedPreferences sp;
	private int roomType = 2;
	private int roomStd = 384;
	// 进入会议
	private Button create_org_info_enter;
	private LoadingView mLoadingView;
	private Room room;
	private CreateRoomInfo roomInfo;
	private TitleBarView mTitleBarView;
	/**
	 * Stays empty unless the "enterprisename" preference holds a value; a non-blank value makes
	 * startMeeting use the organization login name.
	 */
	private String enterpriseName = "";
	private LinearLayout title_come_back;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_org_info_close:
			gotoJoinRoomCreate();
			break;
		case R.id.create_org_info_enter:
			// 跳转到会议中
			startMeeting(room);
			break;
		case R.id.title_come_back:
			gotoJoinRoomCreate();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the close button and the title back area: opens JoinRoomActivity with the TAG
	 * extra set to a marker string, then finishes so this screen is not left on the back stack.
	 */
	private void gotoJoinRoomCreate() {
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
		startActivity(intent);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mLoadingView = (LoadingView) findViewById(R.id.loadingView);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);

		roomUserListView = (ListView) findViewById(R.id.org_create_room_info_userList);
		create_room_info_null = (TextView) findViewById(R.id.create_room_info_null);

		create_org_info_close = (Button) findViewById(R.id.create_org_info_close);
		create_org_info_enter = (Button) findViewById(R.id.create_org_info_enter);

		// Reading preferences here needs mContext, which loadViewLayout sets.
		sp = SpUtil.getSharePerference(mContext);

		userId = sp.getInt("userId", 0);

		enterpriseName = sp.getString("enterprisename", "");

		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.create_org_room_info);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.login_anim);
		animation.setFillAfter(true);
		
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext, roomUserList);
		roomUserListView.setAdapter(roomUserAdapter);
		// The room must be read before the task starts, because getData takes roomId and courseId
		// from it and the enter button passes it to startMeeting.
		room = getIntent().getParcelableExtra("Room");
		// 执行异步任务
		new RoomAsyncTask(mLoadingView).execute(0);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_item_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}

	private class RoomAsyncTask extends AsyncTaskBase {

		List<RoomUser> fetchedRoomUserList = new ArrayList<RoomUser>();

		public RoomAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// getData fills fetchedRoomUserList and copies the server status into response. That
			// status is what onPostExecute sees.
			getData(fetchedRoomUserList, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			// -1 表示网络异常
			if (result == -1) {
				CommonUtil.showInfoDialog(mContext, mContext
						.getString(R.string.net_error));
			}

			// 如果获取到的列表不为空
			if (result == 200 && fetchedRoomUserList.size() > 0) {
				// Only a 200 status with at least one user appends; e.g. status 200 with 3 users
				// adds 3 rows, while an empty list or any other status leaves the list as it was.
				roomUserList.addAll(fetchedRoomUserList);
				roomUserAdapter.notifyDataSetChanged();
			}

			// The empty hint is decided from the accumulated roomUserList, not from this request. A
			// failed or empty fetch therefore shows the hint when nothing was loaded before.
			if (roomUserList.size() > 0) {
				create_room_info_null.setVisibility(View.GONE);
			} else {
				create_room_info_null.setVisibility(View.VISIBLE);
				roomUserListView.setEmptyView(create_room_info_null);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * 联网获取数据
	 * 
	 * @param fetchedRoomUserList
	 * @param response
	 */
	private void getData(final List<RoomUser> fetchedRoomUserList,
			final Response response) {

		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_info_user;
		request.jsonParser = new RoomUserParser();
		// A TreeMap keeps the parameters sorted by key, so courseId is placed before roomId.
		TreeMap<String, String> roomMap = new TreeMap<String, String>();
		request.requestDataMap = roomMap;
		roomMap.put("roomId", room.roomId + "");
		roomMap.put("courseId", room.courseId + "");

		SOAServiceUtils soa = new SOAServiceUtils();
		// 得到请求的数据
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<RoomUser>>() {
			@Override
			public void processData(List<RoomUser> result, int status, String info) {
				response.info = info;
				response.status = status;
				// A null result only shows the hint toast; status and info are copied into
				// response either way, so onPostExecute decides by status.
				if (result != null) {
					fetchedRoomUserList.addAll(result);
				}else{
					CommonUtil.showToast(mContext, getString(R.string.create_item_info_hint),Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void startMeeting(Room room) {
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = getMeetingInfo(room);

		// With an enterprise name, the username that getMeetingInfo took from "username" is
		// replaced by the "orgloginname" preference, and the enterprise name is attached.
		if (StringUtils.isNotBlank(enterpriseName)) {
			meetingInfo.enterprisename = enterpriseName;
			meetingInfo.username = sp.getString("orgloginname", "");
		}

		startMeeting.start(mContext, meetingInfo);

	}
	
	private MeetingInfo getMeetingInfo(Room room) {
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		String nickName = sp.getString("nickname", "");
		String userName = sp.getString("username", "");
		String userPass = sp.getString("password", "");
		meetingInfo.isAnonymous = 0;
		// An empty stored nickname becomes "guest" followed by CommonUtil.getRandomCode(4), so the
		// meeting never gets an empty nickname.
		if ((nickName == null) || ("".equals(nickName))) {
			nickName = "guest" + CommonUtil.getRandomCode(4);
		}
		meetingInfo.nickname = nickName;
		meetingInfo.username = userName;
		meetingInfo.userpass = userPass;
		meetingInfo.userType = 1;

		return meetingInfo;
	}
}
