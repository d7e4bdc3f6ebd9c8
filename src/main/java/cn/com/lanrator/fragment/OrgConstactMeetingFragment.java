/*
 * Shows an organisation's department tree for picking meeting invitees, starting from the root
 * list held by the parent OrgContactFatherMeetingFragment. Tapping a department pushes a
 * ContactBackRecord onto cbrList and loads that department's members with ConstactAsyncTask. The
 * parent's back button pops one level. Tapping a person toggles their isChecked flag and records
 * the choice in the parent's checkRecordsMap and callRecords. The parent fragment is looked up in
 * findView and used by almost every other method, so it must exist before onCreateView runs.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.OrgContactGroupAdapter;
import cn.com.lanrator.parser.DepartParse;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.ContactBackRecord;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class OrgConstactMeetingFragment extends Fragment {

	protected static final String TAG = "OrgConstactMeetingFragment";
	private Context mContext;
	private View mBaseView;
	private ListView ctsListView;
	private OrgContactGroupAdapter orgAdapter;
	private LoadingView mLoadingView;
	private SharedPreferences sp;
	
	/**
	 * Read from shared preferences with a default of 0 and sent as the "userId" parameter of every
	 * department request.
	 */
	private int userId;
	/**
	 * The one list the adapter shows. Navigation clears and refills it in place, so the adapter
	 * keeps pointing at the same object.
	 */
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	/**
	 * Stack of the departments opened so far, the deepest last. index equals its size right after
	 * a department is opened, and the back listener decrements index before it reads an entry.
	 */
	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();
	private int index;
	private boolean isFromCreateOrgRoomComeBack = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Called in this order because findView resolves the parent fragment, which initTitle and
		// initData dereference.
		mBaseView = inflater.inflate(R.layout.fragment_org_contact, null);
		findView();
		initTitle();
		initData();
		
		// When returning from room creation, the parent's bottom button is refreshed at once to
		// match the selections already restored.
		if(isFromCreateOrgRoomComeBack){
			setCreateBottom();
		}
		
		return mBaseView;
	}
	
	
	
	
	public void findView() {
		
		sp = SpUtil.getSharePerference(mContext);		
		userId = sp. getInt("userId", 0);
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading_view);
		getOrgFatherMeetingFragment();		
		ctsListView.setOnItemClickListener(departItemListener);
	}

	

	/**
	 * On first creation the root list is copied from the father's innerRootList. Later calls hand
	 * the existing adapter to the new list view and redraw it.
	 */
	private void initData() {
		if (orgAdapter == null) {
			// The root entries are copied from the parent, so later clear() calls on ctsList leave
			// innerRootList untouched.
			ctsList.addAll(orgContactFatherMeetingFragment.innerRootList);
			orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
			ctsListView.setAdapter(orgAdapter);
		}else{
			ctsListView.setAdapter(orgAdapter);
			orgAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Resets only the flags of the entries currently shown. The parent's checkRecordsMap is not
	 * changed here.
	 */
	public void clearCheckData(){
		for(OrgContact oc:ctsList){
			if(oc.isChecked){
				oc.isChecked = false;
			}
		}
		if(orgAdapter != null){
			orgAdapter.notifyDataSetChanged();
		}
	}

	
	private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if (orgAdapter != null) {
				// position indexes ctsList directly, which holds because the adapter was built on
				// ctsList or given it through setLists.
				OrgContact orgContact = ctsList.get(position);
				ContactBackRecord cbr = new ContactBackRecord();
				cbr.oId = orgContact.orgId;
				cbr.pid = orgContact.pid;
				cbr.dId = orgContact.id;
				cbr.deptName = orgContact.name;
				// type 0 is a department: open it
				if(orgContact.type == 0 ){
					BackOnclikEnable(false);
					cbrList.add(cbr);
					new ConstactAsyncTask(mLoadingView,orgContact.orgId,orgContact.id).execute(1);
					orgContactFatherMeetingFragment.title.setText(cbr.deptName);
					index = cbrList.size();
					isRootDept = false;
				}else{
					// Non-department rows are people. They can only be selected once the parent's
					// isStartAuth is set.
					if(!orgContactFatherMeetingFragment.isStartAuth){
						CommonUtil.showToast(mContext, getString(R.string.org_not_start_room) ,Toast.LENGTH_LONG);
						return ;
					}
					int contactUserId = orgContact.id;
					// The selection cap from getIsAllowSelect is only checked when turning a
					// selection on, so unchecking always succeeds.
					boolean value = orgContact.isChecked ? false : true;
					if (value) {
						boolean isAllow = getIsAllowSelect();
						if (!isAllow) {
							CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more),Toast.LENGTH_LONG);
							return;
						}
					}
					orgContact.isChecked = value;
					orgAdapter.notifyDataSetChanged();
					if (orgContact.isChecked) {
						orgContactFatherMeetingFragment.callRecords.add(orgContact);
						orgContactFatherMeetingFragment.checkRecordsMap.put(contactUserId, orgContact);
					} else {
						orgContactFatherMeetingFragment.checkRecordsMap.remove(contactUserId);
					}
					setCreateBottom();
				}
			}
		}
	};
	private long mLastTime = new Date().getTime();
	private long mCurTime = new Date().getTime();
	private boolean isRootDept = true;
	private View.OnClickListener comeBackClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each click's gap is measured from the previous click, ignored or not. For example,
			// clicks at 1000 ms and 1200 ms give a 200 ms gap, so the second one does nothing.
			mLastTime = mCurTime;
			mCurTime = System.currentTimeMillis();
			// ignore clicks that follow each other within 300 ms
			if (mCurTime - mLastTime > 300) {
				// Continuing the A,B example: with index 2, back makes index 1 and reads B, sets
				// the title to A's name, removes B and reloads B.pid. A second back makes index 0,
				// removes A and restores the root list without a server call.
				index--;
				if(index >= 0){
					ContactBackRecord cbr = cbrList.get(index);
					int oId = cbr.oId,pid = cbr.pid, dId = cbr.dId;
					if(index == 0){
						orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
						orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invent);
						cbrList.remove(index);
						ctsList.clear();
						ctsList.addAll(orgContactFatherMeetingFragment.innerRootList);
						orgAdapter.setLists(ctsList);
						isRootDept = true;
					}else{
						orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
						orgContactFatherMeetingFragment.title.setText(cbrList.get(index-1).deptName);
						cbrList.remove(index);
						ctsList.clear();
						new ConstactAsyncTask(mLoadingView,oId,pid).execute(1);
					}
					
				}
			}
		}};
		
		class ConstactAsyncTask extends AsyncTaskBase {

			List<OrgContact> dept = new ArrayList<OrgContact>();
			int orgId,deptId ;
			public ConstactAsyncTask(LoadingView loadingView) {
				super(loadingView);
			}

			public ConstactAsyncTask(LoadingView loadingView,int orgId,int deptId) {
				super(loadingView);
				this.orgId = orgId;
				this.deptId = deptId;
				BackOnclikEnable(false);
				// A deptId below 1 hides the back button, otherwise it is shown. Creating the task
				// also disables taps until onPostExecute re-enables them.
				if(deptId < 1){
					orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
				}else{
					orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				Response response = new Response();
				// The shown list is emptied before the request. getConstactFromServer clears it
				// again and appends the result.
				ctsList.clear();
				getConstactFromServer(deptId, ctsList, response);
				// The status comes from the Response object that the server callback filled in.
				return response.status;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Reapplies saved selections to the freshly loaded entries by id, including ids
				// stored with null values by setExistCheckList, so checks survive moving between
				// departments.
				for(OrgContact oc:ctsList){
					if(orgContactFatherMeetingFragment.checkRecordsMap.containsKey(oc.id)){
						oc.isChecked = true;
					}
				}
				if(orgAdapter == null){
					orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
					ctsListView.setAdapter(orgAdapter);
				}else{
					orgAdapter.setLists(ctsList);
				}
				super.onPostExecute(result);
				BackOnclikEnable(true);
			}
		}
		
		
		private void getConstactFromServer(int deptId,final List<OrgContact> recentConstactList,final Response response) {
			recentConstactList.clear();
			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.api_method_contacts_depart_get;
			request.jsonParser = new DepartParse();
			TreeMap<String, String> params = new TreeMap<String, String>();
			request.requestDataMap = params;
			params.put("userId", userId + "");
			// A deptId of -2 leaves out the deptId parameter, so the request carries only userId.
			if(deptId != -2)
				params.put("deptId", deptId+ "");
			SOAServiceUtils soa = new SOAServiceUtils();
			soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<OrgContact>>() {
				@Override
				public synchronized void processData(List<OrgContact> result, int status, String info) {
					response.info = info;
					response.status = status;
					if (result != null) {
						recentConstactList.addAll(result);
					}
				}
			});
		}
		/**
		 * When no parent fragment was found, selection is allowed without limit.
		 */
		private boolean getIsAllowSelect() {
			boolean value = true;
			if (orgContactFatherMeetingFragment != null) {
				value = orgContactFatherMeetingFragment.isAllowSelect();
			}
			return value;
		}
		
		public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack){
			this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
		}
		
		/**
		 * Does nothing unless setComeFromCreateOrgRoomComeBack(true) was called first. It needs
		 * the parent fragment, so it has to be called after onCreateView. The ids go in with null
		 * values, so only their presence as keys marks contacts as checked when lists load.
		 */
		public void setExistCheckList(ArrayList<Integer> list){
			if(!isFromCreateOrgRoomComeBack){
				return ;
			}
			if(list.size() > 0){
				for(Integer in:list){
					orgContactFatherMeetingFragment.checkRecordsMap.put(in, null);
				}
			}
		}
		
		private void getOrgFatherMeetingFragment(){
			// The parent is found by the tag "OrgContactMeetingActivity". A missing or differently
			// typed fragment leaves this null, or the cast fails.
			orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactMeetingActivity");
		}
		
		private void setCreateBottom(){
			if(orgContactFatherMeetingFragment != null)
				orgContactFatherMeetingFragment.setButton();
		}
		
		private void initTitle() {
			orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
			orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invent);
			orgContactFatherMeetingFragment.back.setOnClickListener(comeBackClickListener);
			orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
		}
		
		/**
		 * Blocks both back and list taps while a department load is running, so the list and
		 * cbrList cannot change under the task.
		 */
		private void BackOnclikEnable(boolean enabled){
			orgContactFatherMeetingFragment.back.setClickable(enabled);
			ctsListView.setClickable(enabled);
			ctsListView.setEnabled(enabled);
		}
}
