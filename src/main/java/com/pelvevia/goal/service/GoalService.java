/*
 * Runs a timed goal. startGoalTimer sends a start intent, and onStart posts an ongoing "started"
 * notice and sets a wake-up alarm that re-delivers an end intent to this same service after the
 * duration. When that end intent arrives, the notice is replaced with a dismissable "completed"
 * one and the alarm's PendingIntent is dropped. The static mTimerMap links each timer id, the goal
 * id cast to int, to its alarm so cancelGoalTimer can stop it early.
 */
package com.pelvevia.goal.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.goal.ActGoalView;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.GoalMgr;

import java.util.HashMap;

/**
 * 
 * 주기적인 Goal진행을 관리해주는 서비스입니다.<br>
 */
public class GoalService extends Service {
    //////////////////////////////////////////////////
    // Constants ////////////////////////////////////
    //////////////////////////////////////////////////
    private static final String TAG = GoalService.class.getSimpleName();       
    /**
     * Package and class names make the end intent target this service explicitly, so the alarm's
     * PendingIntent and the lookups in the end branch and cancelGoalTimer all match the same
     * intent.
     */
    private static final String CLASS_NAME = "com.pelvevia.goal.service.GoalService";
    private static final String PACKAGE_NAME = "com.pelvevia.goal";
    /**
     * Actions tell the onStart branches apart; here action, class and request code are what
     * PendingIntent matching compares, while extras are ignored.
     */
    private static final String ACTION_START_GOAL = "com.mj.intent.action.START_GOAL";  
    private static final String ACTION_END_GOAL = "com.mj.intent.action.END_GOAL";   
    private static final String ACTION_CANCEL_GOAL = "com.mj.intent.action.CANCEL_GOAL";
    private static final String EXTRA_TIMER_ID =  "timer_id"; 
    private static final String EXTRA_DURATION = "duration";
    private static final String EXTRA_GOAL_ID = "goal_id";
    /**
     * Added to a goal id to form its notice id and the notice PendingIntent's request code, e.g.
     * goal 7 uses 107.
     */
    private static final int NOTIFICATION_ID_OFFSET = 100;
    
    
    	
