/*
 * Confirms a booking by showing the CreateRoomInfo received from CreateRoomActivity and asking the
 * server what the room will cost. Only when the balance after the fee is not negative does it show
 * the button row that lets the user submit. Cancel and the title back button return the same
 * CreateRoomInfo to CreateRoomActivity so the form is refilled. Confirming sends the full room
 * request and, on a 200 reply, opens JoinRoomActivity with the new room ID.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.lanrator.parser.CreateRoomParser;
import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.TreeMap;

public class CreateRoomInfoActivity extends BaseActivity {
	
	private LinearLayout 	 title_come_back;
	private TextView 		 create_room_name;
	private TextView 		 create_room_usercount;
	private TextView 		 create_room_time_long;
	private TextView 		 create_room_info_feecount;
	private TextView 		 create_room_info_account_blc;
	private TextView   		 create_room_no_blance;
	private TableLayout		 create_room_info_body;
	private Button 	 		 btn_cancel;
	private Button 	 		 btn_confirm;
	private TableRow 		 create_room_btn_row;
	private TitleBarView  	 mTitleBarView;
	private SharedPreferences sp;
	private Context 		 mContext;
	private CreateRoomInfo   roomInfo;
	private int 		     userId;
	/**
	 * Sent as roomStd in both the fee query and the creation request, so the quoted fee and the
	 * booked room use the same value.
	 */
	private int              roomStd = 384;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			gotoCreateRoom();
			break;
		case R.id.title_come_back:
			gotoCreateRoom();
			break;
		case R.id.btn_confirm:
			createRoomToServer();
			break;
		}
	}

	private void gotoCreateRoom() {
		Intent intent = new Intent(mContext, CreateRoomActivity.class);
		// Passing roomInfo back lets CreateRoomActivity.processLogic refill its fields instead of
		// showing defaults.
		intent.putExtra(CreateRoomActivity.CREATE_ROOM_INFO_KEY, roomInfo);
		startActivity(intent);
		finish();
	}

	@Override
	protected void findViewById() {
		create_room_info_body = (TableLayout) findViewById(R.id.create_room_info_body);
		mTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
		title_come_back = (LinearLayout)findViewById(R.id.title_come_back);
		create_room_name = (TextView)findViewById(R.id.create_room_name);
		create_room_usercount = (TextView)findViewById(R.id.create_room_usercount);
		create_room_time_long = (TextView)findViewById(R.id.create_room_time_long);
		create_room_info_feecount = (TextView)findViewById(R.id.create_room_info_feecount);
		create_room_info_account_blc = (TextView)findViewById(R.id.create_room_info_account_blc);
		create_room_no_blance = (TextView)findViewById(R.id.create_room_no_blance);
		create_room_btn_row = (TableRow)findViewById(R.id.create_room_btn_row);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when no user ID is stored. The value goes into both server requests.
		userId = sp.getInt("userId", 0);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.create_room_info);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.login_anim);
		// Keeps the body in the animation's end state after it finishes instead of snapping back.
		anim.setFillAfter(true);
		create_room_info_body.startAnimation(anim);
		Intent intent = getIntent();
		// Expects this extra to be present, since the lines below dereference roomInfo directly.
		roomInfo = (CreateRoomInfo) intent.getSerializableExtra(CreateRoomActivity.CREATE_ROOM_INFO_KEY);
		create_room_name.setText(roomInfo.getRoomName());
		create_room_usercount.setText(roomInfo.getUserCount());
		create_room_time_long.setText(new StringBuilder().append(
				roomInfo.getRoomTime()).append(getString(R.string.hour)).toString());
		Request request = new Request();
		request.context = mContext;
		// A TreeMap keeps the request parameters sorted by key.
		request.requestDataMap = new TreeMap<String,String>();
		request.jsonParser = new FeeParser();
		request.requestUrl = R.string.api_method_room_create_fee;
		request.requestDataMap.put("userId",new StringBuilder().append(userId).toString());
		request.requestDataMap.put("roomType",roomInfo.getRoomType());
		request.requestDataMap.put("roomStd",new StringBuilder().append(roomStd).toString());
		request.requestDataMap.put("roomUCount",roomInfo.getUserCount());
		getDataFromServer(request, new DataCallback<FeeInfo>(){
			@Override
			public void processData(FeeInfo result, boolean ok) {
				// A null result is treated as a failed request and leaves the fee fields empty.
				if(result == null){
					CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
					return;
				}
				int retunrCode = result.returnCode;
				if(retunrCode == 200){
					create_room_info_account_blc.setText(new StringBuilder().append(result.userBalance).toString());
					create_room_info_feecount.setText(new StringBuilder().append(result.currentFee).toString());
					//余额 小于0
					if(result.afterFeeBalance < 0){
						create_room_no_blance.setVisibility(View.VISIBLE);
						create_room_btn_row.setVisibility(View.GONE);
					}else{
						create_room_no_blance.setVisibility(View.GONE);
						create_room_btn_row.setVisibility(View.VISIBLE);
					}
				}else{
					// Any code other than 200 is appended to the failure text so it appears in the
					// dialog.
					CommonUtil.showInfoDialog(mContext, new StringBuilder().append(getString(R.string.get_data_from_fail)).append(retunrCode).toString());
				}
			}
		});
	}

	@Override
	protected void setListener() {
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}
	
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	private void createRoomToServer() {
		// Blocks repeat taps while the request is pending. Both failure branches make it clickable
		// again, while success finishes the screen.
		btn_confirm.setClickable(false);
		Request request = new Request();
		request.context = mContext;
		request.requestDataMap = new TreeMap<String,String>();
		request.jsonParser =  new CreateRoomParser();
		request.requestUrl = R.string.api_method_room_create;
		request.requestDataMap.put("userId",new StringBuilder().append(userId).toString());
		request.requestDataMap.put("roomName",roomInfo.getRoomName());
		request.requestDataMap.put("startTime", roomInfo.getStartTimeAll());
		request.requestDataMap.put("endTime", roomInfo.getEndTimeAll());
		request.requestDataMap.put("roomType",new StringBuilder().append(roomInfo.getRoomType()).toString());
		request.requestDataMap.put("roomStd",new StringBuilder().append(roomStd).toString());
		request.requestDataMap.put("roomUCount",roomInfo.getUserCount());
		request.requestDataMap.put("roomSubject",roomInfo.getMessage());
		request.requestDataMap.put("roomInvites", roomInfo.getInviteds());
		getDataFromServer(request,new DataCallback<Room>(){

			@Override
			public void processData(Room result, boolean ok) {
				// Only code 200 counts as success. The new room ID goes to JoinRoomActivity under
				// the RoomID extra.
				if (result != null && 200 == result.retunrCode) {
					Intent intent = new Intent(mContext,JoinRoomActivity.class);
					intent.putExtra("TAG", "CreateOrgRoomInfoActivitySuccess");
					intent.putExtra("RoomID", result.roomId);
					startActivity(intent);
					finish();
				} else if (result == null) {
					CommonUtil.showInfoDialog(mContext,getString(R.string.create_room_fail));
					btn_confirm.setClickable(true);
				} else {
					CommonUtil.showInfoDialog(mContext,new StringBuilder(getString(R.string.create_room_fail)).append(result.retunrCode).toString());
					btn_confirm.setClickable(true);
				}
			}
		});
	}
}
