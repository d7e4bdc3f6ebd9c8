/*
 * Gives the meeting-side parent a form to add an outer organization contact or, when given an
 * existing contact and its list position, to edit it. On creation it finds
 * OrgContactFatherMeetingFragment under the tag "OrgContactMeetingActivity", binds the fields, and
 * sets the parent's title and back views directly. Saving checks both fields, then a background
 * task posts them with the stored user id to the contacts edit API. A successful reply adds or
 * updates the entry in the parent's outRootList and returns the parent to its outer view.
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
import android.widget.Button;
import android.widget.EditText;

import cn.com.lanrator.parser.JsonParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgConstactOuterAddMeetingFragment extends Fragment implements OnClickListener{
	
	private Context mContext;
	private View mBaseView;
	private LoadingView mLoadingView;
	
	/**
	 * Null selects add mode; otherwise it prefills the form, supplies the id sent to the server
	 * and makes the title read as edit.
	 */
	private OrgContact orgContact;
	private SharedPreferences sp;
	
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;//外部父类
	
	private int userId = 0;//用户id
	
	private EditText org_contact_outer_name;
	private EditText org_contact_outer_num;
	Button org_contact_outer_btn;
	
	/**
	 * Position of orgContact in the parent's outRootList, used only when editing to write the
	 * saved values back.
	 */
	private int position = 0;
	/** Used by the system when it restores the fragment; it then opens as add. */
	public OrgConstactOuterAddMeetingFragment() {
		super();
	}
	/**
	 * Edit-mode constructor; the contact and its index in the parent's outRootList must match.
	 */
	public OrgConstactOuterAddMeetingFragment(OrgContact orgContact,int position) {
		super();
		this.orgContact = orgContact;
		this.position = position;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_add, null);
		// Order matters: initData uses both the parent and the bound text fields, so both lookups
		// run first.
		getOrgFatherFragment();
		findView();
		initData();
		return mBaseView;
	}
	private void initData() {
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when no user id has been saved, and 0 is then sent as uid.
		userId = sp.getInt("userId", 0);
		if(orgContact!=null) {
			org_contact_outer_name.setText(orgContact.nickname);
			org_contact_outer_num.setText(orgContact.contact);				
		}
		initTitle();
		// Hidden for as long as the form is up; setButton on the parent shows it again after a
		// save or on back.
		orgContactFatherMeetingFragment.hideButton();
	}
	private void initTitle() {
		// Uses the parent's title and back views themselves; the text picks add or edit by whether
		// orgContact is set.
		orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
		if(orgContact==null) {
			orgContactFatherMeetingFragment.title.setText(R.string.contact_org_add_title);			
		}else {
			orgContactFatherMeetingFragment.title.setText(R.string.contact_org_edit_title);
		}
		orgContactFatherMeetingFragment.back.setOnClickListener(comeBackClickListener);
		orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
	}
	public void findView() {
		org_contact_outer_name = (EditText) mBaseView.findViewById(R.id.org_contact_outer_name);
		org_contact_outer_num = (EditText) mBaseView.findViewById(R.id.org_contact_outer_num);
		org_contact_outer_btn = (Button) mBaseView.findViewById(R.id.org_contact_outer_btn);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loadView);
		org_contact_outer_btn.setOnClickListener(this);
	}
	private void getOrgFatherFragment() {
		// Note the tag is "OrgContactMeetingActivity"; when no fragment holds it the field is null
		// and every later call into the parent throws NullPointerException.
		orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactMeetingActivity");
	}
	@Override
	public void onClick(View v) {
		String msg = "";
		switch (v.getId()) {
		case R.id.org_contact_outer_btn:
			// Trimmed before the check, so a field holding only spaces is rejected with a dialog
			// and no request is sent.
			if(StringUtils.isBlank(org_contact_outer_name.getText().toString().trim())) {
				msg = getString(R.string.org_contact_tip_username_null);
				CommonUtil.showInfoDialog(mContext , msg);
				return ;
			}
			if(StringUtils.isBlank(org_contact_outer_num.getText().toString().trim())) {
				msg = getString(R.string.org_contact_tip_usernum_null);
				CommonUtil.showInfoDialog(mContext , msg);
				return ;
			}
			new EditOutConstact(mLoadingView).execute(0);
			break;
		}
	}
	
	
	
	
	class EditOutConstact extends AsyncTaskBase {
		/**
		 * If the server sends no reply this stays empty, getInt("return") throws, the exception is
		 * printed, and the user sees no dialog.
		 */
		JSONObject result_json = new JSONObject();
		String name = "" ;
		String contact = "";
		public EditOutConstact(LoadingView loadingView) {
			super(loadingView);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			JSONArray result_array = new JSONArray();
			// Stored in fields so the list update in onPostExecute uses exactly the trimmed values
			// that were sent.
			name = org_contact_outer_name.getText().toString().trim();
			contact = org_contact_outer_num.getText().toString().trim();
			EditOutConstactFromServer(result_array,name,contact,response);
			if(result_array!=null&&result_array.length()>0) {
				try {
					result_json = result_array.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			// The result is the status the callback has put into response by the time the request
			// call has returned.
			return response.status;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Two checks: transport status 200 first, then the reply's "return" code, where 200
			// means saved, 400 means the contact exists, and any other value shows a network
			// error.
			if (result == 200) {
				try {
					int return_num = result_json.getInt("return");
					if(return_num == 200) {
						if(orgContact==null) {
							//新增成功
							int rtId = result_json.getInt("rtId");
							OrgContact newContact = new OrgContact();
							newContact.id = rtId;
							newContact.nickname = name;
							newContact.contact = contact;
							orgContactFatherMeetingFragment.outRootList.add(newContact);
						}else {
							// Changes the entry in place; with position 2 it is outRootList.get(2)
							// that gets the new name and number.
							orgContactFatherMeetingFragment.outRootList.get(position).nickname = name;
							orgContactFatherMeetingFragment.outRootList.get(position).contact = contact;
						}
						// Returns the parent to its outer contact view and restores its button,
						// the same two calls the back listener makes.
						orgContactFatherMeetingFragment.getFragmentOuter();
						orgContactFatherMeetingFragment.setButton();
					}else if(return_num == 400){
						CommonUtil.showInfoDialog(mContext,
								getString(R.string.org_contact_tip_user_exist));
					}else {
						CommonUtil.showInfoDialog(mContext,
								getString(R.string.net_error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.get_data_from_fail));
			}
		}
	}
	
	private void EditOutConstactFromServer(final JSONArray result, String name,String contact,final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_org_edit;
		request.jsonParser = new JsonParser();
		// TreeMap sorts the parameters by key, giving contact, id, name, uid regardless of
		// insertion order.
		TreeMap<String, String> dataMap  = new TreeMap<String, String>();
		request.requestDataMap = dataMap;
		dataMap.put("uid", userId + "");
		dataMap.put("name", name);
		dataMap.put("contact", contact);
		// The id goes only with an edit; an add sends uid, name and contact alone.
		if(orgContact!=null)
			dataMap.put("id", orgContact.id+"");
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<JSONObject>() {
			@Override
			public synchronized void processData(JSONObject reply, int status, String info) {
				response.info = info;
				response.status = status;

				if (reply != null)
					result.put(reply);
			}
		});
	}
	/**
	 * Back discards the form and switches the parent to its outer view with its button shown
	 * again.
	 */
	private OnClickListener comeBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			orgContactFatherMeetingFragment.getFragmentOuter();
			orgContactFatherMeetingFragment.setButton();
		}
	};
	
}
