/*
 * Lists nearby contacts by nickname, marking the checked ones with a select icon. It keeps its own
 * copy of the contacts, which setLists replaces as a whole before redrawing.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class OrgContactNearAdapter extends BaseAdapter {
	private Context mContext;
	List<OrgContact> list=new ArrayList<OrgContact>();

	/**
	 * @param context
	 *            初始化上下文语境
	 */
	public OrgContactNearAdapter(Context context, List<OrgContact> list_contact) {
		mContext = context;
		// Copies the passed contacts into the adapter's own list, so the caller's list object is
		// not used afterwards.
		list.clear();
		list.addAll(list_contact);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrgContact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setLists(List<OrgContact> list_contact) {
		list.clear();
		list.addAll(list_contact);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is cached; the child views are looked up by id on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.slip_list_item_near, null);
		}
		
		OrgContact orgContact = list.get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(orgContact.nickname);
		
		
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.contact_out_edit_layout);
		ImageView img_contact_org_deptuser_select = (ImageView) convertView.findViewById(R.id.img_contact_org_deptuser_select);
		ImageView img_contact_org_outuser_edit = (ImageView) convertView.findViewById(R.id.img_contact_org_outuser_edit);
		
		// The edit icon is always hidden in this list; the select icon is hidden first and then
		// shown only for checked contacts, so a recycled row never keeps a stale check mark.
		img_contact_org_outuser_edit.setVisibility(View.GONE);
		img_contact_org_deptuser_select.setVisibility(View.GONE);
		if(orgContact.isChecked){
			img_contact_org_deptuser_select.setVisibility(View.VISIBLE);
		}else{
			img_contact_org_deptuser_select.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
