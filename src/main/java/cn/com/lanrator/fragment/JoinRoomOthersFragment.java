/*
 * A screen for joining a room by typing its number and password. onCreateView binds the views
 * first, then loads the user's saved room history and nickname from shared preferences, then wires
 * the join button; processLogic needs the views that findViewById has bound. A click starts
 * JoinRoomAsyncTast, which calls verifyJoinRoom off the UI thread. onPostExecute maps the server
 * status to a toast, or builds a MeetingInfo and starts the meeting. rooms_info is loaded in
 * processLogic and later rewritten by storageRoom, so the history lives under the user's id as a
 * preference key.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class JoinRoomOthersFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = "JoinRoomOthersFragment";
	private View mBaseView;
	private TitleBarView mTitleBarView;
	private Button ll_join_room_other_btn;
	private EditText join_room_edit_pass;
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;
	private Context mContext;
	private SharedPreferences sp;
	/**
	 * Read from preferences in processLogic, with 0 when nothing is stored; it is both a request
	 * field and the preference key for the history.
	 */
	private int userId;
	private String nickname;
	private String enterpriseName = "";// 超级组织名字
	private List<Room> roomList = new ArrayList<Room>();
	/**
	 * History entries as JSON objects (room_id, room_pwd, room_nickname, room_name, room_time),
	 * kept with the most recently joined room first by storageRoom.
	 */
	JSONArray rooms_info = null;// 房间

	/**
	 * 历史房间
	 * @return
	 */
	public List<Room> getRoomList() {
		return roomList;
	}

	/**
	 * 历史房间
	 * @param roomList
	 */
	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}

	private OnButtonClick onButtonClick;

	/**
	 * 父类触发按钮
	 * @return
	 */
	public OnButtonClick getOnButtonClick() {
		return onButtonClick;
	}

	/** 父类触发按钮 */
	public void setOnButtonClick(OnButtonClick onButtonClick) {
		this.onButtonClick = onButtonClick;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if this fragment is hosted by any activity other than
		// JoinRoomActivity.
		mContext = (JoinRoomActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.join_list_item_footer, null);
		findViewById();
		processLogic();
		setListener();
		return mBaseView;
	}

	private void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		// The key is the user id as a decimal string, for example user 42 reads key "42"; the
		// empty default means no history yet.
		String rooms_info_text = sp.getString(userId + "", "");
		if (rooms_info_text.equals("")) {
			rooms_info = new JSONArray();
		} else {
			rooms_info = JSONArray.parseArray(rooms_info_text);
		}
		// Fills the input's drop-down with the loaded history entries.
		mEditTextAndSpinnerView.setItemAdapter(rooms_info, -1);
		nickname = sp.getString("nickname", "");
		if (nickname == null || "".equals(nickname)) {
			// Without a stored nickname, the name is "guest" followed by the code
			// CommonUtil.getRandomCode(4) returns.
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		enterpriseName = sp.getString("enterprisename", "");
	}

	private void findViewById() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		ll_join_room_other_btn = (Button) mBaseView.findViewById(R.id.ll_join_room_other_btn);
		join_room_edit_pass = (EditText) mBaseView.findViewById(R.id.join_room_edit_pass);
		mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) mBaseView.findViewById(R.id.join_room_edit_id);
		mEditTextAndSpinnerView.setHint(R.string.join_room_edit_id_hint);
		mEditTextAndSpinnerView.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextAndSpinnerView.setTextSize(14);
		mEditTextAndSpinnerView.setWidth(230);
		mEditTextAndSpinnerView.setHeight(40);
		initTitle();
	}

	/**
	 * Swaps whatever occupies fl_content for the given fragment; only with addToBackStack true can
	 * the back key return here.
	 */
	public void replaceFragment(JoinRoomListFragment fragment, String tag, boolean addToBackStack) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.fl_content, fragment, tag);
		if (addToBackStack)
			fragmentTransaction.addToBackStack(null);
		
		fragmentTransaction.commit();
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.join_other_room_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
				// Goes back to the room list without a back-stack entry.
				replaceFragment(joinRoomListFragment, "tag", false);
			}
		});
	}

	private void setListener() {
		ll_join_room_other_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it gets the same toast as
				// blank input.
				String roomId = mEditTextAndSpinnerView.getText().toString().trim();
				String roompass = join_room_edit_pass.getText().toString().trim();
				if (roomId == null || "".equals(roomId)) {
					CommonUtil.showToast(mContext, getString(R.string.join_roomidOrmphone_isnull), Toast.LENGTH_SHORT);
				} else if (roompass == null || "".equals(roompass)) {
					CommonUtil.showToast(mContext, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
				} else {
					// The argument order must match doInBackground, which reads params[0] as the
					// room id and params[1] as the password.
					new JoinRoomAsyncTast().execute(roomId, roompass);
				}
			}
		});
	}

	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
		/**
		 * Kept on the task so that onPostExecute, on the UI thread, can still read the password
		 * given to doInBackground.
		 */
		private String roomId, roompass;

		public JoinRoomAsyncTast() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JoinRoomVo doInBackground(String... params) {
			Response response = new Response();
			roomId = params[0];
			roompass = params[1];
			verifyJoinRoom(roomId, roompass, response);
			// The result is whatever the callback had stored in response when verifyJoinRoom
			// returned; if nothing was stored it is null.
			return (JoinRoomVo) response.result;
		}

		@Override
		protected void onPostExecute(JoinRoomVo result) {
			super.onPostExecute(result);
			// With a null result, rescode stays 0, so the code reaches the final branch and shows
			// the generic failure toast.
			int rescode = 0;
			Integer roomId = 0;
			if (result != null) {
				rescode = result.status;
				// This local roomId is the numeric id from the server's returnInfo, not the typed
				// text held in the task's field of the same name.
				roomId = result.returnInfo;
			}
			if (400 == rescode) {// 房间号不存在
				CommonUtil.showToast(mContext, R.string.join_room_notexist, Toast.LENGTH_LONG);
			} else if (405 == rescode) {// 密码错误
				CommonUtil.showToast(mContext, R.string.join_roompass_error, Toast.LENGTH_LONG);
			} else if (200 == rescode) {
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.roomId = roomId;
				meetingInfo.roompass = roompass;
				// The user starts as anonymous. A non-zero userRole switches to the stored
				// credentials, and a non-blank enterprise name replaces loginname with
				// orgloginname.
				meetingInfo.isAnonymous = 1;
				meetingInfo.nickname = nickname;
				if (result.userRole != 0) {
					meetingInfo.isAnonymous = 0;
					meetingInfo.username = sp.getString("loginname", "");
					if (StringUtils.isNotBlank(enterpriseName)) {
						meetingInfo.username = sp.getString("orgloginname", "");
						meetingInfo.enterprisename = enterpriseName;
					}
					meetingInfo.userpass = sp.getString("password", "");
				} else if (result.roomLoginMode == 0 || result.roomLoginMode == 1) {
					CommonUtil.showToast(mContext, R.string.join_room_no_rule, Toast.LENGTH_LONG);
					return;
				}
				// The room is recorded before the meeting is launched.
				storageRoom(meetingInfo, result.room_name);// 历史房间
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

	/**
	 * The TreeMap keeps the request keys sorted as roomKey, roompass, userId. The callback copies
	 * the parsed JoinRoomVo, status and info into the caller's response.
	 */
	private void verifyJoinRoom(final String roomId, final String roompass, final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		room.put("roomKey", roomId);
		room.put("roompass", roompass);
		room.put("userId", userId+"");
		request.requestDataMap = room;
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<JoinRoomVo>() {

			@Override
			public void processData(JoinRoomVo result, int status, String info) {
				response.result = result;
				response.status = status;
				response.info = info;
			}
		});
	}

	public interface OnButtonClick {
		void onClick();// 返回按钮的点击事件
	}

	// 保存房间记录
	private void storageRoom(MeetingInfo meetingInfo, String room_name) {
		boolean isExist = false;
		if (meetingInfo.roomId == 1276) {
			return;
		}
		for (int i = 0; i < rooms_info.size(); i++) {
			if (rooms_info.getJSONObject(i).getIntValue("room_id") == meetingInfo.roomId) {
				// The i-- re-checks the index that the next element shifted into, so adjacent
				// duplicates are all dropped; for example, matches at 0 and 1 both go.
				rooms_info.remove(i--);
			}
		}
		if (!isExist) {
			JSONObject room = new JSONObject();
			room.put("room_id", meetingInfo.roomId);
			room.put("room_pwd", meetingInfo.roompass);
			room.put("room_nickname", meetingInfo.nickname);
			room.put("room_name", room_name);
			room.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
			rooms_info.add(0, room);
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(userId + "", rooms_info.toString());
		// commit writes synchronously on the calling thread; the written array also stays in
		// rooms_info for later calls.
		ed.commit();
	}

}
