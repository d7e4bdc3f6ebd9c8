/*
 * Shows the organisation contacts already picked for a booked meeting and lets the user clear them
 * or go pick more. The selection map and the room details arrive as intent extras and are read in
 * getFromOrgContactData. The same map instance is then handed to the list adapter, so clearing it
 * in the confirm listener and calling updateData empties the list. Both exits, back to
 * CreateOrgRoomActivity and invite to OrgContactActivity, send the map and room details onward
 * under the same extra keys and finish this screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.lanrator.adapter.CreateOrgUserListAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 预约会议  的用户列表
 */
public class CreateOrgRoomUserListActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	ListView constact_list ;
	private Button invite_user;
	CreateRoomInfo createRoomInfo;
	LinearLayout org_constact_user_null;
	private int requestCode = 4;
	CreateOrgUserListAdapter adapter ;
	/**
	 * Selected contacts keyed by Integer. getFromOrgContactData replaces this map, so the initial
	 * empty one only lasts until processLogic runs.
	 */
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_user:
			Intent intent = new Intent(this, OrgContactActivity.class);
			// The cast picks the Serializable putExtra overload. The field is typed as Map but
			// holds either a HashMap created here or the map read back from the intent.
			intent.putExtra("imm.create.org_room.info_user",
					(Serializable) checkRecordsMap);
			intent.putExtra("imm.create.org_room.info", createRoomInfo);
			startActivity(intent);
			// Finishing drops this screen from the back stack, so the next screen carries the
			// selection forward through the extras.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		constact_list = (ListView) findViewById(R.id.constact_list);
		invite_user = (Button)findViewById(R.id.invite_user);
		org_constact_user_null = (LinearLayout) findViewById(R.id.org_constact_user_null);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_org_create_user_list);
	}

	@Override
	protected void processLogic() {
		initTitle();
		// Must run before the adapter is built, because it replaces checkRecordsMap and the
		// adapter must receive the final instance that the ok listener later clears.
		getFromOrgContactData();
		adapter = new CreateOrgUserListAdapter(this,checkRecordsMap,org_constact_user_null);
		constact_list.setAdapter(adapter);
	}
	
	@Override
	protected void setListener() {
		// 后退
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateOrgRoomUserListActivity.this,
						CreateOrgRoomActivity.class);
				intent.putExtra("imm.create.org_room.info_user",
						(Serializable) checkRecordsMap);
				intent.putExtra("imm.create.org_room.info", createRoomInfo);
				startActivity(intent);
				finish();
			}
		});
		invite_user.setOnClickListener(this);
		
		mTitleBarView.setCenterRightTextMenuText(clearDataLisenter, getString(R.string.org_contact_user_clear));
		
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_user_list_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setRightTextMenuVisibility(View.VISIBLE);
	}
	
	/**
	 * 得到要显示数据的详细信息
	 */
	@SuppressWarnings("unchecked")
	public void getFromOrgContactData() {
		Intent intent = getIntent();
		checkRecordsMap = (Map<Integer, OrgContact>) intent.getSerializableExtra("imm.create.org_room.info_user");
		if(checkRecordsMap == null)
		{
			// A missing extra yields null. An empty map keeps the adapter, the clear action and
			// the navigation extras working when nothing is selected.
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		createRoomInfo = (CreateRoomInfo) intent.getSerializableExtra("imm.create.org_room.info");
	}
	
	/**
	 * 清空  数据
	 */
	private View.OnClickListener clearDataLisenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtil.showInfoDialog(CreateOrgRoomUserListActivity.this, 
					getString(R.string.org_contact_user_clear_tip), 
					getString(R.string.title),
					getString(R.string.contact_group_add_cfm), 
					ok, 
					getString(R.string.contact_btn_cance),
					cancel);
		}
	};
	
	private DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener(){
		@Override
        public void onClick(DialogInterface dialog, int which) {
			// Clears the shared map in place, so both the adapter and any later navigation extras
			// see the empty selection.
			checkRecordsMap.clear();
			adapter.updateData(checkRecordsMap);
            dialog.dismiss();
        };
	};
	
	private DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        };
	};
	
}
