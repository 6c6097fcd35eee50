/*
 * Application start-up, run once per process. It loads the shared settings and creates the
 * database helper, then creates the goal, calendar and memo managers, each with its own SQLite
 * data-access object. The goal manager also receives a calendar data-access object.
 */
package com.pelvevia.goal;

import android.app.Application;

import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;
import com.pelvevia.goal.manager.MemoMgr;
import com.pelvevia.goal.storage.DatabaseHelper;
import com.pelvevia.goal.storage.dao.daoimpl.SQLiteCalendarDAO;
import com.pelvevia.goal.storage.dao.daoimpl.SQLiteGoalDAO;
import com.pelvevia.goal.storage.dao.daoimpl.SQLiteMemoDAO;

public class MainApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		/* Load the common preferences */
		GoalPreferences.loadPreferences(this);

		/* Create the DatabaseHelper */
		DatabaseHelper.createDatabaseHelper(this);

		/**************************************************************
		 * Implementation of managers :
		 **************************************************************/
		 GoalMgr.createManager(new SQLiteGoalDAO()).setCalendarDAO(new SQLiteCalendarDAO());
		 // This calendar manager gets its own data-access instance, separate from the one handed
		 // to the goal manager.
		 CalendarMgr.createManager(new SQLiteCalendarDAO());
		 MemoMgr.createManager(new SQLiteMemoDAO());
	}

}