    // ////////////////////////////////////////////////
    // Service Life Cycle ///////////////////////////
    // ////////////////////////////////////////////////
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("TTTT", " onStart");
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_START_GOAL.equals(action)) {
				int timerID = intent.getIntExtra(EXTRA_TIMER_ID, -1);
				int duration = intent.getIntExtra(EXTRA_DURATION, -1);
				long goalID = intent.getLongExtra(EXTRA_GOAL_ID, -1);
				// Both must be positive; a missing extra reads as -1 and skips the alarm and the
				// notice.
				if(timerID > 0 && duration > 0) {
					// 시간 측정을 위한 alarm을 생성한다.
					AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					
					Intent i = new Intent();
					i.setAction(ACTION_END_GOAL);
					i.setClassName(PACKAGE_NAME, CLASS_NAME);
					i.putExtra(EXTRA_TIMER_ID, timerID);
					i.putExtra(EXTRA_DURATION, duration);
					i.putExtra(EXTRA_GOAL_ID, goalID);
					
					// The request code is the timer id, so a second start for the same goal
					// updates the same PendingIntent's extras, and the new set replaces its
					// earlier alarm.
					PendingIntent pi = PendingIntent.getService(this, timerID, i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// HashMap에 생성한 PendingIntent를 저장해둔다.
					mTimerMap.put(timerID, pi);
					
					// elapsedRealtime counts milliseconds including sleep, so duration is in
					// milliseconds: 60000 fires one minute later and wakes the device if it is
					// asleep.
					long triggerAtTime = SystemClock.elapsedRealtime() + duration;
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP
							, triggerAtTime
							, pi);
					notifyStartTodayGoal(goalID);	//Goal시작 알림
				}
			} else if(ACTION_END_GOAL.equals(action)) {
				int timerID = intent.getIntExtra(EXTRA_TIMER_ID, -1);
				long goalID = intent.getLongExtra(EXTRA_GOAL_ID, -1);
				// Uses the same notice id as the start notice, so the ongoing notice is replaced
				// by the completed one.
				notifyCompleteTodayGoal(goalID);
				mTimerMap.remove(timerID);
				// The fired alarm's PendingIntent goes too, so cancelGoalTimer finds no alarm pending.
				PendingIntent fired = PendingIntent.getService(this, timerID, intent, PendingIntent.FLAG_NO_CREATE);
				if(fired != null) fired.cancel();
			} else if(ACTION_CANCEL_GOAL.equals(action)) {
			}
		}
		super.onStart(intent, startId);
		// The alarm and the notices outlive the service, so it stops once its work is done.
		stopSelf(startId);
	}
	
	/**
	 * Returning null means the service cannot be bound and works only through started intents.
	 */
	@Override  
	public IBinder onBind(Intent intent) {  
	    return null;  
	}  
	
	/**
	 * 오늘의 Goal성공을 알려주는 Notification을 생성
	 */
	private void notifyCompleteTodayGoal(long goalID){    
		Intent GoalView = new Intent(this, ActGoalView.class); //인텐트 생성.    
    	GoalView.putExtra("goal_id", goalID);    	 
    	GoalView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);   	
    	GoalData Goal = GoalMgr.getInstance().get(goalID);
    	String Title = Goal.getTitle();
    	// A request code per goal keeps each goal's tap intent separate, and FLAG_UPDATE_CURRENT
    	// refreshes its goal_id extra.
    	PendingIntent notiIntent = PendingIntent.getActivity(this, (int)goalID+NOTIFICATION_ID_OFFSET, GoalView, PendingIntent.FLAG_UPDATE_CURRENT);
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	Notification notification = new Notification(R.drawable.icon_a, getString(R.string.goal_completed), System.currentTimeMillis());
    	notification.setLatestEventInfo(this, getString(R.string.goal_completed), Title, notiIntent);

    	// Sound and vibration are added only when the "notify" preference is true or unset; the
    	// pattern waits 0 ms, vibrates 100, pauses 200 and vibrates 300.
    	boolean notify= PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notify", true);
        if (notify){
        	Uri ringtone= Uri.parse("content://settings/system/notification_sound");
        	notification.sound= ringtone;
        	notification.vibrate= new long[]{ 0L, 100L, 200L, 300L };
        }
    	notification.flags|= Notification.FLAG_SHOW_LIGHTS;
    	// Tapping removes this notice, unlike the start notice.
    	notification.flags|=Notification.FLAG_AUTO_CANCEL;
    	notification.defaults|= Notification.DEFAULT_LIGHTS;
    	
    	notificationManager.notify((int)goalID+NOTIFICATION_ID_OFFSET , notification);
    }
	
	/**
	 * 오늘의 Goal시작 Notification을 생성.  
	 */
	private void notifyStartTodayGoal(long goalID){   
		
		Log.i("TTTT", "Start goal : " + goalID);
		Intent GoalView = new Intent(this, ActGoalView.class); //인텐트 생성.    
    	GoalView.putExtra("goal_id", goalID);    	 
    	GoalView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);   	
    	GoalData Goal = GoalMgr.getInstance().get(goalID);
    	String Title = Goal.getTitle();
    	PendingIntent notiIntent = PendingIntent.getActivity(this, (int)goalID+NOTIFICATION_ID_OFFSET, GoalView, PendingIntent.FLAG_UPDATE_CURRENT);		
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	Notification notification = new Notification(R.drawable.icon_a, getString(R.string.goal_start), System.currentTimeMillis());
    	notification.setLatestEventInfo(this, getString(R.string.goal_start), Title, notiIntent);

        notification.flags|=Notification.FLAG_SHOW_LIGHTS;
        // NO_CLEAR and ONGOING keep the start notice until the end or cancel path replaces or
        // removes it.
        notification.flags|=Notification.FLAG_NO_CLEAR;    
        notification.flags|=Notification.FLAG_ONGOING_EVENT;
        notification.defaults|=Notification.DEFAULT_LIGHTS;
    	
    	notificationManager.notify((int)goalID+NOTIFICATION_ID_OFFSET , notification); 
    }
	
    /**
     * Static, so startGoalTimer, cancelGoalTimer and each service run share it; it lives only as
     * long as the process, which is why cancelGoalTimer also asks the system.
     */
    public static HashMap<Integer, PendingIntent> mTimerMap = new HashMap<Integer, PendingIntent>();
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The goal id cast to int becomes the timer id; non-positive ids or durations start nothing,
	 * and onStart checks the same bounds again.
	 */
	public static synchronized void startGoalTimer(Context ctx, int Duration, long GoalId) {
		int TimerID = (int)GoalId;
		if(TimerID > 0  && Duration > 0) {
			Intent i = new Intent(ctx, GoalService.class);
	    	i.setAction(ACTION_START_GOAL);
	    	i.putExtra(EXTRA_TIMER_ID, TimerID);
	    	i.putExtra(EXTRA_DURATION, Duration);
	    	i.putExtra(EXTRA_GOAL_ID, GoalId);
	    	ctx.startService(i);
		}
	}
	
	/**
	 * Acts only when an alarm is pending for this goal, recorded in the map or, after the process
	 * was restarted, still held by the system. It then cancels the alarm, drops the entry and
	 * removes the notice with id goal id + 100.
	 */
	public static synchronized void cancelGoalTimer(Context ctx, long GoalId) {
		PendingIntent pi = mTimerMap.get((int)GoalId);
		if(pi == null) {
			// The same request code, action and class as in onStart match the alarm's intent.
			pi = PendingIntent.getService(ctx, (int)GoalId, new Intent(ACTION_END_GOAL).setClassName(PACKAGE_NAME, CLASS_NAME), PendingIntent.FLAG_NO_CREATE);
		}
		if(pi != null) {
			AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pi);
			mTimerMap.remove((int)GoalId);
			
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// This is the same id that both notify methods use, so whichever notice is showing
			// disappears.
			int notiID = (int)GoalId+NOTIFICATION_ID_OFFSET;
	        notificationManager.cancel(notiID);
		}
	}
	
}
