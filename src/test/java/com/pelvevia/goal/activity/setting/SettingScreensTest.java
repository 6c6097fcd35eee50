/*
 * Runs one set of settings checks twice through a parameterized runner. One pass uses the
 * standalone settings activity and the other uses the settings fragment in the fourth tab of the
 * fragment main screen. open() picks the host activity and root view, so click() and the
 * assertions work the same for both passes. The checks cover the notify toggle surviving a
 * restart, a share row that starts its link only when some activity resolves it, the board row,
 * and backup and restore with their failure toasts.
 */
package com.pelvevia.goal.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.GoalPreferences;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.main.ActMainFragment;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.manager.GoalMgr;
import com.pelvevia.goal.storage.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 on both settings screens: ActSetting on its own, and ActFragmentSetting in ActMainFragment's
 * setting tab.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingScreensTest {
	/**
	 * The single string parameter names the screen and, through "{0}", also becomes each run's
	 * display name.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "ActSetting" }, { "ActFragmentSetting" } });
	}

	private final boolean fragment;
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity host;
	private View screen;

	public SettingScreensTest(String name) {
		// Any name other than "ActFragmentSetting" selects the standalone activity.
		fragment = name.equals("ActFragmentSetting");
	}

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	/**
	 * Must be called before click(), and again after Fixtures.restart(), because it rebuilds the
	 * host. The fragment path selects navigation item 3 and idles so that the "setting" fragment
	 * has a view. The activity path searches from the decor view instead.
	 */
	private void open() {
		if (fragment) {
			ActMainFragment main = Robolectric.buildActivity(ActMainFragment.class).setup().get();
			main.getSupportActionBar().setSelectedNavigationItem(3);
			Fixtures.idle();
			host = main;
			screen = main.getSupportFragmentManager().findFragmentByTag("setting").getView();
		} else {
			host = Robolectric.buildActivity(ActSetting.class).setup().get();
			screen = host.getWindow().getDecorView();
		}
	}

	/**
	 * Idles after each click so that toasts, dialogs and started activities caused by the click
	 * can be checked straight away.
	 */
	private void click(int id) {
		screen.findViewById(id).performClick();
		Fixtures.idle();
	}

	@Test
	public void notifyToggleIsStoredAndSurvivesRestart() {
		open();
		// Notifications start out enabled.
		assertTrue(((CheckBox) screen.findViewById(R.id.cbAlarm)).isChecked());
		click(R.id.llAlarm);
		// The checks come after a restart, so they read the stored value rather than one held only
		// in memory.
		Fixtures.restart();
		assertFalse(GoalPreferences.isEnable_notify());
		// GoalService reads this key when it posts the completion notification.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notify", true));
		open();
		CheckBox box = (CheckBox) screen.findViewById(R.id.cbAlarm);
		assertFalse(box.isChecked());
		// Clicking the checkbox itself, not just its row, also toggles and stores the setting.
		box.performClick();
		assertTrue(GoalPreferences.isEnable_notify());
	}

	@Test
	public void shareStartsTheLinkOnlyWhenAnAppTakesIt() throws Exception {
		open();
		// With no activity able to handle the link yet, the row shows a toast and starts nothing.
		click(R.id.llKakao);
		assertEquals(app.getString(R.string.no_set_kakao), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Registers a placeholder activity with a VIEW/DEFAULT filter for the link's scheme, so
		// the package manager now resolves the share intent.
		ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Link");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, filter);
		click(R.id.llKakao);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// The message and the store URL are each URL-encoded as UTF-8, then the app id and version
		// are appended.
		assertEquals("kakaolink://sendurl?msg=" + URLEncoder.encode("도전 100% 같이하자^^", "UTF-8")
				+ "&url=" + URLEncoder.encode("https://market.android.com/details?id=com.pelvevia.goal", "UTF-8")
				+ "&appid=com.pelvevia.goal&appver=1.0", sent.getDataString());
	}

	@Test
	public void boardRowOpensTheBoardPage() {
		open();
		click(R.id.llBoard);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());
		assertEquals("/xe/goal", web.getData().getPath());
	}

	@Test
	public void backupThenRestoreBringsADeletedGoalBack() throws Exception {
		// Creates a goal whose return after a delete proves that the restore worked.
		GoalData goal = Fixtures.goal(GoalData.GOAL_TYPE.GOAL_TYPE_TIME, "Read", 0, 6, Fixtures.EVERY_DAY, 30);
		open();
		click(R.id.llBackup);
		// The backup is written to goal/goal.db under external storage, and the toast puts that
		// path in front of the success text.
		File backup = new File(Environment.getExternalStorageDirectory(), "goal/goal.db");
		assertEquals(backup.getAbsolutePath() + " " + app.getString(R.string.backup_success),
				ShadowToast.getTextOfLatestToast());
		// The dialog's positive button leads to a chooser whose EXTRA_INTENT wraps an ACTION_SEND
		// carrying the backup file as its stream.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + backup.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Restore reads goal.db from the public Downloads folder, so the backup is copied there
		// first.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		Files.copy(backup.toPath(), new File(downloads, "goal.db").toPath());
		GoalMgr.getInstance().delete(goal);
		// With no goals left, getList returns null rather than an empty list.
		assertNull(GoalMgr.getInstance().getList());
		click(R.id.llRestore);
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.backup_restart), shadowOf(restart).getMessage());
		restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		// Confirming the restart dialog finishes the host screen.
		assertTrue(host.isFinishing());

		Fixtures.restart();
		// After a restart the deleted goal is readable again from the restored file.
		assertEquals("Read", GoalMgr.getInstance().get(goal.getId()).getTitle());
	}

	@Test
	public void backupWithoutDatabaseAndRestoreWithoutFileOrFailingShowTheirToasts() {
		open();
		// The helper is closed before the file is deleted, so the backup finds no database.
		DatabaseHelper.getInstance().close();
		app.deleteDatabase("goal.db");
		click(R.id.llBackup);
		assertEquals(app.getString(R.string.backup_fail), ShadowToast.getTextOfLatestToast());
		click(R.id.llRestore);
		assertEquals(app.getString(R.string.not_download_folder_db), ShadowToast.getTextOfLatestToast());
		// A goal.db that cannot be read as a file makes the copy fail.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"goal.db").mkdirs());
		click(R.id.llRestore);
		assertEquals(app.getString(R.string.restore_fail), ShadowToast.getTextOfLatestToast());
		// A failed restore shows no restart dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
