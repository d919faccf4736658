/*
 * Shows a month grid and returns the date the user taps. onCreate reads the start date from the
 * intent, or falls back to today, and points month at day 1 of that month. The anonymous adapter
 * computes every cell from month when asked, so changing month and calling showMonth redraws the
 * grid. Tapping a real day returns RESULT_DATE with the date string under DATE_RT and finishes the
 * activity.
 */
package cn.com.lanrator.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.lanrator.utils.DateUtils;

import com.evnolia.android.ActiveMeeting7.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 日历选择日期：传入 imm.create.room.startdate（yyyy-MM-dd）为初始日期，
 * imm.date.select.less 为 true 时不能选今天以前的日期；选中后返回 100 和 imm.date.rt
 */
public class CalendarActivity extends Activity implements View.OnClickListener {
	public static final int RESULT_DATE = 100;
	public static final String DATE_RT = "imm.date.rt";

	private TextView Top_Date;
	private GridView gridView;
	private Calendar month = Calendar.getInstance();// 当前显示的月份（1 号）
	private Calendar selected = Calendar.getInstance();
	private boolean selectLess;
	private long today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_main);
		Top_Date = (TextView) findViewById(R.id.Top_Date);
		gridView = (GridView) findViewById(android.R.id.list);
		findViewById(R.id.btn_pre_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);

		// today is formatted to a date string and parsed back. month is later taken from a value
		// parsed the same way, so grid days and today share a time of day, and day < today
		// compares whole dates.
		today = DateUtils.dateString2Long(DateUtils.long2DateString(System.currentTimeMillis()));
		selectLess = getIntent().getBooleanExtra("imm.date.select.less", false);
		String start = getIntent().getStringExtra("imm.create.room.startdate");
		// A missing start date gives 0. A parse result of 0 or less also falls back to today.
		long time = start == null ? 0 : DateUtils.dateString2Long(start);
		selected.setTimeInMillis(time > 0 ? time : today);
		month.setTimeInMillis(selected.getTimeInMillis());
		month.set(Calendar.DAY_OF_MONTH, 1);

		// adapter is a field initializer, so it already exists here even though it is declared
		// further down.
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long day = adapter.getItemId(position);
				// getItemId is 0 for weekday headers and leading blanks, so taps on them are
				// ignored, as are past days when selectLess is set.
				if (day <= 0 || (selectLess && day < today)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra(DATE_RT, DateUtils.long2DateString(day));
				setResult(RESULT_DATE, data);
				finish();
			}
		});
		showMonth();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_pre_month) {
			month.add(Calendar.MONTH, -1);
		} else if (v.getId() == R.id.btn_next_month) {
			month.add(Calendar.MONTH, 1);
		}
		showMonth();
	}

	private void showMonth() {
		Top_Date.setText(DateUtils.long2TimeString(month.getTimeInMillis(), "yyyy-MM"));
		adapter.notifyDataSetChanged();
	}

	/** 前 7 格为星期，之后按星期对齐本月每一天 */
	private BaseAdapter adapter = new BaseAdapter() {
		private int offset() {
			// Counts the cells before day 1: seven weekday headers plus the weekday of day 1,
			// counted from Sunday. Example: if day 1 is a Wednesday (DAY_OF_WEEK 4), the offset is
			// 7 + 4 - 1 = 10, so cells 7 to 9 are blank and cell 10 is day 1.
			return 7 + month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		public int getCount() {
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		public Object getItem(int position) {
			return position;
		}

		/** 日期的毫秒数，星期和空格为 0 */
		public long getItemId(int position) {
			// The inverse of offset: with an offset of 10, position 12 gives day 3.
			int day = position - offset() + 1;
			if (day < 1) {
				return 0;
			}
			Calendar c = (Calendar) month.clone();
			c.set(Calendar.DAY_OF_MONTH, day);
			return c.getTimeInMillis();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? new TextView(CalendarActivity.this) : (TextView) convertView;
			tv.setPadding(0, 12, 0, 12);
			tv.setGravity(android.view.Gravity.CENTER);
			long day = getItemId(position);
			// State is reset first because a recycled cell may have been a selected or disabled
			// day.
			tv.setSelected(false);
			tv.setEnabled(true);
			tv.setBackgroundColor(0);
			if (position < 7) {
				// getShortWeekdays is indexed from Calendar.SUNDAY (1), so positions 0 to 6 map to
				// Sunday through Saturday.
				tv.setText(new DateFormatSymbols().getShortWeekdays()[Calendar.SUNDAY + position]);
			} else if (day == 0) {
				tv.setText("");
			} else {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(day);
				tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				tv.setEnabled(!(selectLess && day < today));
				// Comparing date strings matches the selected day whatever its time of day.
				boolean isSelected = DateUtils.long2DateString(day).equals(DateUtils.long2DateString(selected.getTimeInMillis()));
				tv.setSelected(isSelected);
				tv.setBackgroundColor(isSelected ? 0xFF9CC3E6 : 0);
			}
			return tv;
		}
	};
}
