/*
 * Hosts a contact picker: a tab strip swaps one of three contact lists (inner, outer, near) into
 * the content frame, and a bottom bar shows the selection count with cancel and confirm buttons.
 * When the view is created, one background task loads the user's room rules and another loads the
 * root department lists, then the inner tab is shown. The selection lives in checkRecordsMap,
 * keyed by contact id and shared with whoever set it. The caller's flags and map should be set
 * before the view is created, because setButton reads them there. Confirm either finishes the
 * activity so the caller reads the shared map, or opens CreateOrgRoomActivity with a copy of the
 * selection.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.DepartRootParse;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.UserRule;

import com.gallelor.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgContactFatherFragment extends Fragment {
	private Context mContext;
	public TitleBarView mTitleBarView;
	private View mBaseView;
	private LinearLayout org_constact,org_constact_outer,org_constact_near;
	private FrameLayout fl_org_contact;
	private Button org_selectCancel;
	private Button org_select_contact_btn;
	private LinearLayout ll_org_contact;
	
	/**
	 * When true, the picker serves a caller that already owns the selection map: the cancel button
	 * means "go back", and confirm finishes instead of opening the room screen.
	 */
	private boolean isFromCreatContact = false;
	private boolean isFromCreateOrgRoomComeBack = false;
	/**
	 * Ids passed to the inner tab as already checked, but only when isFromCreateOrgRoomComeBack is
	 * set.
	 */
	private ArrayList<Integer>goToCreateRoomList = new ArrayList<Integer>();
	private int userId=0;
	private SharedPreferences sp;
	
	String rootDeptName = "";
	/**
	 * These three lists are replaced wholesale by ConstacRoottAsyncTask, so any reference taken
	 * before loading ends points to the old, cleared list.
	 */
	List<OrgContact> innerRootList = new ArrayList<OrgContact>();
	List<OrgContact> outRootList = new ArrayList<OrgContact>();
	List<OrgContact> nearRootList = new ArrayList<OrgContact>();

	private OrgConstactFragment orgConstactFragment;
	private OrgConstactOuterFragment  constactOuterFragment;
	private OrgConstactOuterAddFragment constactOuterAddFragment;
	private OrgConstactNearFragment constactNearFragment;
	
	/**
	 * Public so other classes can add and remove entries; the bar label and isAllowSelect both
	 * read its size.
	 */
	public Map<Integer,OrgContact> checkRecordsMap = new HashMap<Integer,OrgContact> ();
	/**
	 * Snapshot taken in setCheckRecordsMap, restored when the user backs out in select mode so
	 * changes made here are dropped.
	 */
	public Map<Integer,OrgContact> checkRecordsMapBack = new HashMap<Integer,OrgContact> ();
	
	private UserRule userRule = new UserRule();
	public boolean isStartAuth = false;
	/**
	 * False from the moment a root reload task is constructed until its onPostExecute ends.
	 */
	public  boolean isReloadOk = true;
	/**
	 * Bottom padding in pixels given to the content frame while the bar is visible, so the bar
	 * does not cover the last rows.
	 */
	final int bottomHeight = 90;
    LinearLayout org_contact_title_items;
    
    private LoadingView mLoadingView;
    View org_constact_line1,org_constact_line2,org_constact_line3;
    
	public OrgContactFatherFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_father, null);
		findView();
		setButton();
		// Both tasks go through AsyncTask.execute; the user-rule task is queued first and the
		// root-list task shows the spinner.
		new UserCreateAsyncTask().execute(0);
		new ConstacRoottAsyncTask(mLoadingView).execute(1);
		return mBaseView;
	}
	
	private View.OnClickListener orgMenuClickListene = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.org_constact:
				getFragment();
				break;
			case R.id.org_constact_outer:
				getFragmentOuter();
				break;
			case R.id.org_constact_near:
				getFragmentNear();
				break;
			}
		}
	};
	

	
	/**
	 * A new inner fragment is built on each call, so its checked state comes only from the shared
	 * map and the come-back list. commitAllowingStateLoss does not throw if the activity has
	 * already saved its state, but the switch can then be lost on restore.
	 */
	private void getFragment(){
		setItemLine(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		orgConstactFragment = new OrgConstactFragment();
		if(isFromCreateOrgRoomComeBack == true){
			orgConstactFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
			orgConstactFragment.setExistCheckList(goToCreateRoomList);
		}
		
		ft.replace(R.id.fl_org_content, orgConstactFragment,"OrgConstactFragment");
		// Each tab switch pushes a back stack entry, so Back returns to the tab shown before.
		ft.addToBackStack("OrgFatherContact");
		ft.commitAllowingStateLoss();
	}
	
	
	
	public void getFragmentOuter(){
		setItemLine(2);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactOuterFragment = new OrgConstactOuterFragment();
		ft.replace(R.id.fl_org_content, constactOuterFragment,"OrgConstactOuterFragment");
		ft.addToBackStack("OrgFatherContact");
		ft.commit();
	}
	
	public void getFragmentNear(){
		setItemLine(3);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactNearFragment = new OrgConstactNearFragment();
		ft.replace(R.id.fl_org_content, constactNearFragment,"OrgConstactNearFragment");
		ft.addToBackStack("OrgFatherContact");
		ft.commit();
	}
	
	public void getFragmentOuterAdd(OrgContact orgContact,int postion){
		// Zero hides the whole tab strip while the add page is shown; the next tab switch shows it
		// again.
		setItemLine(0);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		constactOuterAddFragment = new  OrgConstactOuterAddFragment(orgContact,postion);
		ft.replace(R.id.fl_org_content, constactOuterAddFragment,"constactOuterAddFragment");
		ft.addToBackStack("OrgFatherContact");
		ft.commit();
	}
	
	private void findView() {
		 sp = SpUtil.getSharePerference(mContext);
		 userId = sp.getInt("userId", 0);
		mLoadingView = (LoadingView)mBaseView.findViewById(R.id.loading_image);
		fl_org_contact = (FrameLayout)mBaseView.findViewById(R.id.fl_org_content);
		ll_org_contact = (LinearLayout)mBaseView.findViewById(R.id.ll_org_contact);
		org_selectCancel = (Button)mBaseView.findViewById(R.id.org_selectcancel);
		org_select_contact_btn = (Button)mBaseView.findViewById(R.id.org_select_contact_btn);

		
		org_constact = (LinearLayout)mBaseView.findViewById(R.id.org_constact);
		org_constact_outer = (LinearLayout)mBaseView.findViewById(R.id.org_constact_outer);
		org_constact_near = (LinearLayout)mBaseView.findViewById(R.id.org_constact_near);
		mTitleBarView = (TitleBarView)mBaseView.findViewById(R.id.title_bar);
		org_constact_line1 = mBaseView.findViewById(R.id.org_constact_line1);
		org_constact_line2 = mBaseView.findViewById(R.id.org_constact_line2);
		org_constact_line3 = mBaseView.findViewById(R.id.org_constact_line3);
		org_contact_title_items = (LinearLayout)mBaseView.findViewById(R.id.org_contact_title_items);
		
		org_constact.setOnClickListener(orgMenuClickListene);
		org_constact_outer.setOnClickListener(orgMenuClickListene);
		org_constact_near.setOnClickListener(orgMenuClickListene);

		org_selectCancel.setOnClickListener(orgSelectCancelListener);
		org_select_contact_btn.setOnClickListener(orgSelectBtnListener);
	}
	
	private View.OnClickListener orgSelectCancelListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is set only by setButton: 1 in select mode, 2 otherwise. setButton runs in
			// onCreateView, so the tag exists before any click.
			int tagInt = (Integer) v.getTag();
			switch (tagInt) {
			case 1:
				// checkRecordsMap is the caller's own map object (stored by reference), so
				// clearing it and refilling it from the snapshot gives the caller back its
				// original selection.
				if(isFromCreatContact){
					checkRecordsMap.clear();
					checkRecordsMap.putAll(checkRecordsMapBack);
					getActivity().finish();
				}else{
					setButton();
				}
				break;
			case 2:
				// Also clears each child page built so far; pages never opened are null and are
				// skipped.
				clearCheckData();
				if(orgConstactFragment != null){
					orgConstactFragment.clearCheckData();
				}
				
				if(constactOuterFragment != null){
					constactOuterFragment.clearCheckData();
				}
				
				if(constactNearFragment != null){
					constactNearFragment.clearCheckData();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener orgSelectBtnListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isFromCreatContact){
				// An empty selection only shows a hint. Finishing hands the selection back through
				// the map the caller shares.
				if(checkRecordsMap.size() == 0){
					CommonUtil.showToast(mContext, getString(R.string.create_org_room_select_user_hint), Toast.LENGTH_SHORT);
				}else{
					getActivity().finish();
				}
				
			}else{
				goToCreateRoomActivity();
			}
			
		}
	};
	
	/**
	 * Resets the map, redraws the bar and unchecks every root contact in all three lists, so a
	 * later initSelect starts clean.
	 */
	private void clearCheckData(){
		checkRecordsMap.clear();
		setButton();
		for (OrgContact oc : innerRootList) {
			if(oc.isChecked) oc.isChecked = false;
		}
		for (OrgContact ot : outRootList) {
			if(ot.isChecked) ot.isChecked = false;
		}
		for (OrgContact on : nearRootList) {
			if(on.isChecked) on.isChecked = false;
		}
	}
	
	public void setItemLine(int num){
		// The strip is made visible first, so any value other than 0 restores it after case 0 hid
		// it.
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
	
	
	public void goToCreateRoomActivity(){
		Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
		intent.putExtra("imm.is.from.org.contact", true);
		// Copies the selection because clearCheckData below empties checkRecordsMap before
		// startActivity packs the extras; without the copy the new screen would get an empty map.
		Map<Integer,OrgContact> checkRecordsMap_add = new HashMap<Integer,OrgContact> ();
		checkRecordsMap_add.putAll(checkRecordsMap);
		intent.putExtra("imm.create.org_room.info_user", (Serializable)checkRecordsMap_add);
		clearCheckData();
		hideButton();
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * A roomUserCount of zero or less means no limit. With a limit of 5 and 5 contacts selected,
	 * the result is false; with 4 selected it is true.
	 */
	public boolean isAllowSelect(){
		boolean allowed = true;
		if(roomUserCount > 0 && checkRecordsMap.size() >= roomUserCount){
			allowed = false;
		}
		return allowed;
	}
	
	
	
	private int roomUserCount;
	/**
	 * Returns a new map, so callers can change it without touching the argument; a null argument
	 * gives an empty map.
	 */
	public Map<Integer, String> getCheckContactMap(Map<Integer, String> hasCheckMap){
		Map<Integer, String> map = new HashMap<Integer, String>();
		if(hasCheckMap != null){
			map.putAll(hasCheckMap);
		}
		return map;
	}
	
	public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack){
		this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
	}
	
	public void setComeFromSelect(boolean isFromCreatContact){
		this.isFromCreatContact = isFromCreatContact;
	}
	
	/**
	 * Keeps the caller's map by reference and adds its current entries to the snapshot; the
	 * snapshot is never cleared here, so calling this twice merges both maps into it.
	 */
	public void setCheckRecordsMap(Map<Integer,OrgContact>checkRecordsMap){
		this.checkRecordsMap = checkRecordsMap;
		checkRecordsMapBack.putAll(checkRecordsMap);
	}
	
	public void setIsFromCreateRoomCheckList(ArrayList<Integer>list){
		 // An empty list is ignored and the old ids stay. Otherwise the given list itself replaces
		 // the field.
		 if(list.size() > 0){
			 goToCreateRoomList.clear();
			 goToCreateRoomList = list;
		 }
	}

	/**
	 * In select mode the bar is always shown, since size is never negative. The label gains a
	 * count when size is above zero: with 3 selected it reads the create text, then "（3）", then
	 * the person text. In normal mode the bar and its padding appear only while something is
	 * selected.
	 */
	public void setButton() {
		 int size = checkRecordsMap.size();
		 if(isFromCreatContact){
				org_selectCancel.setText(getString(R.string.org_create_room_comeback));
				org_selectCancel.setTag(1);
				if(size >= 0){
					ll_org_contact.setVisibility(View.VISIBLE);
					fl_org_contact.setPadding(0, 0, 0, bottomHeight);
					if(size == 0){
						org_select_contact_btn.setText(getString(R.string.org_contact_goto_create));
					}else{
						String text = getString(R.string.org_contact_goto_create)+"（"+size+"）"+getString(R.string.person);
						org_select_contact_btn.setText(text);
					}
				}
			}else{
				org_selectCancel.setText(getString(R.string.cancel));
				org_selectCancel.setTag(2);
				if(size > 0){
					ll_org_contact.setVisibility(View.VISIBLE);
					fl_org_contact.setPadding(0, 0, 0, bottomHeight);
					String text = getString(R.string.btn_confirm)+"（"+size+"）"+getString(R.string.person);
					org_select_contact_btn.setText(text);
					
				}else{
					ll_org_contact.setVisibility(View.GONE);
					fl_org_contact.setPadding(0, 0, 0, 0);
				}
			}
	}
	
	public void hideButton(){
		ll_org_contact.setVisibility(View.GONE);
	}

	/*********************************************************通信录begin********************************************************/
	
	class  ConstacRoottAsyncTask extends  AsyncTaskBase{
		/**
		 * Slots 0 to 3 hold the root department name and then the inner, outer and near lists,
		 * written by the server callback.
		 */
		Object [] allOrgRootInfo = new Object[4];
		 
		public ConstacRoottAsyncTask(LoadingView loadingView) {
			super(loadingView);
			isReloadOk = false;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// The status returned is whatever the callback had written into response by the time
			// this call returns.
			getConstactRootFromServer(allOrgRootInfo,response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Slots are still null if the callback got no result; the nulls become an empty
			// name-less state and empty lists below.
			rootDeptName =  (String)  allOrgRootInfo[0];
			innerRootList.clear();
			outRootList.clear();
			nearRootList.clear();
			innerRootList = (List<OrgContact>)  allOrgRootInfo[1];
			outRootList = (List<OrgContact>)  allOrgRootInfo[2];
			nearRootList = (List<OrgContact>)  allOrgRootInfo[3];
			
			if( innerRootList == null) innerRootList =  new ArrayList<OrgContact>();
			if( outRootList == null) outRootList = new ArrayList<OrgContact>();
			if( nearRootList == null) nearRootList = new ArrayList<OrgContact>();

			// Marks pre-chosen contacts before the inner page is built, so it shows them checked.
			if(checkRecordsMap.size() > 0){
				initSelect();
			}
			super.onPostExecute(result);
			// A fragment that was removed meanwhile (screen left or rebuilt) has no manager to show
			// the page in.
			if (isAdded()) {
				getFragment();
			}
			isReloadOk = true;
			// The strip is shown again in case the add page hid it during loading.
			org_contact_title_items.setVisibility(View.VISIBLE);
		}
	}
	
	private void getConstactRootFromServer(final Object [] allRootDeptInfo, final Response response){
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_depart_root_get;
		request.jsonParser =  new DepartRootParse();
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId",userId+"");
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Object[]>() {
			@Override  
			public synchronized void processData(Object[] result, int status, String info) {
				response.info = info;
				response.status = status;
				// With a null result the four slots are left as they were, null for a fresh task.
				if(result != null){
					allRootDeptInfo[0] =  result[0];
					allRootDeptInfo[1] = result[1];
					allRootDeptInfo[2] = result[2];
					allRootDeptInfo[3] = result[3];
			    }
			 }
		 });
	}
	
	/**
	 * The HTTP-style status is stored in response.result for UserCreateAsyncTask. userRule is
	 * replaced only when the result is non-null and the status is 200; otherwise the old rules
	 * stay and a failure dialog is shown.
	 */
	private synchronized void getUserCreateRoomLimit(final Response response){
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_org_user_cancmt;
		request.jsonParser =  new UserRuleParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		request.requestDataMap = room;
		room.put("userId",userId+"");
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {
			@Override  
			public void processData(UserRule result, int status, String info) {
				response.result = status;
				if(result == null){
					CommonUtil.showInfoDialog(mContext,getString(R.string.get_data_from_fail));
				}else{
					if(status == 200){
						userRule = result;	
					}else{
						CommonUtil.showInfoDialog(mContext,getString(R.string.get_data_from_fail));
					}
					
				}
			 }
		 });
	}
	
	/**
	 * Sets isChecked on every root contact whose id is a key in checkRecordsMap; contacts not in
	 * it keep their current flag.
	 */
	public void initSelect(){
		setButton();
		for (OrgContact oc : innerRootList) {
			if (checkRecordsMap.containsKey(oc.id)) {
				oc.isChecked = true;
			}
		}
		for (OrgContact ot : outRootList) {
			if (checkRecordsMap.containsKey(ot.id)) {
				ot.isChecked = true;
			}
		}
		for (OrgContact on : nearRootList) {
			if (checkRecordsMap.containsKey(on.id)) {
				on.isChecked = true;
			}
		}
		setButton();
	}
	
	class UserCreateAsyncTask extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getUserCreateRoomLimit(response);
			return  (Integer) response.result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only status 200 applies the rules: canMt 1 sets isStartAuth, and mtLimitMode 1 shows
			// the outer tab.
			if(200 == result ){
				if(userRule.getCanMt() == 1){
					 isStartAuth =true;
				}
				if(userRule.getMtLimitMode() == 1){
					org_constact_outer.setVisibility(View.VISIBLE);
				}
			}else{
				CommonUtil.showInfoDialog(mContext,getString(R.string.get_data_from_fail));
			}
		}
	}

}
