/*
 * Popup that lists a goal's entries for one chosen day and deletes the ones the user checks. The
 * goal id and date come from the intent, and CalendarMgr supplies the day's entries. A checkbox on
 * each row adds or removes that entry's id in mcheckList, which also enables or disables the
 * delete button. Deleting passes the collected ids to CalendarMgr, sends the reload broadcast and
 * closes the popup.
 */
package com.pelvevia.goal.activity.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.goal.R;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActDeleteCalendarPopup extends Activity implements View.OnClickListener
{
	GoalData mGoalData;
	Date mSelectDate;
	ArrayList<CalendarData> mCalendarDataList;
	/**
	 * Holds the ids of checked entries with no duplicates. It is the only record of the selection,
	 * since list rows are recycled.
	 */
	ArrayList<Long> mcheckList = new ArrayList<Long>();
	
	ListView lvList;
	TextView tvTitle;
	Button btnDelete;
	private CalendarListAdapter mListAdapter;
	
	private static SimpleDateFormat SDF_TITLE = new SimpleDateFormat("yyyy년 MM월 dd일");
	private static SimpleDateFormat SDF_TITLE_ENG = new SimpleDateFormat("E, MMM d, yyyy");
	private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH : mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_calendar_popup);
		
		// initLayout and initIntent must both run before initview, which needs the views, the goal
		// and the date.
		initLayout();
		initIntent();
		initview();
	}
	
	private void initview()
	{
		String title = "";
		Locale myLocale = this.getResources().getConfiguration().locale;
		
		if (myLocale.getLanguage().equalsIgnoreCase("ko"))
			title = SDF_TITLE.format(mSelectDate);
		else
			title = SDF_TITLE_ENG.format(mSelectDate);
		tvTitle.setText(title);
		
		mCalendarDataList = CalendarMgr.getInstance().getCalendarListByOneday(mGoalData, mSelectDate);
		// A null result becomes an empty list, so the adapter always has a list to show.
		if(mCalendarDataList == null) mCalendarDataList = new ArrayList<CalendarData>();
		
		mListAdapter = new CalendarListAdapter(this,
				R.layout.goal_delete_list_item, mCalendarDataList);
		lvList.setAdapter(mListAdapter);
		
		// Stays disabled until at least one row is checked.
		btnDelete.setEnabled(false);
	}

	private void initIntent()
	{
		long viewGoalId = getIntent().getLongExtra("view_goalid", -1);
		mGoalData = GoalMgr.getInstance().get(viewGoalId);
		mSelectDate = (Date)getIntent().getSerializableExtra("select_date");
	}
	
	private void initLayout()
	{
		tvTitle = (TextView)findViewById(R.id.tv_title);
		lvList = (ListView)findViewById(R.id.lv_delete);
		btnDelete = (Button)findViewById(R.id.btn_delete_calendar);
		
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		switch(id)
		{
			case R.id.btn_delete_calendar:
				CalendarMgr.getInstance().deleteCalendarList(mcheckList);
				// Like the add popup, tells the goal view and the lists to reload their figures.
				Intent i = new Intent("com.pelvevia.goal.ACTION_SAVE_TIME");
				i.putExtra("view_goalid", mGoalData.getId());
				sendBroadcast(i);
				
				// The toast starts with the number of deleted entries, followed by the resource
				// text.
				Toast.makeText(this, mcheckList.size() + getString(R.string.calendar_delete_popup), Toast.LENGTH_LONG).show();
				finish();
				break;
		}
	}
	
	private class CalendarListAdapter extends ArrayAdapter<CalendarData>
	{
		public CalendarListAdapter(final Context context, final int textViewResourceId, final ArrayList<CalendarData> objects)
		{
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			CalendarItemHolder viewHolder;
			CalendarData data = getItem(position);
			
			if (convertView != null)
			{
				// A recycled row keeps its holder and listener; only the tag and values below are
				// changed.
				viewHolder = (CalendarItemHolder)convertView.getTag();
			}
			else
			{
				convertView = getLayoutInflater().inflate(R.layout.goal_delete_list_item, null);

				viewHolder = new CalendarItemHolder();
				viewHolder.cbDelete = (CheckBox) convertView.findViewById(R.id.list_check);
				viewHolder.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked){
							// The contains check stops one id from being added twice when a row is
							// checked again.
							if (!mcheckList.contains(buttonView.getTag()))
								mcheckList.add((Long)buttonView.getTag());
						} else {
							// The cast makes remove(Object) run, which removes the id itself
							// rather than an item at that index.
							mcheckList.remove((Long)buttonView.getTag());
						}
						
						// The button's state follows the list after every change, so it is enabled
						// only while at least one id is checked.
						if(mcheckList.size() > 0) btnDelete.setEnabled(true);
						else btnDelete.setEnabled(false);
					}
				});
				
				viewHolder.tvTimerPeriod = (TextView) convertView.findViewById(R.id.status_timeperiod);
				viewHolder.tvTimeAmount = (TextView) convertView.findViewById(R.id.status_timeamount);
				
				convertView.setTag(viewHolder);
			}
			// The entry id is stored in the checkbox tag, and mcheckList collects these ids. A
			// recycled row takes this entry's id and checked state.
			viewHolder.cbDelete.setTag(data.getId());
			// setTag must come before setChecked, because setChecked can fire the listener, which
			// reads the tag. With the old tag, the recycled row's previous entry would be updated
			// instead.
			viewHolder.cbDelete.setChecked(mcheckList.contains(data.getId()));
			
			String amount = "";
			String period = "";
			if (mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
				// Time entries are stored in minutes and shown as hours and minutes; for example,
				// 135 becomes 2 hours and 15 minutes.
				amount = String.valueOf((data.getSaveTime()/60)) + getString(R.string.add_time) 
							+ " " + String.valueOf((data.getSaveTime()%60)) + getString(R.string.add_minute);
				period = SDF_TIME.format(new Date(data.getSaveStartDate()))
						+ "~" + SDF_TIME.format(new Date(data.getSaveEndDate()));
			} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
				// Count entries show the stored count; yes-type entries show a fixed label. Both
				// show only the start time.
				amount = data.getSaveTime() + "회";
				period = SDF_TIME.format(new Date(data.getSaveStartDate()));
			} else if(mGoalData.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
				amount = "실천";
				period = SDF_TIME.format(new Date(data.getSaveStartDate()));
			}
			
			viewHolder.tvTimerPeriod.setText(period);
			viewHolder.tvTimeAmount.setText(amount);
			
			return convertView;
		}
	}
	
	/**
	 * Keeps a row's views in the row's tag, so getView finds them again without calling
	 * findViewById.
	 */
	public class CalendarItemHolder
	{
		CheckBox cbDelete;

		TextView tvTimeAmount;
		TextView tvTimerPeriod;
	}
}
