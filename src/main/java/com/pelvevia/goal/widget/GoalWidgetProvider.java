/*
 * Points each home-screen widget's list at GoalWidgetService. onReceive catches update broadcasts
 * sent without widget ids. It looks up all of this provider's widgets, rebuilds them through
 * onUpdate, then tells their lists to reload. Other broadcasts go to the default handling, which
 * calls onUpdate with the ids they carry.
 */
package com.pelvevia.goal.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelvevia.goal.R;

/**
 * Home-screen widget listing today's goals through GoalWidgetService. The app's own update
 * broadcasts carry no widget ids; they refresh every widget of the app.
 */
public class GoalWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
				&& !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, GoalWidgetProvider.class));
			onUpdate(context, manager, ids);
			// This runs after the rebinding so lists already bound to the service fetch their rows
			// again.
			manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, GoalWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Each widget gets its own adapter intent.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_goal_list);
			views.setRemoteAdapter(R.id.widget_list, intent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
