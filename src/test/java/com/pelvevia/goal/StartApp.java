/*
 * Launches the app as the launcher would. It takes the package's launch intent, runs that activity
 * through its full lifecycle and reads each tab's title from the tab widget. It prints the labels
 * and, if setup started another screen, that screen's class, then requires four tabs. The
 * configured shadows let the framework's own TabHost code run.
 */
package com.pelvevia.goal;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: MainApp, then the manifest's launcher activity. Prints the
 * tabs it shows and the screen it opens over them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.TabHostShadow.class, HostShadows.TabSpecShadow.class,
		HostShadows.TabActivityShadow.class, HostShadows.SandboxAuthorityShadow.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelvevia.goal");
		// The class is resolved from the launch intent, so the test follows whichever activity the
		// manifest marks as the launcher. asSubclass throws if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			// Labels are joined with " | ", so three tabs print as "A | B | C".
			labels.append(i == 0 ? "" : " | ").append(title.getText());
		}
		System.out.println(launcher.getSimpleName() + " tabs: " + labels);
		// Returns null when setup started no activity, hence the check.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("then opens: " + next.getComponent().getShortClassName());
		}
		assertEquals(4, tabs.getTabCount());
	}
}
