/*
 * Settings screen with five tappable rows: a notification on/off toggle stored in GoalPreferences,
 * a share link, a board web page opened in the browser, database backup and database restore.
 * Backup copies the app's goal.db into a goal folder on external storage, then offers through a
 * dialog to send that copy via a share chooser. Restore copies goal.db from the public Downloads
 * folder over the app database, then shows a dialog that cannot be cancelled and closes the
 * screen. backupFile is shared between the backup step and the send step.
 */
package com.pelvevia.goal.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.pelvevia.goal.GoalPreferences;
import com.pelvevia.goal.R;
import com.pelvevia.goal.ext.KakaoLink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public class ActSetting extends SherlockActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to build the backup and restore
	 * dialogs.
	 */
	private static final int DLG_ALERT_EXIT = 1;
	private static final int DLG_BACKUP_DB = 2;
	private static final int DLG_RESTORE_DB = 3;

	LinearLayout llAlarm;
	CheckBox cbAlarm;
	LinearLayout llKakao;
	LinearLayout llBoard;
	LinearLayout llBackup;
	LinearLayout llRestore;

	/**
	 * Rebuilt on every share tap from the message, link, package id and version fields below.
	 */
	KakaoLink kakaoLink;
	String message = "도전 100% 같이하자^^";
	String referenceURLString = "https://market.android.com/details?id=com.pelvevia.goal";
	String appPackageId = "com.pelvevia.goal";
	String appVersion = "1.0";
	String homepage = "http://www.app-maker.example:8080/xe/goal";

	/**
	 * Set on each backup tap. sendEmailOrMessage attaches this file, so sending only makes sense
	 * after a successful backup.
	 */
	File backupFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_new);

		initLayout();
	}

	private void initLayout() {
		llAlarm = (LinearLayout) findViewById(R.id.llAlarm);
		cbAlarm = (CheckBox) findViewById(R.id.cbAlarm);
		llKakao = (LinearLayout) findViewById(R.id.llKakao);
		llBoard = (LinearLayout) findViewById(R.id.llBoard);
		llBackup = (LinearLayout) findViewById(R.id.llBackup);
		llRestore = (LinearLayout) findViewById(R.id.llRestore);

		llAlarm.setOnClickListener(this);
		llKakao.setOnClickListener(this);
		llBoard.setOnClickListener(this);
		llBackup.setOnClickListener(this);
		llRestore.setOnClickListener(this);

		// 알람 ON,OFF 설정
		if (GoalPreferences.isEnable_notify()) {
			cbAlarm.setChecked(true);
		} else {
			cbAlarm.setChecked(false);
		}
		// Every change of the box, whether it comes from a direct tap or from the row click below,
		// writes the new state straight to preferences.
		cbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					GoalPreferences.setEnable_notify(true);
				} else {
					GoalPreferences.setEnable_notify(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.llAlarm:
			// Tapping anywhere on the row flips the box. That fires the change listener, so the
			// preference is saved as well.
			if (cbAlarm.isChecked()) {
				cbAlarm.setChecked(false);
			} else {
				cbAlarm.setChecked(true);
			}
			break;
		case R.id.llKakao:
			try {
				kakaoLink = new KakaoLink(this, referenceURLString,
						appPackageId, appVersion, message, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If isAvailable reports false, a toast is shown instead of starting the link's
			// intent.
			if (kakaoLink.isAvailable()) {
				startActivity(kakaoLink.getIntent());
			} else {
				Toast.makeText(this, getString(R.string.no_set_kakao),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.llBoard:
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(homepage);
			i.setData(u);
			startActivity(i);
			break;
		case R.id.llBackup:
			backupFile = backupDatabase();
			if (backupFile != null) {
				// The send-offer dialog and the toast with the backup's full path appear together.
				showDialog(DLG_BACKUP_DB);
				Toast.makeText(
						this,
						backupFile.getAbsolutePath() + " "
								+ getString(R.string.backup_success),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.backup_fail),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.llRestore:
			// restoreDatabase shows its own toasts for a missing folder or file and for a failed
			// copy, so nothing more is shown on null here.
			File restoreFile = restoreDatabase();
			if (restoreFile != null) {
				showDialog(DLG_RESTORE_DB);
			}

			break;
		}
	}

	private File backupDatabase() {
		try {

			// The backup goes into a goal folder directly under external storage, created with a
			// single mkdir if it is absent. If the folder still cannot be written, the method
			// returns null.
			File sdcardDir = Environment.getExternalStorageDirectory();
			String backupDBPath = "goal/";
			File backupDir = new File(sdcardDir, backupDBPath);
			if (!backupDir.exists()) {
				backupDir.mkdir();
			}
			if (backupDir.canWrite()) {

				String backupDBdir = backupDir.getAbsolutePath();
				String backupDBfile = "goal.db";

				// getDatabasePath resolves where the app keeps its private goal.db.
				File originalDB = getDatabasePath("goal.db");
				File file = new File(backupDBdir, backupDBfile);
				// With no database yet, nothing is copied and the method falls through to return
				// null.
				if (originalDB.exists()) {
					// try-with-resources closes both channels even if the copy throws. Opening the
					// output stream truncates any earlier backup at the same path, so it is
					// overwritten.
					try (FileChannel src = new FileInputStream(originalDB)
							.getChannel();
							FileChannel dst = new FileOutputStream(file).getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}

					return file;
				}

			}

		} catch (Exception e) {
			// Any I/O or permission failure is only logged here. The caller sees null and shows
			// the failure toast.
			e.printStackTrace();
		}
		return null;

	}

	private File restoreDatabase() {
		try {

			// Restore reads from the public Downloads folder, not from the goal folder that backup
			// writes to, so the file must be placed in Downloads first.
			File downloadDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!downloadDir.exists()) {
				Toast.makeText(this, getString(R.string.not_download_folder),
						Toast.LENGTH_SHORT).show();
				return null;
			}
			// If the Downloads folder cannot be read, this returns null without a toast.
			if (downloadDir.canRead()) {

				String backupDBdir = downloadDir.getAbsolutePath();
				String backupDBfile = "goal.db";

				File backupDB = new File(backupDBdir, backupDBfile);
				File restoreDB = getDatabasePath("goal.db");
				if (backupDB.exists()) {
					// The copy overwrites the live database file in place. The restart dialog the
					// caller then shows closes this screen.
					try (FileChannel src = new FileInputStream(backupDB)
							.getChannel();
							FileChannel dst = new FileOutputStream(restoreDB)
							.getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}

					// The Downloads source file is returned only as a non-null success signal for
					// the caller.
					return backupDB;
				} else {
					Toast.makeText(this,
							getString(R.string.not_download_folder_db),
							Toast.LENGTH_SHORT).show();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.restore_fail),
					Toast.LENGTH_LONG).show();
		}
		return null;
	}

	public void sendEmailOrMessage() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setType("application/octet-stream");
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
		i.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + backupFile.getAbsolutePath()));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
		startActivity(Intent.createChooser(i, getString(R.string.email_chooser)));
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Under the showDialog mechanism this is called once per id, and the built dialog is
		// reused on later shows.
		AlertDialog dialog = null;
		switch (id) {
		case DLG_BACKUP_DB:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.backup_send))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendEmailOrMessage();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case DLG_RESTORE_DB:
			// The dialog cannot be cancelled, so its only way out is the accept button, which
			// finishes this screen.
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.backup_restart))
					.setPositiveButton(getString(R.string.accept),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 종료
									finish();
								}
							}).setCancelable(false).create();

			break;
		}
		return dialog;
	}
}
