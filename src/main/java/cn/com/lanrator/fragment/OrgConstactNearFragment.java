/*
 * Shows a flat list of nearby contacts, copied from the parent OrgContactFatherFragment's
 * nearRootList, and lets the user tick or untick them. Each tap flips the contact's isChecked
 * flag, adds or removes its id in the parent's checkRecordsMap, and asks the parent to refresh its
 * button. Unlike the meeting variant, it sets no selection cap.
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

public class OrgConstactNearFragment extends Fragment {

	protected static final String TAG = "OrgConstactNearFragment";
	private Context mContext;
	private ListView ctsListView;
	
	private View mBaseView;
	
	private OrgContactFatherFragment orgContactFatherFragment;
	OrgContactNearAdapter listAdapter;
	/**
	 * Filled from the parent's nearRootList. Rows are read back by position from this same list.
	 */
	List<OrgContact> list = new ArrayList<OrgContact>();
	private LoadingView mLoadingView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_near, null);
		// The parent is looked up first, because initTitle and initData both dereference it.
		getOrgFatherFragment();
		findView();
		initTitle();
		initData();
		return mBaseView;
	}
	private void getOrgFatherFragment(){
		// Found by the tag "OrgContactFatherFragment". A missing fragment leaves this null, and
		// initTitle would then fail.
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment");
	}

	public void findView() {
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading_view);
	}

	
	private void initTitle() {
		orgContactFatherFragment.mTitleBarView.setCommonTitle(View.VISIBLE);
		orgContactFatherFragment.mTitleBarView.setTitleText(R.string.constact_org_title);
		orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}

	
	private void initData() {
		list.addAll(orgContactFatherFragment.nearRootList);
		listAdapter = new OrgContactNearAdapter(mContext, list);
		ctsListView.setAdapter(listAdapter);
		ctsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrgContact orgContact = list.get(position);
				// Selection is refused with a toast until the parent's isStartAuth is set.
				if(!orgContactFatherFragment.isStartAuth){
					CommonUtil.showToast(mContext, getString(R.string.org_not_start_room) ,Toast.LENGTH_LONG);
					return ;
				}
				int contactUserId = orgContact.id;
				// A tap simply inverts the flag. Checking stores the contact under its id and
				// unchecking removes that key.
				boolean value = orgContact.isChecked ? false : true;
				orgContact.isChecked = value;
				listAdapter.notifyDataSetChanged();
				if (orgContact.isChecked) {
					orgContactFatherFragment.checkRecordsMap.put(contactUserId, orgContact);
				} else {
					orgContactFatherFragment.checkRecordsMap.remove(contactUserId);
				}
				setCreateBottom();
				
			}
		});
	}
	
	private void setCreateBottom(){
		if(orgContactFatherFragment != null)
			orgContactFatherFragment.setButton();
	}
	
	public void clearCheckData(){
		// Refills the list from nearRootList rather than clearing each flag. The parent's
		// checkRecordsMap is not touched here.
		list.clear();
		list.addAll(orgContactFatherFragment.nearRootList);
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}

}
