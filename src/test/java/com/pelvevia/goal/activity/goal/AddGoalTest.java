/*
 * Drives goal creation end to end. The + buttons on the activity and fragment lists open the type
 * popup, and the popup opens the add screen for the chosen type. Each date field is filled by
 * launching the month-pager picker, tapping a day, and passing its result back to the add screen.
 * One test adds a goal of each type and checks every list and the stored values, one walks the
 * validation messages in order, and one checks the picker after a recreate. Robolectric only
 * records started intents, so each screen is built by hand from the intent taken off the shadow.
 */
package com.pelvevia.goal.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.calendar.ActAddCalendarFragment;
import com.pelvevia.goal.activity.popup.ActSelectGoalType;
import com.pelvevia.goal.data.DayInfo;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.fragment.ActFragmentGoalList;
import com.pelvevia.goal.fragment.ActFragmentTodayGoalList;
import com.pelvevia.goal.manager.GoalMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: adding goals from the lists' + buttons through the type popup and the add screens. */
@RunWith(RobolectricTestRunner.class)
public class AddGoalTest {
	/**
	 * Labels and picker days are compared as yyyy-MM-dd strings, so the time of day never affects
	 * a match.
	 */
	private static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Monday first. Index (DAY_OF_WEEK + 5) % 7 maps Calendar's Sunday = 1 … Saturday = 7 onto it:
	 * Sunday gives 6, and Monday gives (2 + 5) % 7 = 0.
	 */
	private static final int[] DAYS = { R.id.add_monday, R.id.add_tuesday, R.id.add_wednesday,
			R.id.add_thursday, R.id.add_friday, R.id.add_saturday, R.id.add_sunday };

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	@Test
	public void eachTypeIsAddedFromAPlusButtonAndEveryListShowsIt() throws Exception {
		// All four lists exist before any goal is added, so the final assertions show that each of
		// them picks up goals added afterwards.
		ActGoalList all = Robolectric.buildActivity(ActGoalList.class).setup().get();
		ActTodayGoalList today = Robolectric.buildActivity(ActTodayGoalList.class).setup().get();
		ActFragmentGoalList fragmentAll = Fixtures.show(new ActFragmentGoalList());
		ActFragmentTodayGoalList fragmentToday = Fixtures.show(new ActFragmentTodayGoalList());

		all.findViewById(R.id.btnRight).performClick();
		ActSelectGoalType popup = Robolectric.buildActivity(ActSelectGoalType.class,
				shadowOf(all).getNextStartedActivity()).setup().get();
		// Pressing select before choosing a type gives the select_goal_type toast instead of
		// opening an add screen.
		popup.findViewById(R.id.btn_select_goal).performClick();
		assertEquals(all.getString(R.string.select_goal_type), ShadowToast.getTextOfLatestToast());
		Activity time = addScreen(popup, R.id.btn_select_type1);
		// A time goal starting today, with 2 entered as the daily amount.
		form(time, "Read", 0, R.id.add_edittext_times_daily, "2");
		assertEquals(YMD.format(Fixtures.day(0)), text(time, R.id.add_btn_start));
		// Tapping cal_date fills edittext_cal with the daily amount followed by the add_time
		// string.
		time.findViewById(R.id.cal_date).performClick();
		assertEquals("2" + all.getString(R.string.add_time), text(time, R.id.edittext_cal));
		time.findViewById(R.id.btnRight).performClick();

		Activity count = addScreen(plus(fragmentAll), R.id.btn_select_type2);
		form(count, "Run", 0, R.id.add_edittext_count_total, "3");
		count.findViewById(R.id.btnRight).performClick();

		Activity yes = addScreen(plus(fragmentToday), R.id.btn_select_type3);
		// Floss starts at today+1 and has no amount, so the daily mode is never chosen for it.
		form(yes, "Floss", 1, 0, null);
		yes.findViewById(R.id.btnRight).performClick();
		Fixtures.idle();

		assertEquals(Arrays.asList("Read", "Run", "Floss"), Fixtures.titles(all.getListView()));
		assertEquals(Arrays.asList("Read", "Run", "Floss"), Fixtures.titles(list(fragmentAll)));
		// Floss starts tomorrow, so today's lists leave it out.
		assertEquals(Arrays.asList("Read", "Run"), Fixtures.titles(today.getListView()));
		assertEquals(Arrays.asList("Read", "Run"), Fixtures.titles(list(fragmentToday)));
		GoalData read = GoalMgr.getInstance().getList().get(0);
		// The entered 2 is stored as 120, and over the seven days from today to today+6 the total
		// is 120 × 7 = 840.
		assertEquals(120, read.getAverageTime());
		assertEquals(120 * 7, read.getTotalTime());
		assertEquals(Fixtures.EVERY_DAY, read.getDateRotate());
		assertEquals(Fixtures.day(0), read.getStartDate());
	}

