/*
 * Lists a user's recharge history for a date range. processLogic takes the userId from shared
 * preferences and the start and end dates that RechargeSearchActivity put in the intent, requests
 * the records, and either fills the list with a RechargeInfoAdapter or shows the empty-state text.
 * No listeners are set beyond the title bar's back button, which finishes the screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.adapter.RechargeInfoAdapter;
import cn.com.lanrator.parser.RechargeInfoParse;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RechargeInfoVo;
import cn.com.lanrator.vo.Request;

import java.util.List;
import java.util.TreeMap;

public class RechargeRecordActivity extends BaseActivity {

	private Context mContext;
	private TitleBarView mTitleBarView;
	private ListView listView;
	private SharedPreferences sp;
	private int userId;
	private TextView recharge_none;

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.recharge_list);
		recharge_none = (TextView) findViewById(R.id.recharge_none);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge_list);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		// The dates arrive as the text strings shown on the search screen; without those extras
		// getStringExtra gives null and that is still put in the query.
		String sDate = getIntent().getStringExtra(RechargeSearchActivity.RECHARGE_S_STARTDATE);
		String eDate = getIntent().getStringExtra(RechargeSearchActivity.RECHARGE_S_ENDDATE);

		Request request = new Request();
		request.jsonParser = new RechargeInfoParse();
		TreeMap<String, String> queryParamas = new TreeMap<String, String>();
		request.requestDataMap = queryParamas;
		request.context = mContext;
		queryParamas.put("userId", userId + "");
		queryParamas.put("startDate", sDate);
		queryParamas.put("endDate", eDate);
		request.requestUrl = R.string.api_method_user_fee_recharge_get;

		getDataFromServer(request, new DataCallback<List<RechargeInfoVo>>() {
			@Override
			public void processData(List<RechargeInfoVo> result, boolean ok) {
				// A null result and an empty list are treated alike and show recharge_none; on
				// success a new adapter replaces any earlier one and the placeholder is hidden.
				if (result != null && result.size() > 0) {
					recharge_none.setVisibility(View.GONE);
					RechargeInfoAdapter adapter = new RechargeInfoAdapter(mContext, result);
					listView.setAdapter(adapter);
				} else {
					recharge_none.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setListener() {

	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_record_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
	}

}
