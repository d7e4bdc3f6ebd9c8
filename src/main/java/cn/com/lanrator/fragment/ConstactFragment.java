/*
 * Shows the user's phone contacts in a searchable, letter-indexed list where contacts can be
 * checked for a room, edited or deleted. When the view is created it either uses groups handed in
 * through setContact (select mode) or first fetches the groups for the stored user id from the
 * server; init then wires the listeners, and a second task flattens the groups into Contact rows,
 * grouped contacts first and ungrouped ones in pinyin order. Checks live on the Contact objects
 * themselves. setCreateBottom gathers them into checkedContactList and pushes that list to the
 * parent fragment found by tag, which also decides whether more may be selected. Search text
 * rebuilds filterDateList, and once that list is filled the list view's positions index it instead
 * of callRecords.
 */
package cn.com.lanrator.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.PhoneContactAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.PhoneGroupParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.sort.PinyinComparator;
import cn.com.lanrator.sort.SideBar;
import cn.com.lanrator.sort.SideBar.OnTouchingLetterChangedListener;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SOAServiceUtils.DataCallback;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.BadgeView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.gallelor.android.ActiveMeeting7.ConstactActivity;
import com.gallelor.android.ActiveMeeting7.ContactRrightMemu;
import com.gallelor.android.ActiveMeeting7.CreateRoomActivity;
import com.gallelor.android.ActiveMeeting7.EditContactActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * 利用Fragment装配通讯录功能
 */
public class ConstactFragment extends Fragment {

