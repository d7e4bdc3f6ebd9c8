/*
 * Lists the contacts picked so far while creating an organization, each with a delete button. The
 * adapter holds both the caller's map of picked contacts and a list copied from its values. Rows
 * are read from the list, and a delete removes the contact from both, then shows the empty-state
 * layout once nothing is left.
 */
package cn.com.lanrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateOrgUserListAdapter extends BaseAdapter {

	private Context mContext;
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
	List<OrgContact> checkRecordsList;
	LinearLayout org_constact_user_null=null;
	
	public CreateOrgUserListAdapter(Context context,Map<Integer, OrgContact> recordsMap,LinearLayout org_constact_user_null){
		this.mContext = context;
		this.checkRecordsMap = recordsMap;
		// Row order follows the map's iteration order of its values; the map itself is kept by
		// reference, so deletions here also change the caller's map.
		checkRecordsList = new ArrayList<OrgContact>(recordsMap.values());
		this.org_constact_user_null = org_constact_user_null;
	}

	@Override
	public int getCount() {
		return checkRecordsList.size();
	}

	@Override
	public Object getItem(int position) {
		return checkRecordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Replaces both the map and the list snapshot and redraws; needed after the caller changes the
	 * map, since the list does not track it.
	 */
	public void updateData(Map<Integer, OrgContact> recordsMap){
		this.checkRecordsMap = recordsMap;
		checkRecordsList = new ArrayList<OrgContact>(recordsMap.values());
		this.notifyDataSetChanged();
	}
	
	class Holder{
		TextView org_create_user_nickname;
		ImageView delete;
	}

	@SuppressLint("InflateParams")
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		final OrgContact orgContact = checkRecordsList.get(position);
		
		Holder h ;
		if(convertView==null){
			h = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.org_create_user_list_item, null);
			h.org_create_user_nickname = (TextView) convertView.findViewById(R.id.org_create_user_nickname);
			h.delete = (ImageView)convertView.findViewById(R.id.delete);
			convertView.setTag(h);
		}else{
			h = (Holder)convertView.getTag();
		}
		
		h.org_create_user_nickname.setText(orgContact.nickname);
		
		h.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time, relying on notifyDataSetChanged
				// rebinding the rows so each delete button holds its current index; the
				// empty-state layout is then shown or hidden by the remaining count.
				checkRecordsMap.remove(orgContact.id);
				checkRecordsList.remove(position);
				
				if(checkRecordsList.size()==0){
					org_constact_user_null.setVisibility(View.VISIBLE);
				}
				else{
					org_constact_user_null.setVisibility(View.GONE);
				}
				
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
}
