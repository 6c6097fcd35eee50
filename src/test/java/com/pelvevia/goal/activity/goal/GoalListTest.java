/*
 * Checks the today lists, in both the activity and the fragment, against goals in and out of
 * today's range and weekday. It also checks drags on the all-goals lists: a long-press drag
 * reorders the rows, and a drag to the list's bottom edge deletes a goal after a confirm dialog.
 * Drags are built from raw MotionEvents, with the looper advanced past the long-press timeout.
 * Lists opened before a change are asserted after it, so they have to reflect changes made on
 * other screens.
 */
package com.pelvevia.goal.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.fragment.ActFragmentGoalList;
import com.pelvevia.goal.fragment.ActFragmentTodayGoalList;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6 and J7: today's lists, and reordering and deleting by drag in the lists of all goals. */
@RunWith(RobolectricTestRunner.class)
public class GoalListTest {

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	@Test
	public void todayListsShowGoalsDueTodayWithFiguresAndOpenTheirViews() {
		// Read runs from today to today+7 at 90 a day; its row is the one whose figures are
		// checked below.
		GoalData read = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", 0, 7, Fixtures.EVERY_DAY, 90);
		Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Run", -3, 3, Fixtures.EVERY_DAY, 4);
		Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_YES, "Floss", 0, 7, Fixtures.EVERY_DAY, 1);
		// Later starts tomorrow and Past ended yesterday, so both are left out of today's lists.
		Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Later", 1, 7, Fixtures.EVERY_DAY, 60);
		Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Past", -7, -1, Fixtures.EVERY_DAY, 60);
		StringBuilder notToday = new StringBuilder(Fixtures.EVERY_DAY);
		// Clears today's weekday in the Monday-first day string; on a Sunday, (1 + 5) % 7 = 6
		// clears the last character, so Off is not due today.
		notToday.setCharAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, '0');
		Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Off", 0, 7, notToday.toString(), 60);
		// A 30-minute record dated now against Read supplies the done amount shown in its row.
		CalendarData record = new CalendarData();
		record.setGoal_id(read.getId());
		record.setSaveStartDate(System.currentTimeMillis());
		record.setSaveEndDate(System.currentTimeMillis());
		record.setSaveTime(30);
		CalendarMgr.getInstance().addCalendar(record);

		ActTodayGoalList today = Robolectric.buildActivity(ActTodayGoalList.class).setup().get();
		ActFragmentTodayGoalList fragment = Fixtures.show(new ActFragmentTodayGoalList());
		ListView[] lists = { today.getListView(),
				(ListView) fragment.getView().findViewById(android.R.id.list) };
		Activity[] hosts = { today, fragment.getActivity() };
		Class<?>[] views = { ActGoalView.class, ActCountGoalView.class, ActYesGoalView.class };
		for (int l = 0; l < lists.length; l++) {
			assertEquals(Arrays.asList("Read", "Run", "Floss"), Fixtures.titles(lists[l]));
			View row = lists[l].getAdapter().getView(0, null, lists[l]);
			// The row shows Read's 90 a day as 1h 30m, with the 30 already recorded in brackets.
			assertEquals("1h 30m[0h 30m]", Fixtures.text(row, R.id.today_goal_item_date));
			// 30 of 90 is 33.3 %, shown as 33.
			assertEquals("33", Fixtures.text(row, R.id.today_goal_item_percent));
			assertEquals("[D-6]", Fixtures.text(row, R.id.today_goal_item_dday));
			// Rows 0 to 2 are a time, a count and a yes goal, so each opens a different view, each
			// carrying its row's goal id.
			for (int i = 0; i < views.length; i++) {
				shadowOf(lists[l]).performItemClick(i);
				Intent opened = shadowOf(hosts[l]).getNextStartedActivity();
				assertEquals(views[i].getName(), opened.getComponent().getClassName());
				assertEquals(((GoalData) lists[l].getItemAtPosition(i)).getId(),
						opened.getLongExtra("goal_id", -1));
			}
		}
	}

	@Test
	public void emptyTodayListOutlivesChangesToAnotherDaysGoal() {
		// Both goals start tomorrow, so today's list must stay empty whatever is done to them.
		GoalData later = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Later", 1, 7, Fixtures.EVERY_DAY, 60);
		GoalData yes = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_YES, "Soon", 1, 7, Fixtures.EVERY_DAY, 1);
		ListView today = Robolectric.buildActivity(ActTodayGoalList.class).setup().get().getListView();
		// Pressing yes on a goal not due today must not bring it into today's list.
		Robolectric.buildActivity(ActYesGoalView.class, new Intent().putExtra("goal_id", yes.getId()))
				.setup().get().findViewById(R.id.view_yes).performClick();
		Activity view = Robolectric.buildActivity(ActGoalView.class,
				new Intent().putExtra("goal_id", later.getId())).setup().get();
		// Starting the timer, cancelling an edit and then deleting the goal all touch a goal that
		// is not due today.
		view.findViewById(R.id.view_start).performClick();
		shadowOf(view).clickMenuItem(R.id.edit);
		shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(view).clickMenuItem(R.id.delete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		assertNull(GoalMgr.getInstance().get(later.getId()));
		assertEquals(Collections.emptyList(), Fixtures.titles(today));
	}

	@Test
	public void dragReordersForGoodAndDragOntoTheTrashDeletesAfterConfirming() {
		for (String title : new String[] { "A", "B", "C" }) {
			Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, title, 0, 7, Fixtures.EVERY_DAY, 60);
		}
		ActGoalList all = Robolectric.buildActivity(ActGoalList.class).setup().get();
		ListView today = Robolectric.buildActivity(ActTodayGoalList.class).setup().get().getListView();
		// Dragging row 2 to y = 1 drops it at the top, giving C, A, B; a newly built list shows
		// the same order, so the order was stored.
		drag(all.getListView(), 2, 1);
		assertEquals(Arrays.asList("C", "A", "B"), Fixtures.titles(all.getListView()));
		assertEquals(Arrays.asList("C", "A", "B"), Fixtures.titles(
				Robolectric.buildActivity(ActGoalList.class).setup().get().getListView()));
		dragToTrashAndConfirm(all.getListView());
		assertEquals(Arrays.asList("A", "B"), Fixtures.titles(all.getListView()));
		assertEquals(Arrays.asList("A", "B"), Fixtures.titles(today));

		// The fragment list is built after the first delete and shows B and A, so dragging row 1
		// to the top makes B, A.
		ListView fragment = fragmentAllList();
		drag(fragment, 1, 1);
		assertEquals(Arrays.asList("B", "A"), Fixtures.titles(fragment));
		assertEquals(Arrays.asList("B", "A"), Fixtures.titles(fragmentAllList()));
		dragToTrashAndConfirm(fragment);
		assertEquals(Arrays.asList("A"), Fixtures.titles(fragment));
		assertEquals(Arrays.asList("A"), Fixtures.titles(all.getListView()));
		assertEquals(Arrays.asList("A"), Fixtures.titles(today));
		// The store itself ends with one goal, not just the lists.
		assertEquals(1, GoalMgr.getInstance().getList().size());
	}

	private static ListView fragmentAllList() {
		return (ListView) Fixtures.show(new ActFragmentGoalList()).getView()
				.findViewById(android.R.id.list);
	}

	private static void dragToTrashAndConfirm(ListView list) {
		// Five pixels above the list's bottom edge is where a drop asks to delete.
		drag(list, 0, list.getHeight() - 5);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
	}

	/** Long-presses the row, moves the finger to y in the list and lifts it there. */
	private static void drag(ListView list, int row, int y) {
		// getChildAt counts visible children, so the row index only works while the rows are all
		// on screen.
		View child = list.getChildAt(row);
		int x = child.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x,
				child.getTop() + child.getHeight() / 2, 0));
		// Idling past the tap and long-press timeouts, plus 10 ms, lets the long press start the
		// drag before the move arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Fixtures.idle();
	}
}
