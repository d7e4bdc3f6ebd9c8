/*
 * Redeems a recharge card for the signed-in user. BaseActivity hooks split the setup:
 * loadViewLayout sets the layout and context, findViewById binds the two inputs, the button and
 * the title bar, processLogic loads userId from shared preferences, and setListener wires the
 * button. A click validates the card id and password, then recharge sends them with the userId and
 * maps the server status to a toast, closing the screen only on success.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.RechargeParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RechargeVo;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class RechargeActivity extends BaseActivity {
	private Context mContext;
	private EditText recharge_sid;
	private EditText recharge_pass;
	private Button recharge_btn;
	private String sid;
	private String pass;
	private SharedPreferences sp;
	private int userId;
	private TitleBarView mTitleBarView;

	@Override
	public void onClick(View v) {
		// Only the recharge button is handled; inputs are trimmed first, so whitespace-only text
		// counts as empty, and the card id is checked before the password.
		switch (v.getId()) {
			case R.id.recharge_btn:
				sid = recharge_sid.getText().toString().trim();
				pass = recharge_pass.getText().toString().trim();
				if (sid == null || "".equals(sid)) {
					CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sid_hint), Toast.LENGTH_LONG);
				} else if (pass == null || "".equals(pass)) {
					CommonUtil.showToast(mContext, getString(R.string.setting_recharge_pass_hint), Toast.LENGTH_LONG);
				} else {
					recharge();
				}
				break;
		}
	}

	@Override
	protected void findViewById() {
		recharge_sid = (EditText) findViewById(R.id.recharge_sid);
		recharge_pass = (EditText) findViewById(R.id.recharge_pass);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge);
	}

	@Override
	protected void processLogic() {
		// Uses mContext, which loadViewLayout assigns, so this hook must run after it.
		sp = SpUtil.getSharePerference(mContext);
		// A missing stored userId defaults to 0, which is then sent as "0".
		userId = sp.getInt("userId", 0);
	}

	@Override
	protected void setListener() {
		recharge_btn.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	private void recharge() {

		Request mRequest = new Request();
		mRequest.jsonParser = new RechargeParser();
		// A TreeMap iterates its parameters in key order (pass, sid, userId) regardless of the
		// order they are put in.
		TreeMap<String, String> queryParamas = new TreeMap<String, String>();
		mRequest.requestDataMap = queryParamas;
		mRequest.context = mContext;
		queryParamas.put("userId", userId + "");
		queryParamas.put("sid", sid);
		queryParamas.put("pass", pass);
		// requestUrl holds a string resource id, not the URL text itself.
		mRequest.requestUrl = R.string.api_method_user_fee_recharge;

		getDataFromServer(mRequest, new DataCallback<RechargeVo>() {

			@Override
			public void processData(RechargeVo result, boolean ok) {
				// Only the parsed result decides the outcome; the ok flag is not read, and a null
				// result gets the generic failure toast.
				if (result != null) {
					int status = result.status;
					float balance = result.balance;
					if (200 == status) {
						// The balance float is appended to the success text, so a balance of 12.5
						// shows the message followed by "12.5".
						String str = getString(R.string.setting_recharge_ok) + balance;
						CommonUtil.showToast(mContext, str, Toast.LENGTH_LONG);
						finish();
					} else if (400 == status) {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_noexist), Toast.LENGTH_LONG);
					} else if (405 == status) {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_novalid), Toast.LENGTH_LONG);
					} else if (406 == status) {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_passd), Toast.LENGTH_LONG);
					} else if (407 == status) {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_passerror), Toast.LENGTH_LONG);
					} else {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_fail), Toast.LENGTH_LONG);
					}
				} else
					CommonUtil.showToast(mContext, getString(R.string.setting_recharge_fail), Toast.LENGTH_LONG);
			}
		});

	}

}