	@Test
	public void badInputShowsItsMessageAndStoresNothing() throws Exception {
		ActAddGoal time = Robolectric.buildActivity(ActAddGoal.class).setup().get();
		// Each step below fills in exactly what the previous message asked for, so the messages
		// must appear in this order: title, total, start date, end before start, no day in range.
		assertSaveSays(time, R.string.input_title);
		((EditText) time.findViewById(R.id.add_edittext_title)).setText("Read");
		assertSaveSays(time, R.string.input_total_time);
		((EditText) time.findViewById(R.id.add_edittext_times_total)).setText("10");
		assertSaveSays(time, R.string.input_start_date);
		// Start at today+3 with end at today is rejected with alert_less_last_date.
		pickDate(time, R.id.add_btn_start, 3);
		pickDate(time, R.id.add_btn_end, 0);
		assertSaveSays(time, R.string.alert_less_last_date);
		pickDate(time, R.id.add_btn_end, 6);
		assertSaveSays(time, R.string.select_one_day);
		// Today's weekday alone does not fall in today+3 to today+6, so a total has no day to go to.
		int today = DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
		time.findViewById(today).performClick();
		assertSaveSays(time, R.string.select_one_day);
		// The second click turns today's weekday off again before Monday is chosen.
		time.findViewById(today).performClick();
		time.findViewById(R.id.add_monday).performClick();
		time.findViewById(R.id.rb_daily).performClick();
		((EditText) time.findViewById(R.id.add_edittext_times_daily)).setText("25");
		time.findViewById(R.id.btnRight).performClick();
		// An amount of 25 a day is refused through an alert dialog rather than a toast.
		assertEquals(time.getString(R.string.alert_24hour),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ActAddCountGoal count = Robolectric.buildActivity(ActAddCountGoal.class).setup().get();
		((EditText) count.findViewById(R.id.add_edittext_title)).setText("Run");
		assertSaveSays(count, R.string.input_count);
		// After all the refused saves on both screens, the store still has no list.
		assertNull(GoalMgr.getInstance().getList());
	}

	@Test
	public void datePickerRecreatedByTheSystemPagesAndPicksADay() {
		// recreate rebuilds the picker as the system does after a configuration change, and the
		// rest of the test works on the rebuilt instance.
		ActivityController<ActAddCalendarFragment> picker = Robolectric
				.buildActivity(ActAddCalendarFragment.class).setup().recreate();
		((ViewPager) picker.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
		picker.get().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		Calendar next = Calendar.getInstance();
		next.setTime(Fixtures.day(0));
		// Setting the 1st before adding a month avoids a month-end overflow, such as 31 January
		// plus one month becoming early March. It also names the first in-month cell, which is the
		// one that gets tapped.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
		// fragments.
		GridView grid = (GridView) picker.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView()
				.findViewById(R.id.goal_gridview);
		// The loop stops as soon as the picker finishes, so only the first in-month day is tapped.
		for (int cell = 0; cell < grid.getCount() && !picker.get().isFinishing(); cell++) {
			DayInfo day = (DayInfo) grid.getItemAtPosition(cell);
			if (day.isInMonth()) {
				shadowOf(grid).performItemClick(cell);
			}
		}
		// The picker returns the chosen day as epoch milliseconds under select_date.
		assertEquals(YMD.format(next.getTime()), YMD.format(new Date(
				shadowOf(picker.get()).getResultIntent().getLongExtra("select_date", 0))));
	}

	/**
	 * Presses the fragment's +, then builds the popup from the intent its host activity recorded.
	 */
	private static Activity plus(Fragment list) {
		list.getView().findViewById(R.id.btnRight).performClick();
		Intent popup = shadowOf(list.getActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(ActSelectGoalType.class, popup).setup().get();
	}

	/**
	 * The type button decides which add activity the popup starts, so the screen is built from the
	 * class named in that intent.
	 */
	private static Activity addScreen(Activity popup, int typeButton) throws Exception {
		popup.findViewById(typeButton).performClick();
		popup.findViewById(R.id.btn_select_goal).performClick();
		Intent add = shadowOf(popup).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(add.getComponent().getClassName())
				.asSubclass(Activity.class), add).setup().get();
	}

	/** Title, every weekday, today+from to six days on, and the daily amount if there is one. */
	private static void form(Activity screen, String title, int from, int amountField,
			String amount) {
		((EditText) screen.findViewById(R.id.add_edittext_title)).setText(title);
		// A fresh add screen has no weekday chosen, so one click on each of the seven buttons
		// selects every day.
		for (int day : DAYS) {
			screen.findViewById(day).performClick();
		}
		pickDate(screen, R.id.add_btn_start, from);
		pickDate(screen, R.id.add_btn_end, 6);
		// A null amount leaves the daily mode unpicked, as the yes goal needs.
		if (amount != null) {
			screen.findViewById(R.id.rb_daily).performClick();
			((EditText) screen.findViewById(amountField)).setText(amount);
		}
	}

	/** Opens the month pager from the date button and taps today+offset in its month pages. */
	private static void pickDate(Activity screen, int button, int offset) {
		screen.findViewById(button).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		SherlockFragmentActivity picker = (SherlockFragmentActivity) Robolectric
				.buildActivity(ActAddCalendarFragment.class, request).setup().get();
		String wanted = YMD.format(Fixtures.day(offset));
		// Up to three month pages are searched, stopping once the picker finishes. Grids also show
		// days from neighbouring months, so the first cell whose date matches is the one tapped.
		for (int page = 0; page < 3 && !picker.isFinishing(); page++) {
			GridView grid = (GridView) picker.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView()
					.findViewById(R.id.goal_gridview);
			for (int cell = 0; cell < grid.getCount() && !picker.isFinishing(); cell++) {
				if (YMD.format(((DayInfo) grid.getItemAtPosition(cell)).getDate()).equals(wanted)) {
					shadowOf(grid).performItemClick(cell);
				}
			}
		}
		// Hands the picker's result code and intent to the add screen, as the system would on
		// return.
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/**
	 * Presses the title-bar save and compares the most recent toast with the expected message.
	 */
	private static void assertSaveSays(Activity screen, int message) {
		screen.findViewById(R.id.btnRight).performClick();
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The list fragments hold their rows in the view with id android.R.id.list.
	 */
	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
