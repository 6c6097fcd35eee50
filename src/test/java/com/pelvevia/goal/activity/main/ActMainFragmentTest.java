/*
 * Presses Up on a yes-goal view screen and checks that it starts the fragment-tabbed main screen
 * and finishes itself. It then builds that main screen from the very intent Up produced and
 * selects each of its four action bar tabs in turn. For each tab it asserts that the tab's own
 * fragment, found by tag, is visible and is the only view inside the content frame.
 */
package com.pelvevia.goal.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.activity.goal.ActYesGoalView;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.fragment.ActFragmentChart;
import com.pelvevia.goal.fragment.ActFragmentGoalList;
import com.pelvevia.goal.fragment.ActFragmentSetting;
import com.pelvevia.goal.fragment.ActFragmentTodayGoalList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMainFragmentTest {

	@Test
	public void upFromGoalViewOpensFragmentTabs() {
		Fixtures.reset();
		// The goal's id is passed as the "goal_id" extra, which is how the view screen finds the
		// goal it shows.
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_YES, "Read", 0, 6, Fixtures.EVERY_DAY, 1);
		Activity view = Robolectric.buildActivity(ActYesGoalView.class,
				new Intent().putExtra("goal_id", goal.getId())).setup().get();
		// android.R.id.home is the item the action bar sends for Up.
		shadowOf(view).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(view).getNextStartedActivity();
		assertEquals(ActMainFragment.class.getName(), up.getComponent().getClassName());
		assertTrue(view.isFinishing());

		// Building from `up` launches the main screen exactly as the Up navigation asked for it.
		ActMainFragment main = Robolectric.buildActivity(ActMainFragment.class, up).setup().get();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(4, bar.getTabCount());
		Class<?>[] shown = { ActFragmentTodayGoalList.class, ActFragmentGoalList.class,
				ActFragmentChart.class, ActFragmentSetting.class };
		// Tags are paired by index with the expected fragment classes above.
		String[] tags = { "today", "all", "chart", "setting" };
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		for (int i = 0; i < tags.length; i++) {
			bar.selectTab(bar.getTabAt(i));
			// Lets queued work run so the selected tab's fragment is attached before it is looked
			// up by tag.
			Fixtures.idle();
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertEquals(shown[i], fragment.getClass());
			assertTrue(fragment.isVisible());
			// A single child means switching tabs replaced the previous fragment's view rather
			// than stacking a new one on top of it.
			assertEquals(1, content.getChildCount());
			assertSame(fragment.getView(), content.getChildAt(0));
		}
	}
}
