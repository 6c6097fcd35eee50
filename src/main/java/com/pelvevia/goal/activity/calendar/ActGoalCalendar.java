/*
 * Shows a six-week month grid for one goal (found by the "view_goalid" extra) and lists the
 * records saved on the day the user taps. getCalendar fills mDayList with 42 DayInfo cells and
 * binds a new CalendarAdapter. That adapter marks each past day covered by the goal with an icon
 * based on the saved time CalendarMgr reports. Tapping a day loads that day's CalendarData through
 * CalendarMgr, and GroupSubjectSet fills mCalendarGroupList, which CalendarListAdapter reads to
 * place day headers. A second tap on the selected day, or a menu item, opens the add or delete
 * popup activity, and onActivityResult reloads the list and redraws the grid.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.popup.ActAddCalendarPopup;
import com.pelvevia.goal.activity.popup.ActDeleteCalendarPopup;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.CalendarGroupInfo;
import com.pelvevia.goal.data.DayInfo;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActGoalCalendar extends SherlockActivity implements View.OnClickListener {

	private static final String TAG = ActGoalCalendar.class.getSimpleName();

	/**
	 * The dialog id and the request codes live in separate spaces (showDialog ids and
	 * startActivityForResult codes), so DLG_EDIT_CALENDAR and REQ_ADD_CALENDAR can both be 1.
	 */
	private static final int DLG_EDIT_CALENDAR = 1;
	private static final int REQ_ADD_CALENDAR = 1;
	private static final int REQ_DELETE_CALENDAR = 2;

	// 22 : 50
	private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH : mm");

	// 20xx / xx / xx
	private static SimpleDateFormat SDF_DAY = new SimpleDateFormat("yyyy / MM / dd");

	/**
	 * The Korean-language patterns are used only when the locale's language is "ko"; SDF_TITLE_ENG
	 * and SDF_TITLE_ENG_1 are used for every other language.
	 */
	private static SimpleDateFormat SDF_TITLE = new SimpleDateFormat("yyyy년 MM월 dd일");

	private static SimpleDateFormat SDF_TITLE_1 = new SimpleDateFormat("yyyy년 MM월");

	private static SimpleDateFormat SDF_TITLE_ENG = new SimpleDateFormat("E, MMM d, yyyy");

	private static SimpleDateFormat SDF_TITLE_ENG_1 = new SimpleDateFormat("MMM, yyyy");

	// Main View
	TextView tvCurDate;
	ImageButton btnPrevYear;
	ImageButton btnNextYear;
	ImageButton btnPrevMonth;
	ImageButton btnNextMonth;
	Calendar mNextYearCalendar;
	Calendar mNextMonthCalendar;
	Calendar mLastMonthCalendar;
	Calendar mLastYearCalendar;
	Calendar mThisMonthCalendar;

	/**
	 * Stays null until the first grid tap; the add and delete menu items check for null before
	 * using it.
	 */
	DayInfo mSelectDate;

	private ListView mListView;

	private GridView mGvCalendar;

	/**
	 * Always holds 42 cells after getCalendar: some trailing days of the previous month, the whole
	 * current month, then leading days of the next month.
	 */
	private ArrayList<DayInfo> mDayList;

	private CalendarAdapter mCalendarAdapter;

	private CalendarListAdapter mListAdapter;

	private ArrayList<CalendarData> mCalendarDataList;
	private GoalData mGoalData;
	private TextView tvTitle;
	/**
	 * Holds one entry per CalendarData item, so a group's object appears once for each item in it;
	 * it must be emptied before each GroupSubjectSet call because that method only appends.
	 */
	ArrayList<CalendarGroupInfo> mCalendarGroupList = new ArrayList<CalendarGroupInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_calendar);

		// Must run before the title is set below, because tvTitle is only assigned inside
		// initLayout.
		this.initLayout();
		// -1 is the fallback when the extra is missing; the result goes to GoalMgr unchecked, and
		// mGoalData is dereferenced right after.
		long goal_id = getIntent().getLongExtra("view_goalid", -1);

		this.mGoalData = GoalMgr.getInstance().get(goal_id);

		this.tvTitle.setText(this.mGoalData.getTitle() + "(" + this.getResources().getString(R.string.calendar) + ")");
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(this.mGoalData.getTitle() + " " + this.getResources().getString(R.string.calendar));

		// 달력 날짜 클릭 하면..
		this.mGvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid's items are the DayInfo objects in mDayList, so changing the select
				// flag here changes the same objects the adapter draws.
				DayInfo info = (DayInfo) parent.getItemAtPosition(position);
				mSelectDate = info;

				// The first tap on a day selects it and loads its records; a tap on the day that
				// is already selected opens the edit dialog instead.
				if (!info.isSelect()) {
					// 사용자 선택 날짜 상태 값 초기화
					for (int i = 0; i < parent.getCount(); i++) {
						if (((DayInfo) parent.getItemAtPosition(i)).isSelect()) {
							((DayInfo) parent.getItemAtPosition(i)).setSelect(false);
						}
					}

					info.setSelect(true);
					mCalendarAdapter.notifyDataSetChanged();

					// A null result becomes an empty list, so doActionDelete can see "nothing to
					// delete" without a null check.
					mCalendarDataList = CalendarMgr.getInstance().getCalendarListByOneday(mGoalData, info.getDate());
					if (mCalendarDataList == null)
						mCalendarDataList = new ArrayList<CalendarData>();
					// Reset before GroupSubjectSet because that method appends to the list, and
					// CalendarListAdapter finds headers by looking through it.
					mCalendarGroupList = new ArrayList<CalendarGroupInfo>();
					GroupSubjectSet();
					mListAdapter = new CalendarListAdapter(ActGoalCalendar.this, R.layout.goal_status_list_item, mCalendarDataList);
					mListView.setAdapter(mListAdapter);

				} else {
					showDialog(DLG_EDIT_CALENDAR);
				}

			}
		});

		mDayList = new ArrayList<DayInfo>();
		mThisMonthCalendar = Calendar.getInstance();
		// Pinning the calendar to day 1 makes the DAY_OF_WEEK that getCalendar reads the weekday
		// of the first day of the month; month and year steps later start from day 1 as well.
		mThisMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		getCalendar(mThisMonthCalendar);
	}

	/**
	 * showDialog caches this dialog, so its title stays on the date it was built for until
	 * removeDialog drops it. Each button and a cancel drop it, so the next one is built for the
	 * date then selected.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		Locale locale;

		switch (id) {
		case DLG_EDIT_CALENDAR:

			// The title uses the Korean pattern only when the locale's language is "ko", the same
			// rule getCalendar uses for the month header.
			locale = getResources().getConfiguration().locale;

			String alertTitle = new String();
			if (locale.getLanguage().equalsIgnoreCase("ko")) {
				alertTitle = SDF_TITLE.format(this.mSelectDate.getDate());
			} else {
				alertTitle = SDF_TITLE_ENG.format(this.mSelectDate.getDate());
			}

			dlg = new AlertDialog.Builder(this).setTitle(alertTitle).setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActGoalCalendar.this.removeDialog(DLG_EDIT_CALENDAR);
					doActionAdd();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActGoalCalendar.this.removeDialog(DLG_EDIT_CALENDAR);
				}
			}).setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActGoalCalendar.this.removeDialog(DLG_EDIT_CALENDAR);
					doActionDelete();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ActGoalCalendar.this.removeDialog(DLG_EDIT_CALENDAR);

				}
			}).create();
			break;
		}

		return dlg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_ADD_CALENDAR:
		case REQ_DELETE_CALENDAR:

			// mSelectDate is always set here, because both popups are launched only after a day is
			// selected; the list is reloaded whatever resultCode the popup returns.
			mCalendarDataList = CalendarMgr.getInstance().getCalendarListByOneday(mGoalData, mSelectDate.getDate());
			if (mCalendarDataList == null)
				mCalendarDataList = new ArrayList<CalendarData>();
			mCalendarGroupList = new ArrayList<CalendarGroupInfo>();
			GroupSubjectSet();
			mListAdapter = new CalendarListAdapter(ActGoalCalendar.this, R.layout.goal_status_list_item, mCalendarDataList);
			mListView.setAdapter(mListAdapter);

			// Redraws the grid so the day's status icon reflects the saved time after an add or
			// delete.
			mCalendarAdapter.notifyDataSetChanged();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Locale locale;

		switch (id) {
		case DLG_EDIT_CALENDAR:

			locale = getResources().getConfiguration().locale;

			String alertTitle = new String();
			if (locale.getLanguage().equalsIgnoreCase("ko")) {
				alertTitle = SDF_TITLE.format(this.mSelectDate.getDate());
			} else {
				alertTitle = SDF_TITLE_ENG.format(this.mSelectDate.getDate());
			}

			dialog = new AlertDialog.Builder(this).setTitle(alertTitle).setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// /////////////////////////////////
					// 자식 액티비티 실행
					Intent i = new Intent(ActGoalCalendar.this, ActAddCalendarPopup.class);
					i.putExtra("view_goalid", mGoalData.getId());
					i.putExtra("select_date", mSelectDate.getDate());
					startActivityForResult(i, REQ_ADD_CALENDAR);
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// /////////////////////////////////
					// 자식 액티비티 실행
					Intent i = new Intent(ActGoalCalendar.this, ActDeleteCalendarPopup.class);
					i.putExtra("view_goalid", mGoalData.getId());
					i.putExtra("select_date", mSelectDate.getDate());
					startActivityForResult(i, REQ_ADD_CALENDAR);
				}
			}).create();
			break;
		}

		super.onPrepareDialog(id, dialog);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.calendar_view_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		case R.id.add:

			// Returning false when no day is selected tells the menu the item was not handled; the
			// toast asks the user to pick a date first.
			if (this.mSelectDate == null) {
				Toast.makeText(this, getResources().getString(R.string.select_date), Toast.LENGTH_SHORT).show();
				return false;
			} else {
				doActionAdd();
			}

			return true;
		case R.id.delete:

			if (this.mSelectDate == null) {
				Toast.makeText(this, getResources().getString(R.string.select_date), Toast.LENGTH_SHORT).show();
				return false;
			} else {
				doActionDelete();
			}

			return true;
		default:
			return true;
		}

	}

	private void doActionDelete() {
		// mCalendarDataList is the list loaded for the selected day, so an empty list means that
		// day has no records to delete and no popup opens.
		if (mCalendarDataList == null || mCalendarDataList.size() < 1) {
			// 삭제할 항목이 없다
			Toast.makeText(this, getResources().getString(R.string.no_delete_item), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 자식 액티비티 실행
			Intent i = new Intent(ActGoalCalendar.this, ActDeleteCalendarPopup.class);
			i.putExtra("view_goalid", mGoalData.getId());
			i.putExtra("select_date", mSelectDate.getDate());
			startActivityForResult(i, REQ_ADD_CALENDAR);
		}
	}

	private void doActionAdd() {

		// The popup gets the goal id and the selected day's Date as extras; onActivityResult
		// reloads the list when it returns.
		Intent i = new Intent(ActGoalCalendar.this, ActAddCalendarPopup.class);
		i.putExtra("view_goalid", mGoalData.getId());
		i.putExtra("select_date", mSelectDate.getDate());
		startActivityForResult(i, REQ_ADD_CALENDAR);

	}

	private void initLayout() {
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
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

		mListView = (ListView) this.findViewById(R.id.goal_status_list);

	}

	/**
	 * 주어진 달의 6주(42칸) 달력 날짜 목록을 만든다.
	 */
	private void getCalendar(Calendar calendar) {
		// Clears the list the current CalendarAdapter also holds; a new adapter is bound at the
		// end of this method.
		this.mDayList.clear();
		// 시작 요일 값 구하기
		int tmpStartDay = calendar.get(Calendar.DAY_OF_WEEK);
		// Steps back a month to read the previous month's length, then forward again; the calendar
		// is on day 1, so it lands on the same date.
		calendar.add(Calendar.MONTH, -1);
		int tmpLastMaxDay = calendar.getActualMaximum(Calendar.DATE);

		calendar.add(Calendar.MONTH, 1);
		int tmpThisMaxDay = calendar.getActualMaximum(Calendar.DATE);

		// 만약 일요일이면 전달에 요일을 넣어줌
		if (tmpStartDay == Calendar.SUNDAY) {
			// A Sunday start (DAY_OF_WEEK 1) becomes 8, so a full week of the previous month
			// always leads the grid; every month therefore shows 1 to 7 leading days. Example: a
			// month starting Wednesday (4) after a 30-day month gives a span start of 30 - (4 - 2)
			// = 28, and leading days 28, 29 and 30.
			tmpStartDay += 7;
		}

		// 전달 시작 날짜
		int tmpLastMonthSpanStartDay = tmpLastMaxDay - (tmpStartDay - 1 - 1);

		// The month header uses the "yyyy년 MM월" pattern for the "ko" language and "MMM, yyyy" for
		// all others.
		Locale locale = getResources().getConfiguration().locale;

		if (locale.getLanguage().equalsIgnoreCase("ko")) {
			tvCurDate.setText(SDF_TITLE_1.format(mThisMonthCalendar.getTime()));
		} else {
			tvCurDate.setText(SDF_TITLE_ENG_1.format(mThisMonthCalendar.getTime()));
		}

		// The temporary calendar keeps the current clock time, so each cell's Date carries the
		// time of day at which the grid was built; only the year, month and day are changed.
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.set(Calendar.MONTH, mThisMonthCalendar.get(Calendar.MONTH));
		tmpCalendar.set(Calendar.YEAR, mThisMonthCalendar.get(Calendar.YEAR));

		tmpCalendar.set(Calendar.DATE, 1);

		// Moves to the previous month so the leading loop can set that month's day numbers
		// directly.
		tmpCalendar.add(Calendar.MONTH, -1);
		DayInfo dayInfo;
		// 전달
		for (int i = 0; i < tmpStartDay - 1; i++) {
			// Counts up from the span start to the previous month's last day; with the example
			// above, i = 0, 1, 2 gives days 28, 29 and 30.
			int cur_day = tmpLastMonthSpanStartDay + i;
			dayInfo = new DayInfo();
			dayInfo.setDay(Integer.toString(cur_day));
			dayInfo.setInMonth(false);
			tmpCalendar.set(Calendar.DATE, cur_day);
			dayInfo.setDate(tmpCalendar.getTime());
			mDayList.add(dayInfo);
		}
		// After the leading loop the calendar sits on the previous month's last day, so one more
		// day moves it to the 1st of the displayed month.
		tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);

		// 금월
		for (int i = 1; i <= tmpThisMaxDay; i++) {
			// Cells of the displayed month are the only ones with inMonth true; the adapter draws
			// the others gray.
			dayInfo = new DayInfo();
			dayInfo.setDay(Integer.toString(i));
			dayInfo.setInMonth(true);
			tmpCalendar.set(Calendar.DATE, i);
			dayInfo.setDate(tmpCalendar.getTime());
			mDayList.add(dayInfo);
		}
		// Moves from the displayed month's last day to the 1st of the next month for the trailing
		// cells.
		tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);

		// 다음달
		for (int i = 1; i < 42 - (tmpThisMaxDay + tmpStartDay - 1) + 1; i++) {
			// The trailing count is 42 minus the cells used so far. Example: a 31-day month
			// starting Wednesday has 3 leading days, so 42 - (31 + 4 - 1) = 8 trailing days.
			dayInfo = new DayInfo();
			dayInfo.setDay(Integer.toString(i));
			dayInfo.setInMonth(false);
			tmpCalendar.set(Calendar.DATE, i);
			dayInfo.setDate(tmpCalendar.getTime());
			mDayList.add(dayInfo);
		}

		// A new adapter is bound on every rebuild, so the grid always draws the freshly built
		// mDayList.
		initCalendarAdapter();
	}

	private Calendar getLastMonth(Calendar calendar) {
		// Setting day 1 before the step keeps the result on the 1st, so getCalendar reads the
		// first weekday; onClick follows each of these steps with getCalendar, which writes
		// tvCurDate again in the locale's format.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.MONTH, -1); // 이전달 계산
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + this.getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1)
				+ this.getResources().getString(R.string.month));

		return calendar;
	}

	private Calendar getNextMonth(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.MONTH, 1); // 다음달 계산
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + this.getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1)
				+ this.getResources().getString(R.string.month));

		return calendar;
	}

	private Calendar getLastYear(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.YEAR, -1); // 이전 해 계산
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + this.getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1)
				+ this.getResources().getString(R.string.month));

		return calendar;
	}

	private Calendar getNextYear(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.YEAR, 1); // 다음 해 계산
		tvCurDate.setText(mThisMonthCalendar.get(Calendar.YEAR) + this.getResources().getString(R.string.year) + " " + (mThisMonthCalendar.get(Calendar.MONTH) + 1)
				+ this.getResources().getString(R.string.month));

		return calendar;
	}

	private void initCalendarAdapter() {
		mCalendarAdapter = new CalendarAdapter(this, R.layout.day, mDayList);
		mGvCalendar.setAdapter(mCalendarAdapter);
	}

	/**
	 * Draws one cell per DayInfo: day number, background and text color, status icon and today
	 * marker; the view holder lets recycled cells skip the findViewById lookups.
	 */
	public class CalendarAdapter extends BaseAdapter {
		private Context mContext;

		private LayoutInflater mLiInflater;

		private ArrayList<DayInfo> mDayList;

		private int mResource;

		public CalendarAdapter(Context context, int textResource, ArrayList<DayInfo> dayList) {
			this.mContext = context;
			this.mDayList = dayList;
			this.mResource = textResource;
			mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Every item reports id 0; the grid's click handler uses the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayInfo day = mDayList.get(position);
			DayViewHolder dayViewHolder;

			if (convertView == null) {
				convertView = mLiInflater.inflate(mResource, null);
				// Every cell gets a fixed size from the screen: width / 7 and height / 12.
				// Example: a 1080 x 1920 screen gives 154 x 160 pixel cells.
				convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthPx(), getCellHeightPx()));
				dayViewHolder = new DayViewHolder();
				dayViewHolder.llBackground = (LinearLayout) convertView.findViewById(R.id.day_cell_ll_background);
				dayViewHolder.tvDay = (TextView) convertView.findViewById(R.id.day_cell_tv_day);

				dayViewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.day_cell_iv_day);
				dayViewHolder.llToday = (LinearLayout) convertView.findViewById(R.id.ll_today);
				convertView.setTag(dayViewHolder);
			} else {
				dayViewHolder = (DayViewHolder) convertView.getTag();
			}

			// Every field below is set on each call, so a recycled cell never keeps a previous
			// day's icon, colors or today marker.
			if (day != null) {
				dayViewHolder.tvDay.setText(day.getDay());

				/**
				 * 목표 시작 날짜 이후이고 현재 시각 이전이며 수행 요일에 포함됨
				 */
				if (day.getDate().getTime() >= mGoalData.getStartDate().getTime() && day.getDate().getTime() <= System.currentTimeMillis()
						&& Util.isIncludeDay(day.getDate().getDay() + 1, mGoalData.getDateRotate())) {
					// The icon appears only for days on or after the goal's start date, no later
					// than now, and on a weekday the goal includes. Date.getDay() counts Sunday as
					// 0, so adding 1 gives Calendar's 1 (Sunday) to 7 (Saturday).
					dayViewHolder.ivStatus.setVisibility(View.VISIBLE);

					int saveTime = CalendarMgr.getInstance().getDaySaveTime(mGoalData, day.getDate());
					// With no average time set (below 1), any saved time earns the circle and zero
					// earns the X.
					if (mGoalData.getAverageTime() < 1) {
						if (saveTime > 0) {
							dayViewHolder.ivStatus.setImageDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.circle));
						} else {
							dayViewHolder.ivStatus.setImageDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.xx));
						}
					} else {
						// With an average time set, a day reaching it gets the circle, a day with
						// some but less time gets the triangle, and a day with none gets the X.
						// Example: average 30, saved 10 gives the triangle.
						if (saveTime >= mGoalData.getAverageTime()) {
							dayViewHolder.ivStatus.setImageDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.circle));
						} else if (saveTime > 0 && saveTime < mGoalData.getAverageTime()) {
							dayViewHolder.ivStatus.setImageDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.triangle));
						} else {
							dayViewHolder.ivStatus.setImageDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.xx));
						}
					}

				} else {
					dayViewHolder.ivStatus.setVisibility(View.GONE);
				}

				// The grid starts on Sunday, so column position % 7 == 0 is Sunday (red) and 6 is
				// Saturday (blue); a selected cell keeps these colors on the selection background.
				if (day.isSelect()) {
					dayViewHolder.llBackground.setBackgroundDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.calendar_linear_select));
					if (position % 7 == 0) {
						dayViewHolder.tvDay.setTextColor(Color.RED);
					} else if (position % 7 == 6) {
						dayViewHolder.tvDay.setTextColor(Color.BLUE);
					} else {
						dayViewHolder.tvDay.setTextColor(Color.BLACK);
					}
				} else {
					// Days outside the displayed month all get the gray style whatever their
					// weekday.
					if (day.isInMonth()) {
						if (position % 7 == 0) {
							dayViewHolder.tvDay.setTextColor(Color.RED);
							dayViewHolder.llBackground.setBackgroundDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.calendar_linear_in2));
						} else if (position % 7 == 6) {
							dayViewHolder.tvDay.setTextColor(Color.BLUE);
							dayViewHolder.llBackground.setBackgroundDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.calendar_linear_in4));
						} else {
							dayViewHolder.llBackground.setBackgroundDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.calendar_linear_in));
							dayViewHolder.tvDay.setTextColor(Color.BLACK);
						}
					} else {

						dayViewHolder.llBackground.setBackgroundDrawable(ActGoalCalendar.this.getResources().getDrawable(R.drawable.calendar_linear_in3));
						dayViewHolder.tvDay.setTextColor(Color.GRAY);
					}
				}

				// The today marker is drawn independently of selection and month, so it can show
				// on a selected cell.
				if (Util.isToday(day.getDate())) {
					dayViewHolder.llToday.setVisibility(View.VISIBLE);

				} else {
					dayViewHolder.llToday.setVisibility(View.GONE);
				}

			}
			return convertView;
		}

		public class DayViewHolder {
			public LinearLayout llBackground;
			public TextView tvDay;
			public LinearLayout llToday; // 오늘 항목 표현
			// 진행 상태를 나타내는 ImageView
			public ImageView ivStatus;
		}

		/**
		 * Integer division drops the remainder, so seven cells can fall a few pixels short of the
		 * full screen width.
		 */
		private int getCellWidthPx() {
			int width = this.mContext.getResources().getDisplayMetrics().widthPixels;
			int cellWidth = width / 7;
			return cellWidth;
		}

		private int getRestCellWidthPx() {
			int width = this.mContext.getResources().getDisplayMetrics().widthPixels;
			int cellWidth = width % 7;
			return cellWidth;
		}

		/**
		 * Uses a twelfth of the full screen height per cell, so the six grid rows take half the
		 * screen.
		 */
		private int getCellHeightPx() {
			int height = this.mContext.getResources().getDisplayMetrics().heightPixels;
			int cellHeight = height / 12;
			return cellHeight;
		}
	}

	/**
	 * Draws one record of the selected day, plus a day header on the first row of each group found
	 * in mCalendarGroupList.
	 */
	private class CalendarListAdapter extends ArrayAdapter<CalendarData> {

		private String prevHeader = null;

		public CalendarListAdapter(Context context, int textViewResourceId, ArrayList<CalendarData> objects) {
			super(context, textViewResourceId, objects);

		}

		/**
		 * The text below depends on the goal type: start and end times with hours and minutes for
		 * time goals, a start time and count for count goals, and the full date for yes/no goals.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CalendarItemHolder holder;
			CalendarData data = getItem(position);
			if (convertView != null) {
				holder = (CalendarItemHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.goal_status_list_item, null);
				holder = new CalendarItemHolder();
				holder.llListItem = (LinearLayout) convertView.findViewById(R.id.list_item);
				holder.llTitleDay = (LinearLayout) convertView.findViewById(R.id.status_title);
				holder.tvDayPeriod = (TextView) convertView.findViewById(R.id.status_day);
				holder.tvTotalTime = (TextView) convertView.findViewById(R.id.status_totaltime);
				holder.tvTimerPeriod = (TextView) convertView.findViewById(R.id.status_timeperiod);
				holder.tvTimeAmount = (TextView) convertView.findViewById(R.id.status_timeamount);

				convertView.setTag(holder);
			}

			// Both strings start empty, so a yes/no record with no saved time clears any amount
			// text left in a recycled row.
			String goalPeriod = "";
			String goalAmount = "";
			if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
				goalPeriod = SDF_TIME.format(new Date(data.getSaveStartDate())) + "~" + SDF_TIME.format(new Date(data.getSaveEndDate()));
				// saveTime is split into hours and minutes. Example: 95 gives 1 and 35.
				goalAmount = String.valueOf(data.getSaveTime() / 60) + getString(R.string.add_time) + " " + String.valueOf(data.getSaveTime() % 60) + getString(R.string.add_minute);
			} else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
				goalPeriod = SDF_TIME.format(new Date(data.getSaveStartDate()));
				goalAmount = String.valueOf(data.getSaveTime()) + getString(R.string.count);
			} else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
				Locale locale = getResources().getConfiguration().locale;
				String alertTitle = new String();
				if (locale.getLanguage().equalsIgnoreCase("ko")) {
					alertTitle = SDF_TITLE.format(new Date(data.getSaveStartDate()));
				} else {
					alertTitle = SDF_TITLE_ENG.format(new Date(data.getSaveStartDate()));
				}
				goalPeriod = alertTitle;

				if (data.getSaveTime() > 0) {
					goalAmount = getString(R.string.yesno);
				}
			}

			holder.tvTimerPeriod.setText(goalPeriod);

			holder.tvTimeAmount.setText(goalAmount);

			// Finds the group by the subject that GroupSubjectSet wrote into this record; with no
			// match the header's visibility is left unchanged.
			CalendarGroupInfo info = getGroupInfoByData(data);

			if (info != null) {
				// The header shows only on the group's first row, and never for yes/no goals. Its
				// total is shown as hours and minutes for time goals and as a count for count
				// goals.
				if (position == info.getStartPos() && mGoalData.getGoalType() != GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
					holder.llTitleDay.setVisibility(View.VISIBLE);
					holder.tvDayPeriod.setText(data.getGroupSubject());

					if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
						holder.tvTotalTime.setText((info.getTotalTime() / 60) + getString(R.string.add_time) + " " + info.getTotalTime() % 60 + getString(R.string.add_minute));

					} else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
						holder.tvTotalTime.setText(info.getTotalTime() + getString(R.string.count));
					}

					holder.llTitleDay.setTag(info);

				} else {
					holder.llTitleDay.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * View holder for a list row, kept in the row's tag so a recycled row skips its findViewById
	 * lookups.
	 */
	private class CalendarItemHolder {
		private LinearLayout llListItem;
		private LinearLayout llTitleDay;
		private TextView tvDayPeriod;
		private TextView tvTotalTime;
		private TextView tvTimerPeriod;
		private TextView tvTimeAmount;
	}

	public class DayViewHolder {
		public ImageView ivStatus;
		public LinearLayout llBackground;
		public TextView tvDay;
	}

	@Override
	public void onClick(View v) {
		// Each button steps mThisMonthCalendar by a month or a year and then rebuilds the 42-cell
		// grid for the new month.
		switch (v.getId()) {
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

	public CalendarGroupInfo getGroupInfoByData(CalendarData data) {
		CalendarGroupInfo info = null;

		// Compares titles ignoring case and returns the first match. Items of one group share a
		// group object, so the first match is that group; null means no group has the title.
		for (int i = 0; i < this.mCalendarGroupList.size(); i++) {
			if (this.mCalendarGroupList.get(i).getTitle().equalsIgnoreCase(data.getGroupSubject())) {
				info = mCalendarGroupList.get(i);
				break;
			}
		}
		return info;
	}

	/**
	 * Groups consecutive records by start day, so it expects mCalendarDataList ordered by day.
	 * Example: records at 09:00 (30) and 14:00 (20) on the same day form one group with start 0,
	 * end 1 and total 50.
	 */
	private void GroupSubjectSet() {
		String curGroupTitle = null;
		CalendarGroupInfo groupInfo = null;

		if (this.mCalendarDataList == null)
			return;

		for (int i = 0; i < this.mCalendarDataList.size(); i++) {

			// Zeroes the hours, minutes and seconds in local time; SDF_DAY only formats the date,
			// so the time part does not change the title.
			Date Startdate = getDeleteTimeDate(mCalendarDataList.get(i).getSaveStartDate());
			// The first record always opens a group, which lets the else branch compare against a
			// title that is already set.
			if (i == 0) {
				curGroupTitle = SDF_DAY.format(Startdate);
				groupInfo = new CalendarGroupInfo(curGroupTitle, i, i, (int) mCalendarDataList.get(i).getSaveTime());

			} else {

				// A record on the same day extends the current group's end position, item count
				// and total time; a new day opens a new group starting and ending at i.
				if (curGroupTitle.equalsIgnoreCase(SDF_DAY.format(Startdate))) {

					groupInfo.setItemCount(groupInfo.getItemCount() + 1);
					groupInfo.setEndPos((i));
					int totalTime = groupInfo.getTotalTime();
					groupInfo.setTotalTime((int) (mCalendarDataList.get(i).getSaveTime()) + totalTime);

				} else {

					curGroupTitle = SDF_DAY.format(Startdate);
					groupInfo = new CalendarGroupInfo(curGroupTitle, i, i, (int) mCalendarDataList.get(i).getSaveTime());

				}

			}

			// Each record stores its group title, which getGroupInfoByData matches later when the
			// row is drawn.
			mCalendarDataList.get(i).setGroupSubject(curGroupTitle);
			// Adds the current group once per record, so a group of n records appears n times in
			// mCalendarGroupList as the same object.
			mCalendarGroupList.add(groupInfo);
		}

	}

	/**
	 * Builds a Date from epoch milliseconds and clears the hour, minute and second fields with
	 * Date's setters, which work in the default time zone.
	 */
	private Date getDeleteTimeDate(long saveStartDate) {
		Date date = new Date(saveStartDate);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		return date;
	}

}
