/*
 * Shared string constants for intent actions and the extra keys sent with them, so senders and
 * receivers agree on the same text. ACTION_WIDGET_UPDATE is the platform's app widget update
 * action, which Util.widgetUpdate broadcasts.
 */
package com.pelvevia.goal.ext;

public class StaticContents {
	public static final String ACTION_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";

	public static final String ACTION_EDIT_GOAL = "com.pelvevia.goal.ACTION_EDIT_GOAL";
	public static final String EXTRA_EDIT_GOALID = "edit_goalid";

	public static final String ACTION_ADD_GOAL = "com.pelvevia.goal.ACTION_ADD_GOAL";
	public static final String EXTRA_ADD_GOALID = "add_goalid";
	public static final String EXTRA_SELECT_DATE = "select_date";

	public static final String ACTION_CHANGE_GOAL_STATUS = "com.pelvevia.goal.ACTION_GOAL_STATUS";
	public static final String EXTRA_GOAL_IS_START = "is_start";

	public static final String ACTION_CHANGE_SAVE_TIME = "com.pelvevia.goal.ACTION_SAVE_TIME";

	/**
	 * The key text here is goal_id, which differs from the view_goalid, edit_goalid and add_goalid
	 * keys.
	 */
	public static final String EXTRA_VIEW_ID = "goal_id";
	public static final String EXTRA_STATUS_VIEW_ID = "status_view_id";
	public static final String EXTRA_STATUS_VIEW_DATE = "status_view_date";

	public static final String EXTRA_VIEW_GOALID = "view_goalid";

	public static final String ACTION_CHANGE_DELETE_GOAL = "com.pelvevia.goal.ACTION_DELETE_GOAL";

}
