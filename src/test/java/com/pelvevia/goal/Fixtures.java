package com.pelvevia.goal;

import android.database.sqlite.SQLiteDatabase;

import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.GoalMgr;
import com.pelvevia.goal.storage.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;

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
	 * Empties the tables and puts the settings back: intro already seen, notifications on. The
	 * settings are bound again to this test's application, whose preferences the app's other
	 * readers (GoalService) use.
	 */
	public static void reset() {
		ReflectionHelpers.setStaticField(GoalPreferences.class, "preferences", null);
		GoalPreferences.loadPreferences(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		for (String table : new String[] { "goal", "calendar", "memo" }) {
			db.delete(table, null, null);
		}
		GoalPreferences.setFirstexec(false);
		GoalPreferences.setEnable_notify(true);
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
}
