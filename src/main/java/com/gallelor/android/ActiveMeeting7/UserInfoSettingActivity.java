/*
 * Shows the logged-in user's account details, loaded from the server, and lets the user change
 * password, email and nickname. loadViewLayout sets the layout and mContext, and findViewById
 * binds the widgets; processLogic depends on both. processLogic reads the stored login data from
 * SharedPreferences, hides rows according to userType and requests the profile. Its callback fills
 * the fields and records the server values in user_pass, user_email and user_nickname. onClick
 * validates the edited text and sends an edit request only when it differs from those recorded
 * values; on success the values are written back to preferences and become the new recorded
 * values.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import java.util.TreeMap;

/**
 * 用户信息
 */
public class UserInfoSettingActivity extends BaseActivity {
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	private String username;
	
	private TitleBarView mTitleBarView;
	private TextView user_info_username;
	private TextView user_info_banlance;
	private EditText user_info_nickname;
	private EditText user_info_pass;
	private EditText user_info_email;
	/**
	 * Last values known to match the server; isEquals compares input against these to skip saves
	 * that change nothing.
	 */
	private String user_pass = "";
	private String user_email = "";
	private String user_nickname = "";
	
	private LinearLayout tab_user_info_banlance;// 账户余额
	private View user_info_line;
	private TextView user_info_orgname;
	private TextView user_info_setting_userinfo_orgnumber;// 机构编号
	private View user_info_setting_userinfo_orgnumber_view;
	private LinearLayout user_info_setting_userinfo_orgnumber_layout;
	private LinearLayout user_info_setting_userinfo_orgname_layout;
	private View user_info_setting_userinfo_orgname_view;
	
	private int userType;
	private String enterprisename;
	
	private Button edit_userinfo_btn;
	
	@Override
	public void onClick(View v) {
		// Only the edit button is handled; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.edit_userinfo_btn:// 修改
			String pass = user_info_pass.getText().toString().trim();
			String email = user_info_email.getText().toString().trim();
			String nickname = user_info_nickname.getText().toString().trim();
			// Checks run in order and each failure toasts and breaks out, so only the first
			// problem is reported and nothing is sent.
			if(pass == null || "".equals(pass)) {
				CommonUtil.showToast(mContext, R.string.setting_userinfo_pass_isnull, Toast.LENGTH_LONG);
				break;
			}
			if(email == null || "".equals(email)) {
				CommonUtil.showToast(mContext, R.string.setting_userinfo_email_isnull, Toast.LENGTH_LONG);
				break;
			}
			if(!StringUtils.isEmail(email)) {
				CommonUtil.showToast(mContext, R.string.setting_userinfo_email_error, Toast.LENGTH_LONG);
				break;
			}
			if(nickname == null || "".equals(nickname)) {
				CommonUtil.showToast(mContext, R.string.setting_userinfo_nickname_isnull, Toast.LENGTH_LONG);
				break;
			}
			if(StringUtils.isSpecialChar(nickname)) {
				CommonUtil.showToast(mContext, R.string.setting_userinfo_nickname_not_specialcharl, Toast.LENGTH_LONG);
				break;
			}
			
			// The password must also pass StringUtils.isNumberOrChar before any request goes out.
			if (!StringUtils.isNumberOrChar(pass)) {
				CommonUtil.showToast(this, getString(R.string.login_pass_is_only_number_or_char), Toast.LENGTH_LONG);
				break;
			}
			
			// When all three inputs equal the recorded values, no request is sent and no toast is
			// shown.
			if(!isEquals(pass, email, nickname)) {// 修改了
				saveUserInfo(pass, nickname, email);
			}
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		user_info_username = (TextView) findViewById(R.id.user_info_username);
		user_info_banlance = (TextView) findViewById(R.id.user_info_banlance);
		user_info_nickname = (EditText) findViewById(R.id.user_info_nickname);
		user_info_pass = (EditText) findViewById(R.id.user_info_pass);
		user_info_email = (EditText) findViewById(R.id.user_info_email);
		edit_userinfo_btn = (Button) findViewById(R.id.edit_userinfo_btn);
		
		tab_user_info_banlance = (LinearLayout) findViewById(R.id.tab_user_info_banlance);
		user_info_line = findViewById(R.id.user_info_line);
		user_info_orgname = (TextView) findViewById(R.id.user_info_orgname);
		user_info_setting_userinfo_orgnumber = (TextView) findViewById(R.id.user_info_setting_userinfo_orgnumber);
		user_info_setting_userinfo_orgnumber_view = findViewById(R.id.user_info_setting_userinfo_orgnumber_view);
		
		user_info_setting_userinfo_orgnumber_layout = (LinearLayout) findViewById(R.id.user_info_setting_userinfo_orgnumber_layout);
		user_info_setting_userinfo_orgname_layout = (LinearLayout) findViewById(R.id.user_info_setting_userinfo_orgname_layout);
		
		user_info_setting_userinfo_orgname_view = findViewById(R.id.user_info_setting_userinfo_orgname_view);
		
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_user_info);
		// mContext is set here because processLogic uses it to open preferences and the toasts use
		// it for display.
		mContext = UserInfoSettingActivity.this;
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when no user id is stored, and that 0 is still sent to the server.
		userId = sp.getInt("userId", 0);
		username = sp.getString("loginname", "");
		
