package com.pelvevia.goal;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;
import com.pelvevia.goal.storage.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test data. The app's singletons (database helper, managers, preferences) outlive a test
 * under Robolectric, so each test starts with reset().
 */
public final class Fixtures {
	/** Every weekday on, Monday first, as the add screens store it. */
	public static final String EVERY_DAY = "1111111";

	private Fixtures() {
	}

	/**
	 * Binds the app to this test (restart), empties the tables and puts the settings back: intro
	 * already seen, notifications on.
	 */
	public static void reset() {
		restart();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		for (String table : new String[] { "goal", "calendar", "memo" }) {
			db.delete(table, null, null);
		}
		GoalPreferences.setFirstexec(false);
		GoalPreferences.setEnable_notify(true);
	}

	/**
	 * Starts the app again as a new process would: drops the database helper and the preferences
	 * binding, then runs MainApp.onCreate on this test's application, so both read its files.
	 */
	public static void restart() {
		DatabaseHelper.getInstance().close();
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(GoalPreferences.class, "preferences", null);
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Midnight of today moved by the given number of days. */
	public static Date day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return cal.getTime();
	}

	/**
	 * Stores a goal running from today+from to today+to on the rotation's weekdays, with the given
	 * daily target (minutes, counts or yes), and returns it with its id.
	 */
	public static GoalData goal(GoalData.GOAL_TYPE type, String title, int from, int to,
			String rotate, int average) {
		GoalData goal = new GoalData();
		goal.setGoalType(type.ordinal());
		goal.setTitle(title);
		goal.setStartDate(day(from));
		goal.setEndDate(day(to));
		goal.setDateRotate(rotate);
		goal.setAverageTime(average);
		goal.setTotalTime(average * (to - from + 1));
		goal.setId(GoalMgr.getInstance().add(goal));
		return goal;
	}

	/** Stores a record of the given amount (minutes, counts or yes) for the goal on today+offset. */
	public static void record(GoalData goal, int offset, long amount) {
		CalendarData record = new CalendarData();
		record.setGoal_id(goal.getId());
		record.setSaveStartDate(day(offset).getTime());
		record.setSaveEndDate(day(offset).getTime());
		record.setSaveTime(amount);
		CalendarMgr.getInstance().addCalendar(record);
	}

	/** Shows the fragment in a plain SherlockFragmentActivity, laid out, and returns it. */
	public static <T extends Fragment> T show(T fragment) {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class)
				.setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
				.commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** The titles of the goals a goal list shows, top to bottom. */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((GoalData) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** The text of the TextView with the given id inside the view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
