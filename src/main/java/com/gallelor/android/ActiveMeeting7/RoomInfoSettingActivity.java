/*
 * Shows and edits the name and password of the user's main room. processLogic reads userId from
 * preferences and asks the server for that user's settings. The room entry with isCourseRoom 0
 * fills the fields and sets room_name and room_pass as the saved baseline. On save, both fields
 * must be non-empty and differ from the baseline before an edit request is sent. A reply of 200
 * writes the new values to preferences and makes them the new baseline.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import java.util.TreeMap;

/**
 *设置房间信息
 *<p>文件名:RoomInfoSettingActivity.java</p>
 */
public class RoomInfoSettingActivity extends BaseActivity{
	private TitleBarView mTitleBarView;
	private EditText room_info_name,room_info_pass,room_info_id;
	private Button edit_roominfo_btn;
	private Context mContext;
	private SharedPreferences sp;
	/**
	 * room_name and room_pass start as "" and stay so until the server reply arrives, so an early
	 * save compares against empty strings.
	 */
	private String room_name="";
	private String room_pass="";
	/**
	 * userId is 0 when preferences hold no userId.
	 */
	private int userId;
/**
 * 	<p>方 法:设置点击事件
 *	<p>参 数:@param v:控件的view
 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_roominfo_btn:
			String room_info_pass_s=room_info_pass.getText().toString().trim();
			String room_info_name_s=room_info_name.getText().toString().trim();
			if(room_info_pass_s==null||"".equals(room_info_pass_s)){
				CommonUtil.showToast(mContext, R.string.setting_roominfo_pass_isnull, Toast.LENGTH_LONG);
				return;
			}
			if(room_info_name_s==null||"".equals(room_info_name_s)){
				CommonUtil.showToast(mContext, R.string.setting_roominfo_name_isnull, Toast.LENGTH_LONG);
				return;
			}
			// For example, with a baseline of name "A" and password "1", input "A" and "2" differs
			// and is saved; input equal to the baseline does nothing and shows no message.
			if(!isEquals(room_info_name_s,room_info_pass_s)){
				//房间名或密码改变了
				saveRoomInfo(room_info_pass_s,room_info_name_s);
			}
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView=(TitleBarView) this.findViewById(R.id.title_bar);
		room_info_name=(EditText) this.findViewById(R.id.room_info_name);
		room_info_pass=(EditText) this.findViewById(R.id.room_info_pass);
		room_info_id=(EditText) this.findViewById(R.id.room_info_id);
		edit_roominfo_btn=(Button) this.findViewById(R.id.edit_roominfo_btn);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_edit_room_info);
		mContext=this;
	}
	
	/**
	 * Returns true only when both the name and the password match the last loaded or saved values.
	 */
	private boolean isEquals(String room_info_name_s,String room_info_pass_s){
		if(room_info_name_s.equals(room_name)&&room_info_pass_s.equals(room_pass)){
			//没有改变
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected void processLogic() {
		sp=SpUtil.getSharePerference(mContext);
		userId=sp.getInt("userId", 0);
        //查询用户的房间信息
		Request request=new Request();
		request.jsonParser=new UserSet_GetParser();//json转对象
		TreeMap<String, String> treeMap=new TreeMap<String, String>();
		request.requestDataMap=treeMap;
		// The request uses the inherited context field rather than mContext.
		request.context=this.context;
		treeMap.put("userId", userId+"");
		request.requestUrl=R.string.api_method_user_get;
		closeProgressDialog();
		getDataFromServer(request, new DataCallback<UserSetData>() {
			@Override
			public void processData(final UserSetData result, boolean ok) {
				if(result!=null){
					int code=result.code;
					if(code==200){
						//遍历roominfo 取得主房间信息
						for(int i=0;i<result.roomInfo.size();i++){
							int isCourseRoom=result.roomInfo.get(i).isCourseRoom;
							//主房间信息
							if(isCourseRoom==0){
								room_name=result.roomInfo.get(i).roomName;
								room_pass=result.roomInfo.get(i).roomPass;
								// The room id is only displayed; saveRoomInfo never reads it back.
								room_info_id.setText(result.roomInfo.get(i).roomId+"");
								room_info_pass.setText(room_pass);
								room_info_name.setText(room_name);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void setListener() {
		edit_roominfo_btn.setOnClickListener(this);
	}
	
	/**
	 * 
	*<p>方 法:初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_roominfo_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 保存房间信息
	 * @param room_info_pass_v 房间密码
	 * @param room_info_name_v 房间名称
	 */
	private void saveRoomInfo(final String room_info_pass_v,final String room_info_name_v){
		Request request=new Request();
		request.jsonParser=new IntegerParser();
		TreeMap<String, String> treeMap=new TreeMap<String, String>();
		request.requestDataMap=treeMap;
		request.context=this.context;
		request.requestUrl=R.string.api_method_room_edit_info;
		// The request is keyed by userId, so it edits that user's default room rather than a room
		// chosen by id.
		treeMap.put("userId", userId+"");
		treeMap.put("roompass", room_info_pass_v);
		treeMap.put("defRoomName", room_info_name_v);
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(final Integer result, boolean ok) {
				// Only a result of 200 changes anything; any other value gives the user no
				// feedback.
				if(200==result){
					if(result==200){
						//保存信息
						SharedPreferences.Editor ed=sp.edit();
						ed.putString("roompass",room_info_pass_v);
						ed.putString("defRoomName",room_info_name_v);
						ed.commit();
					}
					
					// Moving the baseline here makes a second click with the same values send
					// nothing.
					room_name=room_info_name_v;
					room_pass=room_info_pass_v;
					CommonUtil.showToast(mContext,R.string.setting_ok, Toast.LENGTH_LONG);
				}
			}
		});
	}
}
