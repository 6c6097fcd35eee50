/*
 * Shows a Sunday-first month grid of 42 cells in which the user picks a day. Tapping any cell
 * returns that day's epoch milliseconds under EXTRA_SELECT_DATE and finishes the activity.
 * getCalendar rebuilds mDayList from mThisMonthCalendar with the previous month's closing days,
 * every day of this month and the next month's opening days, each as a DayInfo carrying its Date.
 * It then installs a fresh CalendarAdapter over that list. The year and month buttons shift
 * mThisMonthCalendar in place through the getLast/getNext helpers and rebuild the grid. An alert
 * dialog keyed by DLG_SELECT_DATE returns the same extra after confirmation.
 */
package com.pelvevia.goal.activity.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.DayInfo;
import com.pelvevia.goal.ext.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActAddCalendar extends SherlockActivity implements View.OnClickListener {

	/** Static variables **/
	public static final String EXTRA_SELECT_DATE = "select_date";

	private static final int DLG_SELECT_DATE = 1;

	/**
	 * The first pattern of each pair is used when the device language is Korean, the ENG one
	 * otherwise; these pair with the dialog title, the pair below with the month header.
	 */
	private static SimpleDateFormat SDF_TITLE = new SimpleDateFormat("yyyy년 MM월 dd일");
	private static SimpleDateFormat SDF_TITLE_ENG = new SimpleDateFormat("E, MMM d, yyyy");
	
	private static SimpleDateFormat SDF_TITLE_1 = new SimpleDateFormat("yyyy년 MM월");
	private static SimpleDateFormat SDF_TITLE_ENG_1 = new SimpleDateFormat("MMM, yyyy");
	/** Instance variables **/
	private TextView tvTitle;
	private GridView mGvCalendar;
	TextView tvCurDate;

	ImageButton btnPrevYear;
	ImageButton btnNextYear;
	ImageButton btnPrevMonth;
	ImageButton btnNextMonth;

	private ArrayList<DayInfo> mDayList;

	private CalendarAdapter mCalendarAdapter;

	/**
	 * Always holds the 1st of the displayed month; onCreate and the shift helpers set day 1 so
	 * that month and year arithmetic starts from the 1st.
	 */
	Calendar mThisMonthCalendar;
	Calendar mLastMonthCalendar;
	Calendar mNextMonthCalendar;

	Calendar mLastYearCalendar;
	Calendar mNextYearCalendar;

	/**
	 * The last tapped day; the dialog title and its accept button read it, so it must be set
	 * before that dialog is requested.
	 */
	DayInfo mSelectDate;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar); /*
											 * Initialize the Activity Layout
											 */
		initLayout();
		tvTitle.setText(this.getResources().getString(R.string.select_title));

		// Every cell, including greyed days of neighbouring months, returns at once; the extra is
		// the DayInfo date as milliseconds since the epoch.
		mGvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DayInfo info = (DayInfo) parent.getItemAtPosition(position);
				mSelectDate = info;

				Intent i = new Intent();
				i.putExtra(EXTRA_SELECT_DATE, mSelectDate.getDate().getTime());
				setResult(RESULT_OK, i);
				finish();
			}

		});

		// The list must exist before getCalendar, which clears and refills it; the adapter keeps a
		// reference to this same list.
		mDayList = new ArrayList<DayInfo>();
		mThisMonthCalendar = Calendar.getInstance();
		// Day 1 matters: getCalendar reads DAY_OF_WEEK from this calendar as the weekday of the
		// month's first day.
		mThisMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		getCalendar(mThisMonthCalendar);
	}

	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	/*--------------------------- Initialization --------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	private void initLayout() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.select_title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		mGvCalendar = (GridView) findViewById(R.id.goal_gridview);
		tvCurDate = (TextView) findViewById(R.id.goal_textview);
		btnPrevYear = (ImageButton) findViewById(R.id.goal_prevYear);
		btnNextYear = (ImageButton) findViewById(R.id.goal_nextYear);

		btnPrevMonth = (ImageButton) findViewById(R.id.goal_prevMonth);
		btnNextMonth = (ImageButton) findViewById(R.id.goal_nextMonth);

		btnPrevYear.setOnClickListener(this);
		btnNextYear.setOnClickListener(this);
		btnPrevMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);

	}

	/**
	 * Fills mDayList with exactly 42 entries, six rows of seven: (first-1) leading cells, then the
	 * month's own days, then 42 - (last + first - 1) trailing cells, where first is the adjusted
	 * weekday of the 1st and last is the month length. For example, March 2024 has first = 6 and
	 * last = 31, giving 5 + 31 + 6 = 42.
	 */
	private void getCalendar(Calendar calendar) {
		mDayList.clear();

		int lastMonthStartDay = 0;
		int thisMonthFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
		// The caller's calendar is moved back one month only to read February-style lengths, then
		// moved forward again below, so it ends on the same month it started with.
		calendar.add(Calendar.MONTH, -1);
		int lastMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		calendar.add(Calendar.MONTH, 1);
		int thisMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// A month starting on Sunday (value 1) is treated as 8, so the first row is a full week of
		// the previous month rather than zero leading cells.
		if (thisMonthFirstDay == Calendar.SUNDAY) {
			thisMonthFirstDay += 7;
		}

		// First leading date: for March 2024 the 1st is a Friday (6) and February has 29 days, so
		// 29 - (6 - 2) = 25, and the leading cells run 25 to 29.
		lastMonthStartDay = lastMonthLastDay - (thisMonthFirstDay - 1 - 1);

		// Header text chosen by device language; this overwrites the text the shift helpers set
		// just before.
		Locale locale = this.getResources().getConfiguration().locale;
		if (locale.getLanguage().equalsIgnoreCase("ko")) {
			tvCurDate.setText(SDF_TITLE_1.format(mThisMonthCalendar.getTime()));
		} else {
			tvCurDate.setText(SDF_TITLE_ENG_1.format(mThisMonthCalendar.getTime()));
		}
		
		// addCal starts from the current moment, so the dates it produces keep today's time of
		// day, because no hour, minute or second field is cleared.
		Calendar addCal = Calendar.getInstance();
		addCal.set(Calendar.MONTH, mThisMonthCalendar.get(Calendar.MONTH));
		addCal.set(Calendar.YEAR, mThisMonthCalendar.get(Calendar.YEAR));
		addCal.set(Calendar.DAY_OF_MONTH, 1);
		// Moved to the previous month so the leading loop's day numbers land there.
		addCal.add(Calendar.MONTH, -1);

		for (int i = 0; i < thisMonthFirstDay - 1; i++) {
			int date = lastMonthStartDay + i;
			DayInfo curDay = new DayInfo();
			curDay.setDay(Integer.toString(date));
			curDay.setInMonth(false);

			// Only the day field changes inside the loop; the month stays the previous one
			// throughout.
			addCal.set(Calendar.DAY_OF_MONTH, date);
			curDay.setDate(addCal.getTime());

			mDayList.add(curDay);

		}

		// The leading loop always runs at least once and ends on the previous month's last day, so
		// adding one day rolls addCal into this month.
		addCal.add(Calendar.DAY_OF_MONTH, 1);
		for (int i = 1; i <= thisMonthLastDay; i++) {
			DayInfo curDay = new DayInfo();
			curDay.setDay(Integer.toString(i));
			curDay.setInMonth(true);

			addCal.set(Calendar.DAY_OF_MONTH, i);
			curDay.setDate(addCal.getTime());
			mDayList.add(curDay);
		}

		// After the month loop addCal sits on this month's last day; one more day moves it into
		// the next month for the trailing cells.
		addCal.add(Calendar.DAY_OF_MONTH, 1);
		// Trailing count for March 2024: 42 - (31 + 6 - 1) = 6, so April 1 to 6; the largest case,
		// a 31-day month starting on Sunday, still leaves 42 - 38 = 4.
		for (int i = 1; i < 42 - (thisMonthLastDay + thisMonthFirstDay - 1) + 1; i++) {
			DayInfo curDay = new DayInfo();
			curDay.setDay(Integer.toString(i));
			curDay.setInMonth(false);

			addCal.set(Calendar.DAY_OF_MONTH, i);
			curDay.setDate(addCal.getTime());
			mDayList.add(curDay);
		}
		// A new adapter is built on every rebuild instead of notifying the old one.
		initCalendarAdapter();
	}

	/**
	 * Sets day 1 before shifting and modifies the passed calendar in place. onClick passes
	 * mThisMonthCalendar itself, so the header built here already shows the new month. getCalendar
	 * then replaces it with the locale-formatted header.
	 */
	private Calendar getLastMonth(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.MONTH, -1);
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + getResources().getString(R.string.month));
		return calendar;
	}

	private Calendar getNextMonth(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.MONTH, 1);
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + getResources().getString(R.string.month));
		return calendar;
	}

	/**
	 * Same in-place shift as the month helpers, by one year; the month stays the same.
	 */
	private Calendar getLastYear(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.YEAR, -1);
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + getResources().getString(R.string.month));
		return calendar;
	}

	private Calendar getNextYear(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.YEAR, 1);
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + getResources().getString(R.string.month));
		return calendar;
	}

	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------- Calendar Adapter ----------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	private void initCalendarAdapter() {
		// The adapter receives the activity's own mDayList, not a copy.
		mCalendarAdapter = new CalendarAdapter(this, R.layout.day, mDayList);
		mGvCalendar.setAdapter(mCalendarAdapter);

	}

	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	/*-------------------------- Dialog --------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than DLG_SELECT_DATE. The title formats mSelectDate
		// according to the device language.
		Dialog dlg = null;

		switch (id) {
		case DLG_SELECT_DATE:

			Locale locale = this.getResources().getConfiguration().locale;
			String alertTitle = new String();
			if (locale.getLanguage().equalsIgnoreCase("ko")) {
				alertTitle = SDF_TITLE.format(mSelectDate.getDate());
			} else {
				alertTitle = SDF_TITLE_ENG.format(mSelectDate.getDate());
			}

			dlg = new AlertDialog.Builder(this).setTitle(alertTitle).setPositiveButton(this.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {

				// Accept returns the same result as tapping a cell directly.
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent();
					i.putExtra(EXTRA_SELECT_DATE, mSelectDate.getDate().getTime());
					setResult(RESULT_OK, i);
					finish();
					
				}

			}).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// removeDialog discards the cached dialog, so the next request rebuilds it
					// with the current mSelectDate.
					removeDialog(DLG_SELECT_DATE);
				}

			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(DLG_SELECT_DATE);
				}
			}).create();

			break;
		}

		return dlg;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DLG_SELECT_DATE:
			Locale locale = this.getResources().getConfiguration().locale;
			String alertTitle = new String();
			if (locale.getLanguage().equalsIgnoreCase("ko")) {
				alertTitle = SDF_TITLE.format(mSelectDate.getDate());
			} else {
				alertTitle = SDF_TITLE_ENG.format(mSelectDate.getDate());
			}

			dialog = new AlertDialog.Builder(this).setTitle(alertTitle).setPositiveButton(this.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent();
					i.putExtra(EXTRA_SELECT_DATE, mSelectDate.getDate().getTime());
					setResult(RESULT_OK, i);

				}

			}).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(DLG_SELECT_DATE);
				}

			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(DLG_SELECT_DATE);
				}
			}).create();

			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	/*----------------------------- On Clicks -----------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		// Each button shifts mThisMonthCalendar by a month or a year and then redraws the full
		// 42-cell grid.
		int id = v.getId();
		switch (id) {
		case R.id.goal_prevYear:
			mThisMonthCalendar = getLastYear(mThisMonthCalendar);
			getCalendar(mThisMonthCalendar);
			break;

		case R.id.goal_prevMonth:
			mThisMonthCalendar = getLastMonth(mThisMonthCalendar);
			getCalendar(mThisMonthCalendar);
			break;

		case R.id.goal_nextMonth:
			mThisMonthCalendar = getNextMonth(mThisMonthCalendar);
			getCalendar(mThisMonthCalendar);
			break;

		case R.id.goal_nextYear:
			mThisMonthCalendar = getNextYear(mThisMonthCalendar);
			getCalendar(mThisMonthCalendar);
			break;
		}

	}

	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------- Inner Classes --------------------------*/
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	public class CalendarAdapter extends BaseAdapter {

		private Context mContext;
		private int mResource;
		private LayoutInflater mLiInflater;
		private ArrayList<DayInfo> mDayList;

		/**
		 * Serves the DayInfo list built by getCalendar; the cell layout resource is inflated per
		 * new view.
		 */
		public CalendarAdapter(Context context, int textResource, ArrayList<DayInfo> dayList) {
			this.mContext = context;
			this.mDayList = dayList;
			this.mResource = textResource;
			mLiInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mDayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the grid's click listener fetches the DayInfo by position
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayInfo day = mDayList.get(position);
			DayViewHolder dayViewHolder = null;
			// New views are inflated and sized once, and their child views are cached in a holder
			// stored as the tag; recycled views reuse that holder.
			if (convertView == null) {
				convertView = mLiInflater.inflate(mResource, null);
				// Cell size comes from the screen: for 1080 by 1920 pixels each cell is 1080 / 7 =
				// 154 wide and 1920 / 12 = 160 high.
				convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthPx(), getCellHeightPx()));
				dayViewHolder = new DayViewHolder();

				dayViewHolder.llBackground = (LinearLayout) convertView.findViewById(R.id.day_cell_ll_background);
				dayViewHolder.llToday = (LinearLayout) convertView.findViewById(R.id.ll_today);
				dayViewHolder.tvDay = (TextView) convertView.findViewById(R.id.day_cell_tv_day);
				dayViewHolder.ivStatus = (ImageView) convertView
						.findViewById(R.id.day_cell_iv_day);
				convertView.setTag(dayViewHolder);
			} else {
				// Inside CalendarAdapter this name resolves to the nested
				// CalendarAdapter.DayViewHolder, not the outer class of the same name.
				dayViewHolder = (DayViewHolder) convertView.getTag();
			}

			if (day != null) {

				dayViewHolder.tvDay.setText(day.getDay());

				// Every branch sets both the text color and the background because recycled views
				// would otherwise keep a previous cell's styling.
				if (day.isInMonth()) {
					// Column is position % 7; since each row starts on Sunday, 0 is Sunday (red)
					// and 6 is Saturday (blue).
					if (position % 7 == 0) {
						dayViewHolder.tvDay.setTextColor(Color.RED);
						dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in2));
					} else if (position % 7 == 6) {
						dayViewHolder.tvDay.setTextColor(Color.BLUE);
						dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in4));
					} else {
						dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in));
						dayViewHolder.tvDay.setTextColor(Color.BLACK);
					}
				} else {
					// Days of the neighbouring months are grey whatever their weekday.
					dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in3));
					dayViewHolder.tvDay.setTextColor(Color.GRAY);
				}

				// The today marker is set visible or gone on every bind, again because views are
				// recycled.
				if (Util.isToday(day.getDate())) {
					dayViewHolder.llToday.setVisibility(View.VISIBLE);
				} else {
					dayViewHolder.llToday.setVisibility(View.GONE);
				}
				
				
				

			}

			return convertView;
		}

		/**
		 * Integer division drops the remainder, so seven cells can fall a few pixels short of the
		 * full width.
		 */
		private int getCellWidthPx() {
			int width = mContext.getResources().getDisplayMetrics().widthPixels; // 화면해상도_가로길이(픽셀단위)
			int cellWidth = width / 7; // 7요일 기준

			return cellWidth;
		}

		private int getRestCellWidthPx() {
			int width = mContext.getResources().getDisplayMetrics().widthPixels; // 화면해상도_가로길이(픽셀단위)
			int cellWidth = width % 7; // 7요일 기준

			return cellWidth;
		}

		private int getCellHeightPx() {
			int height = mContext.getResources().getDisplayMetrics().heightPixels; // 화면해상도_세로높이(픽셀단위)
			int cellHeight = height / 12;

			return cellHeight;

		}

		/*-----------------------------------------------------------------------*/
		/*-----------------------------------------------------------------------*/
		/*------------------------------- Inner Class -------------------------*/
		/*-----------------------------------------------------------------------*/
		/*-----------------------------------------------------------------------*/
		public class DayViewHolder { // 달력에서 날짜를 출력하는 화면을 홀더패턴으로 구성
			public TextView tvDay;

			public LinearLayout llBackground;
			public LinearLayout llToday;
			public ImageView ivStatus;

		}

	}

	/**
	 * Separate from CalendarAdapter.DayViewHolder; it has no llToday field.
	 */
	public class DayViewHolder {
		public ImageView ivStatus;
		public LinearLayout llBackground;
		public TextView tvDay;
	}

}
