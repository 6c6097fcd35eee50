/*
 * Screen that creates a new time goal or edits an existing one, chosen by whether the launching
 * Intent carries an "edit_goalid" extra other than -1. initLayout wires the widgets first, then in
 * edit mode setLayoutData copies the stored goal into them. Dates come back from the calendar
 * screen through onActivityResult, are clamped to the start or end of the day, and are kept in
 * StartDate and EndDate. On save, isValidGoal must run first because it refills the shared bDay
 * weekday array that AddGoalEvent, EditGoalEvent and Transform read; the goal is then written
 * through GoalMgr and the activity finishes.
 */
package com.pelvevia.goal.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.calendar.ActAddCalendarFragment;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Amounts are typed in hours (total mode, or daily mode without the minute box) or in minutes
 * (daily mode with the minute box), and every save path converts them so the goal stores minutes.
 */
public class ActAddGoal extends SherlockActivity implements View.OnClickListener {

    /**
     * Ids passed to showDialog and resolved in onCreateDialog: 0 is the over-limit alert, 1 asks
     * before leaving without saving.
     */
    private static final int DLG_LIMIT_TIME = 0;
    private static final int DLG_EXIT_NOTSAVE = 1;

    // data member
    private EditText Title;
    /**
     * TotalTimes takes hours for the whole range; DailyTimes takes hours, or minutes when cbMinute
     * is checked, per checked day.
     */
    private EditText TotalTimes;
    private EditText DailyTimes;
    private Button CalTimes;
    private TextView CalTimesView;
    private Date StartDate;
    private Button btn_StartDate;
    private Date EndDate;
    private Button btn_EndDate;
    private RadioGroup rg;
    private RadioButton rbTotal, rbDaily;
    private CheckBox cbMinute;
    // this is start day mon = 0, tue = 1, sun = 6
    private final int MAX_DAY_COUNT = 7;
    /**
     * Day holds the seven weekday boxes and bDay their last-read state, refilled from the boxes by
     * isValidGoal before each save and read by Transform.
     */
    private CheckBox[] Day = new CheckBox[MAX_DAY_COUNT];
    private boolean[] bDay = new boolean[MAX_DAY_COUNT];
    /**
     * Formats dates as yyyy-MM-dd for the start and end button labels; being static, it is shared
     * by every instance of the screen.
     */
    private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request codes that tell onActivityResult whether the picked day becomes the start or the
     * end.
     */
    private final int REQ_GET_START_CALENDAR = 0;
    private final int REQ_GET_END_CALENDAR = 1;

    // widget view
    private ImageButton btnSave;
    private TextView tvTitle;

