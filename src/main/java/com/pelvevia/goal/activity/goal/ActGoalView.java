/*
 * Shows one goal's progress and records time spent on it, either with a running chronometer or by
 * manually picking a date, start time and end time. onCreate loads the goal named by the "goal_id"
 * extra, restores the timer from the goal's stored running flag, start time or saved time, fills
 * the progress views and registers for save broadcasts. Timer state is kept on the goal and
 * persisted through GoalMgr, while the "HH:MM:SS" text in mCurrentTime is the shared value that
 * start, save, stop and onStop read back. Saving adds a CalendarData entry through CalendarMgr,
 * refreshes the views and broadcasts ACTION_SAVE_TIME.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.calendar.ActGoalCalendar;
import com.pelvevia.goal.activity.main.ActMainFragment;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;
import com.pelvevia.goal.service.GoalService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActGoalView extends SherlockActivity implements
		View.OnClickListener {
	private final static String TAG = ActGoalView.class.getSimpleName();

	/**
	 * Request code matched in onActivityResult to reload the goal after the edit screen returns.
	 */
	private final static int REQ_EDITGOAL = 1;
	public static final int REQ_GET_CALENDAR = 0;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private final static int DLG_PICK_START_TIME = 0;
	private final static int DLG_PICK_END_TIME = 1;
	private final static int DLG_ALERT_DIALOG = 2;
	private final static int DLG_ALERT_SAVE = 3;
	private final static int DLG_ALERT_DELETE = 4;
	private final static int DLG_PICK_DATE = 5;

	private TextView tvGuide1, tvGuide2;
	private TextView tvTodayTime, tvGoalTime, tvTotalPeriod;

	private ProgressBar mTodayTimeBar, mGoalTimeBar, mTotalPeriodBar;
	private TextView tvPercent, tvDate, tvTime;

	private TextView tvRotateDate;

	private LinearLayout llTimerLayout, llInputLayout;
	private LinearLayout llTimerLayoutView, llInputLayoutView;
	private Chronometer mChronoTimer;
	/**
	 * Elapsed-realtime of the last running tick; after a Stop and a new Start the tick listener
	 * counts on from this value instead of from the base.
	 */
	private long mLastTickRealtime = 0;

	private TextView tvTimerLayoutText, tvInputLayoutText;
	private Button btnStart, btnStop, btnReset, btnSave;
	private Button btnAddCalendar, btnStartTime, btnEndTime;
	private TextView tvAverageSpend, tvRemainTime;

	/**
	 * Timer text "HH:MM:SS", written by loadBackUpTimer and every tick and parsed back to
	 * milliseconds by transFormTime; the empty start value parses to 0.
	 */
	private String mCurrentTime = "";

	private enum SAVE_MODE {
		SAVE_MODE_TIMER, SAVE_MODE_INPUT
	}

	/**
	 * Picks which branch isValidSavedTime and saveTime take; set only by setTimerMode and
	 * setInputMode.
	 */
	private SAVE_MODE mSaveMode;

	private TextView tvTitle;
	private ImageButton btnViewList;

	/**
	 * True after Stop, false after Reset or a timer save; both the tick listener and SetTimer
	 * branch on it.
	 */
	private Boolean mResume = false;

	/**
	 * Pads to two digits, e.g. 5 becomes "05"; values of 100 or more keep all their digits.
	 */
	private DecimalFormat mTimeFormat = new DecimalFormat("00");
	/**
	 * Manual entry range: the date picker sets both to the chosen day, the time pickers change
	 * only hour and minute.
	 */
	private Date mStartDate = new Date(System.currentTimeMillis());
	private Date mEndDate = new Date(System.currentTimeMillis());

	private GoalData mGoalData;

	private enum TIMER_STATUS {
		TIMER_STATUS_START, TIMER_STATUS_STOP
	}

	private static SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat SDF_DATE_EN = new SimpleDateFormat("MMM d, yyyy");

	private BroadcastReceiver receiver;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_view);

		initLayout();

		setGoalData();
		// Without a goal id setGoalData has finished the screen, and there is nothing to show.
		if (isFinishing()) return;
		loadBackUpTimer();
		setLayoutData();
		addReceiver();
	}
	
	/**
	 * Any ACTION_SAVE_TIME broadcast carrying a goal id other than -1 refreshes the views,
	 * including the one saveTime sends from this screen.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.pelvevia.goal.ACTION_SAVE_TIME")) {
					long goalId = intent.getLongExtra("view_goalid", -1);
					if(goalId!=-1){
						setLayoutData();
					}
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is still null when onCreate returned early for a missing goal id, so only a
		// registered one is removed.
		if(receiver!=null) unregisterReceiver(receiver);
	}
	
	/**
	 * finish only schedules closing, so the lookup still runs; onCreate checks isFinishing
	 * afterwards.
	 */
	private void setGoalData() {
		long goalId = getIntent().getLongExtra("goal_id", -1);
		if (goalId < 0)
			finish();
		mGoalData = GoalMgr.getInstance().get(goalId);
	}

	/**
	 * Running goal: elapsed is now minus the stored start time, which SetTimer sets back by the
	 * time already shown, e.g. a start time 90000 ms ago gives "00:01:30". Stopped goal: elapsed
	 * is the save time onStop stored.
	 */
	private void loadBackUpTimer() {
		long elapsedTime = 0;

		if (mGoalData.isStart()) {
			elapsedTime = System.currentTimeMillis() - mGoalData.getStartTime();
			mChronoTimer.start();

			btnStop.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.GONE);
		} else {
			elapsedTime = mGoalData.getSaveTime();
			btnStop.setVisibility(View.GONE);
			btnStart.setVisibility(View.VISIBLE);
		}

		mCurrentTime = new StringBuilder()
				.append(mTimeFormat.format(elapsedTime / 1000 / 3600)).append(":")
				.append(mTimeFormat.format((elapsedTime / 1000 / 60) % 60))
				.append(":").append(mTimeFormat.format(elapsedTime / 1000 % 60))
				.toString();

		// Setting the base back by the elapsed time makes the tick listener continue from it.
		mChronoTimer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
		mChronoTimer.setText(mCurrentTime);
	}

	/**
	 * Fills the title, today's and overall progress (minutes from CalendarMgr and the goal),
	 * period, D-day and weekday rotation; called on create, after saves and edits and on save
	 * broadcasts.
	 */
	private void setLayoutData() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mGoalData.getTitle());
		tvTitle.setText(mGoalData.getTitle());

		int averageMinute = mGoalData.getAverageTime();
		int todaySaveTime = CalendarMgr.getInstance().
				getTodaySaveTime(mGoalData);
		int CurrentTime = CalendarMgr.getInstance().
				getCurrentSaveTime(mGoalData);
		int TotalTime = mGoalData.getTotalTime();

		// Today at 00:00:00 (milliseconds are left as they are), used for the goal-day test below.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		tvGuide1.setText(getString(R.string.today_time_goal) + " : ");
		tvGuide2.setText(getString(R.string.total_time_goal) + " : ");

		// Today counts as a goal day only when it lies between the goal's start and end dates and
		// its weekday is in the goal's rotation.
		if (!(c.getTimeInMillis() >= mGoalData.getStartDate().getTime()
				&& c.getTimeInMillis() <= mGoalData.getEndDate().getTime() && Util
					.isIncludeDay(c.get(Calendar.DAY_OF_WEEK),
							mGoalData.getDateRotate())))
		{
			tvTodayTime.setText(getString(R.string.not_today_goal));
			tvTodayTime.setTextColor(getResources().getColor(
					R.color.percent_text));
			mTodayTimeBar.setVisibility(View.INVISIBLE);
			tvTime.setVisibility(View.GONE);
		} else {
			tvTodayTime.setText(Util.transMinutetoString(todaySaveTime, this)
					+ " / " + Util.transMinutetoString(averageMinute, this));
			// An edit can make today a goal day again after the views above were hidden.
			tvTodayTime.setTextColor(tvGuide1.getTextColors());
			mTodayTimeBar.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.VISIBLE);
		}
		tvGoalTime.setText(Util.transMinutetoString(CurrentTime, this) + " / "
				+ Util.transMinutetoString(TotalTime, this));

		// The progress values are set even when the today bar is hidden.
		mTodayTimeBar.setProgress(Util.CalPercent(todaySaveTime, averageMinute));
		tvTime.setText(Util.CalPercent(todaySaveTime, averageMinute) + "%");

		mGoalTimeBar.setProgress(Util.CalPercent(CurrentTime, TotalTime));
		tvPercent.setText(Util.CalPercent(CurrentTime, TotalTime) + "%");

		Date StartDate = mGoalData.getStartDate();
		Date EndDate = mGoalData.getEndDate();
		boolean[] rotateDays = Util.transFromRotate(mGoalData.getDateRotate());
		String D_day = Util.TransformDday(Util.CalRemainDay(null, EndDate,
				true), this);
		Locale locale = getResources().getConfiguration().locale;
		// Korean locale shows "yyyy-MM-dd" dates; every other locale uses the "MMM d, yyyy" form.
		if(locale.getLanguage().equalsIgnoreCase("ko")){
			tvTotalPeriod.setText(SDF_DATE.format(StartDate) + " ~ "
                    + SDF_DATE.format(EndDate));
		} else {
			tvTotalPeriod.setText(SDF_DATE_EN.format(StartDate) + " ~ "
                    + SDF_DATE_EN.format(EndDate));			
		}

		tvDate.setText(D_day);

		tvRotateDate.setText(Util.transRotateToString(rotateDays, this));
	}

	/**
	 * Restores the manual entry to the current moment and placeholder labels after a manual save.
	 */
	private void resetInputData() {
		mStartDate = new Date(System.currentTimeMillis());
		mEndDate = new Date(System.currentTimeMillis());
		btnAddCalendar.setText(SDF_DATE.format(mStartDate));
		btnStartTime.setText("Start");
		btnEndTime.setText("End");
	}

	/**
	 * Binds views and listeners and ends in timer mode; it must run before loadBackUpTimer, which
	 * uses the chronometer and the Start and Stop buttons.
	 */
	private void initLayout() {

		tvGuide1 = (TextView) findViewById(R.id.view_text_guide1);
		tvGuide2 = (TextView) findViewById(R.id.view_text_guide2);
		tvTodayTime = (TextView) findViewById(R.id.view_text_time_today);
		tvGoalTime = (TextView) findViewById(R.id.view_text_time);
		tvTotalPeriod = (TextView) findViewById(R.id.view_text_period);

		mTodayTimeBar = (ProgressBar) findViewById(R.id.view_time_percentbar_today);
		mGoalTimeBar = (ProgressBar) findViewById(R.id.view_time_percentbar);
		mTotalPeriodBar = (ProgressBar) findViewById(R.id.view_period_percentbar);

		tvTime = (TextView) findViewById(R.id.view_time_percentbar_text_today);
		tvPercent = (TextView) findViewById(R.id.view_time_percentbar_text);
		tvDate = (TextView) findViewById(R.id.view_period_percentbar_text);

		tvRotateDate = (TextView) findViewById(R.id.view_text_rotate);

		llTimerLayout = (LinearLayout) findViewById(R.id.view_timer);
		llTimerLayout.setOnClickListener(this);
		llInputLayout = (LinearLayout) findViewById(R.id.view_input);
		llInputLayout.setOnClickListener(this);

		llTimerLayoutView = (LinearLayout) findViewById(R.id.view_timer_layout);
		llInputLayoutView = (LinearLayout) findViewById(R.id.view_input_layout);

		mChronoTimer = (Chronometer) findViewById(R.id.chronometer);
		mChronoTimer.setText(R.string.reset_timer);
		tvTimerLayoutText = (TextView) findViewById(R.id.view_timer_textedit);
		tvInputLayoutText = (TextView) findViewById(R.id.view_input_textedit);

		tvAverageSpend = (TextView) findViewById(R.id.view_text_time_today);
		tvRemainTime = (TextView) findViewById(R.id.view_text_time_remain);

		// The Chronometer calls this about once a second while started; the text written here
		// replaces its default format, e.g. 3725000 ms elapsed gives 1 h, 2 min, 5 s, shown
		// "01:02:05".
		mChronoTimer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						long hours, minutes, seconds;

						// The else branch is taken when Start is pressed after Stop, since Start
						// leaves mResume true: the display advances one second per tick from the
						// value frozen at Stop, ignoring the base.
						if (!mResume) {
							hours = (SystemClock.elapsedRealtime() - mChronoTimer
									.getBase()) / 1000 / 3600;
							minutes = (SystemClock.elapsedRealtime() - mChronoTimer
									.getBase()) / 1000 / 60 % 60;
							seconds = (SystemClock.elapsedRealtime() - mChronoTimer
									.getBase()) / 1000 % 60;

							mCurrentTime = new StringBuilder()
									.append(mTimeFormat.format(hours))
									.append(":")
									.append(mTimeFormat.format(minutes))
									.append(":")
									.append(mTimeFormat.format(seconds))
									.toString();
							chronometer.setText(mCurrentTime);

							// Records the moment of this tick so a later resume continues from the
							// value now shown.
							mLastTickRealtime = SystemClock.elapsedRealtime();

						} else {
							// Paused: keep showing the frozen time and advance the reference by one tick
							hours = (mLastTickRealtime - mChronoTimer.getBase()) / 1000 / 3600;
							minutes = (mLastTickRealtime - mChronoTimer.getBase()) / 1000 / 60 % 60;
							seconds = (mLastTickRealtime - mChronoTimer.getBase()) / 1000 % 60;

							mCurrentTime = new StringBuilder()
									.append(mTimeFormat.format(hours))
									.append(":")
									.append(mTimeFormat.format(minutes))
									.append(":")
									.append(mTimeFormat.format(seconds))
									.toString();

							chronometer.setText(mCurrentTime);
							mLastTickRealtime += 1000;
						}
					}
				});

		btnStart = (Button) findViewById(R.id.view_start);
		btnStart.setOnClickListener(this);
		btnStop = (Button) findViewById(R.id.view_stop);
		btnStop.setOnClickListener(this);
		btnReset = (Button) findViewById(R.id.view_reset);
		btnReset.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.view_save);
		btnSave.setOnClickListener(this);
		btnAddCalendar = (Button) findViewById(R.id.view_input_calendar);
		btnAddCalendar.setOnClickListener(this);
		btnStartTime = (Button) findViewById(R.id.view_input_start);
		btnStartTime.setOnClickListener(this);
		btnEndTime = (Button) findViewById(R.id.view_input_end);
		btnEndTime.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnViewList = (ImageButton) findViewById(R.id.btnRight);
		btnViewList.setOnClickListener(this);
		btnViewList.setVisibility(View.VISIBLE);
		btnViewList.setImageDrawable(getResources().getDrawable(R.drawable.calendar));

		setTimerMode();
	}

	/**
	 * When stopped, the shown time is stored as the save time so loadBackUpTimer can restore it; a
	 * running goal is restored from its start time instead.
	 */
	@Override
    protected void onStop() {
        long savetime = transFormTime(mCurrentTime);
        if(!mGoalData.isStart()) {
            mGoalData.setSaveTime(savetime);
        }
        
        GoalMgr.getInstance().update(mGoalData);
        super.onStop();
	}

	/**
	 * Parses "HH:MM:SS" into milliseconds, e.g. "01:02:05" gives 3725 s, so 3725000; null or empty
	 * gives 0.
	 */
	private long transFormTime(String tmpTime) {
		long savetime = 0;

		if (tmpTime != null && tmpTime.length() >= 1) {
			String[] token = tmpTime.split(":");
			int hour = Integer.valueOf(token[0]);
			int minute = Integer.valueOf(token[1]);
			int sec = Integer.valueOf(token[2]);
			savetime = (hour * 60 * 60 + minute * 60 + sec) * 1000;
		}

		return savetime;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent i = new Intent();

		switch (id) {
		case R.id.btnRight:
			i.setClass(this, ActGoalCalendar.class);
			i.putExtra("view_goalid", mGoalData.getId());
			startActivity(i);
			break;

		case R.id.view_timer:
			setTimerMode();
			break;
		case R.id.view_input:
			setInputMode();
			break;
		// With mResume false, SetTimer zeroes the display and clears the goal's timer fields; the
		// service timer is cancelled and the end status broadcast.
		case R.id.view_reset:
			mResume = false;
			SetTimer(TIMER_STATUS.TIMER_STATUS_STOP, mResume);
			GoalService.cancelGoalTimer(this, mGoalData.getId());
			sendBroadCastGoalStatusEnd();
			break;
		case R.id.view_input_calendar:
			showDialog(DLG_PICK_DATE);
			break;
		case R.id.view_save:
			if (isValidSavedTime()) {
				showDialog(DLG_ALERT_SAVE);
			}
			break;
		// Seconds still needed today = goal minutes times 60, minus today's saved minutes times
		// 60, minus the shown seconds; e.g. 30 min goal, 10 min saved, "00:05:00" shown gives 1800
		// - 600 - 300 = 900, so a 900000 ms service timer. At zero or below the chronometer runs
		// with no service timer.
		case R.id.view_start:
			SetTimer(TIMER_STATUS.TIMER_STATUS_START, mResume);
			int averageSeconds = mGoalData.getAverageTime() * 60;
			int todaySaveTime = CalendarMgr.getInstance().getTodaySaveTime(mGoalData) * 60;
			int currentSeconds = (int) transFormTime(mCurrentTime) / 1000;
			int timerTimeSeconds = averageSeconds - todaySaveTime - currentSeconds;

			if (timerTimeSeconds > 0) {
				GoalService.startGoalTimer(this, timerTimeSeconds * 1000,
						mGoalData.getId());
			}
			sendBroadCastGoalStatusStart();
			break;
		// Pauses: the shown time stays and is kept for a later Start.
		case R.id.view_stop:
			mResume = true;
			SetTimer(TIMER_STATUS.TIMER_STATUS_STOP, mResume);
			GoalService.cancelGoalTimer(this, mGoalData.getId());
			sendBroadCastGoalStatusEnd();
			break;
		case R.id.view_input_start:
			showDialog(DLG_PICK_START_TIME);
			break;
		case R.id.view_input_end:
			showDialog(DLG_PICK_END_TIME);
			break;
		default:
			break;

		}
	}

	/**
	 * Both status broadcasts carry the goal id and an is_start flag telling whether the timer now
	 * runs.
	 */
	private void sendBroadCastGoalStatusStart() {
		Intent intent = new Intent("com.pelvevia.goal.ACTION_GOAL_STATUS");
		intent.putExtra("view_goalid", mGoalData.getId());
		intent.putExtra("is_start", true);
		sendBroadcast(intent);
	}

	private void sendBroadCastGoalStatusEnd() {
		Intent intent = new Intent("com.pelvevia.goal.ACTION_GOAL_STATUS");
		intent.putExtra("view_goalid", mGoalData.getId());
		intent.putExtra("is_start", false);
		sendBroadcast(intent);
	}

	/**
	 * Counts whole minutes, from the shown time in timer mode or end minus start in input mode;
	 * e.g. "00:00:59" gives 0, so the warning dialog is shown and false returned. An end before
	 * the start also fails.
	 */
	private boolean isValidSavedTime() {
		int currentMinute = 0;
		boolean isvalidTime = true;

		if (mSaveMode == SAVE_MODE.SAVE_MODE_TIMER) {
			currentMinute = ((int) transFormTime(mCurrentTime) / 1000) / 60;
		} else {
			currentMinute = (int) (mEndDate.getTime() - mStartDate.getTime()) / 1000 / 60;
		}

		if (currentMinute < 1) {
			showDialog(DLG_ALERT_DIALOG);
			isvalidTime = false;
		}
		return isvalidTime;
	}

	/**
	 * Timer mode stores whole minutes (seconds dropped), then stops and zeroes the timer and
	 * cancels the service timer; input mode stores the picked range and resets the inputs. Both
	 * refresh the views and broadcast ACTION_SAVE_TIME.
	 */
	private void saveTime(SAVE_MODE currentMode) {
		if (currentMode == SAVE_MODE.SAVE_MODE_TIMER) {
			int currentMinute = ((int) transFormTime(mCurrentTime) / 1000) / 60;
			
			CalendarData c = new CalendarData();
			c.setGoal_id(mGoalData.getId());
			c.setSaveTime(currentMinute);
			// The goal's start time is now minus the time shown when Start was last pressed, so
			// the entry spans roughly the counted time.
			c.setSaveStartDate(mGoalData.getStartTime());
			c.setSaveEndDate(System.currentTimeMillis());
			CalendarMgr.getInstance().addCalendar(c);

			resetGoalData();

			mResume = false;
			SetTimer(TIMER_STATUS.TIMER_STATUS_STOP, false);
			GoalService.cancelGoalTimer(this, mGoalData.getId());
			sendBroadCastGoalStatusEnd();
		} else {
			int currentMinute = (int) (mEndDate.getTime() - mStartDate.getTime()) / 1000 / 60;
			
			CalendarData c = new CalendarData();
			c.setGoal_id(mGoalData.getId());
			c.setSaveTime(currentMinute);
			c.setSaveStartDate(mStartDate.getTime());
			c.setSaveEndDate(mEndDate.getTime());
			CalendarMgr.getInstance().addCalendar(c);
			
			resetInputData();
		}

		setLayoutData();
		
		Intent intent = new Intent("com.pelvevia.goal.ACTION_SAVE_TIME");
		intent.putExtra("view_goalid", mGoalData.getId());
		sendBroadcast(intent);
	}

	/**
	 * Clears the running flag and all stored times and persists them, so a later loadBackUpTimer
	 * shows zero.
	 */
	private void resetGoalData() {
		mGoalData.setStart(false);
		mGoalData.setStartTime(0);
		mGoalData.setStopTime(0);
		mGoalData.setSaveTime(0);
		GoalMgr.getInstance().update(mGoalData);
	}

	/**
	 * Replaces hour and minute of mStartDate or mEndDate, chosen by the button it was built with,
	 * and keeps their date part.
	 */
	class OnTimeSetListenerImpl implements
			TimePickerDialog.OnTimeSetListener {
		Button btnTime;

		public OnTimeSetListenerImpl(Button btn) {
			this.btnTime = btn;
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (btnTime.getId() == R.id.view_input_start) {
				Calendar c = Calendar.getInstance();
				c.setTime(mStartDate);
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				mStartDate = c.getTime();
				btnTime.setText(SDF_TIME.format(mStartDate));
			} else if (btnTime.getId() == R.id.view_input_end) {
				Calendar c = Calendar.getInstance();
				c.setTime(mEndDate);
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				mEndDate = c.getTime();
				btnTime.setText(SDF_TIME.format(mEndDate));
			}
		}
	}

	/**
	 * Activity.showDialog caches dialogs by id, so each is built once; the pickers open at the
	 * current time and date, not at the current selection.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		Calendar c = Calendar.getInstance();

		switch (id) {
		case DLG_PICK_START_TIME:
			dlg = new TimePickerDialog(this, new OnTimeSetListenerImpl(
					btnStartTime), 
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), true);
			break;
		case DLG_PICK_END_TIME:
			dlg = new TimePickerDialog(this, new OnTimeSetListenerImpl(
					btnEndTime), 
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), true);
			break;
		case DLG_PICK_DATE:
			dlg = new DatePickerDialog(this, new OnDateSetListenerImpl(
					btnAddCalendar), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		case DLG_ALERT_DIALOG:
			dlg = new AlertDialog.Builder(ActGoalView.this)
					.setMessage(getString(R.string.add_minute_least))
					.setPositiveButton(getString(R.string.accept),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;

		case DLG_ALERT_SAVE:
			dlg = new AlertDialog.Builder(ActGoalView.this)
					.setMessage(getString(R.string.save_current_time_goal))
					.setPositiveButton(getString(R.string.accept),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Saves in the mode that is active when the user accepts.
									saveTime(mSaveMode);
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		case DLG_ALERT_DELETE:
			dlg = new AlertDialog.Builder(ActGoalView.this)
					.setMessage(getString(R.string.goal_delete_alert))
					.setPositiveButton(getString(R.string.accept),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes the goal fetched again by id, notifies other
									// screens, updates the widget and closes this screen.
									GoalMgr.getInstance().delete(
											GoalMgr.getInstance().get(
													mGoalData.getId()));

									Intent intent = new Intent("com.pelvevia.goal.ACTION_DELETE_GOAL");
									intent.putExtra("view_goalid", mGoalData.getId());
									sendBroadcast(intent);
									
									Util.widgetUpdate(ActGoalView.this);
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		default:
			break;
		}
		return dlg;
	}

	/**
	 * Sets both ends of the manual range to the chosen day, keeping the current time of day.
	 */
	class OnDateSetListenerImpl implements
			DatePickerDialog.OnDateSetListener {

		Button btnDate;

		public OnDateSetListenerImpl(Button btn) {
			this.btnDate = btn;
		}

		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			if (btnDate.getId() == R.id.view_input_calendar) {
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

	/**
	 * Shows the timer panel and highlights its tab; the mode also decides how Save measures and
	 * stores time.
	 */
	private void setTimerMode() {
		mSaveMode = SAVE_MODE.SAVE_MODE_TIMER;

		llTimerLayoutView.setVisibility(View.VISIBLE);
		llTimerLayout.setBackgroundColor(getResources().getColor(R.color.white2));
		tvTimerLayoutText.setTextColor(getResources().getColor(R.color.black));

		llInputLayoutView.setVisibility(View.GONE);
		llInputLayout.setBackgroundColor(getResources().getColor(R.color.gray));
		tvInputLayoutText.setTextColor(getResources().getColor(R.color.white));
	}

	private void setInputMode() {
		mSaveMode = SAVE_MODE.SAVE_MODE_INPUT;

		llTimerLayoutView.setVisibility(View.GONE);
		llTimerLayout.setBackgroundColor(getResources().getColor(R.color.gray));
		tvTimerLayoutText.setTextColor(getResources().getColor(R.color.white));

		llInputLayoutView.setVisibility(View.VISIBLE);
		llInputLayout.setBackgroundColor(getResources().getColor(R.color.white2));
		tvInputLayoutText.setTextColor(getResources().getColor(R.color.black));

		// Shows the day of the current manual range on the date button.
		btnAddCalendar.setText(SDF_DATE.format(mStartDate));
	}

	/**
	 * Start marks the goal running, stores its start time, persists it and starts the chronometer.
	 * Stop marks it not running; with resume the frozen text stays, without it the base, the text
	 * and the goal's timer fields are reset.
	 */
	private void SetTimer(TIMER_STATUS status, boolean resume) {
		if (status == TIMER_STATUS.TIMER_STATUS_START) {
			mGoalData.setStart(true);
			// The base is set back by the time shown (a saved time, or zero), so the count
			// continues from it and the wait before Start is not counted.
			if (!resume) {
				mGoalData.setStartTime(System.currentTimeMillis());
				mChronoTimer.setBase(SystemClock.elapsedRealtime() - transFormTime(mCurrentTime));
			}

			long timerTime = transFormTime(mCurrentTime);
			// Start time is now minus the shown time, e.g. "00:10:00" shown gives now minus 600000
			// ms, so loadBackUpTimer later rebuilds the same elapsed value.
			mGoalData.setStartTime(System.currentTimeMillis() - timerTime);

			GoalMgr.getInstance().update(mGoalData);

			btnStop.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.GONE);

			mChronoTimer.start();
		} else if (status == TIMER_STATUS.TIMER_STATUS_STOP) {
			mGoalData.setStart(false);
			GoalMgr.getInstance().update(mGoalData);

			btnStop.setVisibility(View.GONE);
			btnStart.setVisibility(View.VISIBLE);

			mChronoTimer.stop();

			if (resume) {
				mChronoTimer.setText(mCurrentTime);
			} else {
				mChronoTimer.setBase(SystemClock.elapsedRealtime());
				mChronoTimer.setText("00:00:00");
				resetGoalData();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.goal_view_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent i = new Intent();

		switch (id) {
		case android.R.id.home:
			i.setClass(this, ActMainFragment.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing main screen instead of stacking a
			// new one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		                   Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.view_item_calendar:
			i.setClass(this, ActGoalCalendar.class);
			i.putExtra("view_goalid", mGoalData.getId());
			startActivity(i);
			break;

		case R.id.edit:

			// The goal type ordinal chooses which edit screen opens.
			if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
				i.setClass(ActGoalView.this, ActAddGoal.class);
			} else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT
					.ordinal()) {
				i.setClass(ActGoalView.this, ActAddCountGoal.class);
			} else if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES
					.ordinal()) {
				i.setClass(ActGoalView.this, ActAddYesGoal.class);
			}

			i.putExtra("edit_goalid", mGoalData.getId());
			startActivityForResult(i, REQ_EDITGOAL);
			return true;

		case R.id.delete:
			showDialog(DLG_ALERT_DELETE);
			return true;
		default:
			break;
		}

		return false;
	}

	/**
	 * After the edit screen returns, whatever its result code, the goal is reloaded, the views
	 * refreshed and ACTION_EDIT_GOAL broadcast.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_EDITGOAL:
			mGoalData = GoalMgr.getInstance().get(mGoalData.getId());
			setLayoutData();
			
			Intent intent = new Intent("com.pelvevia.goal.ACTION_EDIT_GOAL");
			intent.putExtra("view_goalid", mGoalData.getId());
			sendBroadcast(intent);			
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
