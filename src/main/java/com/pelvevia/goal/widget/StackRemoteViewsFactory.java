/*
 * Builds the rows of a collection widget that lists today's goals. The list from
 * GoalMgr.getTodayList is cached in mGoalList and replaced on each refresh. getCount sizes that
 * list, treating null as zero rows, and getViewAt turns one GoalData into a RemoteViews row. Each
 * row combines the goal's title, a remaining-days label and today's saved amount from CalendarMgr,
 * measured against the goal's average through Util.CalPercent.
 */
package com.pelvevia.goal.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.util.ArrayList;

/**
 * Today's goals are read in onCreate and again on each data change; a day with none gives no rows.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context mContext;
	private int mAppWidgetId;
	private ArrayList<GoalData> mGoalList;
	
	/**
	 * Row bar colors are picked by position modulo the 11 entries, so rows 0 and 11 both get
	 * crimson.
	 */
	public static final int[] mColorChipResIds = new int[] {
			R.color.crimson,
			R.color.saddlebrown,
			R.color.darkorange,
			R.color.khaki,
			R.color.yellowgreen,
			R.color.lightseagreen,
			R.color.stateblue,
			R.color.violet,
			R.color.pink,
			R.color.silver,
			R.color.lightcyan };

	
	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		// Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
		mAppWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
		mGoalList = GoalMgr.getInstance().getTodayList();
	}

	@Override
	public void onDataSetChanged() {
		mGoalList = GoalMgr.getInstance().getTodayList();
	}

	@Override
	public void onDestroy() {
		// Guarded because the cached list may be null, as getCount also allows.
		if ( mGoalList != null ) {
			mGoalList.clear();
		}
	}

	@Override
	public int getCount() {
		return mGoalList == null ? 0 : mGoalList.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv;
		// Assumes the host only asks for positions below getCount, which reads the same cached
		// list.
		GoalData data = mGoalList.get(position);
		rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_goal_list_item);
		
		int chipResId = mColorChipResIds[position % mColorChipResIds.length];

		String Title = data.getTitle();
		// The day count that Util.CalRemainDay returns for the goal's end date becomes a label
		// through TransformDday.
		String D_day = TransformDday(Util.CalRemainDay(null, data.getEndDate(), true));
		rv.setImageViewResource(R.id.today_goal_item_bar, chipResId);
		rv.setTextViewText(R.id.today_goal_item_title, Title);
		rv.setTextViewText(R.id.today_goal_item_dday, D_day);
		
		
		String dateText = null;
		int percent = 0;
		// All three goal types read getAverageTime and getTodaySaveTime but format them
		// differently; any other type leaves dateText null and percent 0.
		if ( data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal() ) {
			int averageTotalMinute	= data.getAverageTime();
			int todayMinute = CalendarMgr.getInstance().getTodaySaveTime(data);
			percent = Util.CalPercent(todayMinute, averageTotalMinute);
			// Minutes are split into hours and remainder: an average of 90 and a today value of 45
			// give 1, 30, then [0, 45], with each number followed by its unit string.
			dateText = averageTotalMinute / 60
					+ mContext.getResources().getString(R.string.today_time) 
					+ " " + averageTotalMinute % 60
					+ mContext.getResources().getString(R.string.today_minute)
					+ "[" + (todayMinute / 60)
					+ mContext.getResources().getString(R.string.today_time) 
					+ " " + todayMinute % 60
					+ mContext.getResources().getString(R.string.today_minute) + "]";
		} else if ( data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal() ) {
			int averageTotalCount = data.getAverageTime();
			int todayCount = CalendarMgr.getInstance().getTodaySaveTime(data);
			percent = Util.CalPercent(todayCount, averageTotalCount);
			// Count and yes goals show the plain numbers, with today's value in brackets after the
			// target.
			dateText = averageTotalCount
					+ mContext.getResources().getString(R.string.today_count) 
					+ "[" + todayCount
					+ mContext.getResources().getString(R.string.today_count) + "]";
		} else if ( data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal() ) {
			int averageTotalYes = data.getAverageTime();
			int todayYes = CalendarMgr.getInstance().getTodaySaveTime(data);
			percent = Util.CalPercent(todayYes, averageTotalYes);
			dateText = averageTotalYes
					+ mContext.getResources().getString(R.string.today_yes) 
					+ "[" + todayYes
					+ mContext.getResources().getString(R.string.today_yes) + "]";
		}
		
		rv.setTextViewText(R.id.today_goal_item_date, dateText);
		rv.setTextViewText(R.id.today_goal_item_percent, String.valueOf(percent));
		// The bar's maximum is fixed at 100 to match the percent scale.
		rv.setProgressBar(R.id.today_goal_item_percentbar, 100, percent, true);

		if ( data.isStart() ) {
			rv.setViewVisibility(R.id.goal_item_start, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.goal_item_start, View.GONE);
		}

		// Only an exact 100 greys the title; every other percent keeps it black.
		if ( percent == 100 ) {
			rv.setTextColor(R.id.today_goal_item_title, mContext.getResources().getColor(R.color.gray));
		} else {
			rv.setTextColor(R.id.today_goal_item_title, mContext.getResources().getColor(R.color.black));
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	private String TransformDday(int calRemainDay) {
		String resultDate = "";
		// A positive count reads as D-5 for 5; zero or a negative count uses the date_over string
		// instead.
		if ( calRemainDay > 0 ) {
			resultDate = "D-" + calRemainDay;
		} else {
			resultDate = mContext.getResources().getString(R.string.date_over);
		}
		return resultDate;
	}

}
