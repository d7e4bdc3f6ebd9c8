/*
 * Shows a flat list of nearby contacts for meeting invitations, copied from the parent
 * OrgContactFatherMeetingFragment's nearRootList. A tap toggles a contact's isChecked flag.
 * Checking adds the contact to the parent's callRecords and checkRecordsMap, unchecking removes
 * its id from checkRecordsMap only, and the parent's button is refreshed after each tap. No
 * selection cap is checked here.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.OrgContactNearAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class OrgConstactNearMeetingFragment extends Fragment {

	protected static final String TAG = "OrgConstactNearMeetingFragment";
	private Context mContext;
	private ListView ctsListView;
	
	private View mBaseView;
	
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	OrgContactNearAdapter listAdapter;
	List<OrgContact> list = new ArrayList<OrgContact>();
	private LoadingView mLoadingView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_near, null);
		// The parent must be resolved before initTitle and initData, which both dereference it.
		getOrgFatherFragment();
		findView();
		initTitle();
		initData();
		return mBaseView;
	}
	private void getOrgFatherFragment(){
		// Uses the same "OrgContactMeetingActivity" tag as the department list, so both lists
		// share one parent and one checkRecordsMap.
		orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactMeetingActivity");
	}

	public void findView() {
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading_view);
	}

	
	private void initTitle() {
		// Sets the parent's title and hides its back button, since this list has no levels to go
		// back through.
		orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
		orgContactFatherMeetingFragment.title.setText(R.string.room_invited);
		orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
	}
	
	private void initData() {
		list.addAll(orgContactFatherMeetingFragment.nearRootList);
		listAdapter = new OrgContactNearAdapter(mContext, list);
		ctsListView.setAdapter(listAdapter);
		ctsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrgContact orgContact = list.get(position);
				// Selection is refused with a toast until the parent's isStartAuth is set.
				if(!orgContactFatherMeetingFragment.isStartAuth){
					CommonUtil.showToast(mContext, getString(R.string.org_not_start_room) ,Toast.LENGTH_LONG);
					return ;
				}
				int contactUserId = orgContact.id;
				// The flag is inverted in place on the shared OrgContact, and the adapter is told
				// to redraw the row.
				boolean value = orgContact.isChecked ? false : true;
				orgContact.isChecked = value;
				listAdapter.notifyDataSetChanged();
				if (orgContact.isChecked) {
					// Checking a contact adds it to callRecords on every check, while unchecking
					// only removes the id key from checkRecordsMap.
					orgContactFatherMeetingFragment.callRecords.add(orgContact);
					orgContactFatherMeetingFragment.checkRecordsMap.put(contactUserId, orgContact);
				} else {
					orgContactFatherMeetingFragment.checkRecordsMap.remove(contactUserId);
				}
				setCreateBottom();
				
			}
		});
	}
	
	private void setCreateBottom(){
		if(orgContactFatherMeetingFragment != null)
			orgContactFatherMeetingFragment.setButton();
	}
	
	public void clearCheckData(){
		// Reloads the list from the parent's nearRootList instead of clearing flags.
		// checkRecordsMap and callRecords are left as they are.
		list.clear();
		list.addAll(orgContactFatherMeetingFragment.nearRootList);
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}

}
