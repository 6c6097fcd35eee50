/*
 * Checks the database schema and its query rules through the DatabaseHelper, GoalMgr and
 * CalendarMgr singletons. It covers the fresh version 2 schema and an upgrade from version 1 that
 * keeps rows. It also covers which goals count as today's, inclusive period bounds, per-day and
 * running sums of records, and the removal of a goal's records when the goal is deleted. Each test
 * starts from Fixtures.reset().
 */
package com.pelvevia.goal.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.data.GoalData.GOAL_TYPE;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The storage rules the screens rest on, through the DAOs and managers as MainApp wires them.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}

	@Test
	public void freshInstallBuildsVersionTwo() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		assertEquals(2, db.getVersion());
		List<String> goal = columns(db, "goal");
		// 17 goal columns, with "dummy" last.
		assertEquals(17, goal.size());
		assertEquals("dummy", goal.get(16));
		assertEquals(5, columns(db, "calendar").size());
		assertEquals(6, columns(db, "memo").size());
	}

	@Test
	public void upgradeFromOneAddsMemoTableAndGoalColumnsKeepingRows() {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		// The helper is closed before the file is deleted, so its next open finds the hand-built
		// version 1 file.
		File file = new File(helper.getReadableDatabase().getPath());
		helper.close();
		SQLiteDatabase.deleteDatabase(file);

		// Builds the version 1 layout by hand: a 13-column goal table and a calendar table, with
		// no memo table.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE goal (_id integer primary key autoincrement, title text, current_time integer,"
				+ " total_time integer, average_time integer, start_date integer, end_date integer,"
				+ " is_total_time integer, rotate text, isstart integer, starttime integer, stoptime integer,"
				+ " savetime text)");
		old.execSQL("CREATE TABLE calendar (_id integer primary key autoincrement, goal_id integer,"
				+ " start_date integer, end_date integer, save_time integer)");
		// Values follow the column order, so total_time is 600, average_time is 60 and rotate is
		// '1111111'.
		old.execSQL("INSERT INTO goal VALUES (7, 'old goal', 0, 600, 60, 0, 0, 1, '1111111', 0, 0, 0, '0')");
		old.setVersion(1);
		old.close();

		// This read goes through the closed helper, which has to reopen the version 1 file and
		// upgrade it first.
		GoalData kept = GoalMgr.getInstance().get(7);

		SQLiteDatabase db = helper.getReadableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(6, columns(db, "memo").size());
		// The upgrade appends four columns after the 13 old ones, at indexes 13 to 16.
		assertEquals(columns(db, "goal").subList(13, 17),
				Arrays.asList("type", "widget_enable", "sort", "dummy"));
		assertEquals("old goal", kept.getTitle());
		assertEquals(60, kept.getAverageTime());
		// A row from before the type column existed reads as a time goal.
		assertEquals(GOAL_TYPE.GOAL_TYPE_TIME.ordinal(), kept.getGoalType());
	}

	@Test
	public void todayListHoldsGoalsWhoseRangeAndRotationHoldToday() {
		char[] notToday = Fixtures.EVERY_DAY.toCharArray();
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Adding 5 mod 7 maps Monday (2) to 0,
		// Saturday (7) to 5 and Sunday (1) to 6.
		notToday[(weekday + 5) % 7] = '0'; // Monday is index 0, Sunday index 6

		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_TIME, "running", -3, 3, Fixtures.EVERY_DAY, 30);
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_COUNT, "only today", 0, 0, Fixtures.EVERY_DAY, 5);
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_YES, "ended", -5, -1, Fixtures.EVERY_DAY, 1);
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_YES, "not yet", 1, 5, Fixtures.EVERY_DAY, 1);
		// The dates include today, but the rotation leaves today out.
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_TIME, "rest day", -3, 3, new String(notToday), 30);

		List<String> titles = new ArrayList<String>();
		for (GoalData goal : GoalMgr.getInstance().getTodayList()) {
			titles.add(goal.getTitle());
		}
		// "ended" stopped yesterday and "not yet" starts tomorrow. "only today" is kept because a
		// range from 0 to 0 includes its own end day.
		assertEquals(Arrays.asList("running", "only today"), titles);
	}

	@Test
	public void periodBoundsAreInclusiveAndSumsFollowTheDay() {
		GoalData goal = Fixtures.goal(GOAL_TYPE.GOAL_TYPE_TIME, "read", -3, 3, Fixtures.EVERY_DAY, 30);
		GoalData other = Fixtures.goal(GOAL_TYPE.GOAL_TYPE_TIME, "run", -3, 3, Fixtures.EVERY_DAY, 30);
		Fixtures.record(goal, 0, 10);
		Fixtures.record(goal, 1, 20);
		Fixtures.record(goal, -1, 40);
		Fixtures.record(other, 0, 80);

		// Records on day 0 and day 1 both fall inside [day 0, day 1], so both bounds are
		// inclusive. An empty period gives null, not an empty list.
		assertEquals(2, CalendarMgr.getInstance().getCalendarListPeriod(goal, Fixtures.day(0), Fixtures.day(1)).size());
		assertNull(CalendarMgr.getInstance().getCalendarListPeriod(goal, Fixtures.day(2), Fixtures.day(3)));

		assertEquals(10, CalendarMgr.getInstance().getTodaySaveTime(goal));
		assertEquals(40, CalendarMgr.getInstance().getDaySaveTime(goal, Fixtures.day(-1)));
		assertEquals(0, CalendarMgr.getInstance().getDaySaveTime(goal, Fixtures.day(-2)));
		// The running total sums only this goal's records: 10 + 20 + 40 = 70. The other goal's 80
		// is kept apart.
		assertEquals(70, CalendarMgr.getInstance().getCurrentSaveTime(goal));
		assertEquals(80, CalendarMgr.getInstance().getCurrentSaveTime(other));
	}

	@Test
	public void goalManagerReachesTheGoalsRecordsAsMainAppWiresIt() {
		GoalData goal = Fixtures.goal(GOAL_TYPE.GOAL_TYPE_COUNT, "laps", 0, 3, Fixtures.EVERY_DAY, 5);
		CalendarData record = new CalendarData();
		record.setGoal_id(goal.getId());
		record.setSaveTime(4);
		GoalMgr.getInstance().addCalendar(record);
		assertEquals(4, GoalMgr.getInstance().getCalendarList(goal).get(0).getSaveTime());
		GoalMgr.getInstance().deleteGoal(goal);
		// deleteGoal takes the goal's records with it, and an empty record list comes back as
		// null.
		assertNull(GoalMgr.getInstance().getCalendarList(goal));
	}
}
