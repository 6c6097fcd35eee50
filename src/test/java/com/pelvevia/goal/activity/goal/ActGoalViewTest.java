/*
 * Exercises the time-goal screen: starting, stopping, resetting and saving its chronometer timer;
 * reopening a stopped timer; and the input mode that saves a picked day with a start and an end
 * time. Time passes only when the main looper is idled for a set duration, so every clock value
 * the tests assert follows from those idle lengths. Before each test, open makes a fresh 60-a-day
 * goal from three days back to three days ahead and shows its screen. show can be called again to
 * rebuild the screen for the same goal.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.service.GoalService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActGoalViewTest {
	/**
	 * Kept across the test so that show can rebuild the screen for the same goal id.
	 */
	private GoalData goal;
	/**
	 * The controller is kept so that a test can pause, stop and destroy the screen before showing
	 * it again.
	 */
	private ActivityController<ActGoalView> screen;
	private ActGoalView view;

	@Before
	public void open() {
		Fixtures.reset();
		// 60 a day appears as "1h0m" for today and, over the seven days, as "7h0m" overall.
		goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", -3, 3, Fixtures.EVERY_DAY, 60);
		show();
	}

	private void show() {
		screen = Robolectric.buildActivity(ActGoalView.class, new Intent().putExtra("goal_id", goal.getId()))
				.setup();
		view = screen.get();
		// Robolectric never reports the window as shown, so the Chronometer would not tick; tell it
		// its window is visible, as a device does.
		ReflectionHelpers.callInstanceMethod(view.findViewById(R.id.chronometer), "onWindowVisibilityChanged",
				ClassParameter.from(int.class, View.VISIBLE));
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		Fixtures.idle();
	}

	/**
	 * Advances the main looper's clock by whole seconds and runs what falls due; this is the only
	 * way time moves for the chronometer in these tests.
	 */
	private void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The helper casts to AlertDialog, and DatePickerDialog and TimePickerDialog both extend it,
	 * so the same helper presses the buttons of the pickers and of the save dialogs.
	 */
	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		Fixtures.idle();
	}

	@Test
	public void timedTwoMinutesSavesARecordShownInTodaysFigures() {
		click(R.id.view_start);
		// Starting the timer also starts GoalService.
		assertEquals(GoalService.class.getName(),
				shadowOf(view).getNextStartedService().getComponent().getClassName());
		// 125 s running then 30 s stopped shows 00:02:04: the stopped time is not counted, and the
		// display trails the running time by a second, as 301 s showing 00:05:00 in the next test
		// also does.
		wait(125);
		click(R.id.view_stop);
		wait(30);
		assertEquals("00:02:04", text(R.id.chronometer));

		click(R.id.view_save);
		assertEquals(view.getString(R.string.save_current_time_goal),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("00:00:00", text(R.id.chronometer));
		// The 2 minutes 4 seconds saved appear as 2m against 1h0m for today and against 7h0m
		// overall.
		assertEquals("2m / 1h0m", text(R.id.view_text_time_today));
		assertEquals("2m / 7h0m", text(R.id.view_text_time));
	}

	@Test
	public void reopenedStoppedTimerGoesOnFromItsTimeNotFromWhenItWasOpened() {
		click(R.id.view_start);
		wait(301);
		click(R.id.view_stop);
		// Tearing the screen down fully and showing it again makes the timer be rebuilt from what
		// was stored.
		screen.pause().stop().destroy();
		show();
		// The reopened screen shows the 00:05:00 it was stopped at.
		assertEquals("00:05:00", text(R.id.chronometer));
		// Ten minutes pass while the timer is stopped, then 61 s of running reach only 00:06:00,
		// so the time between reopening and starting adds nothing.
		wait(600);
		click(R.id.view_start);
		wait(61);
		assertEquals("00:06:00", text(R.id.chronometer));
	}

	@Test
	public void inputModeSavesThePickedDateAndTimes() {
		Calendar yesterday = Calendar.getInstance();
		// Yesterday lies inside the goal's range of three days back to three ahead.
		yesterday.setTime(Fixtures.day(-1));
		click(R.id.view_input);
		click(R.id.view_input_calendar);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
		click(R.id.view_input_start);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 0);
		press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
		click(R.id.view_input_end);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 45);
		press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
		// The label names the day the save uses, after a switch to the timer and back as well.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		click(R.id.view_timer);
		click(R.id.view_input);
		assertEquals(day.format(yesterday.getTime()), text(R.id.view_input_calendar));

		click(R.id.view_save);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The entry falls on yesterday, so today stays at 0m while the overall figure gains the
		// 45m.
		assertEquals("0m / 1h0m", text(R.id.view_text_time_today));
		assertEquals("45m / 7h0m", text(R.id.view_text_time));
		// The save resets the input to today, and the label says so.
		assertEquals(day.format(new Date()), text(R.id.view_input_calendar));
	}

	@Test
	public void underAMinuteOrResetShowsTheAlertAndSavesNothing() {
		String alert = view.getString(R.string.add_minute_least);
		click(R.id.view_start);
		// 59 s is one second short of a minute, so the save is refused with add_minute_least.
		wait(59);
		click(R.id.view_stop);
		click(R.id.view_save);
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		click(R.id.view_start);
		wait(90);
		// Reset sets the display back to 00:00:00 after 90 s of running, so the minute that had
		// built up is discarded and the save is refused.
		click(R.id.view_reset);
		assertEquals("00:00:00", text(R.id.chronometer));
		// Clearing the recorded dialogs makes the next assertion read the dialog from this save
		// rather than the earlier one with the same message.
		ShadowAlertDialog.reset();
		click(R.id.view_save);
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Input mode with nothing picked is refused too, and the overall figure stays at 0m,
		// showing that none of the three attempts stored anything.
		click(R.id.view_input);
		ShadowAlertDialog.reset();
		click(R.id.view_save);
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0m / 7h0m", text(R.id.view_text_time));
	}
}