		// A missing userType reads as -1, which takes the else branch below.
		userType = sp.getInt("userType", -1);
		enterprisename = sp.getString("enterprisename", "");

		// The organisation-name row is hidden for every user type, even though its text is still
		// set below.
		user_info_setting_userinfo_orgname_layout.setVisibility(View.GONE);
		user_info_setting_userinfo_orgname_view.setVisibility(View.GONE);
		
		// Type 1 hides the balance row; any other value hides the organisation-number row instead.
		if(userType == 1) {// 企业员工
			tab_user_info_banlance.setVisibility(View.GONE);
			user_info_line.setVisibility(View.GONE);
		} else {// uvs
			user_info_setting_userinfo_orgnumber_layout.setVisibility(View.GONE);
			user_info_setting_userinfo_orgnumber_view.setVisibility(View.GONE);
		}
		
		user_info_orgname.setText(enterprisename);
		
		Request request = new Request();
		request.jsonParser = new UserSet_GetParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = context;
		// TreeMap keeps the request parameters sorted by key.
		map.put("userId", userId + "");
		request.requestUrl = R.string.api_method_user_get;
		
		closeProgressDialog();//取消对话框
		getDataFromServer(request, new DataCallback<UserSetData>() {
			@Override
			public void processData(UserSetData result, boolean ok) {
				// A null result or any code other than 200 leaves the fields as they were.
				if(result != null) {
					if(result.code == 200) {
						user_nickname = result.nickname;
						user_pass = result.password;
						user_info_nickname.setText(user_nickname);
						
						// A null email keeps the previous user_email, which starts out as the
						// empty string.
						if(result.email != null) {
							user_email = result.email;
						}
						user_info_email.setText(user_email);
						user_info_pass.setText(user_pass);
						
						if(username != null && !username.equals("")) {// 本地保存的登录名优先
							user_info_username.setText(username);
						} else {
							user_info_username.setText(result.username);
						}
						
						// "a|b" 显示为 "b@a"
						if(userType == 1) {
							// The split uses an escaped pipe because split takes a regex; only the
							// first two pieces are used.
							if(user_info_username.getText().toString().contains("|")) {
								String[] usernames = user_info_username.getText().toString().split("\\|");
								user_info_username.setText(usernames[1] + "@" + usernames[0]);
							}
						}
						
						user_info_banlance.setText("￥" + result.balance);
						
						String usernumber = result.usernumber;
						
						// Only the first '0' is padded with spaces, and only when it is not the
						// first character: "12045" becomes "12 0 45", while "0123" stays as it is.
						if(usernumber.indexOf("0", 0) > 0) {
							usernumber = usernumber.substring(0, usernumber.indexOf("0", 0)) + " " + 0 + " " + usernumber.substring(usernumber.indexOf("0", 0) + 1, usernumber.length());
						}
						
						user_info_setting_userinfo_orgnumber.setText(usernumber);
					}
				}
			}
		});
		
		// Records the field text as it stands when this line runs; the callback above also sets
		// these values when the profile arrives.
		user_pass = user_info_pass.getText().toString().trim();
		user_email = user_info_email.getText().toString().trim();
		user_nickname = user_info_nickname.getText().toString().trim();
	}

	@Override
	protected void setListener() {
		edit_userinfo_btn.setOnClickListener(this);
	}
	
	/**
	 * The comparison is exact and case-sensitive, so it returns true only if all three strings
	 * match.
	 */
	private boolean isEquals(String pass, String email, String nickname) {
		if(pass.equals(user_pass) && email.equals(user_email) && nickname.equals(user_nickname)) {
			return true;
		}
		return false;
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_userinfo_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		// The back arrow simply closes the screen without saving.
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void saveUserInfo(final String pass, final String nickname, final String email) {
		Request request = new Request();
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = context;	
		request.requestUrl = R.string.api_method_user_edit;
		// Sends the same userId read in processLogic, with all three fields, even if only one of
		// them changed.
		map.put("userId", userId + "");
		map.put("nickname", nickname);
		map.put("email", email);
		map.put("password", pass);
		
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer result, boolean ok) {
				// Only a result of 200 counts as success; otherwise nothing is stored and no
				// message appears.
				if(result != null && 200 == result.intValue()) {
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("email", email);
					ed.putString("password", pass);
					ed.putString("nickname", nickname);
					// commit writes the preferences synchronously before the recorded values are
					// updated.
					ed.commit();
					
					// Updating the recorded values means pressing the button again with the same
					// input sends nothing.
					user_pass = pass;
					user_email = email;
					user_nickname = nickname;
					
					CommonUtil.showToast(mContext, R.string.setting_ok, Toast.LENGTH_LONG);
				}
			}});
	}
}
