/*
 * Shows a six-week month grid for picking a date and hands the picked day back to the hosting
 * activity. onCreateView builds the view; getCalendar then fills mDayList with 42 DayInfo cells
 * and installs a new CalendarAdapter over that list. The cells are the tail of the previous month,
 * every day of the shown month and the head of the next. The four arrow buttons move the shared
 * month Calendar to day 1 of the previous or next month or year and rebuild the grid. Tapping any
 * cell puts its time in milliseconds into the result intent and finishes the activity.
 */
package com.pelvevia.goal.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.DayInfo;
import com.pelvevia.goal.ext.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AddCalendarFragment extends SherlockFragment implements View.OnClickListener {

	private static SimpleDateFormat SDF_TITLE = new SimpleDateFormat("yyyy년 MM월 dd일");
	private static SimpleDateFormat SDF_TITLE_ENG = new SimpleDateFormat("E, MMM d, yyyy");
	private static SimpleDateFormat SDF_TITLE_1 = new SimpleDateFormat("yyyy년 MM월");
	private static SimpleDateFormat SDF_TITLE_ENG_1 = new SimpleDateFormat("MMM, yyyy");
	
	/**
	 * Key of the long extra put into the result intent when a cell is tapped.
	 */
	public static final String EXTRA_SELECT_DATE = "select_date";

	private static final int DLG_SELECT_DATE = 1; 

	private GridView mGvCalendar;
	private CalendarAdapter mCalendarAdapter;
	Calendar mLastYearCalendar;
	Calendar mLastMonthCalendar;
	Calendar mNextMonthCalendar;
	Calendar mNextYearCalendar;

	ImageButton btnPrevYear;
	ImageButton btnNextYear;
	ImageButton btnPrevMonth;
	ImageButton btnNextMonth;
	
	TextView tvCurDate;
	DayInfo mSelectDate;

	/**
	 * Cleared and refilled by every getCalendar call; the adapter holds this same list.
	 */
	private ArrayList<DayInfo> mDayList = new ArrayList<DayInfo>();

	Calendar mThisMonthCalendar;

	/**
	 * The calendar is kept by reference and changed in place by the navigation methods and
	 * getCalendar. The system recreates fragments through the empty constructor, which leaves
	 * mThisMonthCalendar null until onCreateView reads the month kept in the arguments.
	 */
	public AddCalendarFragment(Calendar val) {
		mThisMonthCalendar = val;
	}
	public AddCalendarFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The index and the month go into the arguments, so a fragment the system recreates shows
	 * the same month.
	 */
	public static AddCalendarFragment newInstance(int index, Calendar calendar) {
		AddCalendarFragment f = new AddCalendarFragment(calendar);

		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putSerializable("calendar", calendar);
		f.setArguments(args);

		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.calendar_fragment, container, false);
		
		
		
		// Must run before getCalendar, which writes tvCurDate and sets the adapter on mGvCalendar.
		initLayout(view);

		mGvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Cells from the next or previous month carry full dates too, so tapping a gray
				// cell returns a day in that month.
				DayInfo info = (DayInfo)parent.getItemAtPosition(position);
				
				mSelectDate = info;
				
				Intent i = new Intent();
				i.putExtra(EXTRA_SELECT_DATE, mSelectDate.getDate().getTime());
				getActivity().setResult(Activity.RESULT_OK,i);
				getActivity().finish();
			}
		});
		
		if (mThisMonthCalendar == null)
			mThisMonthCalendar = (Calendar) getArguments().getSerializable("calendar");
		getCalendar(mThisMonthCalendar);
		
		return view;
	}

	
	private void initLayout(View view) {
		

		mGvCalendar = (GridView) view.findViewById(R.id.goal_gridview);
		tvCurDate = (TextView) view.findViewById(R.id.goal_textview);
		
		btnPrevYear = (ImageButton) view.findViewById(R.id.goal_prevYear);
		btnNextYear = (ImageButton) view.findViewById(R.id.goal_nextYear);
		btnPrevMonth = (ImageButton) view.findViewById(R.id.goal_prevMonth);
		btnNextMonth = (ImageButton) view.findViewById(R.id.goal_nextMonth);
		
		btnPrevYear.setOnClickListener(this);
		btnNextYear.setOnClickListener(this);
		btnPrevMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		
	}


	/**
	 * Example with a 30-day month whose 1st is a Wednesday (4) after a 31-day month: 3 leading
	 * cells 29, 30, 31, then 1 to 30, then 9 trailing cells, 42 in all.
	 */
	public void getCalendar(Calendar thisMonthCalendar) {
		mThisMonthCalendar = thisMonthCalendar;
		
		mDayList.clear();
		// thisMonthFirstDay holds DAY_OF_WEEK (1 Sunday to 7 Saturday) of the calendar's current
		// date. The grid lines up only when that date is the 1st; the navigation methods set day 1
		// before calling here.
		int thisMonthFirstDay = thisMonthCalendar.get(Calendar.DAY_OF_WEEK);

		// The calendar is changed in place; stepping back and then forward from day 1 leaves it on
		// the same month.
		thisMonthCalendar.add(Calendar.MONTH, -1);
		int lastMonthLastDay = thisMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		thisMonthCalendar.add(Calendar.MONTH, 1);
		int thisMonthLastDay = thisMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// A month starting on Sunday gets a full leading week instead of none, so the leading loop
		// always runs at least once and leaves addCal on the last day of the previous month.
		if(thisMonthFirstDay == Calendar.SUNDAY){
			thisMonthFirstDay +=7;
		}
		// Gives the first leading date; with first day 4 and 31 days: 31 - (3 - 1) = 29.
		lastMonthLastDay -= (thisMonthFirstDay -1) - 1;

		Locale locale = getActivity().getResources().getConfiguration().locale;
        if (locale.getLanguage().equalsIgnoreCase("ko")){
        	tvCurDate.setText(SDF_TITLE_1.format(mThisMonthCalendar.getTime()));
        }else{
        	tvCurDate.setText(SDF_TITLE_ENG_1.format(mThisMonthCalendar.getTime()));
        }
		
		// addCal keeps the current time of day, so every cell's Date carries that time.
		Calendar addCal = Calendar.getInstance(); 
		
		addCal.set(Calendar.MONTH, mThisMonthCalendar.get(Calendar.MONTH));
		addCal.set(Calendar.YEAR, mThisMonthCalendar.get(Calendar.YEAR));
		// Day 1 is set before the month is moved so the move lands in the intended month.
		addCal.set(Calendar.DAY_OF_MONTH,1);
		
		// 저번달
		addCal.add(Calendar.MONTH, -1);
		// Runs thisMonthFirstDay - 1 times, for the days before the 1st in the first row.
		for (int i = 0; i < thisMonthFirstDay - 1; i++) {
			int date = lastMonthLastDay + i;

			DayInfo day = new DayInfo();
			day.setDay(Integer.toString(date));
			day.setInMonth(false);
			addCal.set(Calendar.DAY_OF_MONTH,date);
			
			day.setDate(addCal.getTime());
			
			mDayList.add(day);
			
			
			Log.i("TTTT", " mDayList1 : " + mDayList.get(i).getDate());
		}
		
		// 이번달
		addCal.add(Calendar.DATE, 1);
		// addCal now sits on the 1st of the shown month, one day after the last leading date.
		for (int i = 1; i <= thisMonthLastDay; i++) {
			
			DayInfo day = new DayInfo();
			day.setDay(Integer.toString(i));
			day.setInMonth(true);
			addCal.set(Calendar.DAY_OF_MONTH,i);
			day.setDate(addCal.getTime());
			
			mDayList.add(day);
			Log.i("TTTT", " mDayList2 : " + mDayList.get(i).getDate());
		}
		
		// 다음달

		addCal.add(Calendar.DATE, 1);
		// Runs 42 - (thisMonthLastDay + thisMonthFirstDay - 1) times; addCal was moved from the
		// month's last day to the 1st of the next month.
		for (int i = 1; i < 42 - (thisMonthLastDay + thisMonthFirstDay - 1) + 1; i++) {
			
			DayInfo day = new DayInfo();
			day.setDay(Integer.toString(i));
			day.setInMonth(false);
			
			addCal.set(Calendar.DAY_OF_MONTH,i);
			day.setDate(addCal.getTime());
			
			mDayList.add(day);
			Log.i("TTTT", " mDayList3 : " + mDayList.get(i).getDate());

		}
		initCalendarAdapter();
	}
	/**
	 * Setting day 1 before the move keeps Calendar.add from clamping a day such as the 31st and
	 * gives getCalendar the 1st it needs.
	 */
	private Calendar getLastMonth( Calendar c){
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		c.add(Calendar.MONTH, -1);
		
		// From onClick, mThisMonthCalendar is the same object as c, so this shows the new month;
		// getCalendar then replaces the text with its locale-dependent title.
		tvCurDate.setText(String.valueOf(mThisMonthCalendar.get(Calendar.YEAR)) + getResources().getString(R.string.year)+ " " + (mThisMonthCalendar.get(Calendar.MONTH)+1) + getResources().getString(R.string.month));
		return c;
	}
	private Calendar getNextMonth( Calendar c){
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		c.add(Calendar.MONTH, 1);
		
		tvCurDate.setText(String.valueOf(mThisMonthCalendar.get(Calendar.YEAR)) + getResources().getString(R.string.year)+ " " + (mThisMonthCalendar.get(Calendar.MONTH)+1) + getResources().getString(R.string.month));
		return c;
	}
	private Calendar getLastYear( Calendar c){
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		c.add(Calendar.YEAR, -1);
		
		tvCurDate.setText(String.valueOf(mThisMonthCalendar.get(Calendar.YEAR)) + getResources().getString(R.string.year)+ " " + (mThisMonthCalendar.get(Calendar.MONTH)+1) + getResources().getString(R.string.month));
		return c;
	}
	private Calendar getNextYear( Calendar c){
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		c.add(Calendar.YEAR, 1);
		
		tvCurDate.setText(String.valueOf(mThisMonthCalendar.get(Calendar.YEAR)) + getResources().getString(R.string.year)+ " " + (mThisMonthCalendar.get(Calendar.MONTH)+1) + getResources().getString(R.string.month));
		return c;
	}
	
	/**
	 * A new adapter is built on every rebuild over the shared mDayList.
	 */
	private void initCalendarAdapter() {
	
		mCalendarAdapter = new CalendarAdapter(getActivity(), R.layout.day, mDayList);
		mGvCalendar.setAdapter(mCalendarAdapter);
		
		
	}

	public class CalendarAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLiInflater;
		private ArrayList<DayInfo> mDayList;
		private int mResource;

		public CalendarAdapter(Context context, int textViewResourceId,
				ArrayList<DayInfo> dayList) {

			mContext = context;
			mDayList = dayList;
			mResource = textViewResourceId;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DayInfo day = mDayList.get(position);
			// Inside the adapter this name resolves to the nested DayViewHolder, which has llToday;
			// the outer class of the same name does not.
			DayViewHolder dayViewHolder = null;

			if (convertView == null) {
				convertView = mLiInflater.inflate(mResource, null);

				// Size is set only when a cell is inflated; a recycled cell keeps it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthPx(), getCellHeightPx()));
				
				dayViewHolder = new DayViewHolder();
				dayViewHolder.llBackground = (LinearLayout)convertView.findViewById(R.id.day_cell_ll_background);
				dayViewHolder.llToday = (LinearLayout)convertView.findViewById(R.id.ll_today);
				dayViewHolder.tvDay = (TextView)convertView.findViewById(R.id.day_cell_tv_day);
				dayViewHolder.ivStatus = (ImageView)convertView.findViewById(R.id.day_cell_iv_day);
				convertView.setTag(dayViewHolder);
			} else {
				dayViewHolder = (DayViewHolder) convertView.getTag();
			}


			if (day != null) {
				dayViewHolder.tvDay.setText(day.getDay());
				
				if(day.isInMonth()){
					// Column 0 is Sunday because the leading count is DAY_OF_WEEK - 1, so Sundays
					// show red and Saturdays (column 6) blue.
					if (position % 7 == 0) {
						dayViewHolder.tvDay.setTextColor(Color.RED);	
						dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in2));
					}else if (position % 7 == 6) {
						dayViewHolder.tvDay.setTextColor(Color.BLUE);
						dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in4));
					}else {
						dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in));
						dayViewHolder.tvDay.setTextColor(Color.BLACK);
					}
					
				} else {	
					// Days outside the shown month are gray whatever their column.
					dayViewHolder.llBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_linear_in3));
					dayViewHolder.tvDay.setTextColor(Color.GRAY);
				}
				
				
				//Today setBackground
				if(Util.isToday(day.getDate())){
					dayViewHolder.llToday.setVisibility(View.VISIBLE);
				} else {					
					dayViewHolder.llToday.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		public class DayViewHolder {
			public LinearLayout llBackground;
			public LinearLayout llToday;
			public TextView tvDay;
			public ImageView ivStatus;
		}

		/**
		 * Example: a 1080-pixel-wide screen gives 154-pixel cells, with 2 pixels left over.
		 */
		private int getCellWidthPx() {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int cellWidth = width / 7;

			return cellWidth;
		}

		private int getRestCellWidthPx() {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			
			int restWidth = width % 7;
			
			
			return restWidth;
		}

		private int getCellHeightPx() {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int height = metrics.heightPixels;
			// Example: a 1920-pixel-high screen gives 160-pixel cells.
			int cellHeight = height/12;
			return cellHeight;
		}
	}

	public class DayViewHolder {
		public LinearLayout llBackground;
		public TextView tvDay;
		public ImageView ivStatus;
	}

	/**
	 * Each navigation case moves the shared calendar in place, stores it back and rebuilds the
	 * grid from it.
	 */
	@Override
	public void onClick(View v) {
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
		default:
			break;
		}  	
		
	}
	
}
