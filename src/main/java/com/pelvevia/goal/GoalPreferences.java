/*
 * Keeps three settings, a first-run flag, a notification flag and a goal string, in the default
 * shared preferences and mirrors each in a static field. loadPreferences must run before any other
 * call: it obtains the preferences object once, then initData reads each key with its default.
 * initData passes each value through its setter, which commits it to storage and then updates the
 * field. The getters return only the cached fields and never touch storage.
 */
package com.pelvevia.goal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GoalPreferences {

	private static String PREFERENCES_NAME = "nonsense";
	private static String FIRST_EXEC = "firstexec";
	private static String NOTIFY = "notify";
	private static String GOAL= "goal";

			
	
	private static SharedPreferences preferences;

	/**
	 * Whether this is first run
	 */
	private static boolean first_exec;
	
	/**
	 * Whether enable notification
	 */
	private static boolean enable_notify;
	
	private static String goal;
	
	
	/**
	 * Should call this method at start of app before using preferences
	 */
	public static void loadPreferences(Context ctx) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		}
		initData();
	}
	
	/**
	 * Init all data from preferences file
	 */
	private static void initData() {
		// On a fresh install the defaults apply: first run true, notifications true, goal empty;
		// each is also written back to storage by its setter.
		setFirstexec(preferences.getBoolean(FIRST_EXEC, true));
		setEnable_notify(preferences.getBoolean(NOTIFY, true));
		setGoal(preferences.getString(GOAL, ""));
	}

	//////////////////////////////////////////////////////////////////////
	// Accessor methods
	//////////////////////////////////////////////////////////////////////
	public static boolean isFirstexec() {
		return first_exec;
	}

	

	public static void setFirstexec(boolean first_exec) {
		// commit writes synchronously before the field changes; any setter called before
		// loadPreferences throws NullPointerException because preferences is still null.
		preferences.edit().putBoolean(FIRST_EXEC, first_exec).commit();
		GoalPreferences.first_exec = first_exec;
	}

	public static boolean isEnable_notify() {
		return enable_notify;
	}

	public static void setEnable_notify(boolean enable_notify) {
		preferences.edit().putBoolean(NOTIFY, enable_notify).commit();
		GoalPreferences.enable_notify = enable_notify;
	}

	public static String getGoal() {
		return goal;
	}
	
	public static void setGoal(String title){
		preferences.edit().putString(GOAL, title).commit();
		goal = title;
	}
}
