/*
 * Opens each goal type's view from a goal id and drives its options menu. Edit starts the add
 * screen filled with the goal, and its returned result updates the view, the store and the lists.
 * Delete asks for confirmation, closes the view and removes the goal. Further tests open the add
 * screens in edit mode directly and start the views without a goal id.
 */
package com.pelvevia.goal.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.fragment.ActFragmentTodayGoalList;
import com.pelvevia.goal.manager.GoalMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 and J14: editing and deleting a goal from its view's menu, for each goal type. */
@RunWith(RobolectricTestRunner.class)
public class GoalMenuTest {
	/**
	 * VIEWS[k] is the view for goals[k], so both arrays must keep the same type order.
	 */
	private static final Class<?>[] VIEWS = { ActGoalView.class, ActCountGoalView.class,
			ActYesGoalView.class };
	private GoalData[] goals;
	private ListView all;
	private ListView fragmentToday;

	@Before
	public void setUp() {
		Fixtures.reset();
		goals = new GoalData[] {
				Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", 0, 6, Fixtures.EVERY_DAY, 120),
				Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Run", 0, 6, Fixtures.EVERY_DAY, 3),
				Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_YES, "Floss", 0, 6, Fixtures.EVERY_DAY, 1) };
		// Both lists are built before any edit or delete and are asserted afterwards.
		all = Robolectric.buildActivity(ActGoalList.class).setup().get().getListView();
		fragmentToday = (ListView) Fixtures.show(new ActFragmentTodayGoalList()).getView()
				.findViewById(android.R.id.list);
	}

	@Test
	public void editOpensTheFilledAddScreenAndSavingUpdatesViewAndLists() throws Exception {
		for (int k = 0; k < VIEWS.length; k++) {
			Activity view = openView(k);
			shadowOf(view).clickMenuItem(R.id.edit);
			Intent edit = shadowOf(view).getNextStartedActivity();
			Activity form = Robolectric.buildActivity(Class.forName(edit.getComponent()
					.getClassName()).asSubclass(Activity.class), edit).setup().get();
			EditText title = (EditText) form.findViewById(R.id.add_edittext_title);
			assertEquals(goals[k].getTitle(), title.getText().toString());
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Fixtures.day(0)),
					((TextView) form.findViewById(R.id.add_btn_start)).getText().toString());
			title.setText("Edited " + k);
			form.findViewById(R.id.btnRight).performClick();
			// Saving finishes the form; its result is then handed to the view by hand, as the
			// system would.
			assertTrue(form.isFinishing());
			shadowOf(view).receiveResult(edit, shadowOf(form).getResultCode(),
					shadowOf(form).getResultIntent());
			Fixtures.idle();

			assertEquals("Edited " + k, ((TextView) view.findViewById(R.id.tvTitle)).getText());
			assertEquals("Edited " + k, GoalMgr.getInstance().get(goals[k].getId()).getTitle());
		}
		// Both the all-goals list and today's fragment show the new titles, in the order the goals
		// were created.
		for (ListView list : new ListView[] { all, fragmentToday }) {
			assertEquals(Arrays.asList("Edited 0", "Edited 1", "Edited 2"), Fixtures.titles(list));
		}
	}

	@Test
	public void deleteAsksAndRemovesTheGoalEverywhere() throws Exception {
		for (int k = 0; k < VIEWS.length; k++) {
			Activity view = openView(k);
			shadowOf(view).clickMenuItem(R.id.delete);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Fixtures.idle();
			// A confirmed delete finishes the view as well as removing the goal.
			assertTrue(view.isFinishing());
			assertNull(GoalMgr.getInstance().get(goals[k].getId()));
		}
		assertEquals(Collections.emptyList(), Fixtures.titles(all));
		assertEquals(Collections.emptyList(), Fixtures.titles(fragmentToday));
	}

	@Test
	public void editReopensAMinuteAmountAndADailyCountWithNoDayInItsRange() {
		// A 30-a-day goal reopens as "30" with cb_minute checked, and saving it unchanged keeps
		// 30.
		GoalData minutes = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Stretch", 0, 6, Fixtures.EVERY_DAY, 30);
		Activity form = Robolectric.buildActivity(ActAddGoal.class,
				new Intent().putExtra("edit_goalid", minutes.getId())).setup().get();
		assertEquals("30", Fixtures.text(form.getWindow().getDecorView(), R.id.add_edittext_times_daily));
		assertTrue(((CheckBox) form.findViewById(R.id.cb_minute)).isChecked());
		form.findViewById(R.id.btnRight).performClick();
		assertEquals(30, GoalMgr.getInstance().get(minutes.getId()).getAverageTime());

		StringBuilder tomorrowOnly = new StringBuilder("0000000");
		// (DAY_OF_WEEK + 6) % 7 is tomorrow's Monday-first index; on a Sunday, (1 + 6) % 7 = 0 is
		// Monday. With a range of today only, no chosen day falls in the range.
		tomorrowOnly.setCharAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) % 7, '1');
		GoalData dayless = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_COUNT, "Laps", 0, 0, tomorrowOnly.toString(), 4);
		form = Robolectric.buildActivity(ActAddCountGoal.class,
				new Intent().putExtra("edit_goalid", dayless.getId())).setup().get();
		// The form still shows the stored count of 4 when no day in the range is chosen.
		assertEquals("4", Fixtures.text(form.getWindow().getDecorView(), R.id.add_edittext_count_total));
	}

	@Test
	public void goalViewsOpenedWithoutAGoalCloseAtOnce() {
		// Started with an intent that carries no goal_id, each view finishes during create.
		for (Class<?> screen : VIEWS) {
			ActivityController<? extends Activity> view = Robolectric
					.buildActivity(screen.asSubclass(Activity.class), new Intent()).create();
			assertTrue(view.get().isFinishing());
			view.destroy();
		}
	}

	private Activity openView(int k) {
		Intent intent = new Intent().putExtra("goal_id", goals[k].getId());
		return Robolectric.buildActivity(VIEWS[k].asSubclass(Activity.class), intent).setup().get();
	}
}
