/*
 * Acts as a pop-up menu of actions on the contacts the caller checked, passed in as a Parcelable
 * list under "contacts.checked.ids". The export, add and group items open another activity and
 * close the menu. Edit needs exactly one checked contact and forwards its id, name and number as
 * extras. Delete asks for confirmation, then sends every checked id to the server in one request.
 * A touch that reaches the activity itself, outside any view that handles it, closes the menu.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 联系人右键菜单
 */
public class ContactRrightMemu extends BaseActivity {

	private LinearLayout layout;

	private LinearLayout memu_export;

	private LinearLayout memu_add;

	private LinearLayout memu_edit;

	private LinearLayout memu_delete;

	private LinearLayout memu_contact_group;

	/**
	 * Null when the starting intent carries no such extra; the edit and delete handlers check for
	 * null or empty before use.
	 */
	private ArrayList<Contact> contactList;

	private Context mContext;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void findViewById() {
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		
		memu_export = (LinearLayout) findViewById(R.id.memu_export);
		memu_add = (LinearLayout) findViewById(R.id.memu_add);
		memu_edit = (LinearLayout) findViewById(R.id.memu_edit);
		memu_delete = (LinearLayout) findViewById(R.id.memu_delete);
		memu_contact_group = (LinearLayout) findViewById(R.id.memu_contact_group);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.contact_right_memu);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		// Read once here; the list is not refreshed while the menu is open.
		contactList = this.getIntent().getParcelableArrayListExtra(
				"contacts.checked.ids");
	}

	@Override
	protected void setListener() {
		// 吞掉菜单区域内的点击，避免触发 onTouchEvent 关闭菜单
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		memu_export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LocalConstactActivity.class);
				startActivity(intent);
				finish();
			}
		});
		memu_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditContactActivity.class);
				startActivity(intent);
				finish();
			}
		});
		memu_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No checked contacts and more than one get different messages; only a list of
				// size 1 reaches the edit screen.
				if (contactList == null || contactList.size() == 0) {
					CommonUtil.showToast(mContext,
							getString(R.string.contact_edit_notchecked),
							Toast.LENGTH_LONG);
				} else {
					if(contactList.size()>1){
						CommonUtil.showToast(mContext,
								getString(R.string.contact_edit_not_one),
								Toast.LENGTH_LONG);
					}else{
						int contactId = 0;
						String name = "";
						String mphone = "";
						// If the single entry is null, the defaults 0, "" and "" are sent instead.
						Contact contact = contactList.get(0);
						if(contact!=null){
							contactId = contact.contactId;
							name = contact.contactName;
							mphone = contact.contactNumber;
						}
						// The add item starts the same activity without these three extras; here
						// contactId, contactName and contactMphone identify the contact to edit.
						Intent editIntent = new Intent(mContext, EditContactActivity.class);
						editIntent.putExtra("contactId", contactId);
						editIntent.putExtra("contactName", name);
						editIntent.putExtra("contactMphone", mphone);
						
						startActivity(editIntent);
						finish();
					}
				}
			}
		});
		memu_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contactList == null || contactList.size() == 0) {
					CommonUtil.showToast(mContext,
							getString(R.string.contact_delete_notchecked),
							Toast.LENGTH_LONG);
				} else {
					// setCancelable(false) means back cannot dismiss it, so only the buttons close
					// it; the negative button has no listener and just closes it.
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.contact_delete_cfm_title)
							.setMessage(
									getString(R.string.contact_delete_cfm))
							.setCancelable(false)
							.setPositiveButton(R.string.contact_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											 removeContact();
										}
									})
							.setNegativeButton(R.string.contact_btn_cance,
									null).create().show();
				}
			}
		});
		memu_contact_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactGroupActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 跳转到加入会议室页面
	 */
	private void gotoConstact(){
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * 删除联系人
	 */
	private void removeContact(){
		// Builds a comma-separated list: ids 3 and 7 give "3,7," and the trailing comma is then
		// cut, giving "3,7".
		String ids = "";
		for (Contact contact : contactList) {
			ids += contact.contactId + ",";
		}
		// The check skips the cut on an empty string; a single id 5 gives "5," of length 2, which
		// is trimmed to "5".
		if (ids.length() > 1) {
			ids = ids.substring(0, ids.length() - 1);
		}
		Request request = new Request();
		request.context = mContext;
	
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("ids", ids);
		request.requestDataMap = user;
		request.jsonParser = new IntegerParser();
		request.requestUrl = R.string.api_method_contact_remove;
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer result, boolean ok) {
				if (200==result) {
					CommonUtil.showToast(mContext,
							getString(R.string.add_contact_ok),
							Toast.LENGTH_LONG);
					// The result code tells the activity that opened this menu that contacts
					// changed, and the menu then closes.
					setResult(ConstactFatherFragment.TAG_CONSTACT_BACK_CODE);
					finish();
				} else {
					// On failure the menu stays open, so the user can try the delete again.
					CommonUtil.showToast(mContext,
							getString(R.string.add_contact_error),
							Toast.LENGTH_LONG);
				}
			}
		});
	
	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
