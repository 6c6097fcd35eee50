/*
 * Checks the yes/no goal screen. Yes records the day once, and a second yes only raises the
 * already_practice toast. No removes that record, and a second no raises not_action_goal. The
 * figures are read from the same two labels after each press.
 */
package com.pelvevia.goal.activity.goal;

import android.content.Intent;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ActYesGoalViewTest {

	@Test
	public void yesKeepsOneRecordForTheDayAndNoRemovesIt() {
		Fixtures.reset();
		// One a day over the seven days from three back to three ahead gives the "/ 7x" in the
		// total label.
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_YES, "Run", -3, 3, Fixtures.EVERY_DAY, 1);
		ActYesGoalView view = Robolectric.buildActivity(ActYesGoalView.class,
				new Intent().putExtra("goal_id", goal.getId())).setup().get();
		TextView today = (TextView) view.findViewById(R.id.view_text_time_today);
		TextView total = (TextView) view.findViewById(R.id.view_text_time);

		view.findViewById(R.id.view_yes).performClick();
		// A first yes raises no toast at all; it only changes the today label.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(view.getString(R.string.today_action), today.getText().toString());
		view.findViewById(R.id.view_yes).performClick();
		assertEquals(view.getString(R.string.already_practice), ShadowToast.getTextOfLatestToast());
		// The total is still 1x after the repeated yes, so the day holds one record, not two.
		assertEquals("1x / 7x", total.getText().toString());

		view.findViewById(R.id.view_no).performClick();
		assertEquals(view.getString(R.string.today_not_action), today.getText().toString());
		// No takes the total back to 0x, so the record made by yes is gone.
		assertEquals("0x / 7x", total.getText().toString());
		view.findViewById(R.id.view_no).performClick();
		assertEquals(view.getString(R.string.not_action_goal), ShadowToast.getTextOfLatestToast());
	}
}
