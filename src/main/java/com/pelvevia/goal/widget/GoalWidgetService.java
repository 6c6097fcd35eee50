/*
 * Hands the widget host a StackRemoteViewsFactory built from the application context and the
 * request intent.
 */
package com.pelvevia.goal.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GoalWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
