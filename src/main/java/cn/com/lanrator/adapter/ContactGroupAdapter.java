/*
 * Shows contact groups in a list and lets the user rename or delete each one through dialogs.
 * getView binds a row and wires both the icon and its surrounding layout to the same edit and
 * remove handlers. editLister and removeLister build the dialogs, and confirming one starts
 * EditTask or RemoveTask. Each task sends the group id, and for edits the new name, to the server
 * through SOAServiceUtils in the background and keeps the parsed integer result in its res field.
 * Only when that result is 200 does onPostExecute patch the shared lists and call
 * notifyDataSetChanged; dismisDialog keeps the edit dialog open when the entered name is blank.
 */
package cn.com.lanrator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SOAServiceUtils.DataCallback;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContactGroupAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null after the one-argument constructor until setLists creates it on the first add; getCount
	 * treats null as zero rows, while getItem and getView call lists.get without a null check.
	 */
	private List<ContactGroupVo> lists;
	
	public ContactGroupAdapter(Context mContext){
		this.mContext = mContext;
	}
	/**
	 * Keeps the caller's list object itself, so the tasks' in-place renames and removals also
	 * change that list.
	 */
	public ContactGroupAdapter(Context mContext, List<ContactGroupVo> list){
		this.lists = list;
		this.mContext = mContext;
		
	}
	
	/**
	 * Appends a single group and does not call notifyDataSetChanged, so the caller must refresh
	 * the view after adding.
	 */
	public void setLists(ContactGroupVo group) {
		if (lists == null) {
			lists = new ArrayList<ContactGroupVo>();
		}
		lists.add(group);
	}
	
	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when a group before it is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		final ContactGroupVo info = lists.get(position); 
		// gid and gname are copied into finals so the click listeners capture this row's values;
		// the listeners are reassigned on every bind, so a recycled view never acts on the group
		// it showed before.
		final int gid = info.gid;
		final String gname = info.gname;
		
		// Only a fresh row is inflated and has its five child views cached in a Holder tag; a
		// recycled row reuses the cached references.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.activity_contact_group_item, null);
			holder = new Holder();
			holder.contact_group_name = (TextView) convertView.findViewById(R.id.contact_group_name);
			holder.contact_group_edit = (ImageButton) convertView.findViewById(R.id.contact_group_edit);
			holder.contact_group_remove = (ImageButton) convertView.findViewById(R.id.contact_group_remove);
			
			holder.contact_group_edit_ll = (LinearLayout) convertView.findViewById(R.id.contact_group_edit_ll);
			holder.contact_group_remove_ll = (LinearLayout) convertView.findViewById(R.id.contact_group_remove_ll);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.contact_group_name.setText(info.gname);
		
		// The icon and its enclosing layout get the same handler, so tapping either one opens the
		// rename dialog.
		holder.contact_group_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editLister(gid, gname);
			}
		});
		holder.contact_group_edit_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editLister(gid, gname);
			}
		});
		
		// As with edit, the remove icon and its layout both lead to the delete confirmation for
		// this row's gid.
		holder.contact_group_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeLister(gid);
			}
		});
		holder.contact_group_remove_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeLister(gid);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds the rename dialog from the group-add layout, retitled and prefilled with the current
	 * name. The positive button trims the input: a non-empty name starts the update and lets the
	 * dialog close, while a blank one, e.g. "  " trimmed to "", shows a toast and calls
	 * dismisDialog with false so the dialog stays up for another try.
	 */
	private void editLister(final int gid,final String gname) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View textEntryView = factory.inflate(R.layout.activity_contact_group_add, null);
		final EditText group_name = (EditText)textEntryView.findViewById(R.id.group_name);
		TextView title = (TextView)textEntryView.findViewById(R.id.title);
		title.setText(R.string.contact_group_edit_title);
		group_name.setText(gname);
		builder.setView(textEntryView);
		builder.setPositiveButton(mContext.getString(R.string.contact_group_add_cfm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = group_name.getText().toString().trim();
				if(name!=null&&!"".equals(name)){
					editGroup(gid, name);
					dismisDialog(dialog, true);
				}else{
					CommonUtil.showToast(mContext, mContext.getString(R.string.contact_group_add_name), Toast.LENGTH_LONG);
					dismisDialog(dialog, false);
				}
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.contact_group_add_cance), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Restores the closing flag so cancel closes the dialog even after an earlier
				// blank confirm set it to false.
				dismisDialog(dialog, true);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Asks for confirmation before deleting; only the positive button starts removeGroup, and the
	 * negative button just lets the dialog close.
	 */
	private void removeLister(final int gid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.contact_group_remove_title);
		builder.setMessage(R.string.contact_group_remove_message);
		builder.setPositiveButton(mContext.getString(R.string.contact_group_add_cfm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				removeGroup(gid);
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.contact_group_add_cance), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		builder.create().show();
	}
	/**
	 * 取消关闭对话框
	 * @param dialog
	 * @param cfm true 确定对话框   false 取消
	 */
	private void dismisDialog(DialogInterface dialog, boolean cfm){
		try {
			// Looks up mShowing on the direct superclass of the dialog's runtime class, so this
			// depends on that class layout; any lookup or access failure is printed and otherwise
			// ignored.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, cfm); // mShowing为false时，点击按钮后对话框不会关闭
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class Holder{
		ImageButton contact_group_edit;
		ImageButton contact_group_remove;
		TextView contact_group_name;
		LinearLayout contact_group_edit_ll;
		LinearLayout contact_group_remove_ll;
	}
	/**编辑分组
	 * @param gid
	 * @param name
	 */
	private void editGroup(int gid, String name){
		// The id travels as a string so both values fit the String varargs of EditTask;
		// onPostExecute parses it back.
		String[] params = {gid+"", name};
		new EditTask().execute(params);
	}
	
	private class EditTask extends AsyncTask<String, Integer, String[]>{
		/**
		 * Server result code, written only by the DataCallback when it receives a non-null result;
		 * while it stays 0, onPostExecute skips the local update.
		 */
		int res = 0;
		@Override
		protected String[] doInBackground(String... params) {
			SOAServiceUtils soa = new SOAServiceUtils();
			Request request = new Request();
			request.context = mContext;
			request.requestUrl  = R.string.api_method_contact_group_edit;
			request.jsonParser = new IntegerParser();
			TreeMap<String, String> data = new TreeMap<String, String>();
			request.requestDataMap = data;
			data.put("gid", params[0]);
			data.put("name", params[1]);
			
				soa.getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer result, int status, String info) {
					if(result != null){
						res = result;
					}
				}
			});
			// Returns the input params so onPostExecute knows which group to rename and to what.
			return params;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Only a result of 200 applies the change locally: the first group with a matching gid
			// is renamed, then the list is redrawn.
			if(200 == res){
				int gid = Integer.parseInt(result[0]);
				String name = result[1];
				for (ContactGroupVo vo : lists) {
					if(vo.gid == gid){
						vo.gname = name;
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}
	
	private void removeGroup(final int gid) {
		new RemoveTask().execute(gid);
	}
	
	private class RemoveTask extends AsyncTask<Integer, Integer, Integer>{
		/**
		 * Same role as in EditTask: only a 200 from the server callback enables the local removal.
		 */
		int res = 0;
		@Override
		protected Integer doInBackground(Integer... params) {
			SOAServiceUtils soa = new SOAServiceUtils();
			Request request = new Request();
			request.context = mContext;
			request.requestUrl  = R.string.api_method_contact_group_remove;
			request.jsonParser = new IntegerParser();
			TreeMap<String, String> data = new TreeMap<String, String>();
			request.requestDataMap = data;
			data.put("gid", params[0]+"");
			soa.getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer result, int status,String info) {
					if(result != null){
						res = result;
					}
				}
			});
			// Passes the gid through to onPostExecute.
			return params[0];
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(200 == res){
				int gid = result;
				// Index of the first group whose gid matches, or -1 when none does; -1 fails the
				// range check, so nothing is removed, but the list is still redrawn.
				int i=-1;
				for (int j=0;j<lists.size();j++) {
					ContactGroupVo vo = lists.get(j);
					if(vo.gid == gid){
						i=j;
						break;
					}
				}
				if(i>=0&&i<lists.size()){
					lists.remove(i);
				}
				notifyDataSetChanged();
			}
		}
	}
}
