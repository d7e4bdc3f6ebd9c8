/*
 * Shows the external contacts held in the parent OrgContactFatherFragment's outRootList as a
 * swipeable list, with an add footer, a swipe-to-delete action, a tap that toggles selection and a
 * per-row edit button. onCreateView looks up the parent by tag before findView, initTitle and
 * initData, because all three read from it. The local list is a copy of outRootList that
 * clearCheckData and a successful delete rebuild. Selection lives on each OrgContact's isChecked
 * flag and in the parent's checkRecordsMap, and setCreateBottom then asks the parent to refresh
 * its buttons. The sets field tracks swiped-open rows, so opening one row or starting a drag
 * scroll closes the others.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SOAServiceUtils.DataCallback;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.SwipeListLayout;
import cn.com.lanrator.view.SwipeListLayout.OnSwipeStatusListener;
import cn.com.lanrator.view.SwipeListLayout.Status;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 已添加外部联系人
 */
public class OrgConstactOuterFragment extends Fragment implements OnClickListener
{
	protected static final String		TAG						= "OrgConstactOuterFragment";

	private View						mBaseView;

	private Context						mContext;
	private SharedPreferences			sp;
	LinearLayout						constact_add;
	private OrgContactFatherFragment	orgContactFatherFragment;
	ListAdapter							listAdapter;
	/**
	 * Copy of the parent's outRootList that backs the adapter; a delete uses a position in this
	 * list as the index into outRootList, so the two must stay in the same order.
	 */
	List<OrgContact>					list					= new ArrayList<OrgContact>();
	/**
	 * Inflated separately so findView can wire its add button before initData attaches it as the
	 * list footer.
	 */
	private View						constact_add_user_footer;

	private ListView					ctsListView;								// 展示联系人的列表
	private LoadingView					mLoadingView;

