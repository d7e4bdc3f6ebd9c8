/*
 * Adds a new contact or edits an existing one, depending on whether the starting intent carries a
 * contactId above zero. processLogic fills the name and phone fields from the intent and, in edit
 * mode, fetches the contact's groups to show their names and seed gids, the comma-separated group
 * ids. Tapping the group field fetches the user's groups and opens a multi-choice dialog whose
 * confirm button rewrites both the field text and gids. The save button validates the fields and
 * sends them, with gids, to the server; editing then returns to JoinRoomActivity, while adding
 * clears the form for another entry.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.ContactGroupParser;
import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EditContactActivity extends BaseActivity {
	private Button edit_contact_btn;
	private Context mContext;
	private EditText contact_name;
	private EditText contact_mphone;
	private String contactName;
	private String contactMphone;
	private int contactId;
	private int userId;
	private SharedPreferences sp;
	// 联系人所在组
	private EditText contact_group;
	/**
	 * Comma-separated group ids sent as "groups" on save, e.g. "3,7"; an empty string means no
	 * groups are sent. The group field shows the matching names.
	 */
	private String gids = "";
    private TitleBarView mTitleBarView;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_contact_btn:
			// Checks run in order and stop at the first failure: empty name, empty phone, then the
			// mobile number format from CommonUtil.isValidMobiNumber.
			String cname = contact_name.getText().toString().trim();
			String cMphone = contact_mphone.getText().toString().trim();
			if (cname == null || "".equals(cname)) {
				CommonUtil
						.showToast(mContext, getString(R.string.contact_name_isnull),Toast.LENGTH_LONG);
				return;
			}
			if (cMphone == null || "".equals(cMphone)) {
				CommonUtil.showToast(mContext,
						getString(R.string.contact_mphone_isnull),Toast.LENGTH_LONG);
				return;
			}
			if (!CommonUtil.isValidMobiNumber(cMphone)) {
				CommonUtil.showToast(mContext,
						getString(R.string.contact_mphone_format_error),Toast.LENGTH_LONG);
				return;
			}
			editContactToServer(cname, cMphone);
			break;
		case R.id.contact_group:
			groupSelectList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_mphone = (EditText) findViewById(R.id.contact_mphone);
		contact_group = (EditText) findViewById(R.id.contact_group);
		edit_contact_btn = (Button) findViewById(R.id.edit_contact_btn);
	}
	
    /**
     * Picks the title from contactId, so it is only correct once processLogic has read that extra;
     * that is why processLogic calls it last.
     */
    private void initTitle() {
    	mTitleBarView.setCommonTitle(View.VISIBLE);
    	int resID = R.string.add_contact_title;
    	if (contactId > 0) {
        	resID = R.string.edit_contact_title;
		}
    	
    	mTitleBarView.setTitleText(resID);
    	mTitleBarView.setTitleComeBack(View.VISIBLE);
    	mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comeBackFun();				
			}
		});
    }

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_contact);
		mContext = this;

	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		// A missing contactId extra defaults to 0, which puts the screen in add mode.
		contactId = getIntent().getIntExtra("contactId", 0);
		contactName = getIntent().getStringExtra("contactName");
		contactMphone = getIntent().getStringExtra("contactMphone");
		
		
		contact_name.setText(contactName);
		contact_mphone.setText(contactMphone);

		// 如果联系人id大于0 说明点击的是联系人列表编辑，获取联系人对应的分组数据
		if (contactId > 0) {
			Request request = new Request();
			request.jsonParser = new ContactGroupParser();
			TreeMap<String, String> map = new TreeMap<String, String>();
			request.requestDataMap = map;
			request.context = mContext;
			map.put("contactId", contactId + "");
			request.requestUrl = R.string.api_method_contact_groups;
			getDataFromServer(request,new DataCallback<List<ContactGroupVo>>() {
				@Override
				public void processData(List<ContactGroupVo> result,
						boolean ok) {
                     // Joins names and ids in the server's order with commas only between entries;
                     // e.g. groups (3, A) and (7, B) give the text "A,B" and gids "3,7". gids is
                     // appended to, so this relies on it still being empty.
                     if (result != null && result.size() > 0) {
						int classNum = result.size();
						String tempStr = "";
						for (int i = 0; i < classNum; i++) {
							ContactGroupVo vo = result.get(i);
							tempStr = tempStr + vo.gname;
							gids = gids + vo.gid;
							if (i != (classNum - 1)) {
								tempStr = tempStr + ",";
								gids = gids + ",";
							}
						}
						// 显示联系人所包含分组
						contact_group.setText(tempStr);
					}
				}
			});
		}
        initTitle();
	}

	@Override
	protected void setListener() {
		edit_contact_btn.setOnClickListener(this);
		contact_group.setOnClickListener(this);
	}

	private void editContactToServer(String name, String mPhone) {
		cn.com.lanrator.vo.Request request = new cn.com.lanrator.vo.Request();
		request.context = mContext;
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("name", name);
		user.put("mphone", mPhone);
		// Edit mode identifies the contact by "id"; add mode sends the owner's "userId" instead,
		// never both.
		if (contactId > 0) {
			user.put("id", contactId + "");
		} else {
			user.put("userId", userId + "");
		}
		// The groups key is left out entirely when nothing is selected.
		if (gids != null && !"".equals(gids)) {
			user.put("groups", gids);
		}
		request.requestDataMap = user;
		request.jsonParser = new IntegerRtParser();
		request.requestUrl = R.string.api_method_contact_edit;
		getDataFromServer(request,new DataCallback<IntegerRtVo>() {
			@Override
			public void processData(IntegerRtVo result,
					boolean ok) {
				if (result != null) {
					int res = result.status;
					// Only status 200 counts as saved; edit mode shows add_contact_ok and goes
					// back, add mode shows add_contact_ok1 and clears the form so another contact
					// can be entered.
					if (200 == res) {
						int msgId = R.string.add_contact_ok;
						if (contactId == 0) {
							msgId = R.string.add_contact_ok1;
						}
						CommonUtil.showToast(mContext, getString(msgId),Toast.LENGTH_LONG);
						if (contactId > 0) {
							comeBackFun();
						} else {
							clearEditText();
						}
					} else {
						CommonUtil.showToast(mContext,
								getString(R.string.add_contact_error),Toast.LENGTH_LONG);
					}
				} else {
					// A null result gets the get_data_from_fail message rather than the save error
					// used for a non-200 status.
					CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail),Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Also resets gids, so the next contact added does not inherit the previous selection; the
	 * group field shows the no-group text instead of staying blank.
	 */
	private void clearEditText() {
		contact_name.setText("");
		contact_mphone.setText("");
		contact_group.setText(R.string.contact_group_none);
		gids = "";
	}

	private void comeBackFun() {
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "isFromEditContactComeBack");
		startActivity(intent);
		finish();
	}

	/**
	 * Back presses with a repeat count of 0 go through comeBackFun; the method returns true for
	 * every key code, so each key event is reported as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			comeBackFun();
		}
		return true;
	}

	/**
	 * 获取用户自定义联系人组列表
	 */
	private void groupSelectList(){
		
		// The field text is captured before the request so the dialog can pre-check the groups
		// whose names appear in it.
		final String selected = contact_group.getText().toString().trim();
		cn.com.lanrator.vo.Request request = new cn.com.lanrator.vo.Request();
		request.jsonParser = new ContactGroupParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = mContext;
		map.put("userId", userId + "");
		request.requestUrl = R.string.api_method_contact_group_get;
		getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {
			@Override
			public void processData(List<ContactGroupVo> result,
					boolean ok) {
				// No dialog opens when the user has no groups or the request returns nothing.
				if (result != null && result.size() > 0) {
					 initSelectDialog(selected,result);
				}
			}
		});
	}
	/**
	 * Builds three arrays indexed like groupList and pre-checks by name against the comma-split
	 * selected text; e.g. selected "A,B" with groups A(3), B(7), C(9) checks A and B and seeds
	 * multiChoice with ids 3 and 7. A field showing the no-group text checks nothing unless a
	 * group has that same name.
	 */
	private void initSelectDialog(String selected,List<ContactGroupVo> groupList) {	
		final List<ContactGroupVo> multiChoice = new ArrayList<ContactGroupVo>();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.contact_group_selectitem_dialog);
		multiChoice.clear();		        
        final String items[] = new String[groupList.size()];
        final boolean itemstatus[] = new boolean[groupList.size()];
        final int itemIds[] = new int[groupList.size()];
       
        for(int i = 0 ; i<groupList.size(); i++){
        	ContactGroupVo gp = groupList.get(i);
        	items[i] = gp.gname;
        	itemIds[i] = gp.gid;
            itemstatus[i] = false;
            if(selected != null && !"".equals(selected)){
            	String[] selectArr = selected.split(",");
            	if(selectArr != null){
            		for(String str : selectArr){
            			if(gp.gname.equals(str)){
            				itemstatus[i] = true;
            				ContactGroupVo vo= new ContactGroupVo();
            				vo.gid = gp.gid;
            				vo.gname = gp.gname;
            				multiChoice.add(vo);
            				break;
            			}
            		}
            		
            	}
            }
        }
	   builder.setTitle(R.string.contact_user_group_list_title);
	   builder.setMultiChoiceItems(items, itemstatus, new DialogInterface.OnMultiChoiceClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
			ContactGroupVo vo= new ContactGroupVo();
			vo.gid = itemIds[whichButton];
			vo.gname= items[whichButton];
			// Unchecking removes the first entry with that id and returns at once, so the list is
			// not touched again while it is being iterated; checking appends, so multiChoice keeps
			// the order of selection.
			if(!isChecked){
				for (ContactGroupVo svo : multiChoice) {
					if(svo.gid == vo.gid){
						multiChoice.remove(svo);
						return;
					}
				}
			}else{
				multiChoice.add(vo);
			}
		}
		});
	   builder.setPositiveButton(R.string.contact_group_add_cfm, new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int whichButton) {  
	        	// Names and ids are rebuilt in multiChoice order, pre-checked groups still
	        	// selected first, then groups in the order they were checked; an empty choice
	        	// restores the no-group text and clears gids.
	        	gids = "";
	        	String ids ="";
	        	String name= "";
	        	int size = multiChoice.size();
            	for(int i=0;i<size;i++){
            		ContactGroupVo vo= multiChoice.get(i);
            		ids= ids + vo.gid;
            		name = name + vo.gname;
            		if(i != (size-1)){
            			ids = ids + ",";
            			name = name + ",";
            		}
            	}
            	 if(name == null || "".equals(name)){
            		 contact_group.setText(R.string.contact_group_none);
            		 gids = "";
 	        	 }else{
 	        		 contact_group.setText(name);
 	        		 gids = ids;
 	        	 }
	        }  
	    });  
	    // Cancelling leaves gids and the field unchanged, because only the confirm button writes
	    // them.
	    builder.setNegativeButton(R.string.contact_group_add_cance, new DialogInterface.OnClickListener() {  
	                @Override  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                                	
	                }
	    });  
	    Dialog dialog = builder.create();
	    dialog.show();
	}
}
