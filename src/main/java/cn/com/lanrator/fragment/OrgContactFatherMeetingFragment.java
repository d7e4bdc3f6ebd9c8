/*
 * Hosts the contact picker used to choose people for a meeting, switching one content area between
 * inner, outer, near and outer-add contact pages while keeping the shared selection in
 * checkRecordsMap. onCreateView binds the views and starts two background tasks: one loads the
 * user's meeting permissions, and the other loads the root contact lists and then shows the inner
 * page. Child pages and callers read and write the public fields and call setButton, initSelect
 * and isAllowSelect. The bottom bar's cancel button behaves according to its tag, which setButton
 * sets from the selection count. Confirming passes the selection to InventOrgMeetingUserActivity
 * and closes this screen.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.DepartRootParse;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.UserRule;

import com.gallelor.android.ActiveMeeting7.InventOrgMeetingUserActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parent fragment whose R.id.fl_org_content frame holds exactly one contact page at a time; each
 * page switch replaces it and adds the transaction to the back stack under
 * "OrgContactFatherMeeting".
 */
public class OrgContactFatherMeetingFragment extends Fragment{
	private Context mContext;
	
	
	private View mBaseView;
	private LoadingView mLoadingView;
	private LinearLayout org_constact,org_constact_outer,org_constact_near;
	private Button org_selectCancel,org_select_contact_btn;
	public  ImageView back;
	public  TextView title;
	private FrameLayout fl_org_contact;
	private LinearLayout ll_org_contact;
		
	private OrgConstactMeetingFragment orgConstactMeetingFragment;
	private OrgConstactOuterMeetingFragment constactOuterMeetingFragment;
	private OrgConstactOuterAddMeetingFragment constactOuterAddMeetingFragment;
	private OrgConstactNearMeetingFragment constactNearMeetingFragment;
	/**
	 * When true, the empty-selection cancel finishes the activity, and setButton uses its first
	 * branch.
	 */
	private boolean isFromCreatContact = false;
	private boolean isFromCreateOrgRoomComeBack = false;
	
	/**
	 * Contact ids handed to the inner page so it can restore their checked state, used only when
	 * isFromCreateOrgRoomComeBack is set.
	 */
	private ArrayList<Integer> goToCreateRoomList = new ArrayList<Integer>();
	/**************  data  *************/
	private SharedPreferences sp;
	/**
	 * Read from shared preferences in findView before either task sends it as the "userId" request
	 * parameter; 0 when the key is absent.
	 */
	private int userId = 0;
	/**
	 * Upper bound on selected people checked by isAllowSelect; values of 0 or below mean no limit.
	 */
	private int roomUserCount;

	
	LinearLayout org_contact_title_items;
	View org_constact_line1,org_constact_line2,org_constact_line3;
	
	
	String rootDeptName = "";
	List<OrgContact> innerRootList = new ArrayList<OrgContact>();
	List<OrgContact> outRootList = new ArrayList<OrgContact>();
	List<OrgContact> nearRootList = new ArrayList<OrgContact>();
	public List<OrgContact> callRecords = new ArrayList<OrgContact>();
	
	
	/**
	 * Keyed by contact id, the same key initSelect matches against OrgContact.id.
	 */
	public Map<Integer,OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();// 选中的联系人列表
	
	
	/**
	 * Set to true only when the permission response has status 200 and getCanMt() returns 1.
	 */
	public boolean isStartAuth = false;
	/**
	 * False from the time a root-list load starts until its onPostExecute finishes.
	 */
	public boolean isReloadOk = true;
	
