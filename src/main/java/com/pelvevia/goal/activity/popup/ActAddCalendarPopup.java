/*
 * Popup that records one entry for a goal on a chosen day and tells other screens to reload. The
 * goal id and the day come in through the intent. The goal's type decides which inputs are shown:
 * a start/end time range, a count plus a time, or no input for yes-type goals. Time pickers update
 * the shared start and end dates, and saveTime turns them into a CalendarData stored through
 * CalendarMgr. When an entry is stored, a broadcast is sent and the popup closes.
 */
package com.pelvevia.goal.activity.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelvevia.goal.R;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActAddCalendarPopup extends Activity implements View.OnClickListener
{
	GoalData mGoalData;
	Date mSelectDate;
	/**
	 * These defaults are replaced in initIntent by the selected date.
	 */
	Date mStartDate = new Date(System.currentTimeMillis());
	Date mEndDate = new Date(System.currentTimeMillis());
	
	LinearLayout llTypeTime;
	LinearLayout llTypeCount;
	EditText etCount;
	
	Button btnStartDate;
	Button btnEndDate;
	Button btnAddCalendar;
	Button btnStartCount;
	
	TextView tvTitle;
	
	private static final int DLG_PICK_START_TIME = 0;
	private static final int DLG_PICK_END_TIME = 1;
	private static final int DLG_PICK_START_TIME_COUNT = 2;
	/**
	 * Shared formats with no explicit Locale; the title format is chosen at run time by language.
	 */
	private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat SDF_TITLE = new SimpleDateFormat("yyyy년 MM월 dd일");
	private static SimpleDateFormat SDF_TITLE_ENG = new SimpleDateFormat("E, MMM d, yyyy");
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_calendar_popup);

		// initLayout must run first because initView writes into the views it finds. initIntent
		// must run before initView because initView reads mSelectDate and mGoalData.
		initLayout();
		initIntent();
		initView();
	}
	
	private void initIntent()
	{
		// If the extra is missing, -1 is passed to GoalMgr.get.
		long viewGoalId = getIntent().getLongExtra("view_goalid", -1);
		mGoalData = GoalMgr.getInstance().get(viewGoalId);
		mSelectDate = (Date)getIntent().getSerializableExtra("select_date");
		// Start and end begin as the selected day. The pickers later replace only their hour and
		// minute, so entries stay on that day.
		mStartDate = mSelectDate;
		mEndDate = mSelectDate;
	}
	
	private void initView()
	{
		String title = "";
		Locale myLocale = this.getResources().getConfiguration().locale;
		
		// A Korean locale gets the Korean date pattern; every other language gets the English one.
		if (myLocale.getLanguage().equalsIgnoreCase("ko"))
			title = SDF_TITLE.format(mSelectDate);
		else
			title = SDF_TITLE_ENG.format(mSelectDate);
		tvTitle.setText(title);
		
		// Goal types are stored as enum ordinals, so they are compared through ordinal().
		if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
			llTypeTime.setVisibility(View.VISIBLE);
			llTypeCount.setVisibility(View.GONE);
		} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
			llTypeTime.setVisibility(View.GONE);
			llTypeCount.setVisibility(View.VISIBLE);
		} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
			llTypeTime.setVisibility(View.GONE);
			llTypeCount.setVisibility(View.GONE);
			// A yes-type goal needs no input, so the button only records that it was done.
			btnAddCalendar.setText("실천하기");
		}
	}
	
	private void initLayout()
	{
		llTypeTime = (LinearLayout)findViewById(R.id.llTypeTime);
		llTypeCount = (LinearLayout)findViewById(R.id.llTypeCount);
		etCount = (EditText)findViewById(R.id.etCount);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		
		btnStartDate = (Button)findViewById(R.id.btn_start_date);
		btnEndDate = (Button)findViewById(R.id.btn_end_date);
		btnAddCalendar = (Button)findViewById(R.id.btn_add_calendar);
		btnStartCount = (Button)findViewById(R.id.btn_start_count);
		
		btnStartDate.setOnClickListener(this);
		btnEndDate.setOnClickListener(this);
		btnAddCalendar.setOnClickListener(this);
		btnStartCount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
			case R.id.btn_start_date:
				showDialog(DLG_PICK_START_TIME);
				break;
			case R.id.btn_end_date:
				showDialog(DLG_PICK_END_TIME);
				break;
			case R.id.btn_start_count:
				showDialog(DLG_PICK_START_TIME_COUNT);
				break; 
			case R.id.btn_add_calendar:
				// -1 means nothing was stored (bad input or already done), so the popup stays open
				// in those cases.
				if (saveTime() != -1)
					finish();
				break;
		}
	}
	
	private long saveTime()
	{
		long id = -1;
		if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
			// The cast applies to the millisecond difference, and the divisions then give whole
			// minutes. For example, 09:00 to 10:30 is 5,400,000 ms, which gives 90.
			int amount = (int)(mEndDate.getTime() - mStartDate.getTime())/1000/60;
			// This rejects an end time that equals the start, falls in the same minute, or comes
			// before the start.
			if (amount < 1) {
				Toast.makeText(this, getString(R.string.add_minute_least), Toast.LENGTH_SHORT).show();
				// This is the only branch that returns before the broadcast below.
				return id;
			}
			
			CalendarData calendar = new CalendarData();
			calendar.setGoal_id(mGoalData.getId());
			calendar.setSaveTime(amount);
			calendar.setSaveStartDate(mStartDate.getTime());
			calendar.setSaveEndDate(mEndDate.getTime());
			id = CalendarMgr.getInstance().addCalendar(calendar);
		} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
			if (TextUtils.isEmpty(etCount.getText())) {
				Toast.makeText(this, getString(R.string.input_count), Toast.LENGTH_SHORT).show();
			} else {
				CalendarData calendar = new CalendarData();
				calendar.setGoal_id(mGoalData.getId());
				// For count goals, the count is stored in the saveTime field.
				calendar.setSaveTime(Integer.parseInt(etCount.getText().toString()));
				calendar.setSaveStartDate(mStartDate.getTime());
				// A count entry is a single moment, so the start time is used as both ends.
				calendar.setSaveEndDate(mStartDate.getTime());
				id = CalendarMgr.getInstance().addCalendar(calendar);
			}
		} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
			// A yes-type goal can be recorded at most once per day. If that day already has a
			// total above zero, the popup closes and id stays -1.
			if (CalendarMgr.getInstance().getDaySaveTime(mGoalData, mStartDate) > 0)
			{
				Toast.makeText(this, getString(R.string.already_practice), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				CalendarData calendar = new CalendarData();
				calendar.setGoal_id(mGoalData.getId());
				calendar.setSaveTime(1);
				calendar.setSaveStartDate(mSelectDate.getTime());
				calendar.setSaveEndDate(mSelectDate.getTime());
				id = CalendarMgr.getInstance().addCalendar(calendar);
			}
		}
		
		// 저장 완료 브로드캐스트를 보낸다.
		Intent i = new Intent("com.pelvevia.goal.ACTION_SAVE_TIME");
		i.putExtra("view_goalid", mGoalData.getId());
		sendBroadcast(i);
		
		return id;
	}
	
	/**
	 * Each picker gets its own instance tied to the button that opened it. The button's id decides
	 * which date is changed and where the new time is shown.
	 */
	class OnTimeSetListenerImpl implements TimePickerDialog.OnTimeSetListener
	{
		Button btnTime;
		public OnTimeSetListenerImpl(final Button btn)
		{
			this.btnTime = btn;
		}
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			if (btnTime.getId() == R.id.btn_start_date)
			{
				Calendar cal = Calendar.getInstance();
				// Copies the current start date, so its day and seconds are kept and only the hour
				// and minute are replaced.
				cal.setTime(mStartDate);
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				
				mStartDate = cal.getTime();
				btnTime.setText(SDF_TIME.format(mStartDate));
			} 
			else if (btnTime.getId() == R.id.btn_end_date)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(mEndDate);
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				
				mEndDate = cal.getTime();
				btnTime.setText(SDF_TIME.format(mEndDate));
			} 
			else if (btnTime.getId() == R.id.btn_start_count)
			{
				Calendar cal = Calendar.getInstance();
				// The count picker shares mStartDate with the start-time picker, because the count
				// layout uses the start time as its moment.
				cal.setTime(mStartDate);
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				
				mStartDate = cal.getTime();
				btnTime.setText(SDF_TIME.format(mStartDate));
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Every picker opens at the current wall-clock time, not at the date already chosen.
		final Calendar c = Calendar.getInstance();
		
		switch (id)
		{
			case DLG_PICK_START_TIME:
				dialog = new TimePickerDialog(
					this,
					new OnTimeSetListenerImpl(btnStartDate),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE),
					true);
				break;
			case DLG_PICK_END_TIME:
				dialog = new TimePickerDialog(
					this,
					new OnTimeSetListenerImpl(btnEndDate),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE),
					true);
				break;
			case DLG_PICK_START_TIME_COUNT:
				dialog = new TimePickerDialog(
					this,
					new OnTimeSetListenerImpl(btnStartCount),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE),
					true);
				break; 
		}
		
		// An unknown id returns null, so no dialog is shown.
		return dialog;
	}
}
