/*
 * Checks one goal's status list for a single day. A local helper stores a record that starts on
 * the hour on today plus an offset and ends the given minutes later. The test stores two records
 * yesterday and one today, then opens the list for noon yesterday. It expects yesterday's two rows
 * only, with the day header, their total and the first time span on the first row.
 */
package com.pelvevia.goal.activity.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.CalendarMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActGoalStatusListTest {

	private static void record(GoalData goal, int day, int hour, int minutes) {
		Calendar start = Calendar.getInstance();
		start.setTime(Fixtures.day(day));
		// Minutes and seconds stay at zero from Fixtures.day, so the record starts on the hour,
		// for example 20:00.
		start.set(Calendar.HOUR_OF_DAY, hour);
		CalendarData record = new CalendarData();
		record.setGoal_id(goal.getId());
		record.setSaveStartDate(start.getTimeInMillis());
		// The end is the start plus the minutes in milliseconds. The 60000L keeps the
		// multiplication in long arithmetic.
		record.setSaveEndDate(record.getSaveStartDate() + minutes * 60000L);
		record.setSaveTime(minutes);
		CalendarMgr.getInstance().addCalendar(record);
	}

	@Test
	public void listsTheRecordsOfTheGivenDayUnderOneHeader() {
		Fixtures.reset();
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", -3, 3, Fixtures.EVERY_DAY, 60);
		record(goal, -1, 9, 30);
		record(goal, -1, 20, 45);
		record(goal, 0, 9, 10);

		ActGoalStatusList screen = Robolectric.buildActivity(ActGoalStatusList.class, new Intent()
				.putExtra("status_view_id", goal.getId())
				.putExtra("status_view_date", Fixtures.day(-1).getTime() + 12 * 3600000L)).setup().get();
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		// Today's 10-minute record is left out.
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, list);
		assertEquals(new SimpleDateFormat("yyyy / MM / dd").format(Fixtures.day(-1)), Fixtures.text(first, R.id.status_day));
		// 30 + 45 = 75 minutes, shown as 1h 15m.
		assertEquals("1h 15m", Fixtures.text(first, R.id.status_totaltime));
		// The 09:00 record with 30 minutes ends at 09:30.
		assertEquals("09 : 00~09 : 30", Fixtures.text(first, R.id.status_timeperiod));
		View second = rows.getView(1, null, list);
		// Later rows of the same day hide the header.
		assertEquals(View.GONE, second.findViewById(R.id.status_title).getVisibility());
		assertEquals("0h 45m", Fixtures.text(second, R.id.status_timeamount));
	}
}
