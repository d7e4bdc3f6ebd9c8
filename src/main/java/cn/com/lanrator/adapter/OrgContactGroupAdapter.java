/*
 * Shows an organization directory as one mixed list of departments and department users. Each item
 * carries a type flag, 0 for a department and 1 for a user, and getView sets the row's visible
 * parts from it. The item's header flags decide whether a section title and divider appear above
 * the row. The adapter copies incoming items into its own list, and setLists replaces that copy
 * and redraws.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class OrgContactGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrgContact> lists;
	
	public OrgContactGroupAdapter(Context mContext){
		this.mContext = mContext;
		lists = new ArrayList<OrgContact>();
	}
	public OrgContactGroupAdapter(Context mContext, List<OrgContact> list){
		this.mContext = mContext;
		lists = new ArrayList<OrgContact>();
		// Copies the list contents, so adding to or removing from the caller's list later does not
		// change these rows until setLists is called.
		lists.addAll(list);
	}
	/**
	 * 设置list对象
	 * @param list
	 */
	public void setLists(List<OrgContact> list) {
		if (lists != null) {
			lists.clear();
			lists.addAll(list);
		}else{
			lists = new ArrayList<OrgContact>();
			lists.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return lists != null ? lists.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		OrgContact dpt;
		try {
			// A position past the end returns convertView as is, possibly null; an exception while
			// reading the item returns null.
			if (position > getCount() - 1) {
				return convertView;
			}
			
			dpt = lists.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_org_listitem, null);
			vHolder.tv_deptName = (TextView) convertView.findViewById(R.id.tv_contact_org_deptName);
			vHolder.tv_title=  (TextView)convertView.findViewById(R.id.contact_title);
			vHolder.img_deptInfo = (ImageView) convertView.findViewById(R.id.img_contact_org_deptInfo);
			vHolder.img_userIcon = (ImageView) convertView.findViewById(R.id.img_departuserIcon);
			vHolder.img_userSelect = (ImageView) convertView.findViewById(R.id.img_contact_org_deptuser_select);
			vHolder.line = convertView.findViewById(R.id.line);
			// This type is recorded only when the view is first inflated and is not refreshed on
			// reuse; the branches below read the item's own type instead.
			vHolder.type = dpt.type;
			convertView.setTag(vHolder);
			
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each branch sets every child's visibility, so a recycled view that last showed the other
		// kind is fully reset; an item with any other type keeps whatever the recycled view last
		// showed.
		if (dpt.type == 0) {
			//部门
			
			if(dpt.isDepartHead){
				vHolder.tv_title.setVisibility(View.VISIBLE);
				vHolder.tv_title.setText(R.string.contact_depart);
				vHolder.line.setVisibility(View.VISIBLE);
			}else{
				vHolder.tv_title.setVisibility(View.GONE);
				vHolder.tv_title.setText("");
				vHolder.line.setVisibility(View.GONE);
			}
			vHolder.tv_deptName.setVisibility(View.VISIBLE);
			vHolder.img_deptInfo.setVisibility(View.VISIBLE);
			vHolder.img_userIcon.setVisibility(View.GONE);
			vHolder.img_userSelect.setVisibility(View.GONE);
			
			vHolder.tv_deptName.setText(dpt.name);
		} else if (dpt.type == 1) {
			//部门用户
			if(dpt.isSetUserHead){
				vHolder.tv_title.setVisibility(View.VISIBLE);
				vHolder.tv_title.setText(R.string.contact_depart_user);
				vHolder.line.setVisibility(View.VISIBLE);
			}else{
				vHolder.tv_title.setVisibility(View.GONE);
				vHolder.tv_title.setText("");
				vHolder.line.setVisibility(View.GONE);
				vHolder.img_deptInfo.setVisibility(View.GONE);
			}
			vHolder.tv_deptName.setVisibility(View.VISIBLE);
			vHolder.img_userIcon.setVisibility(View.VISIBLE);
			vHolder.img_userSelect.setVisibility(View.VISIBLE);
			
			vHolder.img_deptInfo.setVisibility(View.GONE);
			vHolder.tv_deptName.setText(dpt.nickname);
			// The select icon's selected state follows isChecked on every bind.
			vHolder.img_userSelect.setSelected(dpt.isChecked);
		}

		return convertView;
	}
	public   class ViewHolder {
		public int type;
		private TextView tv_deptName,tv_title;
		private ImageView img_deptInfo, img_userSelect, img_userIcon;
		private View line;
	}

}
