/*
 * Shows one yes/no goal and lets the user mark any chosen day as done or not done. onCreate reads
 * the goal id from the launching intent and loads the goal from GoalMgr. setLayoutData then fills
 * the views from that goal and from the day totals in CalendarMgr. The yes and no buttons add or
 * remove CalendarMgr records for the day picked in the date dialog (today by default), redraw, and
 * broadcast ACTION_SAVE_TIME. A receiver registered here redraws whenever that broadcast arrives,
 * and the menu opens the calendar, editor or delete dialog for the same goal.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.calendar.ActGoalCalendar;
import com.pelvevia.goal.activity.main.ActMainFragment;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActYesGoalView extends SherlockActivity implements View.OnClickListener
{
	private static final String TAG = ActYesGoalView.class.getSimpleName();

	private static final int DLG_PICK_START_TIME = 0;
	private static final int DLG_PICK_END_TIME = 1;
	private static final int DLG_ALERT_DIALOG = 2;
	private static final int DLG_ALERT_SAVE = 3;

	private static final int DLG_ALERT_DELETE = 4;
	private static final int DLG_PICK_DATE = 5;
	public static final int REQ_GET_CALENDAR = 0;
	private static final int REQ_EDITGOAL = 1;

	private static SimpleDateFormat SDF_DATE = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat SDF_DATE_EN = new SimpleDateFormat(
			"MMM d, yyyy");
	private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm");

	/**
	 * Never assigned or read in the shown code.
	 */
	private SAVE_MODE mSaveMode;

	private GoalData mGoalData;

	private TextView tvTitle, tvGoalTime, tvPercent, tvRotateDate, tvTime,
			tvDate, tvTotalPeriod, tvTodayTime, tvGuide1, tvGuide2;

	private Button btnAddCalendar, btnStartTime, btnEndTime;

	private ImageButton btnYes, btnNo, btnViewList;
	private ProgressBar mGoalTimeBar, mTodayTimeBar;
	/**
	 * Both hold the day that yes or no acts on, starting at the moment the activity is created;
	 * only the date dialog changes them, always to the same instant.
	 */
	private Date mStartDate = new Date(System.currentTimeMillis()), mEndDate = new Date(
			System.currentTimeMillis());

	private DecimalFormat mTimeFormat = new DecimalFormat("00");

	private enum TIMER_STATUS
	{
		TIMER_STATUS_START, TIMER_STATUS_STOP
	}

	private enum SAVE_MODE
	{
		SAVE_MODE_TIMER, SAVE_MODE_INPUT
	}

	private TextView mCounter;
	/**
	 * Stays null when onCreate returns early for a missing goal id, which is why onDestroy checks
	 * it before unregistering.
	 */
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_yes_view);
		initLayout();
		setGoalData();
		// Without a goal id setGoalData has finished the screen, and there is nothing to show.
		if (isFinishing())
			return;
		setLayoutData();
		addReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Unregistering a receiver that was never registered throws, so the null check covers
		// activities finished in onCreate.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}

	private void addReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");
		receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Any goal id other than -1 triggers a redraw, not only this goal's id, so saves
				// on other screens also refresh this one. The broadcast that saveTime sends
				// reaches this receiver too, so each save redraws twice.
				if (intent.getAction().equals("com.pelvevia.goal.ACTION_SAVE_TIME"))
				{
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1)
					{
						setLayoutData();
					}
				}
			}
		};
		registerReceiver(receiver, intentFilter);
	}

	private void setGoalData()
	{
		Intent intent = getIntent();
		// A missing extra yields -1, and finish() only marks the activity as finishing, so the
		// lookup below still runs before onCreate checks isFinishing.
		long goalId = intent.getLongExtra("goal_id", -1);
		if (goalId < 0)
			finish();
		mGoalData = GoalMgr.getInstance().get(goalId);
	}

	private void setLayoutData()
	{
		tvTitle.setText(mGoalData.getTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mGoalData.getTitle());
		// The goal's average time is the divisor for today's bar, and the total time is the
		// divisor for the whole-goal bar.
		int averageCount = mGoalData.getAverageTime();
		int todaySaveTime = CalendarMgr.getInstance().getTodaySaveTime(
				mGoalData);
		int CurrentTime = CalendarMgr.getInstance().getCurrentSaveTime(
				mGoalData);
		int TotalTime = mGoalData.getTotalTime();
		// Today at 00:00:00 is compared with the goal's start and end. A goal starting today at
		// midnight is not before it and counts, while one ending earlier today is already past.
		// Milliseconds are not cleared, so the value can lie up to a second after midnight.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		tvGuide1.setText(getString(R.string.today_yes_goal) + " : ");
		tvGuide2.setText(getString(R.string.total_yes_goal) + " : ");
		// Today is a goal day only if it falls inside the period and Util.isIncludeDay accepts its
		// DAY_OF_WEEK for the goal's rotation value; otherwise the today bar and its percent are
		// hidden.
		if (c.getTimeInMillis() < mGoalData.getStartDate().getTime()
				|| c.getTimeInMillis() > mGoalData.getEndDate().getTime()
				|| !Util.isIncludeDay(c.get(Calendar.DAY_OF_WEEK),
						mGoalData.getDateRotate()))
		{
			tvTodayTime.setText(getString(R.string.not_today_goal));
			tvTodayTime.setTextColor(getResources().getColor(
					R.color.percent_text));
			mTodayTimeBar.setVisibility(View.INVISIBLE);
			tvTime.setVisibility(View.GONE);
		}
		else
		{
			if (todaySaveTime < 1)
				tvTodayTime.setText(getString(R.string.today_not_action));
			else
				tvTodayTime.setText(getString(R.string.today_action));
			// An edit can make today a goal day again after the views above were hidden.
			tvTodayTime.setTextColor(tvGuide1.getTextColors());
			mTodayTimeBar.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.VISIBLE);
		}
		tvGoalTime.setText(CurrentTime + getString(R.string.today_yes) + " / "
				+ TotalTime + getString(R.string.today_yes));
		// Each bar and its percent text use the same Util.CalPercent result, so they always agree.
		mTodayTimeBar.setProgress(Util.CalPercent(todaySaveTime, averageCount));
		tvTime.setText(Util.CalPercent(todaySaveTime, averageCount) + "%");
		mGoalTimeBar.setProgress(Util.CalPercent(CurrentTime, TotalTime));
		tvPercent.setText(Util.CalPercent(CurrentTime, TotalTime) + "%");

		Date StartDate = mGoalData.getStartDate();
		Date EndDate = mGoalData.getEndDate();
		boolean rotateDays[] = Util.transFromRotate(mGoalData.getDateRotate());
		// CalRemainDay gets null as its first argument and the end date, and TransformDday turns
		// that count into the D-day label.
		String D_day = Util.TransformDday(Util.CalRemainDay(null, EndDate,
				true), this);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Korean locales show the numeric yyyy-MM-dd pattern; every other language gets the
		// abbreviated "MMM d, yyyy" pattern.
		if (language.equalsIgnoreCase("ko"))
			tvTotalPeriod.setText(SDF_DATE.format(StartDate) + " ~ "
					+ SDF_DATE.format(EndDate));
		else
			tvTotalPeriod.setText(SDF_DATE_EN.format(StartDate) + " ~ "
					+ SDF_DATE_EN.format(EndDate));

		tvDate.setText(D_day);
		tvRotateDate.setText(Util.transRotateToString(rotateDays, this));
	}

	private void initLayout()
	{
		tvGuide1 = (TextView) findViewById(R.id.view_text_guide1);
		tvGuide2 = (TextView) findViewById(R.id.view_text_guide2);
		tvTodayTime = (TextView) findViewById(R.id.view_text_time_today);
		tvGoalTime = (TextView) findViewById(R.id.view_text_time);
		tvTotalPeriod = (TextView) findViewById(R.id.view_text_period);
		mTodayTimeBar = (ProgressBar) findViewById(R.id.view_time_percentbar_today);
		mGoalTimeBar = (ProgressBar) findViewById(R.id.view_time_percentbar);
		tvTime = (TextView) findViewById(R.id.view_time_percentbar_text_today);
		tvPercent = (TextView) findViewById(R.id.view_time_percentbar_text);
		tvDate = (TextView) findViewById(R.id.view_period_percentbar_text);
		tvRotateDate = (TextView) findViewById(R.id.view_text_rotate);

		btnYes = (ImageButton) findViewById(R.id.view_yes);
		btnYes.setOnClickListener(this);

		btnNo = (ImageButton) findViewById(R.id.view_no);
		btnNo.setOnClickListener(this);

		btnAddCalendar = (Button) findViewById(R.id.view_input_calendar);
		btnAddCalendar.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The generic right-hand header button is reused as a calendar shortcut, with its icon
		// replaced and made visible here.
		btnViewList = (ImageButton) findViewById(R.id.btnRight);
		btnViewList.setOnClickListener(this);
		btnViewList.setVisibility(View.VISIBLE);
		btnViewList.setImageDrawable(getResources().getDrawable(
				R.drawable.calendar));

		// The date button starts labelled with today, matching the initial mStartDate, until the
		// picker changes both.
		btnAddCalendar.setText(SDF_DATE
				.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Intent i = new Intent();
		switch (id)
		{
			// Opens the same calendar screen as the view_item_calendar menu entry, keyed by
			// "view_goalid".
			case R.id.btnRight :
			{
				i.setClass(this, ActGoalCalendar.class);
				i.putExtra("view_goalid", mGoalData.getId());
				startActivity(i);
			}
				break;

			case R.id.view_input_calendar :
				showDialog(DLG_PICK_DATE);
				break;
			case R.id.view_yes :
			{
				saveTime(true);
			}
				break;
			case R.id.view_no :
			{
				saveTime(false);
			}
				break;

		}
	}

	/**
	 * Marks or clears the day held in mStartDate. Yes stores one record with count 1, but only
	 * when the day has no saved count yet. No deletes every record for that day, looked up by id,
	 * and only toasts when there is nothing to delete. Both paths then redraw and broadcast
	 * ACTION_SAVE_TIME with this goal's id so other screens can refresh.
	 */
	private void saveTime(boolean isYes)
	{
		if (isYes)
		{
			int currentCount = 1;
			CalendarData c = new CalendarData();
			c.setGoal_id(mGoalData.getId());
			c.setSaveTime(currentCount);
			c.setSaveStartDate(mStartDate.getTime());
			c.setSaveEndDate(mEndDate.getTime());

			// A count above zero for the day means a record exists, so a second yes on the same
			// day only shows a toast instead of adding a duplicate.
			int dayCount = CalendarMgr.getInstance().getDaySaveTime(mGoalData,
					mStartDate);
			if (dayCount > 0)
			{
				Toast.makeText(this, getString(R.string.already_practice),
						Toast.LENGTH_SHORT).show();
			}
			else
				CalendarMgr.getInstance().addCalendar(c);
		}
		else
		{
			int dayCount = CalendarMgr.getInstance().getDaySaveTime(mGoalData,
					mStartDate);
			if (dayCount > 0)
			{
				// All records from that one day are gathered, so a day holding several records is
				// cleared in one call.
				ArrayList<CalendarData> cList = CalendarMgr.getInstance()
						.getCalendarListByOneday(mGoalData, mStartDate);
				ArrayList<Long> deleteList = new ArrayList<Long>();
				for (int i = 0; i < cList.size(); i++)
				{
					deleteList.add(cList.get(i).getId());
				}
				CalendarMgr.getInstance().deleteCalendarList(deleteList);
			}
			else
			{
				Toast.makeText(this, getString(R.string.not_action_goal),
						Toast.LENGTH_SHORT).show();
			}
		}

		setLayoutData();
		Intent intent = new Intent("com.pelvevia.goal.ACTION_SAVE_TIME");
		intent.putExtra("view_goalid", mGoalData.getId());
		sendBroadcast(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		// showDialog builds each dialog id only once and then reuses it, so the date picker starts
		// at the date current when it was first created and later keeps whatever the user last
		// chose.
		Calendar c = Calendar.getInstance();
		switch (id)
		{
			case DLG_ALERT_DELETE :
				dlg = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.goal_delete_alert))
						.setPositiveButton(getString(R.string.accept),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										// 삭제 할것
										GoalMgr.getInstance().delete(
												GoalMgr.getInstance().get(
														mGoalData.getId()));
										Intent intent = new Intent(
												"com.pelvevia.goal.ACTION_DELETE_GOAL");
										intent.putExtra("view_goalid",
												mGoalData.getId());
										sendBroadcast(intent);
										// Listeners learn of the deletion by the broadcast, and
										// the home widgets are refreshed before this screen
										// closes.
										Util.widgetUpdate(ActYesGoalView.this);
										finish();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										dialog.cancel();
									}
								}).create();
				break;
			case DLG_PICK_DATE :
				dlg = new DatePickerDialog(this, new OnDateSetListenerImpl(
						btnAddCalendar), c.get(Calendar.YEAR), c
						.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				break;
		}

		return dlg;

	}

	/**
	 * Being an inner class, it writes the activity's mStartDate and mEndDate directly. The id
	 * check keeps it from acting for any button other than the date button.
	 */
	class OnDateSetListenerImpl implements DatePickerDialog.OnDateSetListener
	{
		Button btnDate;

		public OnDateSetListenerImpl(Button btn)
		{
			btnDate = btn;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			if (btnDate.getId() == R.id.view_input_calendar)
			{
				// Starting from now keeps the current time of day, so only year, month and day
				// come from the picker, for example the current hour on the chosen day.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mStartDate = c.getTime();
				mEndDate = c.getTime();
				btnDate.setText(SDF_DATE.format(c.getTime()));
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.goal_view_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();
		Intent i = new Intent();
		switch (id)
		{
			// CLEAR_TOP with SINGLE_TOP returns to an existing main screen instance, removing the
			// activities above it instead of stacking a new copy.
			case android.R.id.home :
			{
				i.setClass(this, ActMainFragment.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
				break;
			case R.id.view_item_calendar :
			{
				i.setClass(this, ActGoalCalendar.class);
				i.putExtra("view_goalid", mGoalData.getId());
				startActivity(i);
			}
				break;
			case R.id.edit :
			{
				// The editor is chosen by comparing the stored goal type with enum ordinals, so
				// the editor class must match the type's position in GOAL_TYPE.
				if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal())
					i.setClass(this, ActAddGoal.class);
				else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT
						.ordinal())
					i.setClass(this, ActAddCountGoal.class);
				else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES
						.ordinal())
					i.setClass(this, ActAddYesGoal.class);
				i.putExtra("edit_goalid", mGoalData.getId());
				startActivityForResult(i, REQ_EDITGOAL);
				// Edit and delete report the item as handled, while home and calendar fall through
				// to return false after acting.
				return true;
			}

			case R.id.delete :
			{
				showDialog(DLG_ALERT_DELETE);
				return true;
			}

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// The goal is reloaded and redrawn whatever the result code, so a cancelled edit also
			// re-reads it. ACTION_EDIT_GOAL then tells other screens to refresh.
			case REQ_EDITGOAL :
			{
				mGoalData = GoalMgr.getInstance().get(mGoalData.getId());
				setLayoutData();
				Intent intent = new Intent("com.pelvevia.goal.ACTION_EDIT_GOAL");
				intent.putExtra("view_goalid", mGoalData.getId());
				sendBroadcast(intent);
			}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
