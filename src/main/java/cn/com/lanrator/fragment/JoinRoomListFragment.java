/*
 * Shows the rooms a user can join: the server's list, at most one room from a locally cached list,
 * and a demo room, and starts a meeting when a row is tapped. onCreateView finds the views, then
 * processLogic binds JoinRoomAdapter to roomList and runs RoomAsyncTask for the first load.
 * Pull-to-refresh and a polling thread reload the list through AsyncRefresh. Search text is
 * delayed by a Timer and then run through AsyncRoomFilter, which swaps in an adapter over
 * roomList_filter. SharedPreferences holds the login data, the cached rooms and a JSON map of
 * notified rooms, whose count is pushed to JoinRoomActivity as a badge number.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.adapter.JoinRoomAdapter;
import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.gallelor.android.ActiveMeeting7.JoinRoomOthersActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近会议列表
 */

public class JoinRoomListFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = "JoinRoomListFragment";
	/**
	 * Cast in onCreateView, so this fragment can only be hosted by JoinRoomActivity;
	 * updateJoinRoomActivityPoint depends on that to call updatePoint.
	 */
	private JoinRoomActivity mContext;

	private View mBaseView;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	private CustomListView mCustomListView;
	private ClearEditText mClearEditText;
	/**
	 * Footer row inflated on its own; its inner layout opens JoinRoomOthersActivity.
	 */
	private View joinRoomEdit;
	private View join_list_item_textviewfooter;
	/**
	 * Search header; it is only attached to the list when isNeedSearch() is true.
	 */
	private View filter_search_input;
	private LinearLayout join_list_item_footer_layout;

	private JoinRoomAdapter joinRoomAdapter;
	/**
	 * The same list object is handed to JoinRoomAdapter and returned by getRoomList, so callers
	 * see in-place changes.
	 */
	private List<Room> roomList = new ArrayList<Room>(); // 服务端返回的会议列表
	/**
	 * Rooms from the last search; an adapter over this list replaces the main one while a search
	 * term is set.
	 */
	private List<Room> roomList_filter = new ArrayList<Room>();
	private SharedPreferences sp;
	/**
	 * Read from preferences in findView; 0 is the fallback when nothing is stored, and it is still
	 * sent to the server.
	 */
	private int userId;
	private String nickname;
	private String username;
	private String userpass;

	/**
	 * Phone number sent with the room list request; kept as "" rather than null so the request map
	 * never holds null.
	 */
	private String mobiles = "";

	private String enterpriseName = "";

	/**
	 * Read by getDataFilter when the delayed search runs, so the request uses the text current at
	 * that moment.
	 */
	private String searchValue;// /搜索框检索内容

	public List<Room> getRoomList() {
		return roomList;
	}

	private OnButtonClick onButtonClick;// 加入指定会议监听器

	public OnButtonClick getOnButtonClick() {
		return onButtonClick;
	}

	public void setOnButtonClick(OnButtonClick onButtonClick) {
		this.onButtonClick = onButtonClick;
	}

	// 加入指定会议监听器
	public interface OnButtonClick {
		public void onClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first, because findView and processLogic use mContext for resources,
		// preferences and the adapter.
		mContext = (JoinRoomActivity) getActivity();
		// Header and footer views are inflated without a parent so they can be added to the list
		// later in addFooter.
		mBaseView = inflater.inflate(R.layout.fragment_join_list, null);
		joinRoomEdit = inflater.inflate(R.layout.join_list_item_footer_other_room,
				null);
		join_list_item_textviewfooter = inflater.inflate(
				R.layout.join_list_item_textviewfooter, null);
		filter_search_input = inflater.inflate(R.layout.search_input, null);
		// Emptied so that a recreated view does not append a second copy of the rooms to the list
		// kept from before.
		roomList.clear();

		// Views must be found before the listeners are attached to them, and processLogic creates
		// the adapter that onResume later uses.
		findView();
		initTitle();
		setListener();
		processLogic();

		return mBaseView;
	}

	private void findView() {

		mCustomListView = (CustomListView) mBaseView.findViewById(R.id.join_list_listview);
		// Drawable resource name is used as spelled in the resources.
		mCustomListView.setSelector(mContext.getResources().getDrawable(R.drawable.custome_listview_item_seletor));
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading_view);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mClearEditText = (ClearEditText) filter_search_input.findViewById(R.id.search_input);
		mClearEditText.setVisibility(View.GONE);

		join_list_item_footer_layout = (LinearLayout) joinRoomEdit
				.findViewById(R.id.join_list_item_footer_layout);

		sp = SpUtil.getSharePerference(mContext);
		// userId and nickname are read once here; isNeedSearch and startMeeting read preferences
		// again themselves.
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		if (nickname == null || "".equals(nickname)) {
			// Example: with no stored nickname this gives "guest" followed by
			// CommonUtil.getRandomCode(4).
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		// Read from the same "enterprisename" key that processLogic also stores in the
		// enterprisename field; JoinRoomAsyncTast uses this copy.
		enterpriseName = sp.getString("enterprisename", "");

	}

	/**
	 * Called from RoomAsyncTask only after a first load that returned status 200 or 0, so the
	 * footers show up once data is present.
	 */
	private void addFooter() {
		if (isNeedSearch()) {
			mCustomListView.addHeaderView(filter_search_input);
		}
		mCustomListView.addFooterView(joinRoomEdit);
		mCustomListView.addFooterView(join_list_item_textviewfooter);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.join_room_btn_title);
	}

	private void setListener() {
		join_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						JoinRoomOthersActivity.class);
				startActivity(intent);
			}
		});

		// Clicks on the rows added by addFooter report an id of -1, so only room rows start a
		// meeting; the id is used as an index into roomList.
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id != -1) {
					Room room = roomList.get((int) id);
					startMeeting(room);
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Focus is taken again on each change, including when the list is rebuilt by
				// filterData.
				mClearEditText.requestFocus();// 获取焦点

				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mClearEditText.requestFocus();// 获取焦点
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// joinRoomAdapter is set in processLogic, which runs from onCreateView before onResume, so
		// it is not null here.
		joinRoomAdapter.notifyDataSetChanged();
	}

	private void processLogic() {
		mobiles = CommonUtil.getPhoneNumber(mContext);
		if (mobiles == null) {
			mobiles = "";
		}

		joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);// activity,roomList
		mCustomListView.setAdapter(joinRoomAdapter);
		// Pull-to-refresh reloads the whole list with AsyncRefresh; loading more pages is turned
		// off below.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncRefresh().execute(0);
			}
		});
		mCustomListView.setCanLoadMore(false);
		RoomAsyncTask roomAsyncTask = new RoomAsyncTask(mLoadingView);
		roomAsyncTask.execute(0);

		// 被通知的会议信息相关启动线程检测
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
		enterprisename = sp.getString("enterprisename", "");
		// Clears a leftover update flag before the polling thread starts, so an old flag does not
		// trigger a refresh straight away.
		cancelUpdateNotifyRoom();
		// The thread is created once per fragment instance; it keeps running only while isAdded()
		// is true.
		if (null == roomNotifyThread) {
			roomNotifyThread = new Thread(roomNofityRunnable);
			roomNotifyThread.start();
		}

	}

	/**
	 * Fills recentRoomList and response through the callback; the async tasks read both right
	 * after this returns, so they expect the callback to have run by then.
	 */
	private void getData(final List<Room> recentRoomList, final Response response) {

		Request roomsRequest = new Request();
		roomsRequest.context = mContext;
		roomsRequest.requestUrl = R.string.api_method_join_room_get;
		roomsRequest.jsonParser = new RoomParser();
		TreeMap<String, String> roomsDataMap = new TreeMap<String, String>();
		roomsRequest.requestDataMap = roomsDataMap;
		// userId is sent as its decimal string, for example 0 when no user is logged in.
		roomsDataMap.put("userId", userId + "");
		roomsDataMap.put("mobiles", mobiles);

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		
		soaServiceUtils.getDataFromServer(roomsRequest, new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> result, int status,
					String info) {
				response.info = info;
				response.status = status;

				// A null result is swapped for an empty list so the duplicate check below has
				// something to loop over.
				if (result != null) {
					recentRoomList.addAll(result);
				} else {
					result = new ArrayList<Room>();
				}

				try {
					// Cached rooms are stored as a JSON array string under the user's id as key,
					// with fields serverip, room_id, room_pwd, room_name and room_time.
					String rooms_info_text = JoinRoomListFragment.this.sp
							.getString(JoinRoomListFragment.this.userId + "", "");
					if (!rooms_info_text.equals("") && rooms_info_text != null) {
						try {
							rooms_info = new JSONArray(rooms_info_text);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						rooms_info = new JSONArray();
					}

					for (int i = 0; i < rooms_info.length(); i++) {
						JSONObject room_json = rooms_info.getJSONObject(i);
						Room demoRoom = new Room();
						demoRoom.serverip = room_json.getString("serverip");
						if (demoRoom.serverip == null
								|| demoRoom.serverip.equals("")) {
							// An empty stored server IP falls back to the default meeting host,
							// which startMeeting treats as the server-verified path.
							demoRoom.serverip = "master.meeting.example";
						}
						demoRoom.roomId = room_json.getInt("room_id");
						demoRoom.roomPass = room_json.getString("room_pwd");
						demoRoom.roomName = room_json.getString("room_name");
						demoRoom.startTime = room_json.getString("room_time");
						// A cached room is kept only if the server list has no room with the same
						// roomId.
						boolean isExist = false;
						for (int j = 0; j < result.size(); j++) {
							Room room = result.get(j);
							if (room.roomId == demoRoom.roomId) {
								isExist = true;
								break;
							}
						}
						// roomType 2 marks the cached room so startMeeting sends it through
						// JoinRoomAsyncTast. The break stops after the first new room: with cached
						// ids 5 and 7 and server ids 5 and 9, only room 7 is added, at the front.
						if (!isExist) {
							demoRoom.roomType = 2;
							recentRoomList.add(0, demoRoom);
							break;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				Room demoRoom = new Room();
				// Integer.parseInt throws NumberFormatException if this string resource is not
				// numeric.
				demoRoom.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id_1276));
				demoRoom.roomName = mContext.getString(R.string.demo_room_name_1276);
				demoRoom.roomPass = mContext.getString(R.string.demo_room_pass_1276);
				demoRoom.isPermRoom = 0;
				demoRoom.userRole = 2;
				demoRoom.startTime = mContext.getString(R.string.demo_room_time);
				// The demo room is appended after the server rooms, so it is always the last row
				// of a loaded list.
				recentRoomList.add(demoRoom);
			}
		});
	}

	// 过滤搜索会议
	private void getDataFilter(final List<Room> recentRoomList, final Response response) {

		Request roomsRequest = new Request();
		roomsRequest.context = mContext;
		roomsRequest.requestUrl = R.string.api_method_join_room_search;
		roomsRequest.jsonParser = new RoomParser();
		TreeMap<String, String> roomsDataMap = new TreeMap<String, String>();
		roomsRequest.requestDataMap = roomsDataMap;
		roomsDataMap.put("userId", userId + "");
		// searchValue is the field set by filterData, not a parameter.
		roomsDataMap.put("searchValue", searchValue);

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		
		soaServiceUtils.getDataFromServer(roomsRequest, new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> result, int status,
					String info) {
				response.info = info;
				response.status = status;
				if (result != null) {
					recentRoomList.addAll(result);
				}

				Room demoRoom = new Room();
				// Search results get their own demo room from separate resources than the ones
				// getData uses.
				demoRoom.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id));
				demoRoom.roomName = mContext.getString(R.string.demo_room_name);
				demoRoom.roomPass = mContext.getString(R.string.demo_room_pass);
				demoRoom.isPermRoom = 0;
				demoRoom.userRole = 2;
				demoRoom.startTime = mContext.getString(R.string.demo_room_time);
				recentRoomList.add(demoRoom);
			}
		});
	}

	// 过滤/搜索数据
	Timer timer = null;

	private void filterData(String filterStr) {
		searchValue = filterStr;
		roomList_filter.clear();
		// Example: typing "a" then "b" 300 ms later cancels the first timer, so one search for
		// "ab" runs about 1300 ms after the first key.
		if (!StringUtils.isBlank(filterStr)) {
			// 定时进行搜索
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					// The TimerTask runs on the Timer's own thread, so it only posts a message;
					// timerHandler starts the search on its looper thread.
					timerHandler.sendMessage(message);
				}
			};
			timer.schedule(task, 1000);

		} else {
			if (timer != null) {
				timer.cancel();
			}
			// Blank text drops the search view: a new adapter over the full roomList is bound and
			// pull-to-refresh is set up again.
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);// activity,roomList
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new AsyncRefresh().execute(0);
				}
			});
			mCustomListView.setCanLoadMore(false);
		}
	}

	// 1 login用户才能根据输入框输入的值过滤搜索会议室
	private boolean isNeedSearch() {
		// Read from preferences on each call, not from the userId field, so it reflects the stored
		// login at call time.
		int userType = sp.getInt("userType", 0);
		int userId = sp.getInt("userId", 0);
		if (userId > 0 && userType == 1) {
			return true;
		}
		return false;
	}

	// 加入会议
	private void startMeeting(Room room) {
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;

		// An empty or null server IP falls back to the default meeting host.
		if (room.serverip != null && !room.serverip.equals("")) {
			meetingInfo.srvIP = room.serverip;
		} else {
			meetingInfo.srvIP = "master.meeting.example";
		}

		meetingInfo.roompass = room.roomPass;
		String nickname = sp.getString("nickname", "");

		// Joining a room removes it from the stored notified rooms and updates the badge before
		// the meeting starts.
		changeNotifyRoomList(room.roomId);
		// Cached rooms (roomType 2) on the default host are checked with the server first; every
		// other room goes straight to StartMeeting.
		if (room.roomType == 2
				&& (room.serverip.equals("master.meeting.example") || room.serverip
						.equals(""))) {
			new JoinRoomAsyncTast().execute(room.roomId + "", room.roomPass
					+ "");
		} else {
			if (StringUtils.isNotBlank(enterprisename)) {
				meetingInfo.enterprisename = enterprisename;
				// This overwrites the username field, so later joins in this fragment also use the
				// org login name.
				username = sp.getString("orgloginname", "");
			}
			// Permanent rooms or userRole 1 join with the stored login; the nickname then falls
			// back to the room's host name.
			if (room.isPermRoom == 1 || room.userRole == 1) {
				meetingInfo.isAnonymous = 0;
				meetingInfo.username = username;
				meetingInfo.userpass = userpass;

				if (nickname == null || "".equals(nickname)) {
					nickname = room.hostName;
				}
			} else {
				// Other rooms join anonymously, with a random guest nickname when none is stored.
				meetingInfo.isAnonymous = 1;

				if (nickname == null || "".equals(nickname)) {
					nickname = "guest" + CommonUtil.getRandomCode(4);
				}
			}

			meetingInfo.nickname = nickname;
			meetingInfo.userType = room.userRole;
			
			// serverUTF8 is 1 only for the default host and 0 for any room that names its own
			// server.
			if (meetingInfo.srvIP.equals("master.meeting.example")
					|| meetingInfo.srvIP.equals("")) {
				meetingInfo.serverUTF8 = 1;
			} else {
				meetingInfo.serverUTF8 = 0;
			}

			startMeeting.start(mContext, meetingInfo);
		}
	}

	/**
	 * Sends the room id as "roomKey" with the password and userId; the callback copies the parsed
	 * JoinRoomVo, status and info into the caller's Response.
	 */
	private void verifyJoinRoom(String roomId, String roompass,
			final Response response) {
		Request roomsRequest = new Request();
		roomsRequest.context = mContext;
		roomsRequest.requestUrl = R.string.api_method_room_join_verify_rt;
		roomsRequest.jsonParser = new JoinRoomParser();
		TreeMap<String, String> roomsDataMap = new TreeMap<String, String>();
		roomsDataMap.put("roomKey", roomId);
		roomsDataMap.put("roompass", roompass);
		roomsDataMap.put("userId", userId + "");
		roomsRequest.requestDataMap = roomsDataMap;

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		
		soaServiceUtils.getDataFromServer(roomsRequest, new SOAServiceUtils.DataCallback<JoinRoomVo>() {

			@Override
			public void processData(JoinRoomVo result, int status,
					String info) {
				response.result = result;
				response.status = status;
				response.info = info;
			}
		});

	}

	// 加入会议异步处理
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

			// params must hold the room id at index 0 and the password at index 1, as startMeeting
			// passes them.
			roomId = params[0];
			roompass = params[1];

			verifyJoinRoom(roomId, roompass, response);
			return (JoinRoomVo) response.result;
		}

		@Override
		protected void onPostExecute(JoinRoomVo jrv) {
			super.onPostExecute(jrv);

			// A null result leaves rescode at 0, which falls through to the generic fetch-failed
			// toast.
			int rescode = 0;

			Integer roomId = 0;
			if (jrv != null) {
				rescode = jrv.status;
				// The meeting is started with the room id the server returns, not with the id that
				// was typed or stored.
				roomId = jrv.returnInfo;
			}
			// 400 means the room does not exist and 405 means a wrong password; each shows its own
			// toast and no meeting starts.
			if (400 == rescode) {
				CommonUtil.showToast(mContext, R.string.join_room_notexist, Toast.LENGTH_LONG);
			} else if (405 == rescode) {
				CommonUtil.showToast(mContext, R.string.join_roompass_error, Toast.LENGTH_LONG);
			} else if (200 == rescode) {
				// 服务器验证会议的加入规则
				// 根据会议的加入规则配置加入会议的用户角色
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.roomId = roomId;
				meetingInfo.roompass = roompass;
				meetingInfo.isAnonymous = 1;
				meetingInfo.nickname = nickname;
				// A non-zero role joins with the stored login, using the org login name and
				// enterprise name when an enterprise is set.
				if (jrv.userRole != 0) {
					meetingInfo.isAnonymous = 0;
					meetingInfo.username = sp.getString("loginname", "");
					if (StringUtils.isNotBlank(enterpriseName)) {
						meetingInfo.username = sp.getString("orgloginname", "");
						meetingInfo.enterprisename = enterpriseName;
					}
					meetingInfo.userpass = sp.getString("password", "");
				} else if (jrv.roomLoginMode == 0 || jrv.roomLoginMode == 1) {
					CommonUtil.showToast(mContext, R.string.join_room_no_rule, Toast.LENGTH_LONG);
					return;
				}

				startMeeting.start(mContext, meetingInfo);
			} else {
				CommonUtil.showToast(mContext, R.string.get_data_from_fail, Toast.LENGTH_LONG);

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	// 下拉刷新会议列表
	private class AsyncRefresh extends AsyncTask<Integer, Integer, List<Room>> {

		/**
		 * A fresh list per task, so a refresh never mixes with rooms from an earlier load.
		 */
		private List<Room> recentRoomList = new ArrayList<Room>();
		private int status;

		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();

			getData(recentRoomList, response);

			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);

			// -1 shows the network error dialog; roomList is only replaced when the status is 200.
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}

			if (result != null && status == 200) {
				roomList.clear();
				roomList.addAll(result);
				mLoadingView.setVisibility(View.GONE);
			}
			// Runs whatever the status, so the badge is recounted and the pull-to-refresh
			// indicator is always closed.
			joinRoomAdapter.notifyDataSetChanged();
			updateJoinRoomActivityPoint();
			mCustomListView.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	// 搜索会议室异步处理
	private class AsyncRoomFilter extends AsyncTask<Integer, Integer, List<Room>> {

		private List<Room> recentRoomList = new ArrayList<Room>();
		private int status;

		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();

			getDataFilter(recentRoomList, response);

			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}
			// Shows the network error dialog on -1 and replaces roomList_filter only on status
			// 200.
			if (result != null && status == 200) {
				roomList_filter.clear();
				roomList_filter.addAll(result);
				mLoadingView.setVisibility(View.GONE);
			}
			// The adapter is rebuilt over roomList_filter each time, so the list shows search
			// results until filterData gets blank text.
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList_filter);// activity,roomList
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setCanLoadMore(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private class RoomAsyncTask extends AsyncTaskBase {
		List<Room> recentRoomList = new ArrayList<Room>();

		public RoomAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();

			getData(recentRoomList, response);

			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Status -1, and any status other than 200 or 0, shows the network error dialog.
			if (result == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			} else if (result != 200 && result != 0) {
				if (result == 0) {
					SpUtil.removeSharedPerference(sp, "userId");
				} else {
					CommonUtil.showInfoDialog(mContext,
							mContext.getString(R.string.net_error));
				}
			} else {
				// On 200 or 0 the rooms are appended, the footers are added and the badge is
				// recounted.
				roomList.addAll(recentRoomList);
				joinRoomAdapter.notifyDataSetChanged();
				addFooter();
				updateJoinRoomActivityPoint();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes only from filterData's TimerTask; it starts the search, hides the
			// keyboard and drops the timer.
			switch (msg.what) {
			case 1:
				AsyncRoomFilter asyncRoomFilter = new AsyncRoomFilter();
				asyncRoomFilter.execute(1);
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 实现被通知会议室列表的更新,首页列表的跳转页刷新
	JSONArray rooms_info = null;// 被通知的会议室列表
	/**
	 * Read from the "enterprisename" preference in processLogic; startMeeting uses it to choose
	 * between the normal and org login names.
	 */
	private String enterprisename = "";

	// 线程周期性进行被通知会议室的检测
	private Runnable roomNofityRunnable = new Runnable() {

		@Override
		public void run() {
			// Checks the update flag every 2000 ms by posting to handler, until this fragment is
			// replaced; an interrupt only cuts the current sleep short.
			while (isAdded()) {
				// Each tick posts an empty message to handler so the preference check and any
				// refresh run on the handler's looper thread.
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private Thread roomNotifyThread;

	// 被通知的会议室列表界面相应刷新
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every tick of the polling thread, about once every 2000 ms.
			RefashRoomList();
		}
	};

	// 检查被通知的会议室更新并进行界面刷新
	public void RefashRoomList() {
		// The update flag is cleared before the refresh starts, so one raised flag gives one
		// refresh, not one per tick.
		if (getUpdateNotifyRoom()) {
			cancelUpdateNotifyRoom();
			new AsyncRefresh().execute(0);
		}
	}

	// 取消界面更新标识
	private void cancelUpdateNotifyRoom() {
		SharedPreferences.Editor ed = sp.edit();
		// commit() writes the preference at once, so the next poll already sees false.
		ed.putBoolean("loged.notify.room.infos.update", false);
		ed.commit();
	}

	// 检查更新标识
	private boolean getUpdateNotifyRoom() {
		return sp.getBoolean("loged.notify.room.infos.update", false);
	}

	// 更新缓存中的被通知会议室的列表数据
	public void changeNotifyRoomList(int room_id) {
		JSONObject rooms_info_notify = null;
		String logedRoomInfos = sp.getString(
				"loged.notify.room.infos.storage.json", "");
		SharedPreferences.Editor ed = sp.edit();
		try {
			if (logedRoomInfos == null || logedRoomInfos.equals("")) {
				rooms_info_notify = new JSONObject();
			} else {
				rooms_info_notify = new JSONObject(logedRoomInfos);
			}
			// isNull is true for missing keys and JSON null values, so only rooms with a stored
			// value are removed and saved.
			if (!rooms_info_notify.isNull(room_id + "")) {
				rooms_info_notify.remove(room_id + "");

				ed.putString("loged.notify.room.infos.storage.json",
						rooms_info_notify.toString());
				ed.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 修改主界面的被通知标识（被通知会议室的个数)
		updateJoinRoomActivityPoint();
	}

	/**
	 * Counts the rooms in roomList whose id has a value in the stored notification object.
	 * Example: keys "12" and "40" with list ids 12 and 30 give 1, which is passed to
	 * JoinRoomActivity.updatePoint.
	 */
	public void updateJoinRoomActivityPoint() {
		JSONObject rooms_info_notify = null;
		String logedRoomInfos = sp.getString(
				"loged.notify.room.infos.storage.json", "");
		SharedPreferences.Editor ed = sp.edit();
		try {
			if (logedRoomInfos == null || logedRoomInfos.equals("")) {
				rooms_info_notify = new JSONObject();
			} else {
				rooms_info_notify = new JSONObject(logedRoomInfos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int num = 0;
		for (int i = 0; i < roomList.size(); i++) {
			int roomId = roomList.get(i).roomId;
			// Only rooms that are in the current list count, so notifications for rooms not shown
			// are not part of the badge number.
			if (!rooms_info_notify.isNull(roomId + "")) {
				num++;
			}
		}
		mContext.updatePoint(num);
	}
}
