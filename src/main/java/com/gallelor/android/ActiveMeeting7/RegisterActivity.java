/*
 * Starts registration by phone number. The next button trims and checks the number, then
 * getVerifycode asks the server for a code for it: status 200 opens RegisterVerifyActivity with
 * the returned code and the number, 400 reports the number as already registered, and anything
 * else shows a fetch failure. The window is fullscreen and kept on, the field is prefilled from
 * CommonUtil.getPhoneNumber when that returns a value, and both the title back button and the back
 * key close the screen through comeback.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.StringParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.TextURLView;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.StringVo;

import java.util.TreeMap;

public class RegisterActivity extends BaseActivity {

	/**
	 * Extra keys under which the server's returnInfo and the entered number are passed to
	 * RegisterVerifyActivity.
	 */
	public static final String	verifycodeExtra	= "imm.user.verifycode";
	public static final String	regMphoneExtra	= "imm.user.reg.mphone";
	private Context				mContext;
	private TitleBarViewWhite	mTitleBarView;
	private Button				next;
	private EditText			et_phoneNumber;
	private String				phoneNumber;
	private TextURLView			mTextViewURL;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				phoneNumber = et_phoneNumber.getText().toString().trim();
				// Empty input gets a short toast, while a number rejected by
				// CommonUtil.isValidMobiNumber gets a dialog; only a number passing both reaches
				// the server.
				if (phoneNumber == null || phoneNumber.equals("")) {
					CommonUtil.showToast(mContext, getString(R.string.login_username_hint), Toast.LENGTH_SHORT);
				} else {
					boolean isValid = CommonUtil.isValidMobiNumber(phoneNumber);
					if (!isValid) {
						CommonUtil.showInfoDialog(mContext, getString(R.string.phoneNumber_is_notValid));
					} else
						getVerifycode();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 访问获取验证码
	 */
	private void getVerifycode() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_verifycode_get;
		request.jsonParser = new StringParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The request's only parameter is the trimmed number, sent as "mphone".
		params.put("mphone", phoneNumber);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<StringVo>() {

			@Override
			public void processData(StringVo stringVo, boolean isSuccess) {
				// A null result shows nothing, so the user gets no feedback and can press next
				// again.
				if (stringVo != null) {
					int status = stringVo.status;
					// returnInfo is used as the code only on status 200, where it goes into the
					// intent; this screen is not finished and stays under the next one.
					String code = stringVo.returnInfo;

					if (status == 200) {
						Intent intent = new Intent(mContext, RegisterVerifyActivity.class);
						intent.putExtra(verifycodeExtra, code);
						intent.putExtra(regMphoneExtra, phoneNumber);
						startActivity(intent);
					} else if (400 == status) {
						CommonUtil.showInfoDialog(mContext, getString(R.string.user_is_reg));
					} else {
						CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
					}
				}
			}
		});
	}

	/*
	 * 事件监听
	 */
	@Override
	protected void setListener() {
		this.mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comeback();
			}
		});
		this.next.setOnClickListener(this);
	}

	/**
	 * id绑定
	 */
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.title_bar);
		mTextViewURL = (TextURLView) findViewById(R.id.tv_url);
		next = (Button) findViewById(R.id.btn_next);
		this.et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		initTitle();
		initTvUrl();
	}

	/**
	 * 加载布局文件
	 */
	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_register);
		this.mContext = this;
		// Each setFlags call passes the same value as flag and mask, so it turns that flag on
		// without clearing other window flags.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 业务逻辑
	 */
	@Override
	protected void processLogic() {
		String phone = CommonUtil.getPhoneNumber(mContext);
		// A null from getPhoneNumber leaves the field empty for manual entry.
		if (phone != null) et_phoneNumber.setText(phone);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.reg_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	private void initTvUrl() {
		mTextViewURL.setText(R.string.tv_xieyi_url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			comeback();
		}
		// Every back event is consumed; only the first press, with repeat count 0, closes the
		// screen.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Single exit path shared by the title bar back button and the back key.
	 */
	private void comeback() {
		this.finish();
	}
}
