/*
 * Collects a start and end date for the recharge record search and opens RechargeRecordActivity
 * with them. Both date fields open CalendarActivity for a result, with request codes 1 and 2
 * telling onActivityResult which field to fill. processLogic prefills the fields with an earlier
 * start date and today. The search button checks that both dates are present, in order and at most
 * 30 days apart before passing the texts on under RECHARGE_S_STARTDATE and RECHARGE_S_ENDDATE.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.view.TitleBarView;

import java.util.Date;

public class RechargeSearchActivity extends BaseActivity {

	public static final String RECHARGE_S_STARTDATE = "recharge.s.startdate";
	public static final String RECHARGE_S_ENDDATE = "recharge.s.enddate";
	private Context mContext;
	private EditText startDateEd;
	private EditText endDateEd;
	private Button s_btn;
	private TitleBarView mTitleBarView;

	private String startDate;
	private String endDate;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.startDate:
				startDate = startDateEd.getText().toString().trim();
				Intent intentSDate = new Intent(mContext, CalendarActivity.class);
				// Both requests pass the field's current text under the same extra key; only the
				// request code tells the two apart when the result returns.
				intentSDate.putExtra("imm.create.room.startdate", startDate);
				startActivityForResult(intentSDate, 1);
				break;
			case R.id.endDate:
				endDate = endDateEd.getText().toString().trim();
				Intent intentEDate = new Intent(mContext, CalendarActivity.class);
				intentEDate.putExtra("imm.create.room.startdate", endDate);
				startActivityForResult(intentEDate, 2);
				break;
			case R.id.recharge_search_btn:
				startDate = startDateEd.getText().toString().trim();
				endDate = endDateEd.getText().toString().trim();
				if (startDate == null || "".equals(startDate)) {
					CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_startdate_hint), Toast.LENGTH_LONG);
				} else if (endDate == null || "".equals(endDate)) {
					CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_enddate_hint), Toast.LENGTH_LONG);
				} else {
					long sd = DateUtils.dateString2Long(startDate);
					long ed = DateUtils.dateString2Long(endDate);
					// 查询时间跨度最长30天
					long maxSpan = 2592000000L;
					// Equal start and end dates pass this check.
					if (sd > ed) {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_ebs), Toast.LENGTH_LONG);
					} else if ((ed - sd) > maxSpan) {
						CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_time_big), Toast.LENGTH_LONG);
					} else {
						// The date strings are sent rather than the parsed longs, so
						// RechargeRecordActivity queries with the same text the user sees.
						Intent intent = new Intent(mContext, RechargeRecordActivity.class);
						intent.putExtra(RECHARGE_S_STARTDATE, startDate);
						intent.putExtra(RECHARGE_S_ENDDATE, endDate);
						startActivity(intent);
					}
				}
				break;
		}
	}

	@Override
	protected void findViewById() {
		startDateEd = (EditText) findViewById(R.id.startDate);
		endDateEd = (EditText) findViewById(R.id.endDate);
		s_btn = (Button) findViewById(R.id.recharge_search_btn);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge_search);
	}

	@Override
	protected void processLogic() {
		// Writes into the EditTexts bound in findViewById, so it needs that hook to have run
		// first.
		long now = new Date().getTime();
		// Start defaults to what DateUtils.getEndValidDate4Day gives for now and -30, end to now,
		// both formatted by long2DateString.
		long monthAgo = DateUtils.getEndValidDate4Day(now, -30);
		String sdate = DateUtils.long2DateString(monthAgo);
		String edate = DateUtils.long2DateString(now);
		startDateEd.setText(sdate);
		endDateEd.setText(edate);
	}

	@Override
	protected void setListener() {
		s_btn.setOnClickListener(this);
		startDateEd.setOnClickListener(this);
		endDateEd.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_sc_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1,2代表开始时间和结束时间的请求码
		switch (resultCode) {
			case 100:
				String sdate = data.getStringExtra("imm.date.rt");
				if (requestCode == 1)
					startDateEd.setText(sdate);
				if (requestCode == 2)
					endDateEd.setText(sdate);
				break;
		}
	}
}
