/*
 * Seeds two goals: a count goal that began yesterday and has two records, and a yes goal that
 * starts tomorrow. It then checks that the widget selection list shows both goals. The first row
 * must show its title, D-day, yy-MM-dd date range and percentage, both as text and on the progress
 * bar.
 */
package com.pelvevia.goal.activity.popup;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.data.GoalData.GOAL_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActSelectWidgetTest {

	/** Every goal is listed, today's or not, with D-day, date range and progress over its whole run. */
	@Test
	public void listsAllGoalsWithProgress() {
		Fixtures.reset();
		// The run spans day -1 to day 10 inclusive, which is 12 days. At 4 a day that is a total
		// of 48, and the records below add 8 + 4 = 12, giving the 25 percent asserted later.
		GoalData pushups = Fixtures.goal(GOAL_TYPE.GOAL_TYPE_COUNT, "Push-ups", -1, 10, Fixtures.EVERY_DAY, 4);
		Fixtures.record(pushups, -1, 8);
		Fixtures.record(pushups, 0, 4);
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_YES, "Later", 1, 5, Fixtures.EVERY_DAY, 1);

		ActSelectWidget screen = Robolectric.buildActivity(ActSelectWidget.class).setup().get();
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		// Two rows, because a goal that has not started yet is still listed.
		assertEquals(2, adapter.getCount());

		View row = adapter.getView(0, null, list);
		// Two-digit year, month and day, matching the format the row uses for its start and end
		// dates.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		assertEquals("Push-ups", Fixtures.text(row, R.id.goal_item_title));
		assertEquals("[D-9]", Fixtures.text(row, R.id.goal_item_dday));
		assertEquals(format.format(Fixtures.day(-1)) + " ~ " + format.format(Fixtures.day(10)),
				Fixtures.text(row, R.id.goal_item_date));
		assertEquals("25", Fixtures.text(row, R.id.goal_item_percent));
		assertEquals(25, ((ProgressBar) row.findViewById(R.id.goal_item_percentbar)).getProgress());
		assertEquals("Later", Fixtures.text(adapter.getView(1, null, list), R.id.goal_item_title));
	}
}
