/*
 * Shows the invitees picked so far as a right-anchored side panel and sends them a meeting
 * invitation. The selection map arrives in the intent, and the list adapter, the picker screens
 * and the attendee string all read that same map. If nothing was passed in, the contact picker
 * opens straight away. "More" hands the current map to another picker and closes this panel.
 * "Send" runs a background task that posts user id, current room id and the joined contact values
 * to the invite API. It then shows a result dialog on the main meeting activity and closes.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.lanrator.adapter.CreateOrgUserListAdapter;
import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 邀请会议成员
 * 
 */
public class InventOrgMeetingUserActivity extends BaseActivity {
	ListView constact_list;
	private SharedPreferences sp;
	private Button org_invite_more;
	private Button org_invite_sent;
	private int requestCode = 4;
	private LoadingView mLoadingView;
	/**
	 * getFromOrgContactData replaces this map wholesale, so the initial HashMap is only a default.
	 * The adapter is built from the instance present when processLogic runs.
	 */
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
	CreateOrgUserListAdapter adapter;
	private int userId = 0;
	LinearLayout org_constact_user_null = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 更多用戶 **/
		case R.id.org_invite_more:
			Intent intent = new Intent(this, OrgContactMeetingActivity.class);
			// The map is passed so the next picker starts from the current selection. This panel
			// then finishes instead of staying underneath.
			intent.putExtra("imm.create.org_room.info", (Serializable) checkRecordsMap);
			startActivity(intent);
			finish();
			break;
		/** 发送邀请 **/
		case R.id.org_invite_sent:
			// An empty selection only shows a dialog; no request is sent.
			if (checkRecordsMap.size() == 0) {
				CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, getString(R.string.org_contact_user_list_null));
			} else {
				// Disabling the button stops a second tap from starting another task. It is not
				// re-enabled because onPostExecute always finishes the activity.
				org_invite_sent.setClickable(false);
				new InventUserAsyncTask(mLoadingView).execute(0);
			}
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		constact_list = (ListView) findViewById(R.id.constact_list);
		org_invite_more = (Button) findViewById(R.id.org_invite_more);
		org_invite_sent = (Button) findViewById(R.id.org_invite_sent);
		mLoadingView = (LoadingView) findViewById(R.id.loadingView);
		org_constact_user_null = (LinearLayout) findViewById(R.id.org_constact_user_null);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_org_invent_room_user);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		/** 设置窗口的属性 */
		lp.alpha = 1.0f;
		lp.gravity = Gravity.RIGHT;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;
		int screen_height = dm.heightPixels;
		// The panel takes 45% of the screen width at full height, anchored right. For example, a
		// 1080-pixel-wide screen gives a width of 486.
		lp.width = (int) (screen_width * 0.45);
		lp.height = screen_height;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.popup_window_org_page);
		setFinishOnTouchOutside(true);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(this);
		// Falls back to 0 when no user id is stored, and 0 is then sent as "0" in the request.
		userId = sp.getInt("userId", 0);
		/** 1、获取前一页面传递过来的数据 **/
		getFromOrgContactData();
		adapter = new CreateOrgUserListAdapter(InventOrgMeetingUserActivity.this, checkRecordsMap, org_constact_user_null);
		constact_list.setAdapter(adapter);

		// With nothing preselected, the empty-state view is shown and the contact picker is opened
		// for a result with requestCode 4.
		if (checkRecordsMap == null || checkRecordsMap.size() == 0) {
			org_constact_user_null.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, OrgContactActivity.class);
			intent.putExtra("imm.create.org_room.info", (Serializable) checkRecordsMap);
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void setListener() {
		org_invite_more.setOnClickListener(this);
		org_invite_sent.setOnClickListener(this);
	}

	public void getFromOrgContactData() {
		// The incoming extra uses a different key from the one used when the map is passed onward
		// ("imm.create.org_room.info"). A missing extra leaves an empty map rather than null.
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.goto.create.org.room");
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
	}
	
	/**
	 * 邀请成员
	 * 
	 * @param response
	 */
	private void sentInventUserFromServer(final Response response) {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_invite;
		request.jsonParser = new IntegerParser();
		// The TreeMap keeps parameters sorted by key: attendees, roomId, userId.
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId", userId + "");
		params.put("roomId", ActiveMeeting7Activity.m_roomid);
		params.put("attendees", getOrgContactUserId());
		request.requestDataMap = params;
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
			@Override
			public synchronized void processData(Integer result, int status, String info) {
				response.info = info;
				response.status = status;
				if (result != null) {
					response.status = result;
				}
			}
		});
	}
	
	/**
	 * 获取联系人ID
	 * 
	 * @return
	 */
	private String getOrgContactUserId() {
		// Joins each contact value with commas and trims the last comma; for example, "a" and "b"
		// give "a,b,", which is trimmed to "a,b". The order follows HashMap iteration, not the
		// order of selection, and an empty map yields "".
		Set<Entry<Integer, OrgContact>> set = checkRecordsMap.entrySet();
		StringBuilder userInfo = new StringBuilder();
		Iterator<Entry<Integer, OrgContact>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<Integer, OrgContact> entry = iterator.next();
			userInfo.append(entry.getValue().contact + ",");
		}
		if (userInfo.toString().endsWith(",")) {
			userInfo.delete(userInfo.length() - 1, userInfo.length());
		}
		return userInfo.toString();
	}
	
	/**
	 * 邀请成员任务
	 * 
	 */
	class InventUserAsyncTask extends AsyncTaskBase {

		public InventUserAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			sentInventUserFromServer(response);
			// Returns whatever status the callback has written into the Response object.
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A status of 200 shows the success dialog and any other value the failure dialog. The
			// panel closes in both cases.
			if (result == 200)
			{
				CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity,getString(R.string.opt_ok1));
			}
			else
				CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity,getString(R.string.get_data_from_fail));
			finish();
		}

	}

}
