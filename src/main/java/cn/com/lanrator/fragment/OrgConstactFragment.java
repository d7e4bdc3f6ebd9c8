/*
 * Browses an organisation's department tree and lets the user pick contacts from it. Tapping a
 * department pushes a breadcrumb record onto cbrList and starts ConstactAsyncTask, which refills
 * the shared ctsList from the server and re-marks earlier picks. The title-bar back button pops
 * that stack: at depth zero it restores the parent's cached root list, otherwise it refetches the
 * parent department. Tapping a contact toggles its check and mirrors it into the parent
 * OrgContactFatherFragment's checkRecordsMap, which keeps picks across levels. That parent must
 * already be registered under the tag "OrgContactFatherFragment", since the title, the data and
 * the selection all go through it.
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

public class OrgConstactFragment extends Fragment {
	private View mBaseView;
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	private ListView ctsListView;
	private OrgContactGroupAdapter orgAdapter;
	protected static final String TAG = "OrgConstactFragment";
	/**
	 * Backing list of the adapter: clicks index it by position, and the async task clears and
	 * refills this same instance before handing it back to the adapter.
	 */
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	private OrgContactFatherFragment orgContactFatherFragment;

	private boolean isFromCreateContact = false;// 是否从创建讨论组选联系人界面过来
	/**
	 * Breadcrumb stack of opened departments; each entry keeps org id, parent id, own id and name
	 * so back navigation can refetch the parent and restore its title.
	 */
	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();
	private boolean isFromCreateOrgRoomComeBack = false;// 是否从创建讨论组的多级界面返回过来
	/**
	 * Times of the last two back clicks, both starting at creation time, used to debounce the back
	 * button.
	 */
	private long mLastTime = new Date().getTime();
	private long mCurTime = new Date().getTime();
	private LoadingView mLoadingView;

	/**
	 * Current depth: set to cbrList's size after a drill-down and decremented before indexing
	 * cbrList on back.
	 */
	private int index;

	private boolean isRootDept = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		mBaseView = inflater.inflate(R.layout.fragment_org_contact, null);

		// findView must run first because it resolves orgContactFatherFragment, which initTitle
		// and initData dereference without a null check.
		findView();
		initTitle();
		initData();
		if (isFromCreateOrgRoomComeBack) {
			setCreateBottom();
		}
		return mBaseView;
	}

	public void findView() {
		sp = SpUtil.getSharePerference(mContext);
		// A missing key gives user id 0, which is still sent as the userId request parameter.
		userId = sp.getInt("userId", 0);
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView
				.findViewById(R.id.loading_view);
		getOrgFatherFragment();
		ctsListView.setOnItemClickListener(departItemListener);
	}

	private void initData() {
		// On first creation the list is seeded from the parent's root list; if the view is rebuilt
		// while the adapter field survives, that adapter and its current list are reattached
		// instead.
		if (orgAdapter == null) {
			ctsList.addAll(orgContactFatherFragment.innerRootList);
			orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
			ctsListView.setAdapter(orgAdapter);
		} else {
			ctsListView.setAdapter(orgAdapter);
			orgAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (orgAdapter != null) {
				OrgContact orgContact = ctsList.get(position);
				ContactBackRecord cbr = new ContactBackRecord();
				cbr.oId = orgContact.orgId;
				cbr.pid = orgContact.pid;
				cbr.dId = orgContact.id;
				cbr.deptName = orgContact.name;
				// type 0 is a department: open it
				if (orgContact.type == 0) {
					// Clicks and back stay locked until the task's onPostExecute unlocks them, so
					// a second tap cannot push another record mid-load.
					BackOnclikEnable(false);
					cbrList.add(cbr);
					new ConstactAsyncTask(mLoadingView, orgContact.orgId,
							orgContact.id).execute(1);
					orgContactFatherFragment.mTitleBarView
							.setTitleText(cbr.deptName);
					// Example: the first drill-down gives size 1 and index 1; opening a
					// sub-department then gives size 2 and index 2.
					index = cbrList.size();
					isRootDept = false;
				} else {
					if (!orgContactFatherFragment.isStartAuth) {
						CommonUtil.showToast(mContext,
								getString(R.string.org_not_start_room),
								Toast.LENGTH_LONG);
						return;
					}
					int contactUserId = orgContact.id;
					boolean checked = false;
					if (orgContact.isChecked) {
						checked = false;
					} else {
						checked = true;
					}
					// Only a new selection is checked against the parent's limit; unchecking
					// always succeeds.
					if (checked) {
						boolean isAllow = getIsAllowSelect();
						if (!isAllow) {
							CommonUtil.showToast(mContext,
									getString(R.string.contact_count_too_more),
									Toast.LENGTH_LONG);
							return;
						}
					}
					orgContact.isChecked = checked;

					orgAdapter.notifyDataSetChanged();
					if (orgContact.isChecked) {
						orgContactFatherFragment.checkRecordsMap.put(
								contactUserId, orgContact);
					} else {
						// Removes by the boxed user id, matching the autoboxed key used by put.
						orgContactFatherFragment.checkRecordsMap
								.remove(Integer.valueOf(contactUserId));
					}

					setCreateBottom();
				}
			}
		}

	};

	/**
	 * Unchecks only the items currently shown; the parent's checkRecordsMap is left unchanged.
	 */
	public void clearCheckData() {
		for (OrgContact oc : ctsList) {
			if (oc.isChecked) {
				oc.isChecked = false;
			}
		}
		if (orgAdapter != null) {
			orgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Without a parent fragment, selection is always allowed.
	 */
	private boolean getIsAllowSelect() {
		boolean flag = true;
		if (orgContactFatherFragment != null) {
			flag = orgContactFatherFragment.isAllowSelect();
		}
		return flag;
	}

	public void setComeFromCreateOrgRoomComeBack(
			boolean isFromCreateOrgRoomComeBack) {
		this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
	}

	public void setComeFromCreateOrgRoom(boolean isFromCreateContact) {
		this.isFromCreateContact = isFromCreateContact;
	}

	/**
	 * 从讨论强或者在线中点击增加成员进入时
	 * 
	 * @param list
	 */
	public void setExistCheckList(ArrayList<Integer> list) {
		// Ids are stored with null values, so they count only through containsKey in
		// onPostExecute, which checks matching contacts when a department loads. When the flag is
		// false the list is never read.
		if (isFromCreateOrgRoomComeBack && list.size() > 0) {
			for (Integer in : list) {
				orgContactFatherFragment.checkRecordsMap.put(in, null);
			}
			return;
		}
	}

	private void getOrgFatherFragment() {
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"OrgContactFatherFragment");
	}

	private void setCreateBottom() {
		if (orgContactFatherFragment != null) {
			orgContactFatherFragment.setButton();
		}
	}

	/**
	 * Clears the target list, then requests the department's members with userId and deptId; a
	 * deptId of -2 leaves out the deptId parameter. The callback copies status and info into
	 * response and appends any non-null result.
	 */
	private void getConstactFromServer(final int deptId,
			final List<OrgContact> recentConstactList, final Response response) {
		recentConstactList.clear();
		Request request = new Request();
		request.context = this.mContext;
		request.requestUrl = R.string.api_method_contacts_depart_get;
		request.jsonParser = new DepartParse();

		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId", userId + "");
		if (deptId != -2) {
			params.put("deptId", deptId + "");
		}
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<OrgContact>>() {

			@Override
			public synchronized void processData(List<OrgContact> result,
					int status, String info) {
				response.info = info;
				response.status = status;
				if (result != null) {
					recentConstactList.addAll(result);
				}
			}
		});
	}

	private void initTitle() {
		orgContactFatherFragment.mTitleBarView
				.setCommonTitle(View.VISIBLE);
		orgContactFatherFragment.mTitleBarView
				.setTitleText(R.string.constact_org_title);
		orgContactFatherFragment.mTitleBarView
				.setComeBackOnclickListener(comeBackClickListener);
		orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}

	private android.view.View.OnClickListener comeBackClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// mCurTime advances even on rejected clicks, so a burst of quick taps stays ignored
			// until a gap longer than 300 ms.
			mLastTime = mCurTime;
			mCurTime = System.currentTimeMillis();
			// ignore clicks arriving within 300 ms of the previous one
			if (mCurTime - mLastTime > 300) {
				// Trace with cbrList [A, B] and index 2: index becomes 1, record B is read, A's
				// name becomes the title, B is removed, and the department whose id is B's pid is
				// loaded. With [A] and index 1, index becomes 0 and the root list returns.
				index -= 1;
				// At the root, index goes below zero and nothing happens; the next drill-down
				// resets it from cbrList's size.
				if (index >= 0) {
					ContactBackRecord cbr = cbrList.get(index);
					int oId = cbr.oId;
					int pid = cbr.pid;
					int dId = cbr.dId;
					if (index == 0) {
						orgContactFatherFragment.mTitleBarView
								.setTitleComeBack(View.GONE);
						orgContactFatherFragment.mTitleBarView
								.setTitleText(R.string.constact_org_title);
						cbrList.remove(index);
						ctsList.clear();
						// The root level comes from the parent's cached list and is not fetched.
						ctsList.addAll(orgContactFatherFragment.innerRootList);
						orgAdapter.setLists(ctsList);
						isRootDept = true;
					} else {
						orgContactFatherFragment.mTitleBarView
								.setTitleComeBack(View.VISIBLE);
						orgContactFatherFragment.mTitleBarView
								.setTitleText(cbrList.get(index - 1).deptName);
						cbrList.remove(index);
						ctsList.clear();
						new ConstactAsyncTask(mLoadingView, oId, pid)
								.execute(1);
					}

				}
			}
		}
	};

	/**
	 * Locks or unlocks both the back button and the list, so navigation cannot overlap a running
	 * fetch.
	 */
	private void BackOnclikEnable(boolean enabled) {
		orgContactFatherFragment.mTitleBarView.setComeBackOnclickEnable(enabled);
		ctsListView.setClickable(enabled);
		ctsListView.setEnabled(enabled);
	}

	/**
	 * Loads one department's members into ctsList, then restores check marks and refreshes the
	 * adapter.
	 */
	class ConstactAsyncTask extends AsyncTaskBase {
		int orgId;
		int deptId;
		List<OrgContact> dept = new ArrayList<OrgContact>();

		public ConstactAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		public ConstactAsyncTask(LoadingView loadingView, int orgId, int deptId) {
			super(loadingView);
			this.orgId = orgId;
			this.deptId = deptId;
			BackOnclikEnable(false);
			// Department ids below 1 are treated as the top level, where the back button is
			// hidden.
			if (deptId < 1) {
				orgContactFatherFragment.mTitleBarView
						.setTitleComeBack(View.GONE);
			} else {
				orgContactFatherFragment.mTitleBarView
						.setTitleComeBack(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			ctsList.clear();
			getConstactFromServer(deptId, ctsList, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Re-applies picks made at other levels or passed in through setExistCheckList by
			// matching contact ids against checkRecordsMap keys.
			for (OrgContact oc : ctsList) {
				if (orgContactFatherFragment.checkRecordsMap
						.containsKey(oc.id)) {
					oc.isChecked = true;
				}
			}
			if (orgAdapter == null) {
				orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
				ctsListView.setAdapter(orgAdapter);
			} else {
				orgAdapter.setLists(ctsList);
			}
			super.onPostExecute(result);
			// Releases the lock taken when the task was constructed.
			BackOnclikEnable(true);
		}

	}
}
