/*
 * Shows the account login screen: it checks the typed user name and password, sends them with the
 * push client id to the login API, and on success stores the returned profile in SharedPreferences
 * and closes. A name with one "@" that StringUtils.isEmail rejects is sent as an enterprise login
 * and sets userType, which the server callback reads later to decide which extra keys to save.
 * Taps on the register controls open RegisterActivity, and the forgotten-password row opens
 * LoginDynamicActivity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class LoginActivity extends BaseActivity {
	/** 登录 */
	private Button mLogin;
	/** 用户名 */
	private EditText et_username;
	/** 密码 */
	private EditText et_password;
	/** 忘记密码与注册文字 */
	private TextView mTextViewURL, tv_reg;
	/** 注册 */
	private Button register;
	/** 自定义标题栏 */
	private TitleBarViewWhite mTitleBarView;
	/** 注册与忘记密码区域 */
	private LinearLayout reg_ll, forget_pass_ll;
	/** 登录版本显示 */
	private TextView tv_login_version;
	/** context */
	private Context mContext;
	/** SharedPreferences */
	private SharedPreferences sp;

	/**
	 * 1 when the typed name was rewritten into the enterprise form, 0 otherwise; reassigned on
	 * each login attempt that reaches the server and read by the response callback.
	 */
	private int userType = 0;
	/**
	 * Push client id read just before each login request; it is only added to the request when not
	 * null.
	 */
	private String clientId;

	@Override
	protected void findViewById() {
		mLogin = (Button) findViewById(R.id.login);
		et_username = (EditText) findViewById(R.id.username);
		et_password = (EditText) findViewById(R.id.password);
		mTextViewURL = (TextView) findViewById(R.id.tv_forget_password);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.title_bar);
		// The register button belongs to the title bar, so it is looked up inside mTitleBarView
		// rather than in the activity layout.
		register = (Button) mTitleBarView.findViewById(R.id.title_cfm_btn);
		forget_pass_ll = (LinearLayout) findViewById(R.id.forget_pass_ll);
		reg_ll = (LinearLayout) findViewById(R.id.reg_ll);

		tv_login_version = (TextView) findViewById(R.id.tv_login_version);

		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_login);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		tv_login_version.setText(getString(R.string.setting_version)
				+ CommonUtil.getAppVersionName(LoginActivity.this));
		// Prefills the last name saved on a successful login, as it was typed, not in its
		// rewritten enterprise form.
		et_username.setText(sp.getString("login_username", ""));
	}

	@Override
	protected void setListener() {
		mLogin.setOnClickListener(this);
		register.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		reg_ll.setOnClickListener(this);
		forget_pass_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String username = et_username.getText().toString()
					.trim();
			String password = et_password.getText().toString()
					.trim();
			// Checks run in order: empty name, empty password, then a password rejected by
			// StringUtils.isNumberOrChar; each failure shows a toast and sends nothing.
			if (username!=null&&!"".equals(username)) {
				if (password==null||"".equals(password)) {
					CommonUtil.showToast(this, getString(R.string.login_pass_isnull), Toast.LENGTH_LONG);
					break;
				} else if (!StringUtils.isNumberOrChar(password)) {
					CommonUtil.showToast(this, getString(R.string.login_pass_is_only_number_or_char), Toast.LENGTH_LONG);
					break;
				}else {
					// For example, "alice@corp" splits into ["alice","corp"] and becomes
					// "corp|alice" with enterprisename "corp"; a name with two "@" splits into
					// three parts and stays a personal login.
					if(!StringUtils.isEmail(username)&&username.contains("@")){
						String[] usernames = username.split("@");
						if(usernames.length==2){
							username = usernames[1]+"|"+usernames[0];
							userType = 1;
							enterprisename = usernames[1];
						}else {
							userType = 0;
						}
					}else {
						userType = 0;
					}
					clientId = PushUtils.getClientId(mContext);
					LoginFromServer(username, password);
				}
			} else {
				CommonUtil.showToast(this, getString(R.string.login_username_isnull), Toast.LENGTH_LONG);
				break;
			}
			break;
		case R.id.tv_reg:
			gotoReg();
			break;
		case R.id.title_cfm_btn:
			gotoReg();
			break;
		case R.id.forget_pass_ll:
			Intent intent = new Intent(mContext,
					LoginDynamicActivity.class);
			startActivity(intent);
			break;
		case R.id.reg_ll:
			gotoReg();
			break;
		default:
			break;
		}
	}

	private void gotoReg() {
		Intent regIntent = new Intent(mContext, RegisterActivity.class);
		startActivity(regIntent);
	}

	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			comeback();
		}
	};

	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.login_memu_title);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	/** 企业用户登录时的企业名 */
	String enterprisename = "";

	/**
	 * 验证登录
	 * 
	 * @param username
	 * @param password
	 */
	private void LoginFromServer(final String username, final String password) {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("username", username);
		user.put("password", password);
		if(clientId!=null){
			user.put("clientId", clientId);
		}
		request.requestDataMap = user;
		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.api_method_login;
		getDataFromServer(request,
				new BaseActivity.DataCallback<LoginInfo>() {

					@Override
					public void processData(LoginInfo result,
							boolean ok) {
						int resCode = 0;
						if (result != null) {
							resCode = result.returnCode;
						}
						// A null result leaves resCode at 0, so it falls through to the generic
						// failure toast below.
						if (resCode == 200) {
							SharedPreferences.Editor ed = sp.edit();
							ed.putInt("userId", result.userId);
							ed.putString("loginname",
									result.loginname);
							ed.putString("username", result.username);
							ed.putString("password", result.password);
							ed.putString("nickname", result.nickname);
							ed.putString("email", result.mailaddr);
							ed.putString("mphone", result.mphone);
							// Enterprise logins also store the org fields and the enterprise name;
							// personal logins blank "enterprisename" so a value from an earlier
							// enterprise login is not kept.
							if(userType==1){
								ed.putInt("userType", 1);
								ed.putString("orgloginname", result.loginname);
								ed.putString("enterprisename", enterprisename);
								ed.putString("orgnumber", result.orgnumber);
								ed.putString("usernumber", result.usernumber);
							}else {
								ed.putString("enterprisename","");
							}
							ed.putString("login_username", et_username
									.getText().toString().trim());
							// The profile is written synchronously before finish(), so the next
							// screen can read the saved profile keys.
							ed.commit();
							finish();
						} else {
							// 405 is a wrong password, 400 an unknown user, and 406 or 407 an
							// invalid account; any other code gets the generic failure message.
							if (resCode == 405) {
								CommonUtil.showToast(mContext, getString(R.string.login_password_error), Toast.LENGTH_LONG);
							} else if (resCode == 400) {
								CommonUtil.showToast(mContext, getString(R.string.login_user_notexist), Toast.LENGTH_LONG);
							} else if (resCode == 406
									|| resCode == 407) {
								CommonUtil.showToast(mContext, getString(R.string.login_user_isnotvalid), Toast.LENGTH_LONG);
							} else {
								CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
							}
						}
					}

				});
	}

	/**
	 * 键盘按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; auto-repeat events are ignored but still
		// consumed by the return below.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			comeback();
		}
		// Back is always reported as handled, so the default back handling never runs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void comeback() {
		finish();
	}

}