	/** 被侧拉的listView */
	private Set<SwipeListLayout>	sets					= new HashSet<SwipeListLayout>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_outer, null);
		constact_add_user_footer = inflater.inflate(R.layout.constact_add_user_footer, null);
		// Must run first, since findView, initTitle and initData all dereference
		// orgContactFatherFragment; a fragment with that tag must already be in the activity's
		// fragment manager.
		getOrgFatherFragment();
		findView();
		initTitle();
		initData();
		return mBaseView;
	}

	public void findView()
	{
		sp = SpUtil.getSharePerference(mContext);
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loadingView);
		// 添加外部成员
		constact_add = (LinearLayout) constact_add_user_footer.findViewById(R.id.constact_add);
		constact_add.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.constact_add:
				// Passes no contact and position 0, unlike the row edit button, which passes the
				// tapped contact and its index.
				orgContactFatherFragment.getFragmentOuterAdd(null, 0);
				break;
		}
	}

	private void initData()
	{
		sp = SpUtil.getSharePerference(mContext);
		// Copies the parent's list at creation time; later changes to outRootList reach this view
		// only through clearCheckData or a successful delete.
		list.addAll(orgContactFatherFragment.outRootList);
		listAdapter = new ListAdapter();
		ctsListView.setAdapter(listAdapter);
		// The footer is not counted by ListAdapter.getCount, so positions handed to getView index
		// only into list.
		ctsListView.addFooterView(constact_add_user_footer);
		ctsListView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					// When a finger-drag scroll starts, every open swipe row is closed with
					// animation and removed from sets, so no row stays open while the list moves.
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// 屏幕处于触摸并滑动中
						if (sets.size() > 0)
						{
							for (SwipeListLayout s : sets)
							{
								s.setStatus(Status.Close, true);
								sets.remove(s);
							}
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

	}

	private void initTitle()
	{
		// Reuses the parent's title bar: shows the common title with the org contacts text and
		// hides the back control.
		orgContactFatherFragment.mTitleBarView.setCommonTitle(View.VISIBLE);
		orgContactFatherFragment.mTitleBarView.setTitleText(R.string.constact_org_title);
		orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}

	private void getOrgFatherFragment()
	{
		// Resolved by the tag "OrgContactFatherFragment"; the cast requires the tagged fragment to
		// be an OrgContactFatherFragment.
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment");
	}

	/**
	 * 删除 外部联系人操作
	 */
	private void DeleteOutConstactFromServer(String ids, final Response response)
	{
		// Builds a remove request with one "ids" parameter, parsed by IntegerParser; the callback
		// writes info and status into the caller's Response, and a non-null parsed result
		// overwrites status, so the caller sees the server's integer when one was parsed and the
		// transport status otherwise.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_org_remove;
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("ids", ids);
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new DataCallback<Integer>()
		{

			@Override
			public synchronized void processData(Integer result, int status, String info)
			{
				response.info = info;
				response.status = status;
				if (result != null)
					response.status = result;
			}
		});
	}

	/**
	 * 刷新底部按钮
	 */
	private void setCreateBottom()
	{
		if (orgContactFatherFragment != null)
		{
			// Lets the parent recompute its bottom buttons from the current checkRecordsMap.
			orgContactFatherFragment.setButton();
		}
	}

	/**
	 * 重新载入外部联系人列表并刷新
	 */
	public void clearCheckData()
	{
		list.clear();
		list.addAll(orgContactFatherFragment.outRootList);
		// The adapter is still null if this runs before onCreateView has called initData.
		if (listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除 外部联系人操作
	 */
	class DeleteOutConstact extends AsyncTaskBase
	{
		/**
		 * One contact id as decimal text; onPostExecute parses it back with Integer.valueOf to
		 * find the same key in checkRecordsMap.
		 */
		String	ids		= "";
		/**
		 * Row index at the moment delete was tapped, used to remove the same entry from
		 * outRootList.
		 */
		int		postion	= 0;

		public DeleteOutConstact(String ids, int postion, LoadingView loadingView)
		{
			super(loadingView);
			this.ids = ids;
			this.postion = postion;
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			Response response = new Response();
			// Runs the remove request off the UI thread and returns whatever status the callback
			// has stored in response by the time DeleteOutConstactFromServer returns.
			DeleteOutConstactFromServer(ids, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// Only 200 counts as success; any other value shows the load-failure dialog and leaves
			// both lists unchanged.
			if (result == 200)
			{
				// Removes by index from the parent first and then recopies, so list and
				// outRootList stay aligned; for example, deleting row 2 of five removes
				// outRootList[2], and the former row 3 becomes row 2 in both.
				orgContactFatherFragment.outRootList.remove(postion);
				list.clear();
				list.addAll(orgContactFatherFragment.outRootList);
				listAdapter.notifyDataSetChanged();
				// 删除时需要判断这个人是否有被选中 如果有则需要删除.
				Integer contactUserId = Integer.valueOf(ids);
				// A deleted contact that was selected is also dropped from checkRecordsMap, and
				// only then are the bottom buttons refreshed.
				if (orgContactFatherFragment.checkRecordsMap.containsKey(contactUserId))
				{
					orgContactFatherFragment.checkRecordsMap.remove(contactUserId);
					setCreateBottom();
				}
			}
			else
			{
				CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
			}
		}
	}

	/**
	 * 列表适配器
	 */
	class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are positions, so they shift when a row above is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				// Inflated without a parent and reused as convertView; every view below is reset
				// on each bind because a recycled row can still show another contact's state.
				view = LayoutInflater.from(mContext).inflate(R.layout.slip_list_item, null);
			}

			final OrgContact orgContact = list.get(position);

			final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(orgContact.nickname);
			
			final SwipeListLayout sll_main = (SwipeListLayout) view.findViewById(R.id.sll_main);
			final TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			final LinearLayout contact_out_item_layout = (LinearLayout) view.findViewById(R.id.contact_out_item_layout);
			final LinearLayout contact_out_edit_layout = (LinearLayout) view.findViewById(R.id.contact_out_edit_layout);

			// 被选中的标识
			final ImageView img_contact_org_deptuser_select = (ImageView) view.findViewById(R.id.img_contact_org_deptuser_select);

			final ImageView img_contact_org_outuser_edit = (ImageView) view.findViewById(R.id.img_contact_org_outuser_edit);

			// 要去判断这里是否有被选中
			if (orgContact.isChecked)
			{
				// Selected rows show the selection mark instead of the edit icon and make the edit
				// area unclickable, so a checked contact cannot be edited.
				img_contact_org_deptuser_select.setVisibility(View.VISIBLE);
				img_contact_org_outuser_edit.setVisibility(View.GONE);
				contact_out_edit_layout.setClickable(false);
			}
			else
			{
				img_contact_org_deptuser_select.setVisibility(View.GONE);
				img_contact_org_outuser_edit.setVisibility(View.VISIBLE);
				contact_out_edit_layout.setClickable(true);
			}

			// A fresh listener on each bind ties swipe events to this row's SwipeListLayout, so
			// sets holds the view actually opened.
			sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(sll_main));
			tv_delete.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// 删除时先关闭当前侧拉
					sll_main.setStatus(Status.Close, true);
					// Sends the id as text and keeps position so the success branch removes the
					// same index from outRootList.
					new DeleteOutConstact(list.get(position).id + "", position, mLoadingView).execute(0);
				}
			});

			contact_out_item_layout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 第一步 判断是否处于会议正在进行中.
					if (!orgContactFatherFragment.isStartAuth)
					{
						// Selection is allowed only while the parent's isStartAuth is true;
						// otherwise a long toast appears and nothing changes.
						CommonUtil.showToast(mContext, getString(R.string.org_not_start_room), Toast.LENGTH_LONG);
					}
					else
					{
						// 第二步 把 orgContact 加入或者移除到 选择列表 经过多选框的点击
						int contactUserId = orgContact.id;
						// Flips the flag and redraws so the mark and edit icon swap, then mirrors
						// the new state into checkRecordsMap keyed by contact id.
						orgContact.isChecked = !orgContact.isChecked;
						listAdapter.notifyDataSetChanged();
						// 如果这个人已经被选择了,则加入到选择flag集合里面去
						if (orgContact.isChecked)
							orgContactFatherFragment.checkRecordsMap.put(contactUserId, orgContact);
						else
							orgContactFatherFragment.checkRecordsMap.remove(Integer.valueOf(contactUserId));
						// 第三步 改变底部
						setCreateBottom();
					}
				}

			});

			// 点击 编辑按钮 修改外部联系人
			contact_out_edit_layout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 被选中状态不能进任何操作
					if (!orgContact.isChecked)
						orgContactFatherFragment.getFragmentOuterAdd(orgContact, position);
				}

			});

			return view;
		}
	}

	class MyOnSlipStatusListener implements OnSwipeStatusListener
	{

		private SwipeListLayout	slipListLayout;

		public MyOnSlipStatusListener(SwipeListLayout slipListLayout)
		{
			this.slipListLayout = slipListLayout;
		}

		@Override
		public void onStatusChanged(Status status)
		{
			// Opening a row closes and forgets every other tracked row before adding this one; any
			// other status only drops this row from sets.
			if (status == Status.Open)
			{
				// 有其他的展开，则关闭其他
				if (sets.size() > 0)
				{
					for (SwipeListLayout s : sets)
					{
						s.setStatus(Status.Close, true);
						sets.remove(s);
					}
				}
				sets.add(slipListLayout);
			}
			else
			{
				if (sets.contains(slipListLayout))
					sets.remove(slipListLayout);
			}
		}

		@Override
		public void onStartCloseAnimation()
		{

		}

		@Override
		public void onStartOpenAnimation()
		{

		}

	}
}
