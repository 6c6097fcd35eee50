/*
 * Tests the TabHost-based main screen, with the shadows in @Config standing in for the tab host,
 * tab specs, tab activity and sandbox authority. The tests check that each of the four tabs embeds
 * its own activity and that the board tab loads the board page into a WebView. They also check
 * that the intro is started only while the first-run flag is set, and that the first launch clears
 * that flag.
 */
package com.pelvevia.goal.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.GoalPreferences;
import com.pelvevia.goal.HostShadows;
import com.pelvevia.goal.activity.board.ActBoard;
import com.pelvevia.goal.activity.goal.ActGoalList;
import com.pelvevia.goal.activity.goal.ActTodayGoalList;
import com.pelvevia.goal.activity.intro.FirstIntro;
import com.pelvevia.goal.activity.setting.ActSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.TabHostShadow.class, HostShadows.TabSpecShadow.class,
		HostShadows.TabActivityShadow.class, HostShadows.SandboxAuthorityShadow.class })
public class ActMainTabTest {

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	@Test
	public void eachTabOpensItsScreen() {
		ActMainTab main = Robolectric.buildActivity(ActMainTab.class).setup().get();
		Class<?>[] screens = { ActTodayGoalList.class, ActGoalList.class, ActBoard.class, ActSetting.class };
		// Four tabs, in the same order as `screens`.
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		for (int i = 0; i < screens.length; i++) {
			main.getTabHost().setCurrentTab(i);
			Fixtures.idle();
			// The local activity manager's current activity is the one embedded for the tab just
			// selected.
			Activity current = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], current.getClass());
		}
	}

	@Test
	public void boardTabShowsTheBoardPage() {
		ActMainTab main = Robolectric.buildActivity(ActMainTab.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		Fixtures.idle();
		Activity board = main.getLocalActivityManager().getCurrentActivity();
		// The board screen's WebView is expected to be the first child of its content frame.
		WebView web = (WebView) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.app-maker.example:8080/xe/goal", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void introOnlyOnFirstRun() {
		// Forces the first-run flag on so that this launch counts as a first run.
		GoalPreferences.setFirstexec(true);
		ActMainTab first = Robolectric.buildActivity(ActMainTab.class).setup().get();
		Intent intro = shadowOf((Activity) first).getNextStartedActivity();
		assertEquals(FirstIntro.class.getName(), intro.getComponent().getClassName());
		// The launch itself clears the flag, so the second launch below counts as a repeat run.
		assertFalse(GoalPreferences.isFirstexec());

		ActMainTab second = Robolectric.buildActivity(ActMainTab.class).setup().get();
		// A repeat run starts nothing and still builds all four tabs.
		assertNull(shadowOf((Activity) second).getNextStartedActivity());
		assertEquals(4, second.getTabHost().getTabWidget().getTabCount());
	}
}
