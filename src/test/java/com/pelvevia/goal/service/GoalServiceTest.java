/*
 * Runs a time goal's timer through its view screen and the service. Pressing Start starts the
 * service, which posts an ongoing start notice and schedules an alarm for the goal's minutes. The
 * test then hands the alarm's intent back to the service, which posts a completion notice under
 * the same id. One test runs with notify on and off to check sound and vibration; the other checks
 * that Stop clears the alarm and notice, even after the static timer map is emptied.
 */
package com.pelvevia.goal.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.GoalPreferences;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.goal.ActGoalView;
import com.pelvevia.goal.data.GoalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoalServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notices = shadowOf(manager);

	/** Opens a 30-minute time goal and presses Start; the host runs the service it starts. */
	private ActGoalView start(GoalData goal) {
		ActGoalView view = Robolectric.buildActivity(ActGoalView.class,
				new Intent().putExtra("goal_id", goal.getId())).setup().get();
		view.findViewById(R.id.view_start).performClick();
		Robolectric.buildService(GoalService.class, shadowOf(view).getNextStartedService()).create()
				.startCommand(0, 1);
		return view;
	}

	@Test
	public void startNoticeThenCompletionWithSoundAndVibrationOnlyWhileNotifyIsOn() {
		Fixtures.reset();
		// One reset covers both passes. Each pass creates a new goal, so each has its own notice
		// id.
		for (boolean notify : new boolean[] { true, false }) {
			GoalPreferences.setEnable_notify(notify);
			GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", -1, 1, Fixtures.EVERY_DAY, 30);
			// Notice ids are the goal id plus 100.
			int noticeId = (int) goal.getId() + 100;
			ActGoalView view = start(goal);

			Notification started = notices.getNotification(noticeId);
			assertEquals(app.getString(R.string.goal_start), started.tickerText.toString());
			assertEquals("Read", shadowOf(started).getContentText().toString());
			assertTrue((started.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
					.getNextScheduledAlarm();
			// 30 × 60 × 1000 = 1,800,000 ms after elapsed realtime. This relies on the clock not
			// having moved since the alarm was set.
			assertEquals(SystemClock.elapsedRealtime() + 30 * 60 * 1000, alarm.getTriggerAtMs());

			// The alarm fires: the host delivers its intent to the service.
			Robolectric.buildService(GoalService.class, shadowOf(alarm.operation).getSavedIntent()).create()
					.startCommand(0, 2);
			Notification done = notices.getNotification(noticeId);
			assertEquals(app.getString(R.string.goal_completed), done.tickerText.toString());
			// Sound and vibration are attached only while notify is on.
			assertEquals(notify, done.sound != null);
			assertEquals(notify, done.vibrate != null);
			// One notice in total, because completion replaced the start notice under the same id
			// rather than adding a second one.
			assertEquals(1, notices.getAllNotifications().size());
			// Stopping the timer afterwards leaves the completion notice.
			view.findViewById(R.id.view_stop).performClick();
			assertEquals(done, notices.getNotification(noticeId));
			// Clears all notices so the next pass starts with none.
			manager.cancelAll();
		}
	}

	@Test
	public void stopCancelsTheAlarmAndTheStartNoticeAlsoAfterARestart() {
		Fixtures.reset();
		for (boolean restarted : new boolean[] { false, true }) {
			GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", -1, 1, Fixtures.EVERY_DAY, 30);
			ActGoalView view = start(goal);
			if (restarted) {
				GoalService.mTimerMap.clear(); // a new process starts with an empty map
			}
			// Stop must cancel the alarm and the start notice even when there is no in-memory
			// timer entry.
			view.findViewById(R.id.view_stop).performClick();
			assertNull(notices.getNotification((int) goal.getId() + 100));
			assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		}
	}
}
