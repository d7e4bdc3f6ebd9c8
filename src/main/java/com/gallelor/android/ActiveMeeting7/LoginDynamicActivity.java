/*
 * Asks the server to send a dynamic password for a typed user name, as the first step of
 * recovering a forgotten password. On status 200 it opens LoginDynamicVerifyActivity and passes it
 * the returned dynamic password and user name under the two key constants. Status 400 and other
 * failures only show a toast.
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
import android.widget.Toast;

import cn.com.lanrator.parser.DynamicLoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.DynamicLoginVo;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class LoginDynamicActivity extends BaseActivity {
	/**
	 * Intent extra keys that LoginDynamicVerifyActivity reads to get the expected code and the
	 * user name.
	 */
	public static final String DYNAMIC_FIND_PASS = "dynamic.find.pass";
	public static final String DYNAMIC_FIND_USER = "dynamic.find.username";
	/** 输入的用户名 */
	private EditText dy_login_username;
	/** 下一步 */
	private Button dy_login_btn;
	/** 自定义标题栏 */
	private TitleBarViewWhite mTitleBarView;
	/** context */
	private Context mContext;
	/** SharedPreferences */
	private SharedPreferences sp;
	/** userPass */
	private String userPass;
	/** dynamicPass */
	private String dynamicPass;
	/** username */
	private String username;
	/** 验证码 */
	private EditText dy_login_pass;
	/** 稍后获取密码 */
	private Button dy_login_getpass_btn;
	/** 输入的用户名 */
	private String usernameEd;
	/** 输入的动态密码 */
	private String passEd;
	@Override
	protected void findViewById() {
		dy_login_username = (EditText) findViewById(R.id.dy_login_username);
		dy_login_btn = (Button) findViewById(R.id.dy_login_btn);

		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.title_bar);

	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_login_dynamic);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		initTitle();
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.dy_login_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comeBack();
			}
		});
	}
	
	private void comeBack() {
		finish();
	}

	@Override
	protected void setListener() {
		dy_login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dy_login_btn:
			usernameEd = dy_login_username.getText().toString()
					.trim();
			// The text is trimmed first, so a name made only of spaces counts as empty and no
			// request is sent.
			if (usernameEd!=null&&!"".equals(usernameEd)) {
				getDynamicPass();
			} else {
				CommonUtil.showToast(mContext, getString(R.string.dy_login_user_isnull), Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	private void getDynamicPass() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_send_dynamic_pass;
		request.jsonParser = new DynamicLoginParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username", usernameEd);
		request.requestDataMap = params;
		getDataFromServer(request,
				new BaseActivity.DataCallback<DynamicLoginVo>() {
					@Override
					public void processData(DynamicLoginVo result,
							boolean ok) {
						// A null result shows nothing, so the screen stays as it was.
						if (result != null) {
							int status = result.status;
							String userPass = result.userPass;
							String dynamicPass = result.dynamicPass;
							String username = result.username;
							// Cleared before the status check so that a failed request does not
							// leave an earlier code in place.
							LoginDynamicActivity.this.dynamicPass = "";
							if (status==200) {
								LoginDynamicActivity.this.dynamicPass = dynamicPass;
								LoginDynamicActivity.this.userPass = userPass;
								LoginDynamicActivity.this.username = username;
								// Passes the server's own user name instead of the typed text, so
								// the next screen works with the name the server resolved.
								Intent intent = new Intent(mContext,
										LoginDynamicVerifyActivity.class);
								intent.putExtra(DYNAMIC_FIND_PASS,
										LoginDynamicActivity.this.dynamicPass);
								intent.putExtra(DYNAMIC_FIND_USER,
										LoginDynamicActivity.this.username);
								mContext.startActivity(intent);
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
	 * 键盘按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back is consumed on every press but only the first, non-repeated press closes the
			// screen.
			comeBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
