/*
 * Contact picker for a meeting. onCreate reads the stored userId, then processLogic reads the
 * invitee, limit and checked-contact extras from the intent and starts ConstactAsyncTask, which
 * calls getConstactFromServer to fill its groupList and a Response through the service callback.
 * onPostExecute opens ExportConstactActivity and finishes when no groups came back or when the
 * second of exactly two groups has no phones. Otherwise it shows a ConstactFatherFragment given
 * the groups, the limit and both checked lists. The back key finishes the activity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.parser.PhoneGroupParser;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**通讯录界面
 * */

public class ConstactActivity extends FragmentActivity {


	private SharedPreferences sp;
	private int userId;
	private Context mContext;
	
	private TitleBarView mTitleBarView;
	private LoadingView  mLoadingView;
	
	private ArrayList<String> invitedList ;		//会议中已有的人(手机号)
	/**
	 * Both checked lists are replaced by intent extras in processLogic, so these empty lists last
	 * only until then.
	 */
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();		// 服务器上已有的选中了的人
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>(); // 本地联系人    已有的选中的人
	/**
	 * Passed to the fragment as its selection limit; it is -1 when the intent has no
	 * roomUserCount.
	 */
	private int roomUserCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constact);
		mContext = this;
		findView();
		initTilte();
		setListener();
		processLogic();
	}
	private void findView() {
		mLoadingView = (LoadingView)findViewById(R.id.custom_loading_view_constact);
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no userId has been stored.
		userId = sp.getInt("userId", 0);
	}
	
	private void initTilte() {
	}
	private void setListener() {
	}

	private void processLogic() {
		invitedList = getIntent().getStringArrayListExtra("imm.invited.user.mphone");//会议中已有的人(手机号)
		roomUserCount = getIntent().getIntExtra("roomUserCount", -1);
		// getParcelableArrayListExtra returns null for a missing extra, and that null goes on to
		// the fragment unchanged.
		checkedContactList = getIntent().getParcelableArrayListExtra("fragment.check.contact");
		localCheckedContactList = getIntent().getParcelableArrayListExtra("fragment.local.check.contact");
		
		new ConstactAsyncTask(mLoadingView).execute(0);
	}
	//从网络获取取通讯录
	private void getConstactFromServer(final List<TelPhoneGroup> recentConstactList,final Response response){
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_get;
		request.jsonParser = new PhoneGroupParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
    	request.requestDataMap = room;
    	room.put("userId", userId+"");
		SOAServiceUtils soa = new SOAServiceUtils();
    	soa.getDataFromServer(request, new  SOAServiceUtils.DataCallback<List<TelPhoneGroup>>() {

			@Override
			public void processData(List<TelPhoneGroup> result, int status,String info) {
				response.info = info;
				response.status = status;
				if(result!=null){
					recentConstactList.addAll(result);
				}
			}
		});
	}

	
	
	/**获取联系人的异步加载类
	 * */
	private class ConstactAsyncTask extends AsyncTaskBase{
		/**
		 * Filled by getConstactFromServer on the background thread and read in onPostExecute.
		 */
		List<TelPhoneGroup> groupList = new ArrayList<TelPhoneGroup>();
		public ConstactAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}
		
		@Override
		protected Integer doInBackground(Integer... params){
			Response response = new Response();
			ConstactActivity.this.getConstactFromServer(groupList,response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// An empty list, as when the request gave no result, sends the user to
			// ExportConstactActivity instead of the picker.
			if(groupList == null || groupList.size() == 0 )
			{
				Intent intent   = new Intent(mContext , ExportConstactActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
				int nGroupSize = groupList.size();
				// With exactly two groups only the last one is checked; an empty or missing phone
				// list there is handled the same as getting no groups.
				if(nGroupSize == 2)
				{
					TelPhoneGroup telPhoneGroup = groupList.get(nGroupSize - 1);
					if(telPhoneGroup != null)
					{
						List<TelPhoneInfo> groupInfo = telPhoneGroup.m_ArrayTelPhone;
						if (groupInfo == null || groupInfo.size() == 0)
						{
							Intent intent   = new Intent(mContext , ExportConstactActivity.class);
							startActivity(intent);
							finish();
							return;
						}
					}
				}


				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
								
				constactFatherFragment.setContact(groupList);
				constactFatherFragment.setComeFromSelect(true);
				constactFatherFragment.setLimitSelectCount(roomUserCount);
				constactFatherFragment.setCheckContactList(checkedContactList);
				constactFatherFragment.setLocalCheckContactList(localCheckedContactList);
				// The fragment replaces the content container and is added to the back stack;
				// commitAllowingStateLoss keeps the commit from throwing if the activity state was
				// already saved.
				ft.replace(R.id.rl_content_contact,constactFatherFragment,"ConstactFatherFragment");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
          
		}  

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The repeat-count check finishes only on the first press, not on auto-repeat, and the
		// event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
