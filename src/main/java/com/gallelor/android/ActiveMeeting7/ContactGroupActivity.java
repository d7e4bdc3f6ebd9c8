/*
 * Shows the user's contact groups and lets them add a new one. processLogic reads userId from
 * shared preferences and asks the server for the group list. The list fills a ListView through a
 * ContactGroupAdapter, or group_none is shown when nothing comes back. The add button opens a
 * dialog, and a non-blank name goes to editGroup. Its callback appends the new group to the
 * existing adapter, or creates one if the list was empty. userId and adapter are the state shared
 * by the initial load and later additions.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.ContactGroupAdapter;
import cn.com.lanrator.parser.ContactGroupParser;
import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

/**
 * 联系人分组
 */
public class ContactGroupActivity extends BaseActivity {

	/**
	 * Set to this activity in loadViewLayout; used as the Context for dialogs, toasts, adapters
	 * and requests.
	 */
	private Context mContext;

	private TitleBarView mTitleBarView;

	private ListView contact_group_list;

	private TextView group_none;

	private EditText group_name;

	private ImageButton add_contact_group;

	/**
	 * Null until the first load returns groups or the first add succeeds; editGroup checks it to
	 * choose between creating and updating the list.
	 */
	ContactGroupAdapter adapter;

	private SharedPreferences sp;

	/**
	 * Read from preferences in processLogic and defaults to 0 when no value is stored; editGroup
	 * sends whatever value it holds at that moment.
	 */
	private int userId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contact_group:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// The dialog view is inflated anew on every click, so each dialog has its own name
			// field.
			final View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.activity_contact_group_add, null);
			builder.setView(textEntryView);
			builder.setPositiveButton(
					getString(R.string.contact_group_add_cfm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Looked up on the inflated dialog view, not the activity layout,
							// because the field belongs to activity_contact_group_add.
							group_name = (EditText) textEntryView
									.findViewById(R.id.group_name);
							String name = group_name.getText().toString()
									.trim();
							// Because of trim(), a name of only spaces counts as empty: "  "
							// becomes "" and takes the else branch.
							if (name != null && !"".equals(name)) {
								editGroup(0, name);
								// editGroup only sends the request, and the list changes later in
								// its callback, so the dialog closes right away.
								dismisDialog(dialog, true);
							} else {
								CommonUtil.showToast(mContext,
										getString(R.string.contact_group_add_name),
										Toast.LENGTH_LONG);
								// Passing false keeps the dialog on screen so the user can type a
								// name and press confirm again.
								dismisDialog(dialog, false);
							}
						}
					});
			builder.setNegativeButton(getString(R.string.contact_group_add_cance),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel sets the flag back to true so the dialog closes, even after
							// an empty confirm set it to false.
							dismisDialog(dialog, true);
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		// These lookups need the layout from loadViewLayout to be applied already, or they return
		// null.
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		contact_group_list = (ListView) findViewById(R.id.contact_group_list);

		group_none = (TextView) findViewById(R.id.group_none);

		add_contact_group = (ImageButton) findViewById(R.id.add_contact_group);

		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_contact_group);

	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		Request request = new Request();

		request.jsonParser = new ContactGroupParser();

		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = mContext;

		map.put("userId", String.valueOf(userId));
		request.requestUrl = R.string.api_method_contact_group_get;
		// Null and an empty list are treated alike: both show group_none and leave adapter unset.
		getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {
			@Override
			public void processData(List<ContactGroupVo> result,
					boolean ok) {
				if (result != null && result.size() > 0) {
					group_none.setVisibility(View.GONE);
					// A fresh adapter replaces any earlier one, so a repeated load shows only what
					// the server returns.
					adapter = new ContactGroupAdapter(mContext, result);
					contact_group_list.setAdapter(adapter);
				} else {
					group_none.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		add_contact_group.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.contact_group_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactGroupActivity.this.finish();
			}
		});

	}

	/**
	 * 修改分组名称
	 */
	private void editGroup(int gid, final String name) {
		Request request = new Request();

		request.jsonParser = new IntegerRtParser();

		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = mContext;

		map.put("userId", String.valueOf(userId));
		// The add dialog always passes 0 here, so this request is also the one used to create a
		// group.
		map.put("gid", String.valueOf(gid));
		map.put("name", name);

		request.requestUrl = R.string.api_method_contact_group_edit;
		getDataFromServer(request, new DataCallback<IntegerRtVo>() {
			@Override
			public void processData(IntegerRtVo result, boolean ok) {
				if (result != null) {
					int res = result.status;
					// A null result or any status other than 200 leaves the list unchanged and
					// shows no message.
					if (200 == res) {
						// The new row is built locally from the returned rtId and the typed name
						// instead of reloading the whole list; ggrade is fixed at 0.
						ContactGroupVo vo = new ContactGroupVo();
						vo.ggrade = 0;
						vo.gid = result.rtId;
						vo.gname = name;
						// When the first load found no groups there is no adapter yet, so one is
						// created, the empty text hidden and the list attached.
						if (adapter == null) {
							adapter = new ContactGroupAdapter(mContext);
							adapter.setLists(vo);
							group_none.setVisibility(View.GONE);
							contact_group_list.setAdapter(adapter);
						} else {
							adapter.setLists(vo);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * 通过反射设置 mShowing，控制点击按钮后对话框是否关闭
	 */
	private void dismisDialog(DialogInterface dialog, boolean dismis) {
		try {
			// getSuperclass() is used because the field is looked up one class above the dialog's
			// runtime class; if the lookup fails, the exception is only printed and the flag stays
			// unchanged.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, dismis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
