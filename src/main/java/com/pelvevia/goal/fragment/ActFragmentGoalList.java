/*
 * Shows the user's goals in a list that can be reordered by drag and drop, with a trash area that
 * deletes a goal after the user confirms. The list is loaded from GoalMgr and wrapped in an
 * ArrayAdapter, which uses that same ArrayList as its data, so changes made through either one
 * show up in the other. A broadcast receiver keeps the rows in step with goal changes made
 * elsewhere, and after each handled broadcast it asks the app widgets to refresh. During a drag,
 * DndListView calls dragStart, then drag as the touch moves, then drop; these calls share
 * mDragGoalData and mTrashEnable.
 */
package com.pelvevia.goal.fragment;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.goal.ActCountGoalView;
import com.pelvevia.goal.activity.goal.ActGoalView;
import com.pelvevia.goal.activity.goal.ActYesGoalView;
import com.pelvevia.goal.activity.popup.ActSelectGoalType;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.lib.DndListView;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActFragmentGoalList extends SherlockFragment implements
        View.OnClickListener, DndListView.DropListener,
        DndListView.DragStartListener, DndListView.DragListener {
    
    private static final String TAG = ActFragmentGoalList.class.getSimpleName();
    
    /**
     * Distance in pixels above the trash view's top edge at which a dragged item already counts as
     * being over the trash.
     */
    private static int TOUCH_REVISION = 100;
    
    private DndListView mListView;
    private ArrayList<GoalData> mGoalDataList;
    private GoalListAdapter mListAdapter;
    private LinearLayout mEmptyView;
    private LinearLayout mTrashView;
    /**
     * The goal picked up in dragStart; the delete dialog uses it when the user confirms.
     */
    private GoalData mDragGoalData;
    /**
     * Set to true while the drag point is inside the trash zone; drop reads it to choose between
     * deleting and reordering.
     */
    private boolean mTrashEnable = false;
    private int mTrashViewTop;
    
    private Animation mAniRotateClockwise;
    
    /**
     * Date formats for each row's period: the short form is used when the locale language is
     * Korean, the English form otherwise.
     */
    private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat(
            "yy-MM-dd");
    private static SimpleDateFormat SDF_EAS_DATE_EN = new SimpleDateFormat(
            "MMM d, yyyy");
    
    private BroadcastReceiver receiver;
    private LinearLayout emptyView;
    
    /**
     * Dialog kinds for showDialog; only DLG_ALERT_DELETE builds a dialog.
     */
    private static final int DLG_ALERT_EXIT = 1;
    private static final int DLG_ALERT_DELETE = 2;
    
    /**
     * Color chips given to rows in turn by list position; see getView.
     */
    public static final int[] mColorChipResIds = new int[] { R.color.crimson,
            R.color.saddlebrown, R.color.darkorange, R.color.khaki,
            R.color.yellowgreen, R.color.lightseagreen, R.color.stateblue,
            R.color.violet, R.color.pink, R.color.silver, R.color.lightcyan, };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the receiver stays in place for the
        // fragment's whole life, including while its view is rebuilt.
        addReceiver();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goal_list, container, false);
        
        initLayout(view);
        return view;
    }
    
    private void addReceiver() {
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelvevia.goal.ACTION_GOAL_STATUS");
        intentFilter.addAction("com.pelvevia.goal.ACTION_DELETE_GOAL");
        intentFilter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");
        intentFilter.addAction("com.pelvevia.goal.ACTION_EDIT_GOAL");
        intentFilter.addAction("com.pelvevia.goal.ACTION_ADD_GOAL");
        
        // Handles each goal action and then always sends a widget update broadcast, whichever
        // action arrived.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                
                if (intent.getAction().equals(
                        "com.pelvevia.goal.ACTION_GOAL_STATUS")) {
                    // Status, edit and save-time broadcasts carry the id in "view_goalid"; -1
                    // means the id is missing, and the broadcast is then ignored apart from the
                    // widget refresh.
                    long goalId = intent.getLongExtra("view_goalid", -1);
                    if (goalId != -1) {
                        boolean isStart = intent.getBooleanExtra("is_start",
                                false);
                        // Finds the row through the GoalMgr object for the id, using adapter
                        // position lookup, and changes only its running flag.
                        GoalData data = mListAdapter.getItem(mListAdapter.getPosition(GoalMgr
                                .getInstance().get(goalId)));
                        data.setStart(isStart);
                        mListAdapter.notifyDataSetChanged();
                    }
                } else if (intent.getAction().equals(
                        "com.pelvevia.goal.ACTION_DELETE_GOAL")) {
                    long goalId = intent.getLongExtra("view_goalid", -1);
                    if (goalId != -1) {
                        // Looks the row up by id rather than by object, so a goal that is already
                        // gone from the list, such as one this fragment just deleted, is skipped.
                        GoalData removeData = mListAdapter.getItembyId(goalId);
                        if (removeData != null) {
                            mListAdapter.remove(removeData);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (intent.getAction().equals(
                        "com.pelvevia.goal.ACTION_SAVE_TIME")) {
                    long goalId = intent.getLongExtra("view_goalid", -1);
                    if (goalId != -1) {
                        // Only redraws, because getView asks CalendarMgr again for the saved time
                        // of each row.
                        mListAdapter.notifyDataSetChanged();
                    }
                } else if (intent.getAction().equals(
                        "com.pelvevia.goal.ACTION_EDIT_GOAL")) {
                    long goalId = intent.getLongExtra("view_goalid", -1);
                    if (goalId != -1) {
                        GoalData data = mListAdapter.getItem(mListAdapter.getPosition(GoalMgr
                                .getInstance().get(goalId)));
                        // Copies the fields of the stored goal into the row object in place, so
                        // its position in the list does not change.
                        data.update(GoalMgr.getInstance().get(goalId));
                        
                        mListAdapter.notifyDataSetChanged();
                    }
                } else if (intent.getAction().equals(
                        "com.pelvevia.goal.ACTION_ADD_GOAL")) {
                    long goalId = intent.getLongExtra("add_goalid", -1);
                    
                    // The adapter is null when GoalMgr had no list at startup; the first added
                    // goal then builds the list and adapter here.
                    if (mListAdapter != null) {
                        mListAdapter.add(GoalMgr.getInstance().get(goalId));
                    } else {
                        mGoalDataList = GoalMgr.getInstance().getList();
                        mListAdapter = new GoalListAdapter(getActivity()
                                .getApplicationContext(),
                                R.layout.goal_list_item, mGoalDataList);
                        mListView.setAdapter(mListAdapter);
                    }
                }

                Intent i = new Intent();
                i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                getActivity().sendBroadcast(i);
            }
        };
        
        // Registered on the host activity, so onDestroy must unregister it from that same
        // activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }
    
    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    
    /**
     * Layout 초기화
     */
    private void initLayout(View view) {
        mListView = (DndListView) view.findViewById(android.R.id.list);
        mListView.setDropListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Opens the detail screen that matches the goal's type, passing its id as
                // "goal_id"; a goal of any other type does nothing.
                if (position >= 0) {
                    GoalData data = (GoalData) parent
                            .getItemAtPosition(position);
                    if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME
                            .ordinal()) {
                        Intent i = new Intent(getActivity(), ActGoalView.class);
                        i.putExtra("goal_id", data.getId());
                        startActivity(i);
                    } else if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT
                            .ordinal()) {
                        Intent i = new Intent(getActivity(),
                                ActCountGoalView.class);
                        i.putExtra("goal_id", data.getId());
                        startActivity(i);
                    } else if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES
                            .ordinal()) {
                        Intent i = new Intent(getActivity(),
                                ActYesGoalView.class);
                        i.putExtra("goal_id", data.getId());
                        startActivity(i);
                    }
                }
                
            }
        });
        emptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyView.setOnClickListener(this);
        view.findViewById(R.id.btnRight).setOnClickListener(this);
        // The list shows emptyView whenever the adapter is empty; tapping that view also opens
        // goal type selection through onClick.
        mListView.setEmptyView(emptyView);
        mListView.setDragStartListener(this);
        mListView.setDragListener(this);
        
        mTrashView = (LinearLayout) view.findViewById(R.id.trash_layout);
        
        mAniRotateClockwise = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_clockwise);
        mGoalDataList = GoalMgr.getInstance().getList();
        
        // With no list from GoalMgr, no adapter is set until an add-goal broadcast arrives.
        if (mGoalDataList != null) {
            mListAdapter = new GoalListAdapter(getActivity(),
                    R.layout.goal_list_item, mGoalDataList);
            mListView.setAdapter(mListAdapter);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The header button and the empty-list views all open the goal type picker.
        switch (v.getId()) {
        case R.id.btnRight:
        case R.id.empty_layout:
        case R.id.empty_list:
            Intent i = new Intent(getActivity(), ActSelectGoalType.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }
    
    private void showDialog(int type) {
        AlertDialog dialog = null;
        
        switch (type) {
        case DLG_ALERT_EXIT:
            break;
        case DLG_ALERT_DELETE:
            dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.goal_delete_alert))
                    .setPositiveButton(getString(R.string.accept),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Log.i("FragmentAlertDialog",
                                            "Positive click!");
                                    
                                    // On confirm, deletes the goal from GoalMgr, removes it from
                                    // the list, then broadcasts the delete by id so other screens
                                    // can react; this fragment's own receiver then finds no row
                                    // and skips it.
                                    GoalMgr.getInstance().delete(
                                            GoalMgr.getInstance().get(
                                                    mDragGoalData.getId()));
                                    mListAdapter.remove(mDragGoalData);
                                    mListAdapter.notifyDataSetChanged();
                                    
                                    Intent intent = new Intent(
                                            "com.pelvevia.goal.ACTION_DELETE_GOAL");
                                    intent.putExtra("view_goalid",
                                            mDragGoalData.getId());
                                    getActivity().sendBroadcast(intent);
                                }
                            })
                    
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                }
                            }).create();
            
            break;
        }
        // Only DLG_ALERT_DELETE creates a dialog, so callers pass that type.
        dialog.show();
    }
    
    @Override
    public void drop(int from, int to) {
        // The trash area is hidden on every drop, whatever the outcome.
        mTrashView.setVisibility(View.GONE);
        
        // A drop inside the trash zone asks for confirmation instead of reordering; the deletion
        // happens only in the dialog's positive button.
        if (mTrashEnable && mDragGoalData != null) {
            mTrashView.setBackgroundColor(getResources().getColor(R.color.white));
            showDialog(DLG_ALERT_DELETE);
        } else if (from != to) {
            // Moves the item inside the adapter's own list. For example, with [A,B,C], from 0 to 2
            // removes A to give [B,C], then inserts it at 2 to give [B,C,A].
            GoalData item = mGoalDataList.remove(from);
            mGoalDataList.add(to, item);
            mListAdapter.notifyDataSetChanged();
            updateSortDB();
        }
    }
    
    /**
     * Saves each row's current index as its sort value, so the stored order matches the list after
     * a reorder.
     */
    private void updateSortDB() {
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            GoalData data = mListAdapter.getItem(i);
            data.setSort(i);
            GoalMgr.getInstance().update(data);
        }
    }
    
    @Override
    public void dragStart(int position) {
        // Remembers the dragged goal and shows the trash area that drag measures against.
        mDragGoalData = mListAdapter.getItem(position);
        mTrashView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void drag(int x, int y) {
       
        // Marks the drag as inside the trash zone once y passes the trash top minus
        // TOUCH_REVISION. For example, with a top of 800, y=750 turns it on and y=650 turns it
        // off; the color changes only when the state flips.
        if ((mTrashView.getTop() - TOUCH_REVISION) < y) {
            if (!mTrashEnable) {
                mTrashEnable = true;
                mTrashView.setBackgroundColor(getResources().getColor(R.color.red));
            }
        } else {
            if (mTrashEnable) {
                mTrashEnable = false;
                mTrashView.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
    
    /**
     * Adapter over mGoalDataList; getItembyId searches that field directly, which is the same list
     * the adapter was built with.
     */
    private class GoalListAdapter extends ArrayAdapter<GoalData> {
        
        public GoalListAdapter(Context context, int textViewResourceId,
                ArrayList<GoalData> objects) {
            super(context, textViewResourceId, objects);
            
        }
        
        /**
         * Linear search by id; returns null when there is no list or no match.
         */
        public GoalData getItembyId(long goalId) {
            if (mGoalDataList != null) {
                for (int i = 0; i < mGoalDataList.size(); i++) {
                    if (mGoalDataList.get(i).getId() == goalId) {
                        return mGoalDataList.get(i);
                    }
                }
            }
            
            return null;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoalData data = getItem(position);
            
            GoalItemHolder holder = null;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only once
            // per inflated row.
            if (convertView != null) {
                holder = (GoalItemHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.goal_list_item, null);
                
                holder = new GoalItemHolder();
                holder.Status = (LinearLayout) convertView
                        .findViewById(R.id.goal_item_bar);
                
                holder.Start = (ImageView) convertView
                        .findViewById(R.id.goal_item_start);
                
                holder.Title = (TextView) convertView
                        .findViewById(R.id.goal_item_title);
                
                holder.Dday = (TextView) convertView
                        .findViewById(R.id.goal_item_dday);
                
                holder.Date = (TextView) convertView
                        .findViewById(R.id.goal_item_date);
                
                holder.Percent = (TextView) convertView
                        .findViewById(R.id.goal_item_percent);
                
                holder.Percentbar = (ProgressBar) convertView
                        .findViewById(R.id.goal_item_percentbar);
                
                convertView.setTag(holder);
            }
            
            // Colors cycle by position: with 11 chips, position 12 gets index 1, so neighbouring
            // rows always differ, and a goal's color changes when it moves.
            int chipResId = mColorChipResIds[position % mColorChipResIds.length];
            holder.Status.setBackgroundResource(chipResId);
            
            String Title = data.getTitle();
            int currentTime = CalendarMgr.getInstance()
                    .getCurrentSaveTime(data);
            // Remaining days up to the goal's end date, turned into the display text by Util.
            String D_day = Util.TransformDday(Util.CalRemainDay(null,
                    data.getEndDate(), true), getActivity());
            
            String DatePeriod = "";
            if (getResources().getConfiguration().locale.getLanguage()
                    .equalsIgnoreCase("ko")) {
                DatePeriod = SDF_EAS_DATE.format(data.getStartDate())
                        + " ~ "
                        + SDF_EAS_DATE.format(data.getEndDate());
            } else {
                DatePeriod = SDF_EAS_DATE_EN.format(data.getStartDate())
                        + " ~ "
                        + SDF_EAS_DATE_EN.format(data.getEndDate());
            }
            
            // Percent done, worked out from the saved time against the goal's total time; it feeds
            // both the text and the progress bar.
            int percent = Util
                    .CalPercent(currentTime, data.getTotalTime());
            
            holder.Title.setText(Title);
            holder.Dday.setText("[" + D_day + "]");
            holder.Date.setText(DatePeriod);
            holder.Percent.setText(String.valueOf(percent));
            holder.Percentbar.setProgress(percent);
            
            // Running goals show a spinning icon; others hide it and clear the animation, so a
            // recycled row does not keep spinning.
            if (data.isStart()) {
                holder.Start.setVisibility(View.VISIBLE);
                holder.Start.setAnimation(mAniRotateClockwise);
                holder.Start.startAnimation(mAniRotateClockwise);
                
            } else {
                holder.Start.setVisibility(View.GONE);
                holder.Start.clearAnimation();
            }
            
            // Finished goals are struck through in gray; the else branch resets the paint flags to
            // drop the strike flag a recycled row may still carry.
            if (percent == 100) {
                holder.Title.setPaintFlags(holder.Title.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.Title.setTextColor(getResources().getColor(R.color.gray));
            } else {
                holder.Title.setPaintFlags(Paint.ANTI_ALIAS_FLAG
                        | Paint.DEV_KERN_TEXT_FLAG);
                holder.Title.setTextColor(getResources().getColor(R.color.black));
                
            }
            
            return convertView;
            
        }
        
    }
    
    /**
     * Caches the child views of one row so getView can fill recycled rows without looking them up
     * again.
     */
    private class GoalItemHolder {
        private LinearLayout Status;
        private ImageView Start;
        private TextView Title;
        private TextView Dday;
        private TextView Date;
        private TextView Percent;
        private ProgressBar Percentbar;
    }
    
}