    // edit mode
    private boolean isEditMode = false;
    /**
     * In edit mode, the goal loaded in setLayoutData; EditGoalEvent changes this same object and
     * hands it to GoalMgr.update.
     */
    private GoalData editGoal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goal);
        initLayout();

        // -1 marks a new goal; any other id switches to edit mode and loads that goal, which needs
        // initLayout to have found the views first.
        long editGoalId = getIntent().getLongExtra("edit_goalid", -1);
        if (editGoalId == -1) {
            isEditMode = false;
        } else {
            isEditMode = true;
            setLayoutData(editGoalId);
        }
    }

    /**
     * Fills the form from the goal GoalMgr returns for the id. Stored amounts are minutes, so
     * total mode divides by 60: 600 stored shows as 10 hours, and integer division drops any
     * remainder, so 150 reopens as 2.
     */
    private void setLayoutData(long editGoalId) {
        editGoal = GoalMgr.getInstance().get(editGoalId);

        tvTitle.setText(getString(R.string.edit_goal));
        Title.setText(editGoal.getTitle());

        if (editGoal.isTotalTime()) {
                rbTotal.setChecked(true);
                rbDaily.setChecked(false);
                TotalTimes.setVisibility(View.VISIBLE);
                DailyTimes.setVisibility(View.GONE);
                cbMinute.setVisibility(View.GONE);
                TotalTimes.setText(String.valueOf(editGoal.getTotalTime()/60));
        } else {
                rbTotal.setChecked(false);
                rbDaily.setChecked(true);
                TotalTimes.setVisibility(View.GONE);
                DailyTimes.setVisibility(View.VISIBLE);
                cbMinute.setVisibility(View.VISIBLE);
                // An amount saved in minute mode that is not whole hours reopens in minute mode.
                cbMinute.setChecked(editGoal.getAverageTime() % 60 != 0);
                // In minute mode the stored minutes show unchanged; otherwise they are shown in
                // hours, e.g. 120 shows as 2.
                DailyTimes.setText(String.valueOf(cbMinute.isChecked() ? editGoal.getAverageTime() : editGoal.getAverageTime()/60));
        }

        btn_StartDate.setText(SDF_EAS_DATE.format(editGoal.getStartDate()));
        // Both the label and the field are set, so a save without picking new dates keeps the
        // stored ones.
        StartDate = editGoal.getStartDate();
        btn_EndDate.setText(SDF_EAS_DATE.format(editGoal.getEndDate()));
        EndDate = editGoal.getEndDate();

        // Util.transFromRotate turns the stored rotate value back into one flag per box, index 0
        // for Monday. Only set flags are applied; the other boxes keep the layout's initial state.
        boolean[] day = Util.transFromRotate(editGoal.getDateRotate());

        // check the day boxes that are set in the rotate value
        for (int i=0; i<day.length; i++) {
            if (day[i]) {
                Day[i].setChecked(true);
            }
        }
    }

    /**
     * Finds and wires every widget; it must run before anything reads the fields. The daily input
     * and minute box start hidden and only appear once the daily radio button is picked.
     */
    private void initLayout() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.make_time_goal);
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.make_time_goal));

        // The title bar's right button acts as save; its clicks reach onClick under R.id.btnRight.
        btnSave = (ImageButton) findViewById(R.id.btnRight);
        btnSave.setImageDrawable(getResources().getDrawable(R.drawable.save));
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);

        rg = (RadioGroup) findViewById(R.id.rg);
        rbTotal = (RadioButton) findViewById(R.id.rb_total);
        rbDaily = (RadioButton) findViewById(R.id.rb_daily);
        // Switches which amount input is visible; the minute box only applies to a daily amount,
        // so it follows the daily input. The listener reads fields assigned further down, which
        // works because it only fires after initLayout has returned.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                 switch (checkedId) {
                 case R.id.rb_total:
                    TotalTimes.setVisibility(View.VISIBLE);
                    DailyTimes.setVisibility(View.GONE);
                    cbMinute.setVisibility(View.GONE);
                    TotalTimes.requestFocus();
                break;
                case R.id.rb_daily:
                    TotalTimes.setVisibility(View.GONE);
                    DailyTimes.setVisibility(View.VISIBLE);
                    cbMinute.setVisibility(View.VISIBLE);
                    DailyTimes.requestFocus();
                 }
            }
        });

        cbMinute = (CheckBox) findViewById(R.id.cb_minute);
        // Swaps the daily input's hint between minute and hour wording, so the unit the number
        // will be read in is visible.
        cbMinute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DailyTimes.setHint(getString(R.string.day_goal_monute));
                } else {
                    DailyTimes.setHint(getString(R.string.day_goal_hour));
                }
            }
        });

        // find view element
        Title = (EditText) findViewById(R.id.add_edittext_title);
        TotalTimes = (EditText) findViewById(R.id.add_edittext_times_total);
        DailyTimes = (EditText) findViewById(R.id.add_edittext_times_daily);
        DailyTimes.setVisibility(View.GONE);
        cbMinute.setVisibility(View.GONE);

        btn_StartDate = (Button) findViewById(R.id.add_btn_start);
        btn_StartDate.setOnClickListener(this);
        btn_EndDate = (Button) findViewById(R.id.add_btn_end);
        btn_EndDate.setOnClickListener(this);

        // Index order Monday to Sunday must match bDay and the rotate string built by Transform.
        Day[0] = (CheckBox) findViewById(R.id.add_monday);
        Day[1] = (CheckBox) findViewById(R.id.add_tuesday);
        Day[2] = (CheckBox) findViewById(R.id.add_wednesday);
        Day[3] = (CheckBox) findViewById(R.id.add_thursday);
        Day[4] = (CheckBox) findViewById(R.id.add_friday);
        Day[5] = (CheckBox) findViewById(R.id.add_saturday);
        Day[6] = (CheckBox) findViewById(R.id.add_sunday);

        // Korean locales get one set of weekday box drawables; every other language gets the _en
        // set.
        Locale locale = getResources().getConfiguration().locale; 
        String lang = locale.getLanguage();
        if (lang.equalsIgnoreCase("ko")) {
	        Day[0].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_mon));
	        Day[1].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_tue));
	        Day[2].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_wed));
	        Day[3].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_thu));
	        Day[4].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_fri));
	        Day[5].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sat));
	        Day[6].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sun));
        } else { // default english
	        Day[0].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_mon_en));
	        Day[1].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_tue_en));
	        Day[2].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_wed_en));
	        Day[3].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_thu_en));
	        Day[4].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_fri_en));
	        Day[5].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sat_en));
	        Day[6].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sun_en));
        }


        // CalTimes previews the per-day amount in CalTimesView without saving anything.
        CalTimes = (Button) findViewById(R.id.cal_date);
        CalTimes.setOnClickListener(this);
        CalTimesView = (TextView) findViewById(R.id.edittext_cal);
    }
    
    /**
     * set calendar status
     */
    private enum CALENDAR_DATE_STATUS {
        CALENDAR_DATE_STATUS_START,
        CALENDAR_DATE_STATUS_END
    };	
    
    /**
     * Handles the two date buttons, the save button and the preview button; clicks on any other
     * view fall through and do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        Intent i = new Intent();

        switch (id) {
        
        // click start date button
        case R.id.add_btn_start:
            i.setClass(this, ActAddCalendarFragment.class);
            // The picked day comes back in onActivityResult under this request code.
            startActivityForResult(i, REQ_GET_START_CALENDAR);
            break;

        case R.id.btnRight:
            // Validation comes first because it both blocks bad input and refills bDay for the
            // save methods. Edit mode reports RESULT_OK to the caller; add mode instead broadcasts
            // the new id under ACTION_ADD_GOAL and refreshes the widget.
            if (this.isValidGoal()) {
                if (isEditMode) {
                    // edit goal
                    EditGoalEvent();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    long goal_id = this.AddGoalEvent();
                    Intent intent = new Intent("com.pelvevia.goal.ACTION_ADD_GOAL");
                    intent.putExtra("add_goalid", goal_id);
                    sendBroadcast(intent);

                    Util.widgetUpdate(ActAddGoal.this);
                    finish();
                }
            }
            break;

        // click end date button
        case R.id.add_btn_end:
            i.setClass(this, ActAddCalendarFragment.class);
            startActivityForResult(i, REQ_GET_END_CALENDAR);
            break;
         	
        case R.id.cal_date:
            // The preview runs full validation too, so an invalid form shows the same toast or
            // dialog a save would.
            if (isValidGoal()) {
                if (rbTotal.isChecked()) {
                    for (int j = 0; j < Day.length; j++) {
                        if (Day[j].isChecked()) {
                            bDay[j] = true;
                        } else {
                            bDay[j] = false;
                        }
                    }
                    // Example: 10 hours entered becomes 600 minutes, which Util.CalAverageTime
                    // combines with the day count from Util.CalRemainDayOfWeek;
                    // Util.transMinutetoString formats the result.
                    int averageMinute = Util.CalAverageTime(
                        Integer.valueOf(TotalTimes.getText().toString()) * 60, 
                        Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false));
                    CalTimesView.setText(Util.transMinutetoString(averageMinute, this));
                } else if (rbDaily.isChecked()) {
                    if (cbMinute.isChecked()) {
                        // Daily mode shows the number as typed with a minute or hour suffix; no
                        // conversion is done.
                        CalTimesView.setText(DailyTimes.getText().toString() + getString(R.string.add_minute));
                    } else {
                        CalTimesView.setText(DailyTimes.getText().toString() + getString(R.string.add_time));
                    }    
                }

            }           
            break;
        }
    }
    
    /**
     * this is goal valiation check
     * @return true if the input is a valid goal
     */
    private boolean isValidGoal() {
        if (Title.getText() == null || Title.getText().toString().length() < 1) {
            Toast.makeText(this,getString(R.string.input_title),Toast.LENGTH_SHORT).show();
            return false;
        }
        if (rbTotal.isChecked()) {
            if (TotalTimes.getText() == null || TotalTimes.getText().toString().length() < 1) {
                Toast.makeText(this,getString(R.string.input_total_time),Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (rbDaily.isChecked()) {
            if (DailyTimes.getText() == null || DailyTimes.getText().toString().length() < 1) {
                Toast.makeText(this,getString(R.string.input_day_time),Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (StartDate == null) {
            Toast.makeText(this,getString(R.string.input_start_date),Toast.LENGTH_SHORT).show();
            return false;
        }
        if (EndDate == null) {
            Toast.makeText(this,getString(R.string.input_end_date),Toast.LENGTH_SHORT).show();
            return false;
        }
        // For picked dates equal days pass, since the start is clamped to 00:00:00 and the end to
        // 23:59:59, so a one-day goal has EndDate after StartDate.
        if (EndDate.getTime() < StartDate.getTime()) {
            Toast.makeText(this, getString(R.string.alert_less_last_date), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean result = true;
        int dayOfWeekCount = 0;
        for (int j = 0; j < Day.length; j++) {
            if (Day[j].isChecked()) {
                bDay[j] = true;
                dayOfWeekCount++;
            } else {
                bDay[j] = false;
            }
        }
        // A total is spread over the checked days in the range, so one of them must fall in it.
        if (dayOfWeekCount < 1 || rbTotal.isChecked() && Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false) == 0) {
            Toast.makeText(this, getString(R.string.select_one_day), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (rbTotal.isChecked()) {
            // The day count was checked to be nonzero just above, so the average is always taken
            // over at least one day.
            int averageMinute = Util.CalAverageTime(Integer.valueOf(TotalTimes.getText().toString())*60, Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false));
            // The daily average has the same 1440-minute (24 * 60) cap as a daily amount.
            if (averageMinute > 1440) {
                showDialog(ActAddGoal.DLG_LIMIT_TIME);
                result = false;
            }
        } else {
            // Minute mode allows up to 1440 (24 * 60), hour mode up to 24; e.g. 1441 minutes or 25
            // hours is refused.
            if (cbMinute.isChecked()) {
                if (Integer.valueOf(DailyTimes.getText().toString()) > 1440) {
                    showDialog(ActAddGoal.DLG_LIMIT_TIME);
                    result = false;
                }
            } else {
                if (Integer.valueOf(DailyTimes.getText().toString()) > 24) {
                    showDialog(ActAddGoal.DLG_LIMIT_TIME);
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * dialog
     * @param int id - dialog id
     * @return Dialog - create dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {     	
        // invaild over 24 hour 
        case DLG_LIMIT_TIME:
            dlg =  new AlertDialog.Builder(this)
                    .setMessage(this.getString(R.string.alert_24hour))
                    .setPositiveButton(getString(R.string.accept), 
                        new DialogInterface.OnClickListener() {                             
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only closes the alert; the form keeps what was entered so the
                                // amount can be lowered.
                                dialog.cancel();                                
                            }
                        })
                    .create();
            break;
        case DLG_EXIT_NOTSAVE:
            dlg =  new AlertDialog.Builder(this)
                    .setMessage(this.getString(R.string.force_exit))
                    .setPositiveButton(getString(R.string.accept), 
                        new DialogInterface.OnClickListener() {                             
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaves the screen without saving anything typed.
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                    .create();
            break;
        }
        
        return dlg;
    }
		
    /**
     * add goal 
     * @return id of the added goal
     */
    private long AddGoalEvent() {
        GoalData insertGoal = new GoalData();
        insertGoal.setGoalType(GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal());
        insertGoal.setTitle(Title.getText().toString());
        if (rbTotal.isChecked()) {
            // The boolean overload flags total mode; the int overload holds the amount in minutes.
            insertGoal.setTotalTime(true);
            insertGoal.setTotalTime(Integer.valueOf(TotalTimes.getText().toString()) * 60);
            int averageMinute = Util.CalAverageTime(Integer.valueOf(TotalTimes.getText().toString()) * 60, Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false));
            insertGoal.setAverageTime(averageMinute);
        } else if (rbDaily.isChecked()) {
            insertGoal.setTotalTime(false);
            // Daily mode derives the total as daily amount times day count: 2 hours over 10 days
            // stores 1200 minutes total and 120 average; 30 minutes over 10 days stores 300 and
            // 30.
            int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);
            if (cbMinute.isChecked()) {
                insertGoal.setTotalTime(Integer.valueOf(DailyTimes.getText().toString()) * remainDay);
                insertGoal.setAverageTime(Integer.valueOf(DailyTimes.getText().toString()));
            } else {
                insertGoal.setTotalTime(Integer.valueOf(DailyTimes.getText().toString()) * remainDay * 60);
                insertGoal.setAverageTime(Integer.valueOf(DailyTimes.getText().toString()) * 60);
            }
        }

        insertGoal.setStartDate(StartDate);
        insertGoal.setEndDate(EndDate);
        // Transform encodes bDay, so the days saved are the ones read during validation.
        insertGoal.setDateRotate(Transform());
        long id = GoalMgr.getInstance().add(insertGoal);
        insertGoal.setId(id);
        insertGoal.toStringValue();
        return id;
    }

    /**
     * Same conversions as AddGoalEvent, but written onto the loaded goal in place and saved with
     * GoalMgr.update; the goal type and id stay as loaded.
     */
    private void EditGoalEvent() {
        GoalData editGoalData = editGoal;
        editGoalData.setTitle(Title.getText().toString());
        if (rbTotal.isChecked()) {
            editGoalData.setTotalTime(true);
            editGoalData.setTotalTime(Integer.valueOf(TotalTimes.getText().toString()) * 60);
            int averageMinute = Util.CalAverageTime(Integer.valueOf(TotalTimes.getText().toString()) * 60, Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false));
            // isValidGoal already rejects this case before saving. If it is reached anyway, the
            // old average is kept while total, dates and days are still overwritten.
            if (averageMinute / 60 > 24) {
                showDialog(ActAddGoal.DLG_LIMIT_TIME);
            } else {
                editGoalData.setAverageTime(averageMinute);
            }
        } else if (rbDaily.isChecked()) {
            editGoalData.setTotalTime(false);
            int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);
            if (cbMinute.isChecked()) {
                editGoalData.setTotalTime(Integer.valueOf(DailyTimes.getText().toString()) * remainDay);
                editGoalData.setAverageTime(Integer.valueOf(DailyTimes.getText().toString()));
            } else {
                editGoalData.setTotalTime(Integer.valueOf(DailyTimes.getText().toString()) * remainDay * 60);
                editGoalData.setAverageTime(Integer.valueOf(DailyTimes.getText().toString()) * 60);
            }
        }
        
        editGoalData.setStartDate(StartDate);
        editGoalData.setEndDate(EndDate);
        editGoalData.setDateRotate(Transform());
        GoalMgr.getInstance().update(editGoalData);
    }

    /**
     * convert rotate boolean value to string
     * @return string of '1' and '0' per day
     */
    private String Transform() {
        StringBuffer result = new StringBuffer();
        for(int j=0; j<bDay.length;j++) 
            if(bDay[j])
                result.append("1");
            else
                result.append("0");
        return result.toString();
    }

    
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {

        switch(requestCode) {
        // start date picked
        case REQ_GET_START_CALENDAR:
            if (resultCode == Activity.RESULT_OK) {
                long CalData = data.getLongExtra("select_date", 0); 
                StartDate = transformDate(CalData, CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_START);
                btn_StartDate.setText(SDF_EAS_DATE.format(StartDate));
            }
            break;

        // end date picked
        case REQ_GET_END_CALENDAR:
            if (resultCode == Activity.RESULT_OK) {
                long CalData = data.getLongExtra("select_date", 0);
                EndDate = transformDate(CalData, CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_END);
                btn_EndDate.setText(SDF_EAS_DATE.format(EndDate));
            }
            break;

        }       
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * transform date format
     * @param millTime
     * @return start (00:00:00) or end (23:59:59) of the given day
     */
    private Date transformDate(long millTime, CALENDAR_DATE_STATUS status) {
        Date date = new Date(millTime);
        if (status == CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_START) {
            return new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);            
        }
        return new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59);
    }

    @Override
    public void onBackPressed() {
        showDialog(ActAddGoal.DLG_EXIT_NOTSAVE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates add_menu into the action bar; its item clicks arrive in onOptionsItemSelected.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.add_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            showDialog(ActAddGoal.DLG_EXIT_NOTSAVE);
            break;
        case R.id.add_item_save:
            if (this.isValidGoal()) {
                if (isEditMode) {
                    // edit goal
                    EditGoalEvent();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    long goal_id = this.AddGoalEvent();
                    Intent intent = new Intent("com.pelvevia.goal.ACTION_ADD_GOAL");
                    intent.putExtra("add_goalid", goal_id);
                    sendBroadcast(intent);

                    Util.widgetUpdate(ActAddGoal.this);
                    finish();
                }
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
