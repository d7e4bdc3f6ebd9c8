/*
 * Second step of password recovery: the user enters the dynamic code sent for the account and sets
 * a new password, which is changed on the server and then used to log in. The expected codes
 * arrive in the intent as a comma-separated list, and each resend request appends the new code, so
 * any code issued on this screen is accepted. A 60-second MyCount timer drives the resend button's
 * label and enabled state, and an SmsContent observer on the SMS provider is given the code field.
 * After the password change succeeds, LoginFromServer saves the profile and opens
 * JoinRoomActivity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.DynamicLoginParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SmsContent;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.DynamicLoginVo;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import java.util.Arrays;
import java.util.TreeMap;

public class LoginDynamicVerifyActivity extends BaseActivity {
	/** 验证码 */
	private EditText pass_verifycode;
	/** 新密码 */
	private EditText pass_new;
	/** 确认新密码 */
	private EditText pass_new_cfg;
	/** 获取验证码 */
	private Button pass_verify_get_next;
	/** 登录 */
	private Button dy_login_btn;
	/** 自定义标题栏 */
	private TitleBarView mTitleBarView;
	/** context */
	private Context mContext;
	/** SharedPreferences */
	private SharedPreferences sp;
	/** verifycode */
	private String verifycode;
	/** username */
	private String username;
	/** 短信监听 */
	private SmsContent content;
	/** 重新获取的倒计时 */
	private MyCount count;
	
	@Override
	protected void findViewById() {
		pass_verify_get_next = (Button) findViewById(R.id.pass_verify_get_next);
		dy_login_btn = (Button) findViewById(R.id.dy_login_btn);
		pass_verifycode = (EditText) findViewById(R.id.pass_verifycode);
		pass_new = (EditText) findViewById(R.id.pass_new);
		pass_new_cfg = (EditText) findViewById(R.id.pass_new_cfg);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_login_dynamic_verify);
	}

	@Override
	protected void processLogic() {
		// Holds every code the server has sent for this session, separated by commas; the login
		// button checks against this list.
		verifycode = getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
		username = getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_USER);
		// Starts the resend countdown at once: 60000 ms in 1000 ms ticks.
		count = new MyCount(60000,1000);
		count.start();
		
		sp = SpUtil.getSharePerference(mContext);
		content = new SmsContent(this, new Handler(),pass_verifycode);
		//注册短信变化监听
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content); 
	}

	@Override
	protected void setListener() {
		pass_verify_get_next.setOnClickListener(this);
		dy_login_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_verify_get_next:
			// The button is disabled and relabelled before the new countdown starts;
			// MyCount.onFinish re-enables it.
			pass_verify_get_next.setText(R.string.get_verify_after_sixth);
			pass_verify_get_next.setEnabled(false);
			count = new MyCount(60000,1000);
			count.start();
			getDynamicPass();
			break;
		case R.id.dy_login_btn:
			String code = pass_verifycode.getText().toString().trim();
			String pass = pass_new.getText().toString().trim();
			String passCfg = pass_new_cfg.getText().toString().trim();
			if(code!=null&&!"".equals(code)){
				// split(",") drops trailing empty strings, so the trailing comma added by
				// getDynamicPass does not make an empty entry that could match.
				if(Arrays.asList(verifycode.split(",")).contains(code)){
					if (pass!=null&&!"".equals(pass)) {
						if(passCfg!=null&&!"".equals(passCfg)){
							// The new password is sent only after the code matches and both
							// password fields are non-empty and equal; each failed check shows its
							// own toast.
							if(pass.equals(passCfg)){
								editPass(username,pass);
							}else {
								CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_cfg_not), Toast.LENGTH_LONG);
							}
						}else {
							CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_cfg_isnull), Toast.LENGTH_LONG);
						}
					}else {
						CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_isnull), Toast.LENGTH_LONG);
					}
				}else {
					CommonUtil.showToast(mContext, getString(R.string.verify_code_error), Toast.LENGTH_LONG);
				}
			}else {
				CommonUtil.showToast(mContext, getString(R.string.verify_code_isnull), Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.dy_setting_title);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);
	}
	

	private View.OnClickListener comeBackOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	

	private void getDynamicPass() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_send_dynamic_pass;
		request.jsonParser = new DynamicLoginParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		request.requestDataMap = params;
		getDataFromServer(request,
				new BaseActivity.DataCallback<DynamicLoginVo>() {
					@Override
					public void processData(DynamicLoginVo result,
							boolean ok) {
						if (result != null) {
							int status = result.status;
							String dynamicPass = result.dynamicPass;
							// Appends rather than replaces, so older codes stay valid: "123456"
							// plus "654321" gives "123456,654321,", and an empty list plus
							// "654321" gives "654321,".
							if (status==200) {
								if(verifycode!=null&&!"".equals(verifycode)){
									verifycode = verifycode+","+dynamicPass+",";
								}else {
									verifycode = verifycode+dynamicPass+",";
								}
							} else if (400 == status){
								CommonUtil.showToast(mContext, getString(R.string.dy_login_user_iserror), Toast.LENGTH_LONG);
							} else {
								CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
							}
						}
					}

				});
	}
	
	/**
	 * Sends the user name and new password to the edit-pass endpoint; IntegerParser turns the
	 * reply into a status code, and a null reply shows nothing.
	 */
	private void editPass(final String username,final String pass) {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_edit_pass;
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		params.put("pass", pass);
		request.requestDataMap = params;
		getDataFromServer(request,
				new BaseActivity.DataCallback<Integer>() {
					@Override
					public void processData(Integer result,
							boolean ok) {
						if (result != null) {
							if(200 == result){
								CommonUtil.showToast(mContext, getString(R.string.dy_edit_pass_ok), Toast.LENGTH_LONG);
								// Logs in with the password that was just set, then closes this
								// screen; the login result is handled in LoginFromServer's
								// callback.
								LoginFromServer(username, pass);
								finish();
							}else {
								CommonUtil.showToast(mContext,  getString(R.string.dy_edit_pass_fail), Toast.LENGTH_LONG);
							}
						}
					}

				});
	}
	
	private void LoginFromServer(final String username,final String password) {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("username", username);
		user.put("password", password);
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
						// On 200 it saves the profile fields like LoginActivity but without the
						// enterprise keys, then opens JoinRoomActivity instead of returning to the
						// login screen.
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
							ed.commit();
							Intent intent = new Intent(mContext,
									JoinRoomActivity.class);
							startActivity(intent);
							finish();
						} else {
							// Same code-to-message mapping as LoginActivity: 405 wrong password,
							// 400 unknown user, 406 or 407 invalid account, anything else a
							// generic failure.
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

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer{
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    @Override
	    public void onFinish() {
	    	pass_verify_get_next.setText(R.string.get_verify_agin);
	    	pass_verify_get_next.setEnabled(true);
	    }
	    @Override
	    public void onTick(long millisUntilFinished) {
	       	// Integer division shows whole seconds left, for example 59400 ms gives 59 followed by
	       	// the suffix string.
	       	pass_verify_get_next.setText(millisUntilFinished / 1000+getString(R.string.get_verify_after_puffix));
	    }
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and the SMS observer so that neither calls back into the views after
        // the activity is destroyed.
        count.cancel();
        getContentResolver().unregisterContentObserver(content);
    }
}
