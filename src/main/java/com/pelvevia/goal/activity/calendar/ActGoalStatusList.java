/*
 * Shows the calendar entries of one goal on one day as a list, grouped under day headers that fold
 * open and closed. initLayout reads the goal id and date from the launching intent and loads the
 * goal and the entries CalendarMgr returns for it. It also sets a title in the right language and
 * installs the adapter. GroupSubjectSet then walks those entries, writes a day title into each one
 * and builds mCalendarGroupList. Each row's getView looks up its group by that title; tapping a
 * header flips the group's open flag and redraws the list.
 */
package com.pelvevia.goal.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.CalendarGroupInfo;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActGoalStatusList extends SherlockListActivity implements View.OnClickListener {
	
	private static final String TAG = ActGoalStatusList.class.getSimpleName();
	private static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH : mm");
	/**
	 * SDF_DAY text is both the header title and the key that links an entry to its group, so
	 * changing the pattern changes grouping only if two days format alike.
	 */
	private static SimpleDateFormat SDF_DAY = new SimpleDateFormat("yyyy / MM / dd");
	private static SimpleDateFormat SDF_TITLE = new SimpleDateFormat("yyyy년 MM월 dd일");
	private static SimpleDateFormat SDF_TITLE_ENG = new SimpleDateFormat("E, MMM d, yyyy");
	 
	public static final String EXTRA_VIEW_ID = "view_id";
	private int mTouchsense = 50;
	private GoalData mGoalData;
	private CalendarListAdapter mListAdapter;
	private ArrayList<CalendarData> mCalendarDataList;
	ArrayList<CalendarGroupInfo> mCalendarGroupList = new ArrayList<CalendarGroupInfo>();

	double prevDistance = 0.0f;
	double currentDistance = 0.0f;
	
	private TextView tvTitle;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_status_list);

		initLayout();
		// Must follow initLayout, which loads mCalendarDataList; rows are laid out after onCreate
		// returns, so the groups exist by the first getView.
		GroupSubjectSet();

	}

	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	

	private void initLayout(){
		
		// Both extras default to -1 when the intent lacks them.
		long goalID = getIntent().getLongExtra("status_view_id", -1);
		long goalDate = getIntent().getLongExtra("status_view_date",-1);
		
		mGoalData = GoalMgr.getInstance().get(goalID);
		mCalendarDataList = CalendarMgr.getInstance().getCalendarListByOneday(mGoalData, new Date(goalDate));
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		Locale locale = this.getResources().getConfiguration().locale;
		String strTitle = new String();
        if (locale.getLanguage().equalsIgnoreCase("ko")){
        	strTitle = SDF_TITLE.format(new Date(goalDate));
        }else{
        	strTitle = SDF_TITLE_ENG.format(new Date(goalDate));
        }
        tvTitle.setText(strTitle);
		
		// With a null list no adapter is set and GroupSubjectSet builds no groups, so the list
		// stays empty.
		if ( mCalendarDataList != null ){
			mListAdapter = new CalendarListAdapter(this, R.layout.goal_status_list_item, mCalendarDataList);
			setListAdapter(mListAdapter);
		}
				
		registerForContextMenu(getListView());
	}
	/**
	 * Example: entries starting on day A, A, then B give one group A with both items and total
	 * t0+t1, then group B with t2.
	 */
	private void GroupSubjectSet() {
		String oldGroupTitle = null; 
		CalendarGroupInfo groupInfo = null;
		
		if (mCalendarDataList != null){
			for (int pos = 0; pos < mCalendarDataList.size(); pos++) {
				// The time is cut off so entries on the same day format to the same title.
				Date Startdate = getDeleteTimeDate(mCalendarDataList.get(pos).getSaveStartDate());
				if (pos == 0) {
					oldGroupTitle = SDF_DAY.format(Startdate);
					groupInfo =  new CalendarGroupInfo(oldGroupTitle,pos, pos, (int)mCalendarDataList.get(pos).getSaveTime());
				} else if (oldGroupTitle.equalsIgnoreCase(SDF_DAY.format(Startdate))) {
					groupInfo.setItemCount(groupInfo.getItemCount() + 1);
					groupInfo.setEndPos(pos);
					groupInfo.setTotalTime(groupInfo.getTotalTime()
							+ (int) mCalendarDataList.get(pos).getSaveTime());
				} else {
					oldGroupTitle = SDF_DAY.format(Startdate);
					groupInfo =  new CalendarGroupInfo(oldGroupTitle, pos,
							pos, (int) mCalendarDataList.get(pos).getSaveTime());
				} 
	
				mCalendarDataList.get(pos).setGroupSubject(oldGroupTitle);
				// The group is added once per entry, so a group of n entries appears n times in a
				// row, all the same object.
				mCalendarGroupList.add(groupInfo);
			}
		}
	}
	
	/**
	 * Date.getYear returns year minus 1900 and the deprecated constructor takes the same, so this
	 * gives local midnight of the same day.
	 */
	private Date getDeleteTimeDate(long saveStartDate) {
		return new Date(new Date(saveStartDate).getYear(),
				new Date(saveStartDate).getMonth(),
				new Date(saveStartDate).getDate(), 0, 0, 0);
	}
	
	 /**
	  * Linear first match, case-insensitive; returns null when nothing matches or the entry has no
	  * group title.
	  */
	 public CalendarGroupInfo getGroupInfoByData(CalendarData data) {
		 CalendarGroupInfo rtnGroup = null;
		for (int i=0; i<mCalendarGroupList.size(); i++ ){
			if(mCalendarGroupList.get(i).getTitle().equalsIgnoreCase(data.getGroupSubject())) {
			 		rtnGroup = mCalendarGroupList.get(i);
			 	break;
			 	}
			}
		return rtnGroup;
	 }

	private class CalendarListAdapter extends ArrayAdapter<CalendarData> {

		private String prevHeader = null;

		public CalendarListAdapter(Context context, int textViewResourceId,
				ArrayList<CalendarData> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
 
			CalendarData data = getItem(position);
			
			CalendarItemHolder holder;
			if(convertView!=null) {
				holder = (CalendarItemHolder)convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.goal_status_list_item, null);
				holder = new CalendarItemHolder();
				holder.llListItem = (LinearLayout)convertView.findViewById(R.id.list_item);
				holder.llTitleDay = (LinearLayout)convertView.findViewById(R.id.status_title);
				// The group is read from the tag at click time, so a reused header acts on
				// whichever group it shows now.
				holder.llTitleDay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 CalendarGroupInfo group = (CalendarGroupInfo)v.getTag();
						 group.setFolderOpen(!group.isFolderOpen());
						 // Redraws visible rows, and getView then applies the new open flag to
						 // each row of the group.
						 mListAdapter.notifyDataSetChanged();	
					
						
					}
				});
				holder.tvDayPeriod= (TextView)convertView.findViewById(R.id.status_day);
				holder.tvTotalTime= (TextView)convertView.findViewById(R.id.status_totaltime);
				holder.tvTimerPeriod= (TextView)convertView.findViewById(R.id.status_timeperiod);
				holder.tvTimeAmount= (TextView)convertView.findViewById(R.id.status_timeamount);

				convertView.setTag(holder);
			}
			String goalPeriod = SDF_TIME.format(new Date(data.getSaveStartDate()))+ "~" + SDF_TIME.format(new Date(data.getSaveEndDate()));
			// The stored time is split by 60; 135 shows as 2 and 15 with the two unit strings.
			String goalAmount=String.valueOf(data.getSaveTime()/60) + getString(R.string.add_time) + " " +  String.valueOf(data.getSaveTime()%60) + getString(R.string.add_minute);
			
			holder.tvTimerPeriod.setText(goalPeriod );
			holder.tvTimeAmount.setText(goalAmount);
				
			CalendarGroupInfo groupInfo = getGroupInfoByData(data);
			

			if(groupInfo!= null){
				
				// Only the group's first row shows the header, and only there does the header get
				// the group as tag for the click handler.
				if(position==groupInfo.getStartPos()){
					holder.llTitleDay.setVisibility(View.VISIBLE);
					holder.tvDayPeriod.setText(data.getGroupSubject());
					holder.tvTotalTime.setText(groupInfo.getTotalTime()/60 + getString(R.string.add_time) + " " +  groupInfo.getTotalTime()%60+getString(R.string.add_minute));
					holder.llTitleDay.setTag(groupInfo);
				} else {
					holder.llTitleDay.setVisibility(View.GONE);
				}

				// A closed group hides each item body but keeps its header row visible so it can
				// be reopened.
				if (groupInfo.isFolderOpen() == true){
					holder.llListItem.setVisibility(View.VISIBLE);
				} else {
					holder.llListItem.setVisibility(View.GONE);
				}
			}
			return convertView;
			
			 
	}

	}	
		
	private class CalendarItemHolder {
		
		private LinearLayout llListItem;
		private LinearLayout llTitleDay;
		private TextView tvDayPeriod;
		private TextView tvTotalTime;
		private TextView tvTimerPeriod;
		private TextView tvTimeAmount;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		
		}

	}

}
