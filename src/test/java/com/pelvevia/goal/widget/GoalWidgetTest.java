/*
 * Checks the home-screen widget. Util.widgetUpdate's broadcast binds each bound widget's list to
 * GoalWidgetService under that widget's own id. The service's factory builds one row per goal due
 * today, showing title, D-day, figures by type, percentage and a running mark. The last test
 * follows a yes goal added through the add screen and deleted through its view screen, calling
 * onDataSetChanged to make the factory read again.
 */
package com.pelvevia.goal.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.goal.ActAddYesGoal;
import com.pelvevia.goal.activity.goal.ActYesGoalView;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.data.GoalData.GOAL_TYPE;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.GoalMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoalWidgetTest {
	/**
	 * Monday to Sunday, the same order as the rotation strings.
	 */
	private static final int[] DAY_BOXES = { R.id.add_monday, R.id.add_tuesday, R.id.add_wednesday,
			R.id.add_thursday, R.id.add_friday, R.id.add_saturday, R.id.add_sunday };

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	/** The app's own refresh broadcast carries no ids; every widget of the app gets the service's list. */
	@Test
	public void refreshBroadcastSetsTheServiceAdapterOnEveryWidget() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Binds two widget ids to this app's provider so the broadcast has more than one widget to
		// reach.
		for (int id = 7; id <= 8; id++) {
			widgets.bindAppWidgetId(id, new ComponentName(context, GoalWidgetProvider.class));
		}
		Util.widgetUpdate(context);
		Fixtures.idle();

		for (int id = 7; id <= 8; id++) {
			ListView list = (ListView) widgets.getViewFor(id).findViewById(R.id.widget_list);
			Intent adapter = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
			assertEquals(GoalWidgetService.class.getName(), adapter.getComponent().getClassName());
			// Each list adapter carries the id of the widget it belongs to.
			assertEquals(id, adapter.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
	}

	@Test
	public void rowsShowTodaysGoalsWithFiguresByType() {
		GoalData time = Fixtures.goal(GOAL_TYPE.GOAL_TYPE_TIME, "Read", -2, 10, Fixtures.EVERY_DAY, 135);
		// Marked as started and saved, so its row shows the start mark.
		time.setStart(true);
		GoalMgr.getInstance().update(time);
		GoalData count = Fixtures.goal(GOAL_TYPE.GOAL_TYPE_COUNT, "Push-ups", 0, 10, Fixtures.EVERY_DAY, 4);
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_YES, "Walk", -3, 0, Fixtures.EVERY_DAY, 1);
		Fixtures.goal(GOAL_TYPE.GOAL_TYPE_YES, "Later", 1, 5, Fixtures.EVERY_DAY, 1);
		Fixtures.record(time, 0, 45);
		Fixtures.record(time, -1, 30);
		// The time row shows 135 as "2h 15m" with today's 45 in brackets. 45/135 is 33.3, shown as
		// 33. Yesterday's 30 is not counted. The count row gives 1/4 = 25. Walk ends today and
		// shows "Ended", and Later is left out, leaving 3 rows.
		Fixtures.record(count, 0, 1);

		RemoteViewsFactory factory = factory();
		assertEquals(3, factory.getCount());
		assertRow(factory.getViewAt(0), "Read", "D-9", "2h 15m[0h 45m]", "33", View.VISIBLE);
		assertRow(factory.getViewAt(1), "Push-ups", "D-9", "4x[1x]", "25", View.GONE);
		assertRow(factory.getViewAt(2), "Walk", "Ended", "1x[0x]", "0", View.GONE);
	}

	/** As a user: an empty widget, a yes goal added on its screen shows, deleting it empties the widget. */
	@Test
	public void rowsFollowAGoalAddedAndDeletedOnItsScreens() {
		RemoteViewsFactory factory = factory();
		assertEquals(0, factory.getCount());

		ActAddYesGoal add = Robolectric.buildActivity(ActAddYesGoal.class).setup().get();
		((EditText) add.findViewById(R.id.add_edittext_title)).setText("Stretch");
		pickDate(add, R.id.add_btn_start, 0);
		pickDate(add, R.id.add_btn_end, 3);
		for (int box : DAY_BOXES) {
			((CheckBox) add.findViewById(box)).setChecked(true);
		}
		add.findViewById(R.id.btnRight).performClick();
		Fixtures.idle();
		// The factory does not pick up database changes until onDataSetChanged asks it to read
		// again.
		factory.onDataSetChanged();
		assertEquals(1, factory.getCount());
		assertRow(factory.getViewAt(0), "Stretch", "D-3", "1x[0x]", "0", View.GONE);

		Intent open = new Intent(context, ActYesGoalView.class)
				.putExtra("goal_id", GoalMgr.getInstance().getList().get(0).getId());
		ActYesGoalView view = Robolectric.buildActivity(ActYesGoalView.class, open).setup().get();
		// Choosing delete asks for confirmation, and the goal is removed only when the dialog's
		// positive button is pressed.
		shadowOf(view).clickMenuItem(R.id.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		factory.onDataSetChanged();
		assertEquals(0, factory.getCount());
	}

	private RemoteViewsFactory factory() {
		// Creates the service and asks it for a factory for widget id 7. onCreate must run before
		// the factory's count and rows are read.
		RemoteViewsFactory factory = Robolectric.setupService(GoalWidgetService.class)
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		factory.onCreate();
		return factory;
	}

	/**
	 * The button starts a date-picking screen. The test answers it directly with RESULT_OK and the
	 * chosen day's milliseconds under "select_date" instead of driving the picker.
	 */
	private void pickDate(Activity screen, int button, int offset) {
		screen.findViewById(button).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select_date", Fixtures.day(offset).getTime()));
	}

	private void assertRow(RemoteViews row, String title, String dday, String figures, String percent,
			int startMark) {
		// Applying the RemoteViews inflates real views, so the row's text and visibility can be
		// read.
		View view = row.apply(context, new FrameLayout(context));
		assertEquals(title, Fixtures.text(view, R.id.today_goal_item_title));
		assertEquals(dday, Fixtures.text(view, R.id.today_goal_item_dday));
		assertEquals(figures, Fixtures.text(view, R.id.today_goal_item_date));
		assertEquals(percent, Fixtures.text(view, R.id.today_goal_item_percent));
		assertEquals(startMark, view.findViewById(R.id.goal_item_start).getVisibility());
	}
}
