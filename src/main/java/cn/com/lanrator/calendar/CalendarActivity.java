/*
 * Lets the user pick a date from a month grid and returns it to the caller. onCreate reads an
 * optional starting date and builds a seven-column GridView; showMonth then fills days with 42
 * consecutive dates, starting on the Sunday on or before the first of the month. DayAdapter draws
 * seven weekday headers followed by those dates, so a grid position maps into days by subtracting
 * WEEK.length. The previous and next buttons shift month and redraw; tapping a date returns it
 * with result code 100 and finishes.
 */
package cn.com.lanrator.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.lanrator.utils.DateUtils;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择：传入 imm.create.room.startdate(yyyy-MM-dd)，选中后以 imm.date.rt 返回，resultCode 100
 */
public class CalendarActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Weekday headers start on Sunday, matching the Sunday alignment in showMonth; the array
	 * length also serves as the header row's cell count.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private TextView topDate;
	private GridView gridView;
	private BaseAdapter adapter;
	// 当前显示月份的第一天
	private Calendar month = Calendar.getInstance();
	// 6 周的日期，含上月末和下月初
	private List<Calendar> days = new ArrayList<Calendar>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_main);
		topDate = (TextView) findViewById(R.id.Top_Date);
		findViewById(R.id.btn_pre_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		long date = DateUtils.dateString2Long(getIntent().getStringExtra("imm.create.room.startdate"));
		// Only a positive parsed value replaces the current time as the starting month.
		if (date > 0) {
			month.setTimeInMillis(date);
		}
		adapter = new DayAdapter();
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setBackgroundColor(getResources().getColor(R.color.calendar_background));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// 月份网格加在标题栏下面
		((ViewGroup) findViewById(R.id.relativeLayout1).getParent()).addView(gridView);
		showMonth();
	}

	private void showMonth() {
		// Day 1 anchors both the title and the grid's first Sunday, whatever day the month was
		// left on.
		month.set(Calendar.DAY_OF_MONTH, 1);
		topDate.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		days.clear();
		Calendar day = (Calendar) month.clone();
		// Steps back to Sunday: if the 1st is a Wednesday (DAY_OF_WEEK 4), it moves by SUNDAY(1) -
		// 4 = -3 days; if the 1st is already a Sunday, it moves by 0.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		// 42 cells make six full weeks, enough for any month, with leading and trailing days taken
		// from the neighbouring months.
		for (int i = 0; i < 42; i++) {
			// Each entry is a clone because day keeps advancing after it is added.
			days.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Any click other than the previous button moves forward one month; showMonth then resets
		// to day 1.
		month.add(Calendar.MONTH, v.getId() == R.id.btn_pre_month ? -1 : 1);
		showMonth();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 第一行是星期
		if (position >= WEEK.length) {
			Intent data = new Intent();
			data.putExtra("imm.date.rt",
					DateUtils.long2DateString(days.get(position - WEEK.length).getTimeInMillis()));
			setResult(100, data);
			finish();
		}
	}

	private class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return WEEK.length + days.size();
		}

		@Override
		public Object getItem(int position) {
			return position < WEEK.length ? WEEK[position] : days.get(position - WEEK.length);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is always a TextView here, because this adapter only ever creates
			// TextViews.
			TextView tv = convertView == null ? new TextView(CalendarActivity.this) : (TextView) convertView;
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 20, 0, 20);
			if (position < WEEK.length) {
				tv.setText(WEEK[position]);
				tv.setTextColor(getResources().getColor(R.color.Calendar_WeekFontColor));
				tv.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekBgColor));
			} else {
				Calendar day = days.get(position - WEEK.length);
				// Comparing only the month field is enough, because the 42 dates span three
				// consecutive months at most, so no other displayed date can share the shown
				// month's value.
				boolean present = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				tv.setText(day.get(Calendar.DAY_OF_MONTH) + "");
				tv.setTextColor(getResources().getColor(
						present ? R.color.isPresentMonth_FontColor : R.color.unPresentMonth_FontColor));
				tv.setBackgroundColor(getResources().getColor(R.color.Calendar_DayBgColor));
			}
			return tv;
		}
	}
}
