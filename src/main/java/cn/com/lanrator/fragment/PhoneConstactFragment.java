/*
 * Shows the device's phone contacts as an alphabetically sorted, searchable list with check marks,
 * and uploads the checked ones to a server. An AsyncQueryHandler reads phone rows from the
 * contacts provider; each number is cut to its last 11 digits, contacts are deduplicated by
 * contact id and sorted with a pinyin comparator, and a text field narrows them into a filtered
 * list. Selection, select-all and export act on the active list: the filtered list when it is
 * non-empty and differs in size from the full list, otherwise the full list. When hosted under
 * ConstactFatherFragment, that fragment limits how many can be selected and receives the checked
 * contacts. setShowTitle must be called before onCreateView, and setExistCheckList before the
 * query completes.
 */
package cn.com.lanrator.fragment;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.PhoneContactAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.sort.CharacterParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.sort.PinyinComparator;
import cn.com.lanrator.sort.SideBar;
import cn.com.lanrator.sort.SortModel;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.ConstactUtil;
import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneConstactFragment extends Fragment {

	private final String TAG = "PhoneConstactFragment";
	
	/** 加载数据动画 */
	private LoadingView mLoadingView;
	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;
	/** 标题栏 */
	private TitleBarView mTitleBarView;
	
	/**
	 * Looked up by tag in getFatherFragment and null when no such fragment exists;
	 * getIsAllowSelect then allows every selection.
	 */
	private ConstactFatherFragment constactFatherFragment;
	/** 联系人列表适配器 */
	private PhoneContactAdapter adapter;
	/** 异步查询系统联系人 */
	private AsyncQueryHandler asyncQueryHandler;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/**
	 * Full contact list, rebuilt in onQueryComplete. filterDateList holds the same Contact
	 * objects, so an isCheck set through either list shows in both.
	 */
	private List<Contact> callRecords = new ArrayList<Contact>();
	// 汉字转拼音
	private HanziToPinyin hanziToPinyin;
	private PinyinComparator pinyinComparator;

	/** 根据输入框输入值的改变来过滤搜索 */
	private ClearEditText mClearEditText;
	/** 过滤中筛选后的列表 */
	List<Contact> filterDateList = new ArrayList<Contact>();
	/** 全选/取消全选 */
	private Button selectall;
	private LinearLayout ll_local_contact;

	/** 选中的联系人 */
	private String allContact = "";

	/**
	 * 是否显示标题
	 */
	private boolean isShowTitle = true;

	private View mBaseView;
	private Context mContext;

	private SharedPreferences sp;
	/**
	 * 0 when no userId is stored; sent to the server as a decimal string.
	 */
	private int userId;

	/**
	 * 导出通讯录
	 */
	private Button export_contact_btn;

	/** 选中的联系人 */
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();

	/** 已经被选择的联系人 */
	private ArrayList<String> existCheckList;

	/**
	 * Gates setCreateBottom, so the host fragment is only updated when this flag is set.
	 */
	private boolean isfromFatherContact = false;

	private FrameLayout fl_contact;
	/**
	 * Order matters: initTilte's else branch uses the host fragment found by getFatherFragment,
	 * and init creates the pinyinComparator that onQueryComplete needs, so both run before the
	 * query starts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_phone_constact, null);
		findView();
		getFatherFragment();
		initTilte();
		init();

		asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());
		initQueryContacts();
		return mBaseView;
	}



	private void findView() {
		mLoadingView = (LoadingView) mBaseView
				.findViewById(R.id.fragment_loading);
		sideBar = (SideBar) mBaseView.findViewById(R.id.sidrbar);
		dialog = (TextView) mBaseView.findViewById(R.id.dialog);
		sortListView = (ListView) mBaseView
				.findViewById(R.id.country_lvcountry);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		selectall = (Button) mBaseView.findViewById(R.id.selectall);
		export_contact_btn = (Button) mBaseView.findViewById(R.id.export_contact_btn);
		ll_local_contact = (LinearLayout)mBaseView.findViewById(R.id.ll_local_contact);
		fl_contact =  (FrameLayout)mBaseView.findViewById(R.id.fl_contact);
		// The side letter bar sizes its text from the screen width in pixels.
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		sideBar.setTextSize(screenWidth);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
	}

	private void initTilte() {
		if (isShowTitle) {
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleBarView.setCommonTitle(View.VISIBLE);
			mTitleBarView.setTitleText(R.string.local_constact_title);
			ll_local_contact.setVisibility(View.VISIBLE);
			
		} else {
			fl_contact.setPadding(0, 0, 0,0);
			mTitleBarView.setVisibility(View.GONE);
			constactFatherFragment.setFatherTitleMemu(View.GONE);
			
		}

	}

	/**
	 * Wires the letter bar, row clicks, select-all and export; it does not load data.
	 */
	private void init() {
		hanziToPinyin = HanziToPinyin.getInstance();
		pinyinComparator = new PinyinComparator();
		// 设置右侧触摸监听
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// getPositionForSection returns -1 when no contact falls under the touched
					// letter, and the list then stays where it is.
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});
		// 点击列表
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					Contact contact = getCheckItem(position);
					boolean isCheck = !contact.isCheck;
					if (isCheck) {
						// Only checking a contact consults the host's limit; unchecking is always
						// allowed.
						boolean isAllow = getIsAllowSelect();
						// 超过最大选择
						if (!isAllow) {
							CommonUtil.showToast(mContext,
									getString(R.string.contact_count_too_more),
									Toast.LENGTH_LONG);
							return;
						}
					}
					// After the flag flips, the button reads cancel while anything in the active
					// list is checked, and the host gets the new checked list.
					contact.isCheck = isCheck;
					adapter.notifyDataSetChanged();
					// 判断是否有选中的联系人
					boolean allhasChecked = setCheckBox();
					// isCheck = false表示都没有被点击
					isCheck = contact.isCheck || allhasChecked ? true : false;
					// 设置全选按钮
					setSingleCheckButton(isCheck);
					// 设置底部确定按钮
					setCreateBottom();
				}
			}

		});

		// 全选/取消全选
		selectall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否有选中的联系人
				boolean hasChecked = setCheckBox();
				// Acts as a toggle: if any contact in the active list is checked, all of them are
				// cleared; otherwise all are checked. The host's limit is not consulted here.
				if (hasChecked) {
					// 设置为全取消
					setCheckBox(false);
					selectall.setText(R.string.selectall);
				} else {
					setCheckBox(true);
					selectall.setText(R.string.cancel);
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		export_contact_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns an empty string when nothing checked yields valid JSON, and then only
				// the toast is shown.
				allContact = getSyncContacts();
				if (allContact != null && allContact.length() > 0) {
					SyncAsyncTask syncAsyncTask = new SyncAsyncTask(
							mLoadingView);
					// The argument is not read by doInBackground.
					syncAsyncTask.execute(0);
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.select_user_export_profile),
							Toast.LENGTH_LONG);
				}
			}
		});

	}
	
	/**
	 * Refills localCheckedContactList from the active list. Example: with 50 contacts and a filter
	 * matching 3, only those 3 are scanned; an empty filter copies all 50 into filterDateList, the
	 * sizes match, and the full list is scanned.
	 */
	public void getCheckedContact(){
		localCheckedContactList.clear();
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				if(contact.isCheck){
					localCheckedContactList.add(contact);
				}
			}
		}else{
			for (Contact contact : callRecords) {
				if(contact.isCheck){
					localCheckedContactList.add(contact);
				}
			}
		}
	}

	private Contact getCheckItem(int position) {
		Contact contact = null;
		// A position beyond the filtered list's size falls back to the full list at that index.
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()
				&& position < filterDateList.size()) {
			contact = filterDateList.get(position);
		} else {
			contact = callRecords.get(position);
		}
		return contact;
	}

	private void initQueryContacts() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Column order fixes the indices read in onQueryComplete: 1 name, 2 number, 3 sort_key, 4
		// contact id.
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				Phone.DISPLAY_NAME, Phone.DATA1, "sort_key",
				Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// Rows arrive ordered by the provider's sort key, so the first row kept per contact id is
		// the earliest in that order.
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * 拼接选中联系人的同步数据
	 */
	private String getSyncContacts() {
		StringBuilder syncs = new StringBuilder();
		// Shadows the field of the same name; the click handler stores the returned value in the
		// field for syncContactsToServer.
		String allContact = "";
		//获取选中的联系人
		getCheckedContact();
		for (Contact contact : localCheckedContactList) {
			if (contact.isCheck) {
				String cont = getSyncJson(contact);
				if (cont != null && !"".equals(cont)) {
					syncs.append(cont).append(",");
				}
			}
		}
		// Drops the trailing comma, e.g. "{a},{b}," becomes "{a},{b}".
		if (syncs.length() > 1) {
			allContact = syncs.substring(0, syncs.length() - 1);
		}
		return allContact;
	}

	/**
	 * 导出通讯录异步交互类
	 * 
	 */
	private class SyncAsyncTask extends AsyncTaskBase {
		public SyncAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// syncContactsToServer fills this Response through the callback, and its result is
			// read once that call returns.
			Response response = new Response();
			syncContactsToServer(response);
			return response.resultToInteger();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 200 is the success code; on success a toast is shown and asyncQueryHandler is
			// replaced with a new handler on the same resolver.
			if (200 == result) {
				CommonUtil
						.showToast(mContext,
								getString(R.string.export_contact_ok),
								Toast.LENGTH_LONG);
				// 添加成功，更新
				asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void syncContactsToServer(final Response response) {
		// Wraps the joined objects into one array, e.g. "{...},{...}" becomes
		// {"contacts":[{...},{...}]}.
		String contacts = "{\"contacts\":[" + allContact + "]}";
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_sync;
		request.jsonParser = new IntegerParser();
		// TreeMap keeps parameters sorted by key, so "contacts" comes before "userId".
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		map.put("userId", userId + "");
		map.put("contacts", contacts);

		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
			@Override
			public void processData(Integer result, int status, String info) {
				response.status = status;
				response.info = info;
				response.result = result;
			}
		});
	}

	/**
	 * Builds one JSON object per contact, or an empty string, which getSyncContacts skips.
	 */
	private String getSyncJson(Contact contact) {
		String mobile = contact.contactNumber;
		String json = "";
		if (mobile != null) {
			if (mobile.length() < 11) {// 过滤
				return json;
			}
			// Keeps only the last 11 characters, e.g. "0012345678901" gives "12345678901".
			mobile = mobile.substring(mobile.length() - 11);
		} else {
			return "";
		}
		String contactName = contact.contactName;
		// 转义引号和反斜杠，保持JSON结构完整
		if (contactName != null) {
			// Backslashes are doubled first; if quotes were escaped first, the backslash added
			// before each quote would be doubled too.
			contactName = contactName.replace("\\", "\\\\").replace("\"", "\\\"");
		}
		// A null name is concatenated as the text null inside the quotes.
		String name = "\"" + contactName + "\"";
		String mphone = "\"" + mobile + "\"";
		// group and memo are always sent as empty strings.
		String group = "\"" + "" + "\"";
		String memo = "\"" + "" + "\"";
		json = "{\"name\":" + name + ",\"mphone\":" + mphone + ",\"group\":"
				+ group + ",\"memo\":" + memo + "}";
		return json;
	}

	/**
	 * Loads contacts through ConstactUtil with characterParser instead of the query handler, then
	 * sorts, binds and wires the filter field itself.
	 */
	private class AsyncTaskConstact extends AsyncTaskBase {
		public AsyncTaskConstact(LoadingView loadingView) {
			super(loadingView);

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 1;

			// Replaces callRecords with a new list, so filterDateList may still hold contacts from
			// the old list until the next filterData call.
			callRecords = ConstactUtil.getAllCallRecordList(mContext,
					characterParser);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// doInBackground always returns 1, so this branch always runs.
			if (result == 1) {
				// 根据a-z进行排序源数据
				Collections.sort(callRecords, pinyinComparator);
				adapter = new PhoneContactAdapter(mContext, callRecords);
				sortListView.setAdapter(adapter);
				mClearEditText = (ClearEditText) mBaseView
						.findViewById(R.id.filter_edit);

				// 根据输入框输入值的改变来过滤搜索
				mClearEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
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
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] names) {
		// Builds SortModel entries whose sort letter is the first letter of the name's pinyin,
		// upper-cased. Example: pinyin "zhang" gives "Z"; pinyin starting with a digit gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(names[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		filterDateList.clear();
		// An empty query copies the whole list, which makes the active list the full list again.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.addAll(callRecords);
		} else {
			for (Contact contact : callRecords) {
				String name = contact.contactName;
				// Matches when the name contains the text or its pinyin starts with it; both
				// checks are case-sensitive.
				if (name.indexOf(filterStr) != -1
						|| hanziToPinyin.getPinYin(name).startsWith(
								filterStr)) {
					filterDateList.add(contact);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter shows the filtered list, while callRecords keeps every contact.
		adapter.updateListView(filterDateList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Read only by initTilte, so it has no effect once the view is built.
	 */
	public void setShowTitle(boolean show) {
		this.isShowTitle = show;
	}

	// 获取father的值
	private void getFatherFragment() {
		// Looks the host up by the tag "ConstactFatherFragment" in the activity's support fragment
		// manager.
		constactFatherFragment = (ConstactFatherFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"ConstactFatherFragment");
	}

	private void setCreateBottom() {

		// Recomputes the checked contacts and hands that list to the host before asking it to
		// refresh its button.
		if (isfromFatherContact) {
			getCheckedContact();
			constactFatherFragment
					.setLocalCheckContactList(localCheckedContactList);
			constactFatherFragment.setButton();
		}
	}

	/**
	 * Turns the phone-data cursor into callRecords on query completion, then binds the list.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor leaves callRecords and the adapter as they were.
			if (cursor != null && cursor.getCount() > 0) {
				// Rebuilt for each query result, so a recreated view does not list contacts twice.
				contactIdMap = new HashMap<Integer, Contact>();
				callRecords.clear();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					// Only the first kept row per contact id is used. A row skipped for a short
					// number never enters the map, so a later, longer number of the same contact
					// can still be taken.
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// A null or empty number is kept as is, so such contacts are listed
						// without normalization.
						if (number != null && !"".equals(number)) {
							// Length is checked after dashes and spaces are removed. Example:
							// "400-820-8820" becomes "4008208820" and is skipped; "12 3456-7890-12"
							// becomes "123456789012", and the last 11 give "23456789012".
							number = number.replaceAll("-", "").replaceAll(" ", "");
							if (number.length() < 11) {// 过滤
								continue;
							}
							if (number.contains("-")) {
								
							}
							number = number.substring(number.length() - 11);
						}
						Contact contact = new Contact();
						contact.contactName = name;
						contact.contactNumber = number;
						// The section letter comes from the provider's sort_key through getAlpha,
						// not from the display name.
						String sortLetter = pinyinComparator.getAlpha(sortKey);
						contact.sortLetters = sortLetter;
						// Pre-checks contacts whose normalized 11-digit number appears in
						// existCheckList, so that list must hold numbers in the same form.
						if (existCheckList != null
								&& existCheckList.contains(number)) {// 原来已经被选过了
							contact.isCheck = true;
						}
						callRecords.add(contact);
						contactIdMap.put(contactId, contact);
					}
				}
				if (callRecords.size() > 0) {
					setAdapter();
				}
			}
			// The cursor is closed here after its rows have been copied into Contact objects.
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	/**
	 * 设置是否选中全选或取消全选
	 * 
	 * @param isCheck
	 */
	private void setSingleCheckButton(boolean isCheck) {
		// true means at least one contact is checked, so the button offers cancel.
		if (isCheck) {
			selectall.setText(R.string.cancel);
		} else {
			selectall.setText(R.string.selectall);
		}
	}

	/**
	 * Same toggle as the select-all button, but for callers outside the fragment; it updates the
	 * host but leaves the button text unchanged.
	 */
	public void setSelectBtn() {
		boolean hasChecked = setCheckBox();
		if (hasChecked) {
			// 设置为全取消
			setCheckBox(false);
		} else {
			setCheckBox(true);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setCreateBottom();
	}

	/**
	 * Writes the flag to every contact in the active list only; contacts hidden by the filter keep
	 * their state.
	 */
	private void setCheckBox(boolean isCheck) {
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				contact.isCheck = isCheck;
			}
		} else {
			for (Contact contact : callRecords) {
				contact.isCheck = isCheck;
			}
		}
	}

	// 判断是否有选中的联系人
	private boolean setCheckBox() {
		// Stops at the first checked contact; true means at least one in the active list is
		// checked.
		boolean hasChecked = false;
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				if (contact.isCheck) {
					hasChecked = true;
					break;

				}
			}
		} else {
			for (Contact contact : callRecords) {
				if (contact.isCheck) {
					hasChecked = true;
					break;

				}
			}
		}
		return hasChecked;
	}

	/**
	 * Holds numbers that count as already selected; onQueryComplete reads it when building
	 * contacts.
	 */
	public void setExistCheckList(ArrayList<String> list) {
		existCheckList = list;
	}

	public void setFromFatherContact(boolean isFromFatherContact) {
		this.isfromFatherContact = isFromFatherContact;
	}

	// 获取是否超过最大选择
	private boolean getIsAllowSelect() {
		// Defaults to true when there is no host fragment, so there is no limit.
		boolean isRes = true;
		if (constactFatherFragment != null) {
			isRes = constactFatherFragment.isAllowSelect();
		}
		return isRes;
	}

	/**
	 * Sorts the full list, binds a fresh adapter and attaches the filter watcher.
	 */
	private void setAdapter() {
		// 根据a-z进行排序源数据
		Collections.sort(callRecords, pinyinComparator);
		adapter = new PhoneContactAdapter(mContext, callRecords);
		// isNeedEdit(false) is passed to the adapter before it is attached to the list.
		adapter.isNeedEdit(false);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) mBaseView
				.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		// Pushes the pre-checked contacts to the host as soon as the list is built.
		setCreateBottom();
	}

	/**
	 * Maps contact id to its kept Contact; null until the first non-empty query result.
	 */
	private Map<Integer, Contact> contactIdMap = null;

}
