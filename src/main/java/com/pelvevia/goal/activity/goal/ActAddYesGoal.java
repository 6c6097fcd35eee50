/*
 * Screen for creating or editing a "yes" goal, which has a title, a start and end date and at
 * least one weekday. onCreate builds the views, and when the intent's "edit_goalid" extra is not
 * -1 it loads that goal into the form and switches to edit mode. The date buttons open a calendar
 * activity, and its result is snapped to the start or end of the chosen day. Saving runs
 * isValidGoal, which also fills bDay, and then either updates the goal through GoalMgr or adds it,
 * broadcasts the new id and refreshes the widget.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class ActAddYesGoal extends SherlockActivity implements View.OnClickListener 
{
	private EditText Title;
	private Button btn_StartDate;
	private Button btn_EndDate;
	private ImageButton btnSave;
	private TextView tvTitle;
	
	/**
	 * Used only to show picked dates on the two date buttons; the stored Date values keep their
	 * full time of day.
	 */
	private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Stays null until a date is picked or loaded in edit mode, and isValidGoal refuses to save
	 * while either date is null.
	 */
	private Date StartDate;
	private Date EndDate;
	
	private final int MAX_DAY_COUNT = 7;
	/**
	 * Index 0 is Monday through index 6 Sunday, the same order Transform writes and setLayoutData
	 * reads back.
	 */
	private CheckBox[] Day = new CheckBox[MAX_DAY_COUNT];
	private boolean[] bDay = new boolean[MAX_DAY_COUNT];
	
	/**
	 * These request codes are how onActivityResult tells which date button opened the shared
	 * calendar activity.
	 */
	private final int REQ_GET_START_CALENDAR = 0x00;
	private final int REQ_GET_END_CALENDAR = 0x01;
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DLG_EXIT_NOTSAVE = 0x01;
	private GoalData editGoal;
	private boolean isEditMode = false;
	
	
	private enum CALENDAR_DATE_STATUS{
		CALENDAR_DATE_STATUS_START,
		CALENDAR_DATE_STATUS_END,
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_yes_goal);

		initLayout();
		
		// -1 means the extra is absent, so the screen creates a new goal instead of editing.
		long editGoalId = getIntent().getLongExtra("edit_goalid",-1);
		if(editGoalId == -1){
			isEditMode = false;
		}else{	
			isEditMode = true;
			setLayoutData(editGoalId);
		}
		
	}
	
	private void setLayoutData(long editGoalId){
		// Assumes GoalMgr finds a goal for this id. The dates are copied into the fields so
		// validation passes without picking them again.
		editGoal = GoalMgr.getInstance().get(editGoalId);
		
		tvTitle.setText(getString(R.string.edit_goal));
		
		Title.setText(editGoal.getTitle());
		btn_StartDate.setText(SDF_EAS_DATE.format(editGoal.getStartDate()));
		StartDate = editGoal.getStartDate();
		
		btn_EndDate.setText(SDF_EAS_DATE.format(editGoal.getEndDate()));
		EndDate = editGoal.getEndDate();
		
		// Only matching boxes are checked and none are cleared, so unchecked days keep the
		// layout's default state; a result longer than seven entries would run past the Day array.
		boolean[] day = Util.transFromRotate(editGoal.getDateRotate());
		for(int i=0;i<day.length;i++){
			if(day[i]) Day[i].setChecked(true);
		}
		
	}


	private void initLayout() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.make_yes_goal);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.make_yes_goal));
		
		btnSave = (ImageButton)findViewById(R.id.btnRight);
        btnSave.setImageDrawable(getResources().getDrawable(R.drawable.save));
        btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(this);
		
		Title = (EditText)findViewById(R.id.add_edittext_title);
		
		btn_StartDate = (Button)findViewById(R.id.add_btn_start);
		btn_StartDate.setOnClickListener(this);
		
		btn_EndDate = (Button)findViewById(R.id.add_btn_end);
		btn_EndDate.setOnClickListener(this);
		
		Day[0] = (CheckBox) findViewById(R.id.add_monday);
		Day[1] = (CheckBox) findViewById(R.id.add_tuesday);
		Day[2] = (CheckBox) findViewById(R.id.add_wednesday);
		Day[3] = (CheckBox) findViewById(R.id.add_thursday);
		Day[4] = (CheckBox) findViewById(R.id.add_friday);
		Day[5] = (CheckBox) findViewById(R.id.add_saturday);
		Day[6] = (CheckBox) findViewById(R.id.add_sunday);
	
		// The Korean locale gets Korean-labelled weekday drawables, and every other language gets
		// the English set.
		Locale locale = getResources().getConfiguration().locale;
		
		if( locale.getLanguage().equalsIgnoreCase("ko") )
		{ 
			Day[0].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_mon));
			Day[1].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_tue));
			Day[2].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_wed));
			Day[3].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_thu));
			Day[4].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_fri));
			Day[5].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sat));
			Day[6].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sun));
		} 
		else 
		{
			Day[0].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_mon_en));
			Day[1].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_tue_en));
			Day[2].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_wed_en));
			Day[3].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_thu_en));
			Day[4].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_fri_en));
			Day[5].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sat_en));
			Day[6].setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_sun_en));
		}
		
	}

	/**
	 * Both date buttons launch the same calendar activity and differ only in request code. The
	 * save branch mirrors the options-menu save in onOptionsItemSelected.
	 */
	public void onClick(View v) {
		int id = v.getId();
		Intent i = new Intent();
		
		switch(id) {
			case R.id.add_btn_start:
				i.setClass(this, ActAddCalendarFragment.class);	
				startActivityForResult(i, REQ_GET_START_CALENDAR);
				break;
			case R.id.add_btn_end:
				i.setClass(this, ActAddCalendarFragment.class);	
				startActivityForResult(i, REQ_GET_END_CALENDAR);
				break;
			case R.id.btnRight:	
				if(isValidGoal())
				{
					if(isEditMode)
					{
						EditGoalEvent();
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						// A new goal's id is broadcast under the ACTION_ADD_GOAL action and the
						// widget is refreshed, while the edit path only returns RESULT_OK to its
						// caller.
						long goal_id = AddGoalEvent();
						Intent intent = new Intent("com.pelvevia.goal.ACTION_ADD_GOAL");
						intent.putExtra("add_goalid", goal_id);
						sendBroadcast(intent);
						
						Util.widgetUpdate(ActAddYesGoal.this);
						finish();
					}
				}
				break;
			default:
				break;				
		}
	}

	/**
	 * Only DLG_EXIT_NOTSAVE is built here and any other id returns null. Accept finishes the
	 * activity and discards the input, while cancel just closes the dialog.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg =null;
		switch(id)
		{
			case DLG_EXIT_NOTSAVE:
				dlg = new AlertDialog.Builder(ActAddYesGoal.this)
					.setMessage(getString(R.string.force_exit))
					.setPositiveButton(getString(R.string.accept),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							finish();
						}
					})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
	 * Checks run in a fixed order: title, start date, end date, end not before start, then at
	 * least one weekday. The first failure shows its toast and returns false.
	 */
	private boolean isValidGoal()
	{
		// Title check
		if(Title.getText() == null || Title.getText().toString().length() < 1) 
		{
			Toast.makeText(this, getString(R.string.input_title), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if(StartDate == null)
			{
				Toast.makeText(this, getString(R.string.input_start_date), Toast.LENGTH_SHORT).show();
				return false;
			}
			else 
			{
				if(EndDate == null)
				{
					Toast.makeText(this, getString(R.string.input_end_date), Toast.LENGTH_SHORT).show();
					return false;
				}	
				else 
				{
					// Because start dates sit at 00:00:00 and end dates at 23:59:59, picking the
					// same day for both passes this check.
					if(EndDate.getTime() >= StartDate.getTime())
					{
						int dayOfWeekCount = 0;
						for(int i=0;i<Day.length;i++)
						{
							if( Day[i].isChecked() ) 
							{
								// bDay is filled only here, so AddGoalEvent, EditGoalEvent and
								// Transform must run right after a successful isValidGoal call or
								// they read stale selections.
								bDay[i] = true;
								dayOfWeekCount++;
							}
							else
							{
								bDay[i] = false;
							}
						}
						if(dayOfWeekCount < 1)
						{						
							Toast.makeText(this, getString(R.string.select_one_day), Toast.LENGTH_SHORT).show();
							return false;
						}
					}
					else
					{
						Toast.makeText(this, getString(R.string.alert_less_last_date), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Saves a new yes-type goal at one unit per day, so the total equals the number of selected
	 * weekdays that Util.CalRemainDayOfWeek counts between the dates; if it returns 12, the total
	 * time is 12. The id GoalMgr.add returns is set on the object and returned to the caller for
	 * the broadcast.
	 */
	private long AddGoalEvent()
	{
		GoalData addGoalData = new GoalData(); 
		
		addGoalData.setGoalType(GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal());
		addGoalData.setTitle(Title.getText().toString());
		addGoalData.setAverageTime(1);
		int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);
		addGoalData.setTotalTime(remainDay*1);
		addGoalData.setStartDate(StartDate);
		addGoalData.setEndDate(EndDate);
		addGoalData.setDateRotate(Transform()); 
		
		long id = GoalMgr.getInstance().add(addGoalData);
		addGoalData.setId(id);
		
		addGoalData.toStringValue();
		
		return id;

	}
	
	/**
	 * Changes the GoalData instance loaded in setLayoutData in place and then passes it to update.
	 * The goal type is left as stored.
	 */
	private void EditGoalEvent()
	{
		GoalData editDataGoal = editGoal;
		editDataGoal.setTitle(Title.getText().toString());
		editDataGoal.setAverageTime(1);
		int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);
		editDataGoal.setTotalTime(remainDay*1);
		editDataGoal.setStartDate(StartDate);
		editDataGoal.setEndDate(EndDate);
		editDataGoal.setDateRotate(Transform()); 
		
		GoalMgr.getInstance().update(editDataGoal);
	}
	
	// Encodes the selected weekdays as a string of "1"/"0", Monday first
	private String Transform()
	{
		// With Monday, Wednesday and Sunday checked, bDay yields "1010001".
		StringBuffer result = new StringBuffer();
		for(int j = 0; j<bDay.length;j++)
		{
			if(bDay[j] == true) 
			{
				result.append("1");
			}
			else
			{
				result.append("0");
			}
		}
		return result.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A result without a "select_date" extra reads as 0 milliseconds.
		long CalData;

		switch(requestCode)
		{
			case REQ_GET_START_CALENDAR:
				// A cancelled calendar leaves the previous date and button text unchanged.
				if(resultCode == RESULT_OK) 
				{
					CalData = data.getLongExtra("select_date", 0);
					StartDate = transformDate(CalData, CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_START);
					btn_StartDate.setText(SDF_EAS_DATE.format(StartDate));
				}
				break;
			case REQ_GET_END_CALENDAR:
				if(resultCode == RESULT_OK) 
				{
					CalData = data.getLongExtra("select_date", 0);
					EndDate = transformDate(CalData,CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_END);
					btn_EndDate.setText(SDF_EAS_DATE.format(EndDate));
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Start dates begin at 00:00:00, end dates run until 23:59:59 of the chosen day
	@SuppressWarnings("deprecation")
	private Date transformDate(long millTime, CALENDAR_DATE_STATUS status)
	{
		// Uses the deprecated Date field accessors, so the day is taken in the device's default
		// time zone before the time is set.
		Date date = new Date(millTime);
		Date result = null;
		if(status == CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_START)
		{
			result = new Date(date.getYear(),date.getMonth(),date.getDate(),0,0,0);
		}
		
		else if(status == CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_END)
		{
			result = new Date(date.getYear(),date.getMonth(),date.getDate(),23,59,59);
		}
		
		return result;
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// Back never closes the screen directly; the user has to confirm leaving without saving.
		showDialog(DLG_EXIT_NOTSAVE);
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.add_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Up shows the same exit dialog as Back, and the save item follows the same
		// validate-then-save path as the header save button.
		switch(item.getItemId()) 
		{		
			case android.R.id.home:
				showDialog(DLG_EXIT_NOTSAVE);
				break;
			case R.id.add_item_save:
				
				if(isValidGoal())
				{
					if(isEditMode)
					{
						EditGoalEvent();
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						long goal_id = AddGoalEvent();
						Intent intent = new Intent("com.pelvevia.goal.ACTION_ADD_GOAL");
						intent.putExtra("add_goalid", goal_id);
						sendBroadcast(intent);
						
						Util.widgetUpdate(ActAddYesGoal.this);
						finish();
					}
				}
				break;

		}
		return super.onOptionsItemSelected(item);		
	}
}
