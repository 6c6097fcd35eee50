package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActCountGoalViewTest {
	private ActCountGoalView view;

	@Before
	public void open() {
		Fixtures.reset();
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Push-ups", -3, 3, Fixtures.EVERY_DAY, 10);
		view = Robolectric.buildActivity(ActCountGoalView.class, new Intent().putExtra("goal_id", goal.getId()))
				.setup().get();
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String saveAndAccept() {
		click(R.id.view_save);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void counterAndInputSaveCountsAndTheFiguresFollow() {
		for (int i = 0; i < 4; i++) {
			click(R.id.view_plus);
		}
		click(R.id.view_minus);
		assertEquals("03", text(R.id.chronometer));
		assertEquals(view.getString(R.string.save_current_count_goal), saveAndAccept());
		assertEquals("00", text(R.id.chronometer));
		assertEquals("3x / 10x", text(R.id.view_text_time_today));

		click(R.id.view_input);
		((EditText) view.findViewById(R.id.input_count)).setText("5");
		saveAndAccept();
		assertEquals("8x / 10x", text(R.id.view_text_time_today));
		assertEquals("8x / 70x", text(R.id.view_text_time));
	}

	@Test
	public void zeroOrEmptyCountShowsTheAlertAndSavesNothing() {
		String alert = view.getString(R.string.add_count_least);
		click(R.id.view_minus);
		assertEquals("00", text(R.id.chronometer));
		assertEquals(alert, saveAndAccept());

		click(R.id.view_input);
		((EditText) view.findViewById(R.id.input_count)).setText("");
		assertEquals(alert, saveAndAccept());
		assertEquals("0x / 70x", text(R.id.view_text_time));
	}
}
