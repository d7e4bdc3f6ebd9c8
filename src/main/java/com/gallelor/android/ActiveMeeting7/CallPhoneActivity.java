/*
 * Dial-in screen for the running meeting. Typed numbers are checked and collected in m_AddPhone,
 * which the adapter shows, and the call button hands each number to
 * ActiveMeeting7Activity.nativeCallPhone before the screen closes. Dialing needs the meeting
 * screen's engine to exist already.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 会议中电话拨号入会：输入的号码加入列表，拨号时交给会议引擎
 */
public class CallPhoneActivity extends Activity implements View.OnClickListener {

	private EditText m_editPhone;
	/**
	 * Backing list shared with the adapter; every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<String> m_AddPhone = new ArrayList<String>();
	private AddPhone_ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_call_phone_meeting);
		m_editPhone = (EditText) findViewById(R.id.imm_call_phone_editid);
		adapter = new AddPhone_ListAdapter(this, m_AddPhone);
		((ListView) findViewById(R.id.imm_lv_myroom_myroom)).setAdapter(adapter);
		findViewById(R.id.imm_add_phone_id).setOnClickListener(this);
		findViewById(R.id.imm_call_phone_id).setOnClickListener(this);
		findViewById(R.id.imm_call_phone_cancel_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imm_add_phone_id:// 加入列表
			// Trimmed, so input of only spaces counts as empty.
			String strphone = m_editPhone.getText().toString().trim();
			if ("".equals(strphone)) {
				Toast.makeText(this, R.string.imm_comm_input_phonenum, Toast.LENGTH_SHORT).show();
			} else if (!CommonUtil.isValidMobiNumber(strphone) || m_AddPhone.contains(strphone)) {
				Toast.makeText(this, R.string.imm_comm_input_phoneagain, Toast.LENGTH_SHORT).show();
			} else {
				// The field is cleared only after a successful add, so rejected input stays for
				// correction.
				m_AddPhone.add(strphone);
				m_editPhone.setText("");
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.imm_call_phone_id:// 拨号
			// With an empty list nothing is dialed and the screen stays open.
			if (m_AddPhone.size() == 0) {
				Toast.makeText(this, R.string.imm_comm_input_phonenum, Toast.LENGTH_SHORT).show();
				break;
			}
			// The progress dialog wraps the loop, which runs on the UI thread, and is closed
			// before finish.
			Meeting_GridView_Dlg.showProgressDialog(this);
			for (String phone : m_AddPhone) {
				ActiveMeeting7Activity.nativeCallPhone(phone);
			}
			Meeting_GridView_Dlg.closeProgressDialog();
			finish();
			break;
		case R.id.imm_call_phone_cancel_id:
			finish();
			break;
		}
	}
}