	private UserRule userRule = new UserRule();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_father_meeting, null);	
		// findView must run before setButton, because setButton writes to the bar views that
		// findView looks up.
		findView();
		setButton();
		
		// The two tasks are independent, so the permission result and the contact lists can arrive
		// in either order.
		new UserCreateAsyncTask().execute(0);		
		new ConstacRoottAsyncTask(mLoadingView).execute(1);
		
		return mBaseView;
	}
	
	
	// 第一步，获取组织（内部）联系人fragment
	private void getFragment(){
		// Underlines the first tab before the page is swapped in.
		setItemLine(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		orgConstactMeetingFragment = new OrgConstactMeetingFragment();
		// 是否从创建组会议页面调转过来
		if(isFromCreateOrgRoomComeBack){
			orgConstactMeetingFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
			orgConstactMeetingFragment.setExistCheckList(goToCreateRoomList);
		}
		ft.replace(R.id.fl_org_content,orgConstactMeetingFragment, "OrgConstactMeetingFragment");
		ft.addToBackStack("OrgContactFatherMeeting");
		// This runs from the root task's onPostExecute, which can fire after the activity has
		// saved its state; commitAllowingStateLoss avoids the IllegalStateException that a plain
		// commit would throw then.
		ft.commitAllowingStateLoss();
	}
	
	
	// 第二步，获取组织（外部）联系人fragment
	public void getFragmentOuter(){
		setItemLine(2);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactOuterMeetingFragment = new OrgConstactOuterMeetingFragment();
		ft.replace(R.id.fl_org_content,constactOuterMeetingFragment, "OrgConstactOuterMeetingFragment");
		ft.addToBackStack("OrgContactFatherMeeting");
		ft.commit();
	}
	
	private View.OnClickListener orgMenuClickListene = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.org_constact:
				getFragment();
				break;
			case R.id.org_constact_outer:
				getFragmentOuter();
				break;
			case R.id.org_constact_near:
				getFragmentNear();
				break;
			default:
				break;
			}
		}
	};
	
	// 第三步，获取组织（最近联系人）fragment
	public void getFragmentNear(){
		setItemLine(3);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactNearMeetingFragment = new OrgConstactNearMeetingFragment();
		ft.replace(R.id.fl_org_content,constactNearMeetingFragment, "OrgConstactNearMeetingFragment");
		ft.addToBackStack("OrgContactFatherMeeting");
		ft.commit();
	}
		
	// 获取组织（外部添加）fragment
	public void getFragmentOuterAdd(OrgContact orgContact,int position){
		// Num 0 hides the whole tab row, because the add page is not one of the three tabs.
		setItemLine(0);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactOuterAddMeetingFragment = new OrgConstactOuterAddMeetingFragment(orgContact, position);
		ft.replace(R.id.fl_org_content,constactOuterAddMeetingFragment, "ConstactOuterAddMeetingFragment");
		ft.addToBackStack("OrgContactFatherMeeting");
		ft.commit();
	}
	
	private void findView(){
		// userId has to be loaded here because both background requests read it.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		fl_org_contact = (FrameLayout) mBaseView.findViewById(R.id.fl_org_content);
		ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_org_contact);
		org_selectCancel = (Button) mBaseView.findViewById(R.id.org_selectcancel);
		org_select_contact_btn = (Button) mBaseView.findViewById(R.id.org_select_contact_btn);
		org_constact = (LinearLayout) mBaseView.findViewById(R.id.org_constact);
		org_constact_outer = (LinearLayout) mBaseView.findViewById(R.id.org_constact_outer);
		org_constact_near = (LinearLayout) mBaseView.findViewById(R.id.org_constact_near);
		org_constact_line1 = mBaseView.findViewById(R.id.org_constact_line1);
		org_constact_line2 = mBaseView.findViewById(R.id.org_constact_line2);
		org_constact_line3 = mBaseView.findViewById(R.id.org_constact_line3);
		org_contact_title_items = (LinearLayout) mBaseView.findViewById(R.id.org_contact_title_items);
		back = (ImageView) mBaseView.findViewById(R.id.title_back);
		title = (TextView) mBaseView.findViewById(R.id.title);
		org_constact.setOnClickListener(orgMenuClickListene);
		org_constact_outer.setOnClickListener(orgMenuClickListene);
		org_constact_near.setOnClickListener(orgMenuClickListene);
		org_selectCancel.setOnClickListener(orgSelectCancelListener);
		org_select_contact_btn.setOnClickListener(orgSelectBtnListener);
		
	}
	
	// 取消和返回
	private View.OnClickListener orgSelectCancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag comes from setButton: 1 means nothing is selected (cancel), and 2 means a
			// selection exists (clear).
			switch ((Integer)v.getTag()) {
			case 1:
				// With no selection, a picker opened from contact creation closes; otherwise only
				// the bar is refreshed.
				if(isFromCreatContact){
					getActivity().finish();
				}else{
					setButton();
				}
				break;
			case 2:
				// 清除选中数据
				clearCheckData();
				if(orgConstactMeetingFragment != null)
					orgConstactMeetingFragment.clearCheckData();
				if(constactOuterMeetingFragment != null)
					constactOuterMeetingFragment.clearCheckData();
				if(constactNearMeetingFragment != null)
					constactNearMeetingFragment.clearCheckData();
				
				break;
			default:
				break;
			}
			
		}
		
	};
	
	// 清除选中数据
	private void clearCheckData(){
		// Clearing before setButton makes the bar show the empty state; from contact creation, for
		// example, that sets tag 1 and hides the bar.
		checkRecordsMap.clear();
		setButton();
		for (OrgContact oc : innerRootList) {
			if(oc.isChecked)
				oc.isChecked = false;
		}
		for (OrgContact oc : outRootList) {
			if(oc.isChecked)
				oc.isChecked = false;
		}
		for (OrgContact oc: nearRootList) {
			if(oc.isChecked)
				oc.isChecked = false;
		}
	}
	
	

	
	
	// 开会
	private View.OnClickListener orgSelectBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// An empty selection only shows a hint, and the screen stays open.
			if(checkRecordsMap.size() == 0){
				CommonUtil.showToast(mContext, getString(R.string.create_org_room_select_user_hint),Toast.LENGTH_SHORT);
				return;
			}
			
			goToInventMeetingUserActivity();
		}
	};
	
	public void setItemLine(int num){
		// The row is shown first so that cases 1 to 3 display it; case 0 hides it again, and any
		// other number leaves the underlines unchanged.
		org_contact_title_items.setVisibility(View.VISIBLE);
		switch (num) {
		case 0:
			org_contact_title_items.setVisibility(View.GONE);
			break;
		case 1:
			org_constact_line1.setVisibility(View.VISIBLE);
			org_constact_line2.setVisibility(View.INVISIBLE);
			org_constact_line3.setVisibility(View.INVISIBLE);
			break;
		case 2:
			org_constact_line1.setVisibility(View.INVISIBLE);
			org_constact_line2.setVisibility(View.VISIBLE);
			org_constact_line3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			org_constact_line1.setVisibility(View.INVISIBLE);
			org_constact_line2.setVisibility(View.INVISIBLE);
			org_constact_line3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	// 跳转到发起会议页面
	public void goToInventMeetingUserActivity(){
		// Map 选中参会人员
		Intent  intent = new Intent(mContext,InventOrgMeetingUserActivity.class);
		// The selection map is sent as a Serializable extra under "imm.goto.create.org.room", and
		// the activity is finished right after the new one starts.
		intent.putExtra("imm.goto.create.org.room", (Serializable)checkRecordsMap);
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * 是否允许选择
	 * */
	public boolean isAllowSelect(){
		boolean isAllow = true;
		// Example: with roomUserCount 5 and five contacts already selected, this returns false;
		// with roomUserCount 0, any count is allowed.
		if(roomUserCount > 0){
			if(checkRecordsMap.size() >= roomUserCount)// 已经达到最大与会人员
				isAllow = false;
		}
		return isAllow;
	}
	
	
	
	
	public Map<Integer, String> getCheckContactMap(Map<Integer, String> hisToryCheck){
		Map<Integer, String> checkedMap = new HashMap<Integer, String>();
		// Copies the entries into a new HashMap, so later changes to the result do not touch the
		// caller's map; a null input gives an empty map.
		if(hisToryCheck != null){
			checkedMap.putAll(hisToryCheck);
		}
		return checkedMap;
	}

	// 获取调转状态
	public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack) {
		this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
	}
	// 获取选中按钮状态
	public void setComeFromSelect(boolean isFromSelect) {
		this.isFromCreatContact = isFromSelect;
	}

	// 获取选中队列
	public void setCheckRecordsMap(Map<Integer, OrgContact> checkRecordsMap) {
		this.checkRecordsMap = checkRecordsMap;
	}

	// 接收创建组播页面点击联系人恢复勾选状态
	public void setIsFromCreateRoomCheckList(ArrayList<Integer> goToCreateRoomList) {
		// An empty list is ignored and keeps the earlier ids; otherwise the old list is cleared
		// and the field then refers to the caller's list.
		if (goToCreateRoomList.size() > 0) {
			this.goToCreateRoomList.clear();
			this.goToCreateRoomList = goToCreateRoomList;
		}
	}
	
	
	public void setButton() {

		int count = checkRecordsMap.size();
		// In this mode a zero count hides the bar and labels the cancel button for leaving, while
		// a positive count shows the bar with the count.
		if (isFromCreatContact) {
			if (count >= 0) {
				ll_org_contact.setVisibility(View.VISIBLE);
				// Tag 1 sends the cancel click to the leave-or-refresh case of
				// orgSelectCancelListener.
				if (count == 0) {
					org_select_contact_btn
							.setText(getString(R.string.btn_confirm));
					org_selectCancel.setText(getString(R.string.btn_cancel));
					org_selectCancel.setTag(1);
					ll_org_contact.setVisibility(View.GONE);
				} else {
					// Example: with 3 selected, the label is the confirm string followed by "（3）"
					// and the person string; tag 2 makes cancel clear the selection.
					String myButton = getString(R.string.btn_confirm)
							+ "（"
							+ count
							+ "）"
							+ getString(R.string.person);
					org_select_contact_btn.setText(myButton);
					org_selectCancel.setText(getString(R.string.cancel));
					org_selectCancel.setTag(2);
				}
			}
		} else {
			// Outside contact-creation mode the bar appears only when something is selected, and
			// the cancel button always clears.
			if (count > 0) {
				ll_org_contact.setVisibility(View.VISIBLE);
				String myButton = getString(R.string.btn_confirm)
						+ "（"
						+ count
						+ "）"
						+ getString(R.string.person);
				org_select_contact_btn.setText(myButton);
				org_selectCancel.setText(getString(R.string.cancel));
				org_selectCancel
						.setTag(2);

			} else {
				ll_org_contact.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Fills the caller's four-slot array from the parsed result: [0] root department name, [1]
	 * inner list, [2] outer list, [3] near list. Status and info are written into the caller's
	 * Response.
	 */
	private void getConstactRootFromServer(final Object[] allRootDeptInfo,final Response response){
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_depart_root_get;
		request.jsonParser = new DepartRootParse();
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId",userId+"");	
		SOAServiceUtils soa = new SOAServiceUtils();
		
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Object[]>() {
			@Override			
			public synchronized void processData(Object[] result, int status, String info) {
				response.info = info;
				response.status = status;
				// On a null result the array keeps whatever it held before, which is nulls for a
				// new task.
				if(result != null){
					allRootDeptInfo[0] = result[0];		
					allRootDeptInfo[1] = result[1];		
					allRootDeptInfo[2] = result[2];		
					allRootDeptInfo[3] = result[3];		
				}
			}
		});
	
		
	}
	
	
	
	/////////////////////////////////////////////////// 异步任务///////////////////////////////////	
	class ConstacRoottAsyncTask extends AsyncTaskBase{
		/**
		 * Filled by getConstactRootFromServer; its four slots are read back in onPostExecute.
		 */
		Object[] allOrgRootInfo = new Object[4];
		
		public ConstacRoottAsyncTask(LoadingView loadingView) {
			super(loadingView);
			// Marks a reload as in progress as soon as the task is built, before execute.
			isReloadOk = false;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// The status returned is the value processData has written into response by the time
			// this call returns; Response's initial value otherwise.
			getConstactRootFromServer(allOrgRootInfo, response);			
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Slot 0 is the department name; it stays null if the request gave no result.
			rootDeptName = (String) allOrgRootInfo[0];		
			innerRootList.clear();
			outRootList.clear();
			nearRootList.clear();
			innerRootList = (List<OrgContact>) allOrgRootInfo[1];		
			outRootList = (List<OrgContact>) allOrgRootInfo[2];		
			nearRootList = (List<OrgContact>) allOrgRootInfo[3];		
			// Null lists are replaced with empty ones so that clearCheckData and initSelect can
			// loop over them without null checks.
			if(innerRootList == null)
				innerRootList = new ArrayList<OrgContact>();
			if(outRootList == null)
				outRootList = new ArrayList<OrgContact>();
			if(nearRootList == null)
				nearRootList = new ArrayList<OrgContact>();
			
			// Re-applies a selection that a caller set through setCheckRecordsMap before the lists
			// arrived.
			if(checkRecordsMap.size() > 0)
				initSelect();
			
			super.onPostExecute(result);
			// A fragment that was removed meanwhile (screen left or rebuilt) has no manager to show
			// the page in.
			if (isAdded()) {
				getFragment();
			}
			// The reload flag and the tab row are updated even when the fragment is no longer
			// added.
			isReloadOk = true;
			org_contact_title_items.setVisibility(View.VISIBLE);
		}
		
	}
		
	
	/** 隐藏选中按钮*/
	public void hideButton(){	
		ll_org_contact.setVisibility(View.GONE);
	}
	
	// 初始化勾选
	public void initSelect(){
		// setButton runs before and after the marking; the marking only sets isChecked flags, so
		// both calls see the same map size.
		setButton();
		for (OrgContact oc: innerRootList) {
			// Only sets flags to true; contacts that are not in the map keep their current
			// isChecked value.
			if(checkRecordsMap.containsKey(oc.id))
				oc.isChecked = true;
		}
		for (OrgContact oc: outRootList) {
			if(checkRecordsMap.containsKey(oc.id))
				oc.isChecked = true;
		}
		for (OrgContact oc: nearRootList) {
			if(checkRecordsMap.containsKey(oc.id))
				oc.isChecked = true;
		}
		setButton();
	}
	
	

	// 判断用户是否有创建会议权限	
	private synchronized void getUserCreateRoomLimit(final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_org_user_cancmt;
		request.jsonParser = new UserRuleParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId", userId+"");
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<UserRule>() {
					@Override
					public void processData(UserRule result, int status, String info) {
						// The HTTP-style status is stored even when the result is null, and
						// UserCreateAsyncTask reads it as its result.
						response.result = status;
						if (result == null) {
							CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
						} else if (status == 200) {
							userRule = result;
						} else {
							CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
						}
						
					}
				});
	}
	
	class UserCreateAsyncTask extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getUserCreateRoomLimit(response);
			
			// Returns the status that processData stored in response.result by the time
			// getUserCreateRoomLimit returns.
			return (Integer) response.result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On status 200 the permission flags from userRule are applied; any other status shows
			// the load-failure dialog.
			if(200 == result){
				if(userRule.getCanMt() == 1){// 有创建会议权限
					isStartAuth = true;
				}
				// The outer-contacts tab is made visible only when getMtLimitMode() returns 1;
				// this code never hides it.
				if(userRule.getMtLimitMode() == 1){
					org_constact_outer.setVisibility(View.VISIBLE);
				}

			}else{
				CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
			}


		}
	}
	



	

}
