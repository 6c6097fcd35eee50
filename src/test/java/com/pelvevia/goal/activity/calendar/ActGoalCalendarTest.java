/*
 * Drives a goal's calendar screen end to end. Helpers open the calendar on today's cell, reopen
 * the day dialog by tapping the selected cell again, and press one of its buttons, which may start
 * an add or delete popup. Another helper sets times through the popup's time pickers. The tests
 * build those popups from the started intents and hand the calendar a result so its record list
 * reloads. They check the grid layout, the goal view's figures, row reuse in the delete popup and
 * the popups' input messages. Each test starts from Fixtures.reset, so rows left by earlier tests
 * are gone.
 */
package com.pelvevia.goal.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.goal.ActGoalView;
import com.pelvevia.goal.activity.popup.ActAddCalendarPopup;
import com.pelvevia.goal.activity.popup.ActDeleteCalendarPopup;
import com.pelvevia.goal.data.DayInfo;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.CalendarMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActGoalCalendarTest {

	/** Opens the goal's calendar and taps today, which lists today's records. */
	private static ActGoalCalendar openOnToday(GoalData goal) {
		// The calendar reads its goal from the view_goalid extra.
		ActGoalCalendar calendar = Robolectric.buildActivity(ActGoalCalendar.class,
				new Intent().putExtra("view_goalid", goal.getId())).setup().get();
		GridView grid = (GridView) calendar.findViewById(R.id.goal_gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			DayInfo day = (DayInfo) grid.getItemAtPosition(i);
			// The first tap on a day only selects it and lists its records. This taps the in-month
			// cell whose date is today.
			if (day.isInMonth() && Util.isToday(day.getDate())) {
				grid.performItemClick(null, i, 0);
			}
		}
		return calendar;
	}

	/** Taps the selected day again and presses a button of its dialog; returns the popup opened. */
	private static Intent dayDialog(ActGoalCalendar calendar, int button) {
		GridView grid = (GridView) calendar.findViewById(R.id.goal_gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			// The selected cell is tapped a second time, which opens that day's dialog.
			if (((DayInfo) grid.getItemAtPosition(i)).isSelect()) {
				grid.performItemClick(null, i, 0);
			}
		}
		// In these tests the positive button starts the add popup, the neutral button starts the
		// delete popup and the negative button only closes the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Fixtures.idle();
		// Null when the button started nothing, as when the day has no record to delete.
		return shadowOf(calendar).getNextStartedActivity();
	}

	private static void pickTime(int button, Activity popup, int hour, int minute) {
		// The button opens a TimePickerDialog. updateTime sets the hour and minute it shows, and
		// its positive button hands them to the popup.
		popup.findViewById(button).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the next step.
		Fixtures.idle();
	}

	@Test
	public void monthGridAndPopupsAddAndDeleteARecord() {
		Fixtures.reset();
		// A time goal from three days ago to three days ahead, on every weekday, with 60 minutes a
		// day, so today's target reads 1h0m.
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", -3, 3, Fixtures.EVERY_DAY, 60);
		// The goal view is built first so its today figures can be read after the calendar changes
		// records.
		ActGoalView view = Robolectric.buildActivity(ActGoalView.class,
				new Intent().putExtra("goal_id", goal.getId())).setup().get();
		ActGoalCalendar calendar = openOnToday(goal);
		GridView grid = (GridView) calendar.findViewById(R.id.goal_gridview);
		TextView month = (TextView) calendar.findViewById(R.id.goal_textview);
		ListView list = (ListView) calendar.findViewById(R.id.goal_status_list);
		TextView figures = (TextView) view.findViewById(R.id.view_text_time_today);

		// 42 cells, Sunday first, the whole month in them.
		Calendar cal = Calendar.getInstance();
		int inMonth = 0;
		// Six rows of seven cells.
		assertEquals(42, grid.getCount());
		for (int i = 0; i < 42; i++) {
			DayInfo day = (DayInfo) grid.getItemAtPosition(i);
			cal.setTime(day.getDate());
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so cell i falls on weekday i %
			// 7 + 1. For example, cell 9 is a Monday (2).
			assertEquals(i % 7 + 1, cal.get(Calendar.DAY_OF_WEEK));
			inMonth += day.isInMonth() ? 1 : 0;
		}
		// The number of in-month cells equals the length of the current month, for example 31 for
		// a 31-day month.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), inMonth);

		// Add 09:00 to 09:30 on today through the add popup.
		assertEquals(0, list.getAdapter().getCount());
		// The started intent becomes the add popup's own intent.
		Intent add = dayDialog(calendar, AlertDialog.BUTTON_POSITIVE);
		ActAddCalendarPopup addPopup = Robolectric.buildActivity(ActAddCalendarPopup.class, add).setup().get();
		pickTime(R.id.btn_start_date, addPopup, 9, 0);
		pickTime(R.id.btn_end_date, addPopup, 9, 30);
		addPopup.findViewById(R.id.btn_add_calendar).performClick();
		// A 30-minute span passes the popup's checks, so it stores the record and finishes.
		assertTrue(addPopup.isFinishing());
		// Handing the calendar a result for the same intent makes it reload. The next count shows
		// it reloads even on RESULT_CANCELED.
		shadowOf(calendar).receiveResult(add, Activity.RESULT_CANCELED, null);
		Fixtures.idle();
		assertEquals(1, list.getAdapter().getCount());
		TextView amount = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status_timeamount);
		// 09:00 to 09:30 is stored as 30 minutes and shown as 0h 30m.
		assertEquals("0h 30m", amount.getText().toString());
		// The goal view, never restarted, now shows today's 30 minutes against the 60-minute
		// target.
		assertEquals("30m / 1h0m", figures.getText().toString());

		// Delete it through the delete popup.
		Intent delete = dayDialog(calendar, AlertDialog.BUTTON_NEUTRAL);
		// The delete popup is built from the intent the neutral button started.
		ActDeleteCalendarPopup deletePopup = Robolectric.buildActivity(ActDeleteCalendarPopup.class, delete)
				.setup().get();
		// Runs pending main looper work before the popup's rows are read.
		Fixtures.idle();
		ListView rows = (ListView) deletePopup.findViewById(R.id.lv_delete);
		rows.getChildAt(0).findViewById(R.id.list_check).performClick();
		deletePopup.findViewById(R.id.btn_delete_calendar).performClick();
		// The toast states how many records were deleted.
		assertEquals("1 records deleted.", ShadowToast.getTextOfLatestToast());
		shadowOf(calendar).receiveResult(delete, Activity.RESULT_CANCELED, null);
		Fixtures.idle();
		assertEquals(0, list.getAdapter().getCount());
		// With the record deleted, today's amount goes back to 0m.
		assertEquals("0m / 1h0m", figures.getText().toString());

		// Another day's dialog is titled with that day.
		int other = Util.isToday(((DayInfo) grid.getItemAtPosition(7)).getDate()) ? 8 : 7;
		// Cell 7 opens the second row, a Sunday. If that cell is today, cell 8 is used instead, so
		// the tapped day is never today.
		grid.performItemClick(null, other, 0);
		dayDialog(calendar, AlertDialog.BUTTON_NEGATIVE);
		// The dialog title formats the chosen day with the pattern E, MMM d, yyyy in the default
		// locale: weekday, month, day and year.
		assertEquals(new SimpleDateFormat("E, MMM d, yyyy").format(((DayInfo) grid.getItemAtPosition(other)).getDate()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Next month, then a year back.
		SimpleDateFormat label = new SimpleDateFormat("MMM, yyyy");
		Calendar shown = Calendar.getInstance();
		shown.set(Calendar.DAY_OF_MONTH, 1);
		// shown tracks the month the calendar should display: one month after the current one,
		// then the same month a year earlier.
		shown.add(Calendar.MONTH, 1);
		calendar.findViewById(R.id.goal_nextMonth).performClick();
		// The header shows the displayed month in the pattern MMM, yyyy.
		assertEquals(label.format(shown.getTime()), month.getText().toString());
		shown.add(Calendar.YEAR, -1);
		calendar.findViewById(R.id.goal_prevYear).performClick();
		assertEquals(label.format(shown.getTime()), month.getText().toString());
		cal.setTime(((DayInfo) grid.getItemAtPosition(20)).getDate());
		// If day 1 sits in the first row, cell 20 is day 15 to 21 of the displayed month, so its
		// month matches the header.
		assertEquals(label.format(shown.getTime()), label.format(cal.getTime()));
	}

	@Test
	public void deletePopupRowReusedForAnotherRecordStandsForThatRecord() {
		Fixtures.reset();
		// A count goal with a daily target of 5. Three records of 1, 2 and 3 are stored for today,
		// 6 in all.
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Laps", -3, 3, Fixtures.EVERY_DAY, 5);
		for (int count = 1; count <= 3; count++) {
			Fixtures.record(goal, 0, count);
		}
		ActDeleteCalendarPopup popup = Robolectric.buildActivity(ActDeleteCalendarPopup.class,
				dayDialog(openOnToday(goal), AlertDialog.BUTTON_NEUTRAL)).setup().get();
		ListView rows = (ListView) popup.findViewById(R.id.lv_delete);
		// A row built without a recycled view, then checked.
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.list_check).performClick();
		// The list scrolls and hands the first row's view to the third record.
		row = rows.getAdapter().getView(2, row, rows);
		assertFalse(((CheckBox) row.findViewById(R.id.list_check)).isChecked());
		row.findViewById(R.id.list_check).performClick();
		popup.findViewById(R.id.btn_delete_calendar).performClick();
		// Rows 0 and 2 hold the first and third records in either order, so deleting both leaves
		// only the middle record: 6 - 1 - 3 = 2.
		assertEquals(2, CalendarMgr.getInstance().getTodaySaveTime(goal));
	}

	@Test
	public void popupChecksShowTheirMessages() {
		Fixtures.reset();
		// One goal of each type: time, count and yes.
		GoalData time = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", -3, 3, Fixtures.EVERY_DAY, 60);
		GoalData count = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Laps", -3, 3, Fixtures.EVERY_DAY, 5);
		GoalData yes = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_YES, "Run", -3, 3, Fixtures.EVERY_DAY, 1);

		ActAddCalendarPopup popup = Robolectric.buildActivity(ActAddCalendarPopup.class,
				dayDialog(openOnToday(time), AlertDialog.BUTTON_POSITIVE)).setup().get();
		popup.findViewById(R.id.btn_add_calendar).performClick();
		// With no start or end time picked, the add is refused and the popup stays open.
		assertEquals(popup.getString(R.string.add_minute_least), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());

		popup = Robolectric.buildActivity(ActAddCalendarPopup.class,
				dayDialog(openOnToday(count), AlertDialog.BUTTON_POSITIVE)).setup().get();
		((EditText) popup.findViewById(R.id.etCount)).setText("");
		popup.findViewById(R.id.btn_add_calendar).performClick();
		assertEquals(popup.getString(R.string.input_count), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());

		for (int i = 0; i < 2; i++) {
			// Built straight from an intent for today. The first add stores the yes record and the
			// second is refused as already practiced.
			popup = Robolectric.buildActivity(ActAddCalendarPopup.class,
					new Intent().putExtra("view_goalid", yes.getId()).putExtra("select_date", new Date())).setup().get();
			popup.findViewById(R.id.btn_add_calendar).performClick();
		}
		assertEquals(popup.getString(R.string.already_practice), ShadowToast.getTextOfLatestToast());
		// Only the first add was stored, and a yes record counts as 1 for today.
		assertEquals(1, CalendarMgr.getInstance().getTodaySaveTime(yes));
		// The count goal has no record today, so the neutral button starts nothing and a toast
		// explains why.
		assertNull(dayDialog(openOnToday(count), AlertDialog.BUTTON_NEUTRAL));
		assertEquals(popup.getString(R.string.no_delete_item), ShadowToast.getTextOfLatestToast());
	}
}
