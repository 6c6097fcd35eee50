/*
 * Checks that picking a day in the add calendar ends the screen with that day. After moving one
 * month ahead it taps grid cell 20. It expects the screen to finish with RESULT_OK and a
 * select_date extra equal to that cell's date in milliseconds.
 */
package com.pelvevia.goal.activity.calendar;

import android.app.Activity;
import android.widget.GridView;

import com.pelvevia.goal.R;
import com.pelvevia.goal.data.DayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActAddCalendarTest {

	@Test
	public void tappingADayReturnsItAsSelectDate() {
		ActAddCalendar screen = Robolectric.buildActivity(ActAddCalendar.class).setup().get();
		screen.findViewById(R.id.goal_nextMonth).performClick();
		GridView grid = (GridView) screen.findViewById(R.id.goal_gridview);
		// The cell's data is read before the tap because the tap finishes the screen.
		DayInfo day = (DayInfo) grid.getItemAtPosition(20);
		grid.performItemClick(null, 20, 0);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(day.isInMonth());
		// The default of 0 makes a missing extra fail the comparison.
		assertEquals(day.getDate().getTime(), shadowOf(screen).getResultIntent().getLongExtra("select_date", 0));
	}
}