	/**
	 * Intent key under which the checked contacts are passed as a parcelable list to
	 * ContactRrightMemu.
	 */
	public static final String CONTACTS_CHECKD_ID_EXTRA = "contacts.checked.ids";
	/**
	 * Intent key for the checked contacts' numbers joined by single spaces, sent to
	 * CreateRoomActivity.
	 */
	public static final String CONTACTS_CREATE_ROOM = "contacts.imm";
	private Context mContext;
	private View mBaseView;
	private LoadingView mLoadingView;// loading动画显示部分
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private Button select_contact_btn;
	private PhoneContactAdapter adapter;
	private ClearEditText mClearEditText;
	private Button create_room_contact_btn;
	private LinearLayout ll_create_room_contact;
	/** 装载联系人 */
	private List<Contact> callRecords = new ArrayList<Contact>();
	/** 装载过滤例表 */
	private List<Contact> filterDateList = new ArrayList<Contact>();
	/** 汉字转换拼音 */
	private HanziToPinyin hanziToPinyin;
	/** 字母约束类 */
	private PinyinComparator pinyinComparator;
	/** 全选/取消按钮 */
	private Button selectall1;
	/** 存放已选择联系人 */
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
	/**
	 * Preferences from SpUtil; findView reads userId from them, defaulting to 0 when none is
	 * stored.
	 */
	private SharedPreferences sp;
	/** 是否来自选择联系人 */
	private boolean isComefromSelect = false;
	private LinearLayout ll_contact;
	private FrameLayout fl_contact;
	/**
	 * Groups that AsyncTaskConstact flattens into rows; set through setContact before the view is
	 * created in select mode, or after the server fetch otherwise.
	 */
	private List<TelPhoneGroup> groupList;
	private int userId;
	private TitleBarView mTitleBarView;
	/**设置菜单*/
	private ImageView title_memu;
	/**
	 * Contact of the most recent long press; the context menu title, the edit intent and the
	 * delete request all read it.
	 */
	private Contact contactItem;
	/**
	 * Contacts whose group id is non-zero; after loading they are put ahead of the pinyin-sorted
	 * ungrouped contacts in callRecords.
	 */
	private List<Contact>callGroupRecords=new ArrayList<Contact>();
	private View contactListFooter;
	/**
	 * Phone numbers whose contacts start out checked when the rows are built.
	 */
	private ArrayList<String>invitedList;
	/**
	 * Parent fragment looked up by tag; it may be null, so every use checks it first.
	 */
	private ConstactFatherFragment constactFatherFragment;
	/**
	 * Must be called before the view is created when select mode is used, since initData then goes
	 * straight to init without fetching.
	 */
	public void setContact(List<TelPhoneGroup>groupList){
		this.groupList=groupList;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of these steps matters: init needs the views from findView, and initTilte and
		// the selection checks need the parent fragment, so the lookup runs before initTilte and
		// initData.
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_phone_constact, null);
		contactListFooter=inflater.inflate(R.layout.contact_list_footer, null);
		findView();
		getFatherFragment();
		initTilte();
		initData();
		return mBaseView;

	}

	private void initData() {
		// Select mode already has its groups through setContact; otherwise the server fetch runs
		// first, and its onPostExecute calls init.
		if (isComefromSelect) {
			init();
		} else {
			new ConstactAsyncTask(mLoadingView)
					.execute(1);
		}
	}

	/**
	 * Read only in initData, selectContactListen and setButtonInfo, so it must be set before the
	 * view is created to change how loading works.
	 */
	public void setComeFromSelect(boolean come) {
		this.isComefromSelect = come;
	}
	
	public void setInvited(ArrayList<String>list){
		this.invitedList=list;
	}

	private void findView() {
		mLoadingView = (LoadingView) mBaseView
				.findViewById(R.id.fragment_loading);
		sideBar = (SideBar) mBaseView.findViewById(R.id.sidrbar);
		dialog = (TextView) mBaseView.findViewById(R.id.dialog);
		sortListView = (ListView) mBaseView
				.findViewById(R.id.country_lvcountry);
		mTitleBarView=(TitleBarView) mBaseView.findViewById(R.id.title_bar);
		title_memu=(ImageView) mBaseView.findViewById(R.id.title_memu);
		WindowManager wm = getActivity().getWindowManager();
		// 设置sidebar Textview字体大小
		int width = wm.getDefaultDisplay().getWidth();
		sideBar.setTextSize(width);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
	}
	
	private void initTilte(){
		// This fragment's own title bar stays hidden; the parent's title menu is shown in its
		// place.
		mTitleBarView.setVisibility(View.GONE);
		if (constactFatherFragment!=null) {
			constactFatherFragment.setFatherTitleMemu(View.VISIBLE);
		}
	}

	/**
	 * 初始化按钮
	 * 
	 * @param visiId
	 */
	private void initButton(int visiId, int bottom) {
		if (this.isComefromSelect) {
			ll_contact.setVisibility(View.VISIBLE);
		} else {
			ll_create_room_contact.setVisibility(visiId);
			fl_contact.setPadding(0, 0, 0, bottom);
		}
	}

	private void init() {
		hanziToPinyin = HanziToPinyin.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// 如果当前字母为☆代表移到顶部
					if ("☆".equals(s)) {
						if (sortListView != null) {
							sortListView.setSelection(0);
						}
					} else {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						// -1 means no contact's section matches the touched letter, so the list
						// keeps its position.
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}
				}
			}
		});
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contact = getCheckItem(position);
				// Toggles the row. Only turning a check on asks the parent whether more may be
				// selected; unchecking is always allowed.
				boolean value = contact.isCheck ? false : true;
				if (value) {
					boolean isAllow = getIsAllowSelect();
					if (!isAllow) {
						CommonUtil.showToast(mContext,
								getString(R.string.contact_count_too_more),
								Toast.LENGTH_LONG);
						return;
					}
				}
				// 设置数据是否被选择
				contact.isCheck = value;
				adapter.notifyDataSetChanged();
				setCreateBottom();
			}
		});
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contact = getCheckItem(position);
				contactItem = contact;
				itemOnLongClick();
				// Returning false leaves the press unconsumed, so the list goes on to open the
				// context menu that itemOnLongClick has just set up.
				return false;
			}
		});
		title_memu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes checkedContactList from the current checks before it is placed in the
				// intent.
				getCheckedContact();
				Intent intent=new Intent(mContext,ContactRrightMemu.class);
				intent.putParcelableArrayListExtra(CONTACTS_CHECKD_ID_EXTRA, checkedContactList);
				startActivity(intent);
			}
		});
		// Builds the rows from groupList and attaches the adapter once that is done.
		new AsyncTaskConstact(mLoadingView).execute(0);
	}

	@SuppressWarnings("unused")
	private void setSingleCheckButton(boolean value) {
		if (value) {
			selectall1.setText(R.string.cancel);
		} else {
			selectall1.setText(R.string.selectall);
		}
	}

	/**
	 * 是否有已选择的联系人
	 * 
	 * @return
	 */
	private boolean setCheckBox() {
		boolean value = false;
		// Returns true as soon as any contact is checked. It looks only at the filtered list when
		// that list holds a real subset (non-empty and shorter than callRecords); otherwise it
		// looks at all contacts.
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				if (contact.isCheck) {
					value = true;
					break;
				}
			}
		} else {
			for (Contact record : callRecords) {
				if (record.isCheck) {
					value = true;
					break;
				}
			}
		}

		return value;
	}

	/**
	 * 获取选择列表项
	 * 
	 * @param position
	 * @return
	 */
	private Contact getCheckItem(int position) {
		Contact contact = null;
		// Once a search has filled the filtered list, the list view shows it (in group order, also
		// after the search text is cleared), so positions index it; before that they index
		// callRecords. A position past the end of the filtered list also falls back to callRecords.
		if (filterDateList.size() > 0
				&& position < filterDateList.size()) {
			contact = filterDateList.get(position);
		} else {
			contact = callRecords.get(position);
		}

		return contact;
	}
	
	private void itemOnLongClick(){
		// The title is built as name(number), for example "Li(123)". Item id 0 is edit and id 1 is
		// delete, matching the cases in onContextItemSelected.
		sortListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(new StringBuilder(String.valueOf(contactItem.contactName)).append("("+contactItem.contactNumber + ")").toString());
				menu.add(0, 0, 0, R.string.contact_edit_memu);
				menu.add(0, 1, 0, R.string.contact_delete_memu);
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent editContactIntent = new Intent(mContext, EditContactActivity.class);
			editContactIntent.putExtra("contactId", contactItem.contactId);
			editContactIntent.putExtra("contactName",
					contactItem.contactName);
			editContactIntent.putExtra("contactMphone",contactItem.contactNumber);
			startActivity(editContactIntent);
			break;
		case 1:
			// Deletion waits for confirmation; the dialog cannot be dismissed by tapping outside
			// it, so the user has to choose a button.
			AlertDialog cfmDialg=new AlertDialog.Builder(mContext)
					.setTitle(R.string.contact_delete_cfm_title)
					.setMessage(getString(R.string.contact_delete_cfm))
					.setCancelable(false)
					.setPositiveButton(R.string.contact_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							new removeContactTask().execute(1);
						}
					}).setNegativeButton(R.string.contact_btn_cance,null).create();
			cfmDialg.show();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 获取检测数据List
	 */
	public void getCheckedContact() {
		// The shared list is cleared and refilled on every call, so anyone holding it sees the new
		// contents. The scope rule is the same as in setCheckBox().
		checkedContactList.clear();
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				if (contact.isCheck) {
					checkedContactList.add(contact);
				}
			}
		} else {
			for (Contact contact : callRecords) {
				if (contact.isCheck) {
					checkedContactList.add(contact);
				}
			}
		}
	}

	/**
	 * 重新设置复选框
	 */
	private void setCheckBox(boolean value) {
		// Checks or unchecks every contact in the same scope that setCheckBox() inspects.
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {

				contact.isCheck = value;

			}
		} else {
			for (Contact contact : callRecords) {
				contact.isCheck = value;
			}
		}
	}

	/**
	 * 过滤添加数据到例表中
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		// Empty text restores all contacts. Otherwise a contact matches when its name contains the
		// text or its pinyin starts with it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.addAll(callRecords);
		} else {
			for (Contact contact : callRecords) {
				String name = contact.contactName;
				if (name.indexOf(filterStr) != -1
						|| hanziToPinyin.getPinYin(name).startsWith(filterStr)) {
					filterDateList.add(contact);
				}
			}
		}
		// Sorting by group makes the filtered list ungrouped-last, and the stable sort keeps the
		// ungrouped contacts in their pinyin order.
		Collections.sort(filterDateList,compareGidASC);
		adapter.updateListView(filterDateList);
	}

	private class AsyncTaskConstact extends AsyncTaskBase {
		public AsyncTaskConstact(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
		if (groupList != null && groupList.size() > 0) {
				for (TelPhoneGroup group : groupList) {
					if (group != null) {
						// The group id decides placement: id 0 rows go to callRecords, and any
						// other id goes to callGroupRecords.
						int gid = group.cls_id;
						for (TelPhoneInfo info : group.m_ArrayTelPhone) {
							Contact contact = new Contact();
							String mphone=info.cls_phone;
							contact.contactId = info.id;
							contact.contactName = info.cls_phone_name;
							contact.contactNumber = info.cls_phone;
							contact.contactGroupId=gid;
							contact.contactGroupName=group.cls_name;
							// The section letter is the first pinyin character in upper case;
							// anything other than A–Z, for example a leading '1', gives '#'.
							String sortString = hanziToPinyin
									.getPinYin(contact.contactName)
									.substring(0, 1).toUpperCase();
							String sortLetter = "#";
							if (sortString.matches("[A-Z]")) {
								sortLetter = sortString.toUpperCase();
							}
							contact.sortLetters = sortLetter;
							if (invitedList!=null&&invitedList.contains(mphone)) {
								contact.isCheck=true;
							}
							if (gid==0) {
								callRecords.add(contact);
							}else{
								callGroupRecords.add(contact);
							}
						}
					}
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// Only ungrouped contacts are sorted by pinyin. The grouped ones are then inserted
				// at index 0 in the order they were read, so they come first.
				Collections.sort(callRecords, pinyinComparator);
				callRecords.addAll(0,callGroupRecords);
				if (callRecords.size()>0) {
					if (sortListView!=null) {
						sortListView.removeFooterView(contactListFooter);
					}
				}else{
					if (sortListView!=null) {
						// When there are no contacts, the footer is shown as a non-selectable row
						// and the dividers are removed.
						sortListView.addFooterView(contactListFooter, null, false);
						sortListView.setDivider(null);
					}
				}
				// The adapter wraps callRecords itself, so the isCheck changes made on those
				// objects appear when notifyDataSetChanged runs.
				adapter = new PhoneContactAdapter(mContext, callRecords);
				adapter.isNeedEdit(true);
				sortListView.setAdapter(adapter);
				mClearEditText = (ClearEditText) mBaseView
						.findViewById(R.id.filter_edit);
				// Every edit to the search box rebuilds filterDateList and swaps it into the
				// adapter.
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// Pushes any preselected contacts, such as invited ones, to the parent right away.
				setCreateBottom();
			}else{
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private class ConstactAsyncTask extends AsyncTaskBase {
		/**
		 * The task's own list, separate from the fragment's groupList field, is handed to
		 * setContact only after the fetch finishes.
		 */
		List<TelPhoneGroup> groupList = new ArrayList<TelPhoneGroup>();

		public ConstactAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getConstactFromServer(groupList, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// init runs whatever status came back; groupList then holds only what the callback
			// added, which may be nothing, and a failed fetch also shows the network error.
			if (result.intValue() != 200) {
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}
			setContact(groupList);
			init();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	private class removeContactTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			removeContact(response);
			// The status returned is whatever the callback has written into this Response by the
			// time removeContact returns.
			return response.resultToInteger();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			boolean isSuccess = 200 == result.intValue();
			if (isSuccess) {
				CommonUtil.showToast(mContext, getString(R.string.add_contact_ok), Toast.LENGTH_LONG);
				// On success this reopens ConstactActivity, so the list is shown again from the
				// server.
				gotoConstact();
			} else {
				CommonUtil.showToast(mContext,
						getString(R.string.add_contact_error), Toast.LENGTH_LONG);
			}
		}
	}
	
	private void removeContact(final Response response){
		SOAServiceUtils serviceUtils=new SOAServiceUtils();
		Request request=new Request();
		request.context=mContext;
		TreeMap<String, String> treeMap=new TreeMap<String, String>();
		// Deletes only the contact from the last long press, sending its id as the decimal string
		// "ids".
		treeMap.put("ids", new StringBuilder().append(contactItem.contactId).toString());
		request.requestDataMap=treeMap;
		request.jsonParser=new IntegerParser();
		request.requestUrl=R.string.api_method_contact_remove;
		serviceUtils.getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer result, int status,
					String info) {
				response.result = result;
				response.status = status;
			}
		});
	}
	
	private void gotoConstact(){
		Intent intent=new Intent(mContext,ConstactActivity.class);
		startActivity(intent);
	}

	private void getConstactFromServer(
			final List<TelPhoneGroup> recentConstactList, final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_get;
		request.jsonParser = new PhoneGroupParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		request.requestDataMap = room;
		// The request is keyed by the user id read in findView, which is 0 if none was stored.
		room.put("userId", new StringBuilder().append(userId).toString());

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request,
				new DataCallback<List<TelPhoneGroup>>() {

					@Override
					public void processData(List<TelPhoneGroup> result,
							int status, String info) {
						response.info=info;
						response.status = status;
						// A null result leaves the list untouched, so the caller then sees an
						// empty list along with the status.
						if (result!=null) {
							recentConstactList.addAll(result);
						}
					}
				});
	}
	
	/**
	 * Used only by filterData to order search results.
	 */
	private Comparator<Contact> compareGidASC =  new Comparator<Contact>() {
		
		@Override
		public int compare(Contact lhs, Contact rhs) {
			// Contacts with group id 0 always sort after grouped ones, and grouped ones ascend by
			// group id; for group ids 3, 0, 1 the order becomes 1, 3, 0. Equal ids keep their order.
			if (lhs.contactGroupId==rhs.contactGroupId)return 0;
			if (lhs.contactGroupId==0||(rhs.contactGroupId!=0&&lhs.contactGroupId>rhs.contactGroupId))return 1;
			return -1;
		}
	};
	
	private void setCreateBottom(){
		if (constactFatherFragment!=null) {
			// The checked list is recomputed only when a parent exists, since that parent is its
			// only consumer here.
			getCheckedContact();
			constactFatherFragment.setCheckContactList(checkedContactList);
			constactFatherFragment.setButton();
		}
	}
	
	BadgeView badge=null;
	public void setButtonInfo(View view,int count){
		// The badge is created once and tied to the first view passed in; later calls update that
		// same badge.
		if (badge==null) {
			badge = new BadgeView(mContext,view);
		}
		// For example, count 3 gives "已选择：3位".
		badge.setText("已选择："+count+"位");
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.setBadgePosition(2);	
		// Select mode uses a smaller badge with no margin; the other mode uses text size 12 with a
		// 30 by 30 margin.
		if (isComefromSelect) {
			badge.setBadgeMargin(0, 0);
			badge.setTextSize(10);
		}else{
			badge.setBadgeMargin(30, 30);
			badge.setTextSize(12);
		}
		// Slides the badge in from 100 pixels to the left with a bounce over one second.
		TranslateAnimation mAnimation = new TranslateAnimation(-100, 0, 0, 0);
		mAnimation.setInterpolator(new BounceInterpolator());
		mAnimation.setDuration(1000);
		badge.show(mAnimation);
	}
	
	public ArrayList<Contact>getCheckedContactList(){
		return checkedContactList;
	}
	
	public void setSelectBtn(){
		// Works as select-all or clear: if anything in scope is checked, everything in scope is
		// unchecked; otherwise everything in scope is checked.
		boolean isCheck=setCheckBox();
		if (isCheck) {
			setCheckBox(false);
		}else{
			setCheckBox(true);
		}
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		setCreateBottom();
	}
	
	private void getFatherFragment(){
		constactFatherFragment=(ConstactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ConstactFatherFragment");
	}
	
	private boolean getIsAllowSelect(){
		boolean isRes=true;
		if (constactFatherFragment!=null) {
			isRes=constactFatherFragment.isAllowSelect();
		}
		return isRes;
	}
	
	private OnClickListener selectContactListen = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getCheckedContact();
			// With nothing checked it only shows a hint toast and stops.
			if (checkedContactList.size() == 0) {
				CommonUtil.showToast(mContext,
						getString(R.string.select_user_create_user_profile),
						Toast.LENGTH_LONG);
				return;
			}
			StringBuilder userBuilder = new StringBuilder();
			String mobile = null;
			for (Contact contact : checkedContactList) {
				mobile = contact.contactNumber;
				userBuilder.append(mobile).append(" ");
			}
			// The numbers are joined with a trailing space, which substring then drops; numbers
			// 111 and 222 give "111 222".
			if (userBuilder.length() > 1) {
				Intent intent = new Intent(mContext, CreateRoomActivity.class);
				intent.putExtra(CONTACTS_CREATE_ROOM,
						userBuilder.substring(0, userBuilder.length() - 1));
				// In select mode the numbers go back to the calling screen with result code 1;
				// otherwise a new room screen is opened.
				if (isComefromSelect) {
					// 返回到创建房间界面
					getActivity().setResult(1, intent);
					getActivity().finish();
				} else {
					startActivity(intent);
				}
			}
		}
	};

}
