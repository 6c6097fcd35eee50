/*
 * Builds the settings screen: a notification checkbox kept in step with GoalPreferences, a share
 * row built through KakaoLink, a row that opens a web page, and backup and restore of the app's
 * goal.db file. onCreateView inflates the layout, initLayout wires each row to this fragment, and
 * onClick dispatches on the tapped row's view id. Backup copies the database to a goal folder on
 * external storage and keeps the copy in backupFile, which sendEmailOrMessage attaches when the
 * user agrees in the follow-up dialog. Restore copies goal.db from the public Downloads folder
 * over the app database and then asks the user to leave the activity.
 */
package com.pelvevia.goal.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvevia.goal.GoalPreferences;
import com.pelvevia.goal.R;
import com.pelvevia.goal.ext.KakaoLink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

/**
 * 설정 창
 *
 */
public class ActFragmentSetting extends SherlockFragment implements View.OnClickListener {

    /**
     * Clickable rows of the settings layout; each is bound to onClick in initLayout.
     */
    LinearLayout llAlarm;
    LinearLayout llKakao;
    LinearLayout llBoard;
    LinearLayout llBackup;
    LinearLayout llRestore;

    /**
     * Mirrors the notification flag stored in GoalPreferences.
     */
    CheckBox cbAlarm;
    private static final int DLG_ALERT_EXIT = 1;
    /**
     * showDialog builds a dialog only for DLG_BACKUP_DB and DLG_RESTORE_DB.
     */
    private static final int DLG_BACKUP_DB = 2;
    private static final int DLG_RESTORE_DB = 3;

    /**
     * Set by the backup branch of onClick; sendEmailOrMessage reads it, so a successful backup
     * must run before that method is called.
     */
    File backupFile;


    /**
     * Arguments handed to the KakaoLink constructor each time the share row is tapped.
     */
    String message = "도전 100% 같이하자^^";
    String referenceURLString = "https://market.android.com/details?id=com.pelvevia.goal";
    String appPackageId = "com.pelvevia.goal";
    String appVersion = "1.0";
    /**
     * Opened with ACTION_VIEW by the board row.
     */
    String homepage = "http://www.goal-board.example:8080/xe/goal";
    KakaoLink kakaoLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_new, container, false);
        initLayout(view);
        return view;
    }

    private void initLayout(View view) {


        llAlarm = (LinearLayout) view.findViewById(R.id.llAlarm);
        cbAlarm = (CheckBox) view.findViewById(R.id.cbAlarm);
        llKakao = (LinearLayout) view.findViewById(R.id.llKakao);
        llBoard = (LinearLayout) view.findViewById(R.id.llBoard);
        llBackup = (LinearLayout) view.findViewById(R.id.llBackup);
        llRestore = (LinearLayout) view.findViewById(R.id.llRestore);


        llAlarm.setOnClickListener(this);
        llKakao.setOnClickListener(this);
        llBoard.setOnClickListener(this);
        llBackup.setOnClickListener(this);
        llRestore.setOnClickListener(this);

        // The stored value is applied before the change listener is attached, so loading it does
        // not write it back to preferences.
        if (GoalPreferences.isEnable_notify()) {
            cbAlarm.setChecked(true);
        } else {
            cbAlarm.setChecked(false);
        }

        // Every toggle, including one caused by tapping the llAlarm row, writes the new state
        // straight to GoalPreferences.
        cbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        // Tapping anywhere on the row flips the checkbox, which fires the change listener and so
        // persists the new value.
        case R.id.llAlarm:
            if (cbAlarm.isChecked()) {
                cbAlarm.setChecked(false);
            } else {
                cbAlarm.setChecked(true);
            }
            break;
        case R.id.llKakao:
            // The link is rebuilt on each tap; an UnsupportedEncodingException is only printed,
            // not rethrown.
            try {
                kakaoLink = new KakaoLink(getActivity(), referenceURLString, appPackageId, appVersion, message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // When isAvailable reports false, the user gets the no_set_kakao message instead of a
            // started activity.
            if (kakaoLink.isAvailable()) {
                startActivity(kakaoLink.getIntent());
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_set_kakao), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.llBoard:
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri u = Uri.parse(homepage);
            i.setData(u);
            startActivity(i);
            break;
        case R.id.llBackup:
            // A non-null result means the copy finished; the dialog offers to send it and the
            // toast shows its full path.
            backupFile = backupDatabase();
            if (backupFile != null) {
                showDialog(DLG_BACKUP_DB);
                Toast.makeText(getActivity(), backupFile.getAbsolutePath() + " " + getString(R.string.backup_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.backup_fail), Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.llRestore:
            // restoreDatabase shows its own toasts on failure, so only success is handled here,
            // with the restart dialog.
            File restoreFile = restoreDatabase();
            if (restoreFile != null) {
                showDialog(DLG_RESTORE_DB);
            }
            break;
        }
    }

    /**
     * Copies the app's goal.db to goal/goal.db under the external storage root and returns the
     * destination, or null when the folder cannot be written, the source database does not exist,
     * or an exception is thrown. mkdir creates only the last folder level; if it fails, canWrite
     * returns false for the missing folder and null follows. An existing backup is overwritten,
     * transferFrom copies src.size() bytes from position 0, and try-with-resources closes both
     * channels before the file is returned.
     */
    private File backupDatabase() {
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String backupDBPath = "goal/";
            File backupDir = new File(sdcardDir, backupDBPath);
            if (!backupDir.exists()) {
                backupDir.mkdir();
            }
            if (backupDir.canWrite()) {
                String backupDBdir = backupDir.getAbsolutePath();
                String backupDBfile = "goal.db";
                File originalDB = getActivity().getDatabasePath("goal.db");

                File file = new File(backupDBdir, backupDBfile); // 복사될 파일 객체

                if (originalDB.exists()) {
                    try (FileChannel src = new FileInputStream(originalDB).getChannel();
                            FileChannel dst = new FileOutputStream(file).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }

                    return file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the app's goal.db with goal.db from the public Downloads folder and returns the
     * source file, or null. A missing Downloads folder, a missing goal.db there, or an exception
     * each show a toast before null is returned; a folder that exists but cannot be read returns
     * null with no message.
     */
    private File restoreDatabase() {
        try {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            if (!downloadDir.exists()) {
                Toast.makeText(getActivity(), getString(R.string.not_download_folder), Toast.LENGTH_SHORT).show();
                return null;
            }

            if (downloadDir.canRead()) {

                String backupDBdir = downloadDir.getAbsolutePath();
                String backupDBfile = "goal.db";

                File backupDB = new File(backupDBdir, backupDBfile);
                File restoreDB = getActivity().getDatabasePath("goal.db");

                if (backupDB.exists()) {
                    try (FileChannel src = new FileInputStream(backupDB).getChannel();
                            FileChannel dst = new FileOutputStream(restoreDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    return backupDB;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.not_download_folder_db), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.restore_fail), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    public void sendEmailOrMessage() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setType("application/octet-stream");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + backupFile.getAbsolutePath()));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
        startActivity(Intent.createChooser(i, getString(R.string.email_chooser)));
    }

    /**
     * Builds and shows one of the two handled dialogs; the restore dialog is not cancellable, so
     * its accept button, which finishes the host activity, is the only way to close it.
     */
    private void showDialog(int dialogId) {
        AlertDialog dialog = null;
        switch (dialogId) {
        case DLG_BACKUP_DB:
            dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.backup_send)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendEmailOrMessage();
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            break;
        case DLG_RESTORE_DB:
            dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.backup_restart)).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).setCancelable(false).create();
            break;
        }

        dialog.show();
    }

}
