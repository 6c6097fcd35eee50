/*
 * Shows one count-based goal's progress and records new counts for it. onCreate looks up the views
 * with initLayout, which starts in timer mode. It then loads the goal named by the "goal_id" extra
 * from GoalMgr, fills the summary with setLayoutData and registers a receiver for
 * ACTION_SAVE_TIME. A count comes either from the plus/minus counter, stamped with the current
 * moment, or from the typed field, stamped with mStartDate/mEndDate, and mSaveMode records which
 * one is active. Saving passes isValidSavedTime, then a confirmation dialog, then saveTime, which
 * stores a CalendarData through CalendarMgr, redraws and broadcasts. The options menu opens the
 * calendar, the matching edit screen (the goal is reloaded on return) or a delete confirmation
 * that removes the goal and closes the screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActCountGoalView extends SherlockActivity implements View.OnClickListener {
    private static final String TAG = ActCountGoalView.class.getSimpleName();

    public static final int REQ_GET_CALENDAR = 0;
    private static final int REQ_EDITGOAL = 1;
    
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; each must stay distinct
     * so the Activity's managed-dialog cache keeps one dialog per id.
     */
    private static final int DLG_PICK_START_TIME = 0;
    private static final int DLG_PICK_END_TIME = 1;
    private static final int DLG_ALERT_DIALOG = 2;
    private static final int DLG_ALERT_SAVE = 3;
    private static final int DLG_ALERT_DELETE = 4;
    private static final int DLG_PICK_DATE = 5;
    
    /**
     * Chooses which widget saveTime reads the count from and where its timestamps come from.
     */
    private enum SAVE_MODE {
        SAVE_MODE_TIMER,
        SAVE_MODE_INPUT
    };
    
    private enum TIMER_STATUS {
        TIMER_STATUS_START,
        TIMER_STATUS_STOP
    };

    private TextView tvTitle;
    private TextView tvTodayTime;
    private TextView tvGoalTime;
    private TextView tvTotalPeriod;
    private ProgressBar mTodayTimeBar;
    private ProgressBar mGoalTimeBar;
    private TextView tvTime;
    private TextView tvPercent;
    private TextView tvDate;
    private TextView tvRotateDate;
    
    private TextView tvGuide1;
    private TextView tvGuide2;

    private LinearLayout llTimerLayout;
    private LinearLayout llInputLayout;
    
    private LinearLayout llTimerLayoutView;
    private LinearLayout llInputLayoutView;
    
    private TextView mCounter;
    private TextView tvTimerLayoutText;
    private TextView tvInputLayoutText;
    
    private EditText mInput;
    private Button btnPlus;
    private Button btnMinus;
    private Button btnReset;
    private Button btnSave;
    private Button btnAddCalendar;
    private ImageButton btnViewList;
    
    private Button btnStartTime;
    private Button btnEndTime;

    
    /**
     * Both default to the moment this object was built. Only the date listener and the time
     * listener replace them, and saveTime uses them only in input mode.
     */
    private Date mStartDate = new Date(System.currentTimeMillis());
    private Date mEndDate = new Date(System.currentTimeMillis());
    /**
     * The "00" pattern pads to at least two digits: 0 gives "00", 7 gives "07", 123 gives "123".
     * The counter round-trips this text through Integer.parseInt, which accepts the leading zero.
     */
    private DecimalFormat mTimeFormat = new DecimalFormat("00");
    private SAVE_MODE mSaveMode;
    private GoalData mGoalData;
    
    /**
     * Static, so all instances share them, and built with the default locale. SDF_DATE is used for
     * Korean UIs and the input date button, SDF_DATE_EN for other languages, and SDF_TIME for time
     * buttons.
     */
    private static SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat SDF_DATE_EN = new SimpleDateFormat("MMM d, yyyy");
    private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm");
    /**
     * Stays null when onCreate returns early, before addReceiver runs, which is why onDestroy
     * checks it.
     */
    private BroadcastReceiver receiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goal_count_view);
        
        // Views must be looked up first, because setLayoutData writes into them and setTimerMode
        // runs inside initLayout.
        initLayout();
        setGoalData();
        // Without a goal id setGoalData has finished the screen, and there is nothing to show.
        if (isFinishing()) return;
        setLayoutData();
        
        // Registered only after the first fill; onDestroy unregisters it.
        addReceiver();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed for the early-finish path in onCreate, where registerReceiver was never called.
        if (receiver != null) {
        	unregisterReceiver(receiver);
        }
    }
    
    // Refreshes the screen whenever a time/count for a goal is saved elsewhere
    private void addReceiver() {
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");
        
        receiver = new BroadcastReceiver() {
			@Override
            public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.pelvevia.goal.ACTION_SAVE_TIME")) {
	            	// Any goal id other than -1 redraws this screen, even if the broadcast was
	            	// about another goal. saveTime's own broadcast also arrives here, so a save
	            	// made on this screen redraws twice.
	            	long goal_id = intent.getLongExtra("view_goalid", -1);
	            	if (goal_id != -1) {
	            		setLayoutData();
	            	}
				}
            }
        };
        registerReceiver(receiver, intentFilter);

    }
    
    private void setGoalData() {
        // A missing extra yields -1, and any negative id ends the screen. finish() does not return
        // early, so the lookup below still runs with that id.
        long goal_id = getIntent().getLongExtra("goal_id", -1);
        if (goal_id < 0) {
            finish();
        }
        
        // Every later handler reads the goal's id, title and targets from this field.
        mGoalData = GoalMgr.getInstance().get(goal_id);
    }
    
    /**
     * Recomputes every label and bar from the goal and fresh CalendarMgr totals. It runs on
     * create, after a save, when the receiver fires and after an edit returns, so it must stay
     * safe to call repeatedly.
     */
    private void setLayoutData() {
        tvTitle.setText(mGoalData.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mGoalData.getTitle());
    
        // averageCount is the daily target and TotalTime the overall target. todaySaveTime and
        // CurrentTime are recorded counts from CalendarMgr, all shown with the R.string.count
        // suffix.
        int averageCount = mGoalData.getAverageTime();
        int todaySaveTime = CalendarMgr.getInstance().getTodaySaveTime(mGoalData);
        int CurrentTime = CalendarMgr.getInstance().getCurrentSaveTime(mGoalData);
        int TotalTime = mGoalData.getTotalTime();
        
        Calendar c = Calendar.getInstance();
        // Today's window starts from the current moment with its hour of day, minute and second
        // fields cleared; milliseconds are left as they are.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        
        tvGuide1.setText(getString(R.string.today_count_goal) + " : ");
        tvGuide2.setText(getString(R.string.total_count_goal) + " : ");
        
        
        // Today counts as a goal day only if all four checks pass. Start of today must lie within
        // start..end inclusive, today's weekday must be in the rotation, and the daily target must
        // be positive. Example: a goal whose rotation excludes Wednesday shows not_today_goal on a
        // Wednesday inside its period.
        if (c.getTimeInMillis() >= mGoalData.getStartDate().getTime() &&
            c.getTimeInMillis() <= mGoalData.getEndDate().getTime() &&
            Util.isIncludeDay(c.get(Calendar.DAY_OF_WEEK), mGoalData.getDateRotate()) &&
            mGoalData.getAverageTime() > 0) {
            tvTodayTime.setText(todaySaveTime + getString(R.string.count) + " / " + averageCount + getString(R.string.count));
            // An edit can make today a goal day again after the views below were hidden.
            tvTodayTime.setTextColor(tvGuide1.getTextColors());
            mTodayTimeBar.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
        } else {
            // A daily target below 1 means there is no per-day goal at all, so that message wins
            // whatever the date. Otherwise today fell outside the period or rotation. Both paths
            // keep the bar's space (INVISIBLE) but remove the percent text (GONE).
            if (mGoalData.getAverageTime() < 1) {
                tvTodayTime.setText(getString(R.string.not_today_average_goal));
	            tvTodayTime.setTextColor(getResources().getColor(R.color.percent_text));
                mTodayTimeBar.setVisibility(View.INVISIBLE);
                tvTime.setVisibility(View.GONE);
            } else {
                tvTodayTime.setText(getString(R.string.not_today_goal));
	            tvTodayTime.setTextColor(getResources().getColor(R.color.percent_text));
                mTodayTimeBar.setVisibility(View.INVISIBLE);
                tvTime.setVisibility(View.GONE);
            }
        
        }
        
        // Bars and percentages are set in both branches, including when hidden, so they hold
        // current values if a later redraw shows them again.
        tvGoalTime.setText(CurrentTime + getString(R.string.count) + " / " + TotalTime + getString(R.string.count));
        mTodayTimeBar.setProgress(Util.CalPercent(todaySaveTime, averageCount));
        tvTime.setText(Util.CalPercent(todaySaveTime, averageCount)+"%");
        mGoalTimeBar.setProgress(Util.CalPercent(CurrentTime, TotalTime));
        tvPercent.setText(Util.CalPercent(CurrentTime, TotalTime)+"%");
        
        Date StartDate = mGoalData.getStartDate();
        Date EndDate   = mGoalData.getEndDate();
        // The rotation value is decoded into per-day flags, which feed the weekday label below.
        boolean[] rotateDays = Util.transFromRotate(mGoalData.getDateRotate());
        
        // Util.CalRemainDay receives null, the end date and true, and its result is turned into
        // the D-day text by Util.TransformDday.
        String D_day = Util.TransformDday(Util.CalRemainDay(null, EndDate, true), this);
        
        Locale locale = this.getResources().getConfiguration().locale;    
        
        // Only the language code "ko" selects the numeric date format; every other language gets
        // the month-name form.
        if(locale.getLanguage().equalsIgnoreCase("ko")) {
            tvTotalPeriod.setText(SDF_DATE.format(StartDate)  + " ~ " + SDF_DATE.format(EndDate));
        } else {
            tvTotalPeriod.setText(SDF_DATE_EN.format(StartDate)  + " ~ " + SDF_DATE_EN.format(EndDate));
        }
        
        tvDate.setText(D_day);
        tvRotateDate.setText(Util.transRotateToString(rotateDays, this));
    }
    
    /**
     * Looks up every view and makes this activity the click listener for the two mode tabs, the
     * counter buttons, save, the date button and the header button. The header button is forced
     * visible with a calendar icon.
     */
    private void initLayout() {
        tvGuide1 = (TextView)findViewById(R.id.view_text_guide1);
        tvGuide2 = (TextView)findViewById(R.id.view_text_guide2);
        
        tvTodayTime = (TextView)findViewById(R.id.view_text_time_today);
        tvGoalTime = (TextView)findViewById(R.id.view_text_time);
        tvTotalPeriod = (TextView)findViewById(R.id.view_text_period);

        mTodayTimeBar = (ProgressBar)findViewById(R.id.view_time_percentbar_today);
        mGoalTimeBar = (ProgressBar)findViewById(R.id.view_time_percentbar);
        
        tvTime = (TextView)findViewById(R.id.view_time_percentbar_text_today);
        tvPercent = (TextView)findViewById(R.id.view_time_percentbar_text);
        tvDate = (TextView)findViewById(R.id.view_period_percentbar_text);
        tvRotateDate = (TextView)findViewById(R.id.view_text_rotate);
        
        llTimerLayout = (LinearLayout)findViewById(R.id.view_timer);
        llTimerLayout.setOnClickListener(this);
        
        llInputLayout = (LinearLayout)findViewById(R.id.view_input);
        llInputLayout.setOnClickListener(this);
        
        llTimerLayoutView = (LinearLayout)findViewById(R.id.view_timer_layout);
        llInputLayoutView = (LinearLayout)findViewById(R.id.view_input_layout);
        
        mCounter = (TextView)findViewById(R.id.chronometer);
        // The counter and the input both start at "00", so their first parse yields 0.
        mCounter.setText(mTimeFormat.format(0));
        
        mInput = (EditText)findViewById(R.id.input_count);
        mInput.setText(mTimeFormat.format(0));
        
        tvTimerLayoutText = (TextView)findViewById(R.id.view_timer_textedit);
        tvInputLayoutText = (TextView)findViewById(R.id.view_input_textedit);
        
        btnPlus = (Button)findViewById(R.id.view_plus);
        btnPlus.setOnClickListener(this);
        
        btnMinus = (Button)findViewById(R.id.view_minus);
        btnMinus.setOnClickListener(this);
        
        btnReset = (Button)findViewById(R.id.view_reset);
        btnReset.setOnClickListener(this);
        
        btnSave = (Button)findViewById(R.id.view_save);
        btnSave.setOnClickListener(this);
        
        btnAddCalendar = (Button)findViewById(R.id.view_input_calendar);
        btnAddCalendar.setOnClickListener(this);
        
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        
        btnViewList = (ImageButton)findViewById(R.id.btnRight);
        btnViewList.setOnClickListener(this);
        btnViewList.setVisibility(View.VISIBLE);
        btnViewList.setImageDrawable(getResources().getDrawable(R.drawable.calendar));
        
        // Must run last, because it touches views assigned above; this makes timer mode the
        // default.
        setTimerMode();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The Intent is built on every click but used only by
        // the header button.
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

            case R.id.view_plus: {
                // Example: text "09" parses to 9, becomes 10 and is shown as "10".
                int currentCount = Integer.parseInt(mCounter.getText().toString());
                currentCount++;
                mCounter.setText(mTimeFormat.format(currentCount));
                break;
            }
                
            case R.id.view_minus: {
                int currentCount = Integer.parseInt(mCounter.getText().toString());
                
                // Floors the counter at zero: "00" stays "00" instead of going negative.
                if (currentCount > 0) {
                    currentCount--;
                    mCounter.setText(mTimeFormat.format(currentCount));
                }
                
                break;
            }
                
            case R.id.view_reset:
                mCounter.setText(mTimeFormat.format(0));
                break;
                
            case R.id.view_input_calendar:
                showDialog(DLG_PICK_DATE);
                break;
                
            case R.id.view_save:
                // A non-positive count shows the add_count_least warning instead of the save
                // confirmation.
                if (isValidSavedTime()) {
                    showDialog(DLG_ALERT_SAVE);
                } else {
                    showDialog(DLG_ALERT_DIALOG);
                }
                break;
                
            case R.id.view_input_start: {
                showDialog(DLG_PICK_START_TIME);
                break;
            }
            
            case R.id.view_input_end: {
                showDialog(DLG_PICK_END_TIME);
                break;
            }

            default:
                break;
        }

    }
    
    /**
     * Broadcasts ACTION_GOAL_STATUS with this goal's id and is_start true; the End variant below
     * sends false.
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
     * Timer mode needs a counter value above zero. Input mode parses the typed text, so "" gives 0
     * and is invalid, "05" gives 5 and is valid, and "-3" is invalid.
     */
    private boolean isValidSavedTime() {
        boolean isValid = true;
        
        if (mSaveMode == SAVE_MODE.SAVE_MODE_TIMER) {
            int count = Integer.parseInt(mCounter.getText().toString());
            if (count <= 0) {
                isValid = false;
            }
        } else {
            int count;
            try {
                count = Integer.parseInt(mInput.getText().toString());
            } catch (NumberFormatException e) {
                // empty or non-numeric input counts as nothing entered
                count = 0;
            }
            if (count <= 0) {
                isValid = false;
            }
        }
        
        return isValid;
    }
    
    /**
     * Builds one CalendarData for this goal from the active source, stores it through CalendarMgr
     * and resets that source to "00". It then redraws and broadcasts ACTION_SAVE_TIME. It is
     * reached from the save confirmation, after isValidSavedTime has passed.
     */
    private void saveTime(SAVE_MODE currentMode) {
        
        if (currentMode == SAVE_MODE.SAVE_MODE_TIMER) {
            int currentCount = Integer.parseInt(mCounter.getText().toString());
            CalendarData c = new CalendarData();
            c.setGoal_id(mGoalData.getId());
            c.setSaveTime(currentCount);
            // A timer entry is stamped with the current moment for both start and end, recording a
            // single instant.
            c.setSaveStartDate(System.currentTimeMillis());
            c.setSaveEndDate(System.currentTimeMillis());
            
            CalendarMgr.getInstance().addCalendar(c);
            
            mCounter.setText(mTimeFormat.format(0));
        } else {
            int currentCount = Integer.parseInt(mInput.getText().toString());
            CalendarData c = new CalendarData();
            c.setGoal_id(mGoalData.getId());
            c.setSaveTime(currentCount);
            // An input entry carries the picked day, with whatever time of day the date and time
            // listeners left in these fields.
            c.setSaveStartDate(mStartDate.getTime());
            c.setSaveEndDate(mEndDate.getTime());
            
            CalendarMgr.getInstance().addCalendar(c);
            
            mInput.setText(mTimeFormat.format(0));
        }
        
        // The redraw happens before the broadcast; the broadcast then reaches this activity's
        // receiver and other listeners.
        setLayoutData();
        
        Intent intent = new Intent("com.pelvevia.goal.ACTION_SAVE_TIME");
        intent.putExtra("view_goalid", mGoalData.getId());
        sendBroadcast(intent);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity calls this only the first time showDialog is used for an id and reuses the
        // result afterwards. The pickers therefore open at the time or date from when they were
        // first built.
        Dialog                  dlg = null;

        Calendar c = Calendar.getInstance();

        switch (id) {
            case DLG_PICK_START_TIME:
                // Binds the listener to whatever btnStartTime refers to when the dialog is
                // created; onTimeSet decides its branch from that button's id.
                dlg = new TimePickerDialog(this, new OnTimeSetListenerImpl(btnStartTime),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                break;

            case DLG_PICK_END_TIME:
                dlg = new TimePickerDialog(this, new OnTimeSetListenerImpl(btnEndTime),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                break;
                
            case DLG_ALERT_DIALOG:
                dlg = new AlertDialog.Builder(ActCountGoalView.this).setMessage(getString(R.string.add_count_least))
                        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();

                break;
                
            case DLG_ALERT_SAVE:
                dlg = new AlertDialog.Builder(ActCountGoalView.this).setMessage(getString(R.string.save_current_count_goal))
                        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves using the mode current at click time, read from mSaveMode
                                // rather than fixed when the dialog was built.
                                saveTime(mSaveMode);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();

                break;
                
            case DLG_ALERT_DELETE:
                dlg = new AlertDialog.Builder(ActCountGoalView.this).setMessage(getString(R.string.goal_delete_alert))
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fetches the goal again by id from GoalMgr before deleting it. It then
                        // broadcasts ACTION_DELETE_GOAL, refreshes widgets and closes this screen,
                        // which no longer has a goal to show.
                        GoalMgr.getInstance().delete(GoalMgr.getInstance().get(mGoalData.getId()));
                        

                        Intent intent = new Intent("com.pelvevia.goal.ACTION_DELETE_GOAL");
                        intent.putExtra("view_goalid", mGoalData.getId());
                        sendBroadcast(intent);
                        
                        Util.widgetUpdate(ActCountGoalView.this);
                        
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

                break;
                
            case DLG_PICK_DATE:
                // Bound to btnAddCalendar, so the id check in onDateSet matches and the picked day
                // is applied.
                dlg = new DatePickerDialog(this, new OnDateSetListenerImpl(btnAddCalendar), 
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }

        return dlg;
    }
    
    /**
     * Shows the counter and its panel and highlights the timer tab (white2 background, black
     * text). It hides the input and dims its tab (gray background, white text); setInputMode
     * applies the mirror image.
     */
    private void setTimerMode() {
        mSaveMode = SAVE_MODE.SAVE_MODE_TIMER;
        
        mCounter.setVisibility(View.VISIBLE);
        llTimerLayoutView.setVisibility(View.VISIBLE);
        llTimerLayout.setBackgroundColor(getResources().getColor(R.color.white2));
        tvTimerLayoutText.setTextColor(getResources().getColor(R.color.black));
        
        mInput.setVisibility(View.GONE);
        llInputLayoutView.setVisibility(View.GONE);
        llInputLayout.setBackgroundColor(getResources().getColor(R.color.gray));
        tvInputLayoutText.setTextColor(getResources().getColor(R.color.white));
    }
    
    private void setInputMode() {
        mSaveMode = SAVE_MODE.SAVE_MODE_INPUT;
        
        mCounter.setVisibility(View.GONE);
        llTimerLayoutView.setVisibility(View.GONE);
        llTimerLayout.setBackgroundColor(getResources().getColor(R.color.gray));
        tvTimerLayoutText.setTextColor(getResources().getColor(R.color.white));
        
        mInput.setVisibility(View.VISIBLE);
        // Focuses the field and puts the cursor after its existing text, for example after "00",
        // so typing continues from there.
        mInput.requestFocus();
        mInput.setSelection(mInput.getText().toString().length());
        llInputLayoutView.setVisibility(View.VISIBLE);
        llInputLayout.setBackgroundColor(getResources().getColor(R.color.white2));
        tvInputLayoutText.setTextColor(getResources().getColor(R.color.black));
        
        // The label shows the day the next save uses: today, or a date picked earlier.
        btnAddCalendar.setText(SDF_DATE.format(mStartDate));
       
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflate = getSupportMenuInflater();
        inflate.inflate(R.menu.goal_view_option, menu);
        return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i = new Intent();
        
        
        switch (id) {
            case android.R.id.home:
                i.setClass(this, ActMainFragment.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing main screen and removes
                // activities above it; this screen also finishes itself.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return false;
                
            case R.id.delete:
                showDialog(DLG_ALERT_DELETE);
                return true;
            case R.id.edit:
            	
            	// The editor is chosen by comparing the stored type code with the GOAL_TYPE
            	// ordinals. The goal id goes along as edit_goalid, and REQ_EDITGOAL marks the
            	// result for onActivityResult.
            	if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
            		i.setClass(this, ActAddGoal.class);
            	} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
            		i.setClass(this, ActAddCountGoal.class);
            	} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
            		i.setClass(this, ActAddYesGoal.class);
            	}
                i.putExtra("edit_goalid", mGoalData.getId());
                startActivityForResult(i, REQ_EDITGOAL);
                return true;
            case R.id.view_item_calendar:
                i.setClass(this, ActGoalCalendar.class);
                i.putExtra("view_goalid", mGoalData.getId());
                startActivity(i);
                // Opening the calendar breaks out to the final return false.
                break;

        }
        return false;
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        switch (requestCode) {
			case REQ_EDITGOAL:
	            
	            // Reloads the goal whatever the resultCode, so edits show up. It then redraws and
	            // tells other listeners through ACTION_EDIT_GOAL.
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
	
    /**
     * Stores the picked day for input-mode saves and shows it on the date button.
     */
    class OnDateSetListenerImpl implements DatePickerDialog.OnDateSetListener {
        Button btnDate;
        public OnDateSetListenerImpl(Button btn) {
            btnDate = btn;
        }
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (btnDate.getId() == R.id.view_input_calendar) {
                // getInstance starts from now, and only year, month and day are replaced, so the
                // current time of day is kept. Example: picking a day at 15:30 sets both dates to
                // that day at 15:30. monthOfYear is zero-based, like Calendar.MONTH, so it is
                // passed straight through.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DATE, dayOfMonth);
                
                mStartDate = c.getTime();
                mEndDate = c.getTime();
                
                btnDate.setText(SDF_DATE.format(c.getTime()));
            }
        }

    }

    /**
     * Changes only the hour and minute of mStartDate or mEndDate, chosen by the bound button's id,
     * keeping their day, seconds and milliseconds.
     */
    class OnTimeSetListenerImpl implements TimePickerDialog.OnTimeSetListener {
        Button  btnTime;

        public OnTimeSetListenerImpl(Button btn) {
            btnTime = btn;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (btnTime.getId() == R.id.view_input_start) {
                Calendar c = Calendar.getInstance();
                c.setTime(mStartDate);
                // Example: if mStartDate is some day at 15:30:12 and 09:05 is picked, the result
                // is the same day at 09:05:12.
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
}
