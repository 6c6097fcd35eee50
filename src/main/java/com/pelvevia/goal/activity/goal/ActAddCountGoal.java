/*
 * Lets the user create a new count goal or edit a stored one, with a title, a count, start and end
 * dates, and either a total count or a daily count on chosen weekdays. onCreate builds the views
 * through initLayout and, when an "edit_goalid" extra is present, fills them from the stored goal
 * through setLayoutData. Dates come back from a calendar activity in onActivityResult and are
 * widened to the start or end of the chosen day. Saving from the header button or the menu runs
 * isValidGoal, which also refreshes bDay in daily mode, then AddGoalEvent or EditGoalEvent writes
 * the goal through GoalMgr. Back and home both ask before leaving without saving.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class ActAddCountGoal extends SherlockActivity implements View.OnClickListener
{
	/**
	 * Formats the dates shown on the start and end buttons as year-month-day; it is static, so
	 * every instance of the activity shares this one formatter.
	 */
	private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Tells transformDate whether to snap a picked day to its first second or to its last.
	 */
	private enum CALENDAR_DATE_STATUS
	{
		CALENDAR_DATE_STATUS_START, CALENDAR_DATE_STATUS_END
	}

	private final int MAX_DAY_COUNT = 7;
	/**
	 * Checkboxes indexed Monday at 0 through Sunday at 6, as wired in initLayout; the same index
	 * is used in bDay and in the seven-character rotate string that Transform builds.
	 */
	private CheckBox Day[] = new CheckBox[MAX_DAY_COUNT];

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DLG_EXIT_NOTSAVE = 1;
	private static final int DLG_LIMIT_TIME = 0;
	
	/**
	 * Null until a date is picked or a goal is loaded; when set through transformDate, StartDate
	 * sits at 00:00:00 and EndDate at 23:59:59 of the chosen day.
	 */
	private Date StartDate;
	private Date EndDate;

	/**
	 * Mirror of the checkbox states that the Util day counts and Transform read. It is current
	 * only after setLayoutData, after isValidGoal in daily mode, or after the total-mode preview.
	 */
	private boolean bDay[] = new boolean[MAX_DAY_COUNT];
	private ImageButton btnSave;
	private Button btn_StartDate;
	private Button btn_EndDate;
	private Button CalTimes;
	private EditText Title;
	private EditText TotalCount;
	private TextView CalCountView;
	private RadioGroup rg;
	private RadioButton rbTotal;
	private RadioButton rbDaily;
	private LinearLayout lldayBoxTotal;
	private LinearLayout lldayBoxDaily;
	/**
	 * Request codes that tell onActivityResult which date button opened the calendar.
	 */
	private final int REQ_GET_START_CALENDAR = 0;
	private final int REQ_GET_END_CALENDAR = 1;
	private TextView tvTitle;
	
	/**
	 * Decides whether saving updates editGoal in place or adds a new goal.
	 */
	private boolean isEditMode = false;
	private GoalData editGoal;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_count_goal);
		initLayout();

		// The -1 default marks the add path when the caller passes no goal id.
		long goalId = getIntent().getLongExtra("edit_goalid", -1);
		
		if(goalId == -1)
			isEditMode = false;
 		else 
 		{
 			isEditMode = true;
 			setLayoutData(goalId);
		}
	}
	
	private void setLayoutData(long goalId)
	{
		// editGoal is kept so that EditGoalEvent later changes and updates this same object.
		editGoal = GoalMgr.getInstance().get(goalId);

		tvTitle.setText(getString(R.string.edit_goal));

		Title.setText(editGoal.getTitle());
		StartDate = editGoal.getStartDate();
		EndDate = editGoal.getEndDate();

		btn_StartDate.setText(SDF_EAS_DATE.format(editGoal.getStartDate()));
		btn_EndDate.setText(SDF_EAS_DATE.format(editGoal.getEndDate()));
		TotalCount.setVisibility(View.VISIBLE);
		// The loop only sets entries that are true and leaves the rest false, keeping each
		// checkbox and its bDay entry in step.
		boolean[] dateRotate = Util.transFromRotate(editGoal.getDateRotate());
				
		for (int i = 0; i < dateRotate.length; i++)
		{
			if(dateRotate[i])
			{
				Day[i].setChecked(true);
				bDay[i] = true;
			}
		}
		
		// Total mode shows the stored total as is; daily mode shows the per-day figure derived
		// below.
		if(editGoal.isTotalTime())
		{
			rbTotal.setChecked(true);
			rbDaily.setChecked(false);
			TotalCount.setText(String.valueOf(editGoal.getTotalTime()));
		}
		else
		{
			rbTotal.setChecked(false);
			rbDaily.setChecked(true);
			
			int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);			
			// Daily goals store the total as per-day count times the number of selected days in
			// the range, so dividing by the same count recovers the per-day figure. For example, a
			// stored 30 over 10 matching days shows 3. bDay must already be filled by the loop
			// above for this call. With no selected day in the range the total is 0, and the
			// per-day figure is the stored average.
			TotalCount.setText(String.valueOf(remainDay == 0 ? editGoal.getAverageTime() : editGoal.getTotalTime() / remainDay));
		}
	}
	private void initLayout()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.add_count_goal);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.add_count_goal));
		
		btnSave = (ImageButton)findViewById(R.id.btnRight);
		btnSave.setImageDrawable(getResources().getDrawable(R.drawable.save));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(this);
		
		rg = (RadioGroup) findViewById(R.id.rg);
		rbTotal = (RadioButton) findViewById(R.id.rb_total);
		rbDaily = (RadioButton) findViewById(R.id.rb_daily);
		lldayBoxTotal = (LinearLayout) findViewById(R.id.dayBoxTotal);
		lldayBoxDaily = (LinearLayout) findViewById(R.id.dayBoxDaily);
		
		// Switching modes only swaps which day-box layout is visible; bDay is not touched here.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_total:
						lldayBoxTotal.setVisibility(View.VISIBLE);
						lldayBoxDaily.setVisibility(View.GONE);
						break;
					case R.id.rb_daily:
						lldayBoxTotal.setVisibility(View.GONE);
						lldayBoxDaily.setVisibility(View.VISIBLE);
						break;
				}
			}
		});		
		Title = (EditText) findViewById(R.id.add_edittext_title);
		TotalCount = (EditText) findViewById(R.id.add_edittext_count_total);


		btn_StartDate = (Button) findViewById(R.id.add_btn_start);
		btn_StartDate.setOnClickListener(this);

		btn_EndDate = (Button) findViewById(R.id.add_btn_end);
		btn_EndDate.setOnClickListener(this);

		Day[0] = (CheckBox) findViewById(R.id.add_monday);
		Day[1] = (CheckBox) findViewById(R.id.add_tuesday);
		Day[2] = (CheckBox) findViewById(R.id.add_wednesday);
		Day[3] = (CheckBox) findViewById(R.id.add_thursday);
		Day[4] = (CheckBox) findViewById(R.id.add_friday);
		Day[5] = (CheckBox) findViewById(R.id.add_saturday);
		Day[6] = (CheckBox) findViewById(R.id.add_sunday);

		// Language code "ko" picks the drawable set without the _en suffix; every other language
		// uses the _en set.
		Locale locale = getResources().getConfiguration().locale;
		if(locale.getLanguage().equalsIgnoreCase("ko"))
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
		
		
		CalTimes = (Button) findViewById(R.id.cal_date);
		CalTimes.setOnClickListener(this);
		CalCountView = (TextView) findViewById(R.id.edittext_cal);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// One Intent serves both calendar launches; the other cases do not use it.
		Intent i = new Intent();

		switch (id)
		{
			case R.id.add_btn_start:
			{
				i.setClass(this, ActAddCalendarFragment.class);
				startActivityForResult(i, REQ_GET_START_CALENDAR);
				break;
			}
			case R.id.add_btn_end:
			{
				i.setClass(this, ActAddCalendarFragment.class);
				startActivityForResult(i, REQ_GET_END_CALENDAR);
				break;
			}
			case R.id.cal_date:
			{
				// The preview runs only after validation passes, so the count text is non-empty
				// and both dates are set and in order.
				if (isValidGoal())
				{
					if (rbTotal.isChecked())
					{
						// The total-mode preview refreshes bDay itself, because isValidGoal only
						// does so in daily mode.
						for (int j = 0; j < Day.length; j++)
							if (Day[j].isChecked())
								bDay[j] = true;
							else
								bDay[j] = false;

						int totalCount = Integer.valueOf(TotalCount.getText().toString()).intValue();
						String calText = Util.CalCountText(StartDate, EndDate, totalCount, this);
						CalCountView.setText(calText + getString(R.string.day_to_count));
					}

					else if (rbDaily.isChecked())
					{
						// Daily preview just echoes the per-day count between two labels.
						CalCountView.setText(getString(R.string.dayday) + " " + TotalCount.getText().toString() + getString(R.string.day_to_count));
					}
				}
				break;
			}
			// Same save path as the menu item. An edit returns RESULT_OK to the caller; a new goal
			// is broadcast as ACTION_ADD_GOAL with its id under "add_goalid", and widgets are then
			// refreshed.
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
						long goal_id = AddGoalEvent();
						Intent intent = new Intent("com.pelvevia.goal.ACTION_ADD_GOAL");
						
						intent.putExtra("add_goalid", goal_id);
						sendBroadcast(intent);

						Util.widgetUpdate(this);
						finish();
					}
				}
				
				break;
		}
	}

	/**
	 * Checks title, count, both dates and their order, shows a toast for the first failure and
	 * returns false. The null checks must come before the getTime comparison. Only a strictly
	 * earlier end fails, so picking the same day for both passes, because the end snaps to
	 * 23:59:59 and the start to 00:00:00. Daily mode also rewrites bDay from the checkboxes and
	 * needs at least one day checked.
	 */
	private boolean isValidGoal()
	{
		if (Title.getText() == null || Title.getText().toString().length() < 1)
		{
			Toast.makeText(this, getString(R.string.input_title), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (TotalCount.getText() == null || TotalCount.getText().toString().length() < 1)
		{
			Toast.makeText(this, getString(R.string.input_count), Toast.LENGTH_SHORT).show();
			return false;
		}
		

		if (StartDate == null)
		{
			Toast.makeText(this, getString(R.string.input_start_date), Toast.LENGTH_SHORT).show();
			return false;
		}

		if (EndDate == null)
		{
			Toast.makeText(this, getString(R.string.input_end_date), Toast.LENGTH_SHORT).show();
			return false;
		}

		else if (EndDate.getTime() < StartDate.getTime())
		{
			Toast.makeText(this, getString(R.string.alert_less_last_date), Toast.LENGTH_SHORT).show();
			return false;
		}
			
		if (rbDaily.isChecked())
		{
			int howManyChecked = 0;
			for (int i = 0; i < Day.length; i++)
			{
				if (Day[i].isChecked())
				{
					bDay[i] = true;
					++howManyChecked;
				}
				else
					bDay[i] = false;
			}
			if (howManyChecked < 1)
			{
				Toast.makeText(this, getString(R.string.select_one_day), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (rbTotal.isChecked())
		{
			Integer.valueOf(TotalCount.getText().toString()).intValue();
			int remainDay = Util.CalRemainDay(StartDate, EndDate, false);
			Log.i("TTTT","remainDay : " +remainDay);
		}

		return true;
	}

	/**
	 * Builds the dialog for an id; any other id returns null. The limit dialog only closes itself,
	 * while accepting the exit dialog finishes the activity without saving and cancelling keeps
	 * the user on the form.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		
		switch (id)
		{
			case DLG_LIMIT_TIME:
				dlg = new AlertDialog.Builder(this).setMessage(getString(R.string.please_add_count)).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).create();
				break;
			case DLG_EXIT_NOTSAVE:
				dlg = new AlertDialog.Builder(this).setMessage(getString(R.string.force_exit)).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).create();
				break;
		}
		return dlg;
	}

	/**
	 * Builds a new count-type goal. Total mode stores the entered total and an average of total
	 * divided by days in range, using integer division, so 100 over 30 days gives 3, with rotate
	 * "1111111" marking every weekday. Daily mode stores per-day count times the matching weekdays
	 * in range as the total, so 3 times 10 gives 30, and stores the per-day count as the average,
	 * with rotate taken from bDay. Returns the id that GoalMgr.add gives, which is also set on the
	 * object.
	 */
	private long AddGoalEvent()
	{
		GoalData addGoalData = new GoalData();
		addGoalData.setTitle(Title.getText().toString());
		addGoalData.setGoalType(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal());

		if (rbTotal.isChecked())
		{
			addGoalData.setTotalTime(true);
			addGoalData.setTotalTime(Integer.valueOf(TotalCount.getText().toString()));
			int totalCount = Integer.valueOf(TotalCount.getText().toString());
			int remainDay = Util.CalRemainDay(StartDate, EndDate, false);
			int averageCount = totalCount / remainDay;
			addGoalData.setAverageTime(averageCount);
			addGoalData.setDateRotate("1111111");

		}
		else if (rbDaily.isChecked())
		{
			addGoalData.setTotalTime(false);
			int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);

			addGoalData.setTotalTime(Integer.valueOf(TotalCount.getText().toString()) * remainDay);
			addGoalData.setAverageTime(Integer.valueOf(TotalCount.getText().toString()));
			addGoalData.setDateRotate(Transform());
		}

		addGoalData.setStartDate(StartDate);
		addGoalData.setEndDate(EndDate);
		
		long id = GoalMgr.getInstance().add(addGoalData);
		addGoalData.setId(id);
		
		addGoalData.toStringValue();

		return id;
	}
	
	/**
	 * Same figures as AddGoalEvent, but written onto the loaded editGoal object and saved with
	 * GoalMgr.update; the goal type is left as it was loaded.
	 */
	private void EditGoalEvent()
	{
		GoalData editGoalData = editGoal;
		editGoalData.setTitle(Title.getText().toString());
		if (rbTotal.isChecked())
		{
			editGoalData.setTotalTime(true);
			editGoalData.setTotalTime(Integer.valueOf(TotalCount.getText().toString()));
			int totalCount = Integer.valueOf(TotalCount.getText().toString());
			int remainDay = Util.CalRemainDay(StartDate, EndDate, false);
			int averageCount = totalCount / remainDay;
			editGoalData.setAverageTime(averageCount);
			editGoalData.setDateRotate("1111111");

		}

		else if (rbDaily.isChecked())
		{
			editGoalData.setTotalTime(false);
			int remainDay = Util.CalRemainDayOfWeek(StartDate, EndDate, bDay, false);

			editGoalData.setTotalTime(Integer.valueOf(TotalCount.getText().toString()) * remainDay);
			editGoalData.setAverageTime(Integer.valueOf(TotalCount.getText().toString()));
			editGoalData.setDateRotate(Transform());
		}

		editGoalData.setStartDate(StartDate);
		editGoalData.setEndDate(EndDate);
		
		GoalMgr.getInstance().update(editGoalData);
	}
	
	/**
	 * Packs bDay into a seven-character string, '1' for a selected day, Monday first; Monday,
	 * Wednesday and Friday give "1010100". setLayoutData reads this form back through
	 * Util.transFromRotate.
	 */
	private String Transform()
	{
		StringBuffer result = new StringBuffer();
		for (int j = 0; j < bDay.length; ++j)
		{
			if (bDay[j])
				result.append("1");
			else
				result.append("0");
		}
		return result.toString();
	}

	/**
	 * Only RESULT_OK changes a date, so a cancelled pick keeps the previous one. A result without
	 * "select_date" reads as 0 milliseconds.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		long CalData;

		switch (requestCode)
		{
			case REQ_GET_START_CALENDAR:
			{
				if (resultCode == RESULT_OK)
				{
					CalData = data.getLongExtra("select_date", 0);
					StartDate = transformDate(CalData, CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_START);
					btn_StartDate.setText(SDF_EAS_DATE.format(StartDate));
				}
				break;
			}
			case REQ_GET_END_CALENDAR:
			{
				if (resultCode == RESULT_OK)
				{
					CalData = data.getLongExtra("select_date", 0);
					EndDate = transformDate(CalData, CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_END);
					btn_EndDate.setText(SDF_EAS_DATE.format(EndDate));
				}
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rebuilds the day in the default time zone with the deprecated Date fields, dropping
	 * milliseconds. The end mode uses 23:59:59, so the range includes the whole last day.
	 */
	private Date transformDate(long millTime, CALENDAR_DATE_STATUS mode)
	{
		Date date = new Date(millTime);
		if (mode == CALENDAR_DATE_STATUS.CALENDAR_DATE_STATUS_START)
		{
			return new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
		}
		else
		{
			return new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59);
		}
	}
	
	/**
	 * Back asks for confirmation through the exit dialog instead of finishing at once.
	 */
	public void onBackPressed()
	{
		showDialog(DLG_EXIT_NOTSAVE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater menuInflater = getSupportMenuInflater();
	    menuInflater.inflate(R.menu.add_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home asks before leaving just like back, and the save item repeats the header button's
		// save path. The superclass result is returned in every case.
		switch (item.getItemId())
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

						Util.widgetUpdate(this);
						finish();
					}
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}	
}
