/*
 * Drives the count-goal screen under Robolectric through its plus/minus counter and its
 * typed-input mode, accepting the confirmation dialog on each save and reading the figures back
 * from the labels. The single test walks one goal through several saves in turn: a zero count, a
 * counter save, an empty input, a filled input, and an input on a day picked two days back. Each
 * assertion depends on the counts stored by the steps before it, so the steps cannot be reordered
 * without changing the expected figures.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActCountGoalViewTest {
	/**
	 * Assigned inside the test before any helper runs, because every helper looks its views up
	 * through it.
	 */
	private ActCountGoalView view;

	/**
	 * Presses the same view several times in a row with nothing run between presses; for example,
	 * four presses of view_plus raise the counter by four.
	 */
	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			view.findViewById(id).performClick();
		}
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Presses save and accepts the dialog it shows; returns the dialog's message. */
	private String save() {
		click(R.id.view_save, 1);
		// Takes the most recent alert dialog, which is the one the save press has just opened, and
		// accepts it even when it carries the below-one alert.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		// Returning the message lets one call check both kinds of dialog: the add_count_least
		// refusal and the save_current_count_goal confirmation.
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void counterAndInputSaveCountsAndTheFiguresFollow() {
		Fixtures.reset();
		// The goal runs from three days ago to three days ahead, which is seven days; at 10 a day
		// that gives the 70 shown after the slash in view_text_time.
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Push-ups", -3, 3, Fixtures.EVERY_DAY, 10);
		view = Robolectric.buildActivity(ActCountGoalView.class, new Intent().putExtra("goal_id", goal.getId()))
				.setup().get();
		// A minus press at zero leaves the counter at "00", so the count does not go below zero,
		// and saving zero is refused.
		click(R.id.view_minus, 1);
		assertEquals("00", text(R.id.chronometer));
		assertEquals(view.getString(R.string.add_count_least), save());

		// Four pluses and one minus leave 3; the save stores it, sets the counter back to "00" and
		// shows "3x / 10x" for today.
		click(R.id.view_plus, 4);
		click(R.id.view_minus, 1);
		assertEquals("03", text(R.id.chronometer));
		assertEquals(view.getString(R.string.save_current_count_goal), save());
		assertEquals("00", text(R.id.chronometer));
		assertEquals("3x / 10x", text(R.id.view_text_time_today));

		// In input mode an empty field gets the same below-one refusal as a zero counter.
		click(R.id.view_input, 1);
		EditText input = (EditText) view.findViewById(R.id.input_count);
		input.setText("");
		assertEquals(view.getString(R.string.add_count_least), save());
		// The typed 5 is added to the 3 already saved, so 3 + 5 = 8 appears both against today's
		// 10 and against the 70 overall.
		input.setText("5");
		save();
		assertEquals("8x / 10x", text(R.id.view_text_time_today));
		assertEquals("8x / 70x", text(R.id.view_text_time));

		// A day picked for input stays on the label after a switch to the counter and back,
		// and the entry lands on that day, not today.
		Calendar day = Calendar.getInstance();
		// Two days back still lies inside the goal's range of three days back to three ahead.
		day.add(Calendar.DATE, -2);
		click(R.id.view_input_calendar, 1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		click(R.id.view_timer, 1);
		click(R.id.view_input, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(R.id.view_input_calendar));
		input.setText("4");
		save();
		// The 4 lands on the picked day, so today's 8 is unchanged while the overall total becomes
		// 8 + 4 = 12.
		assertEquals("8x / 10x", text(R.id.view_text_time_today));
		assertEquals("12x / 70x", text(R.id.view_text_time));
	}
}
