/*
 * Shows contacts in a sectioned list with a name, number, checkbox and optional edit button on
 * each row. A section key comes from the group name for grouped contacts and from sortLetters
 * otherwise. getView compares each row's key with the previous row's to decide whether to show a
 * header, so the list must already be ordered by that key for each section to appear once.
 * updateListView replaces the backing list, and getPositionForSection scans it to map an index
 * letter to its first row.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.lanrator.vo.Contact;

import com.gallelor.android.ActiveMeeting7.EditContactActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 通讯录列表：按分组名或首字母分段，每段第一行显示段标题
 */
public class PhoneContactAdapter extends BaseAdapter {
	private Context mContext;
	private List<Contact> list;
	// 单位通讯录显示编辑图标
	private boolean isNeedEdit = false;

	public PhoneContactAdapter(Context mContext, List<Contact> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 列表数据变化时(如搜索过滤)调用
	 */
	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Only changes the flag; the edit icon updates when rows are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void isNeedEdit(boolean isNeedEdit) {
		this.isNeedEdit = isNeedEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder h;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, null);
			h = new ViewHolder();
			h.catalog = (TextView) view.findViewById(R.id.catalog);
			h.name = (TextView) view.findViewById(R.id.contact_name);
			h.phoneNum = (TextView) view.findViewById(R.id.phoneNum);
			h.checkBox = (CheckBox) view.findViewById(R.id.constact_item_cb);
			h.img_edit = view.findViewById(R.id.img_edit);
			view.setTag(h);
		} else {
			h = (ViewHolder) view.getTag();
		}
		final Contact contact = list.get(position);
		String section = getSection(contact);
		// 每段的第一行显示分组名或字母
		if (position == 0 || !TextUtils.equals(section, getSection(list.get(position - 1)))) {
			h.catalog.setVisibility(View.VISIBLE);
			h.catalog.setText(section);
		} else {
			h.catalog.setVisibility(View.GONE);
		}
		h.name.setText(contact.contactName);
		h.phoneNum.setText(contact.contactNumber);
		// The checkbox mirrors contact.isCheck on every bind, so recycled rows never keep a stale
		// check; to change the selection, update the Contact and redraw.
		h.checkBox.setChecked(contact.isCheck);
		h.img_edit.setVisibility(isNeedEdit ? View.VISIBLE : View.GONE);
		// 编辑：与长按菜单的编辑相同
		h.img_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent editContactIntent = new Intent(mContext, EditContactActivity.class);
				editContactIntent.putExtra("contactId", contact.contactId);
				editContactIntent.putExtra("contactName", contact.contactName);
				editContactIntent.putExtra("contactMphone", contact.contactNumber);
				mContext.startActivity(editContactIntent);
			}
		});
		return view;
	}

	// 已分组的联系人按分组名分段，其余按首字母
	private String getSection(Contact contact) {
		// Any nonzero contactGroupId sections by group name; only 0 falls back to sortLetters.
		return contact.contactGroupId != 0 ? contact.contactGroupName : contact.sortLetters;
	}

	/**
	 * 首字母第一次出现的位置，没有时返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// Compares the upper-cased first char of sortLetters with section as a char code; for
			// example, section 'B' (66) matches sortLetters starting with "b". The first match
			// wins.
			if (list.get(i).sortLetters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView catalog;
		TextView name;
		TextView phoneNum;
		CheckBox checkBox;
		View img_edit;
	}
}
