/*
 * Shows all goals in a drag-and-drop list and keeps that list in step with goal changes broadcast
 * elsewhere in the app. initLayout loads the goal list from GoalMgr and wraps it in
 * GoalListAdapter, which draws each row's color chip, D-day, date range and progress. The activity
 * and the adapter share mGoalDataList, so moving items in that list shows up in the rows. A
 * receiver registered in onCreate and unregistered in onDestroy updates the adapter on status,
 * delete, save, edit and add broadcasts. A drag runs dragStart, then drag repeatedly, then drop,
 * which either asks to delete the dragged goal or saves the new order.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.popup.ActSelectGoalType;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.lib.DndListView;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActGoalList extends SherlockListActivity implements View.OnClickListener, DndListView.DropListener, DndListView.DragStartListener, DndListView.DragListener{
	private final static String TAG = ActGoalList.class.getSimpleName();
	private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat("yy-MM-dd");
	private static final int DLG_ALERT_EXIT = 1;
	private static final int DLG_ALERT_DELETE = 2;
	/**
	 * Margin added above the trash view's top edge. A drag point this close to the trash area
	 * already counts as being over it.
	 */
	private static int TOUCH_REVISION = 100;
	private ImageButton btnAddGoal;
	private LinearLayout mTrashView;
	private int mTrashViewTop;
	private Animation mAniRotateClockwise;
	private DndListView mListView;
	private LinearLayout emptyView;
	private GoalListAdapter mListAdapter;
	private ArrayList<GoalData> mGoalDataList;
	private TextView tvTitle;
	private LinearLayout mEmptyView;
	private BroadcastReceiver receiver;
	/**
	 * Row chip colors, picked by position modulo the array length, so the colors repeat every 11
	 * rows.
	 */
	public static final int[] mColorChipResIds =
		      new int[] { R.color.crimson, R.color.saddlebrown, R.color.darkorange, R.color.khaki, R.color.yellowgreen, R.color.lightseagreen, R.color.stateblue, R.color.violet, R.color.pink, R.color.silver, R.color.lightcyan };
	/**
	 * Set by drag while the pointer is over the trash area. drop reads it to choose between
	 * deleting and reordering.
	 */
	private boolean mTrashEnable = false;
	/**
	 * Goal captured in dragStart. The delete dialog reads it later, when the user confirms.
	 */
	private GoalData mDragGoalData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_list);
		initLayout();
		addReceiver();
	}
	
	/**
	 * Listens for goal broadcasts while the activity exists and applies each change to the adapter
	 * instead of reloading the list.
	 */
	private void addReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvevia.goal.ACTION_GOAL_STATUS");
		intentFilter.addAction("com.pelvevia.goal.ACTION_DELETE_GOAL");
		intentFilter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");
		intentFilter.addAction("com.pelvevia.goal.ACTION_EDIT_GOAL");
		intentFilter.addAction("com.pelvevia.goal.ACTION_ADD_GOAL");
		
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.pelvevia.goal.ACTION_GOAL_STATUS")){
					long goalId = intent.getLongExtra("view_goalid", -1);
					if(goalId!=-1){
						boolean isStart = intent.getBooleanExtra("is_start", false);
						// Finds the adapter's entry by looking up GoalMgr's object for the id and
						// asking for its position in the adapter.
						mListAdapter.getItem(mListAdapter.getPosition(GoalMgr.getInstance().get(goalId))).setStart(isStart);
						mListAdapter.notifyDataSetChanged();
					}
				}else if(intent.getAction().equals("com.pelvevia.goal.ACTION_DELETE_GOAL")){
					long goalId = intent.getLongExtra("view_goalid", -1);
					if(goalId!=-1){
						// This activity sends the same delete broadcast after its own deletion. By
						// then the goal is already out of mGoalDataList, so the lookup returns
						// null and nothing more happens.
						GoalData removeData = mListAdapter.getItembyId(goalId);
						if(removeData!=null){
							mListAdapter.remove(removeData);
							mListAdapter.notifyDataSetChanged();
						}
					}
				}else if(intent.getAction().equals("com.pelvevia.goal.ACTION_SAVE_TIME")){
					long goalId = intent.getLongExtra("view_goalid", -1);
					if(goalId!=-1){
						// Only a redraw is needed: getView reads the saved time from CalendarMgr
						// each time a row is drawn.
						mListAdapter.notifyDataSetChanged();
					}
				}else if(intent.getAction().equals("com.pelvevia.goal.ACTION_EDIT_GOAL")){
					long goalId = intent.getLongExtra("view_goalid", -1);
					if(goalId!=-1){
						// Copies the edited values from GoalMgr's copy into the object the adapter
						// holds.
						mListAdapter.getItem(mListAdapter.getPosition(GoalMgr.getInstance().get(goalId))).update(GoalMgr.getInstance().get(goalId));
						mListAdapter.notifyDataSetChanged();
					}
				}else if(intent.getAction().equals("com.pelvevia.goal.ACTION_ADD_GOAL")){
					long goalId = intent.getLongExtra("add_goalid", -1);
					// The adapter is null when initLayout found no list. The first added goal then
					// builds the adapter from the manager's current list.
					if(mListAdapter!=null){
						mListAdapter.add(GoalMgr.getInstance().get(goalId));
					}else{
						mGoalDataList = GoalMgr.getInstance().getList();
						mListAdapter = new GoalListAdapter(getApplicationContext(), R.layout.goal_list_item, mGoalDataList);
						setListAdapter(mListAdapter);
					}
				}
				//Widget update
				Intent i =new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				sendBroadcast(i);
			}
		};
		
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here keeps the receiver, and this activity, from outliving onDestroy.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initLayout(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("전체 목표");
		mListView = (DndListView)findViewById(android.R.id.list);
		mListView.setDropListener(this);
		emptyView = (LinearLayout)findViewById(R.id.empty_layout);
		emptyView.setOnClickListener(this);
		// The list shows emptyView when the adapter is empty or missing. A tap on that view starts
		// a new goal through onClick.
		mListView.setEmptyView(emptyView);
		mListView.setDragStartListener(this);
		mListView.setDragListener(this);
		
		btnAddGoal = (ImageButton) findViewById(R.id.btnRight);
		btnAddGoal.setVisibility(View.VISIBLE);
		btnAddGoal.setImageDrawable(getResources().getDrawable(R.drawable.plus));
		btnAddGoal.setOnClickListener(this);
		
		mTrashView = (LinearLayout) findViewById(R.id.trash_layout);
		
		mAniRotateClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
		
		mGoalDataList = GoalMgr.getInstance().getList();
		// With no list, no adapter is set, and the ACTION_ADD_GOAL handler creates one later.
		if(mGoalDataList!=null){
			mListAdapter = new GoalListAdapter(this, R.layout.goal_list_item, mGoalDataList);
			setListAdapter(mListAdapter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the screen that matches the goal type and passes the goal id. A type matching none
		// of the three opens nothing.
		if(position>=0){
			GoalData data = (GoalData) l.getItemAtPosition(position);
			if(data.getGoalType()==GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()){
				Intent i = new Intent(this, ActGoalView.class);
				i.putExtra("goal_id", data.getId());
				startActivity(i);
			}else if(data.getGoalType()==GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()){
				Intent i = new Intent(this, ActCountGoalView.class);
				i.putExtra("goal_id", data.getId());
				startActivity(i);
			}else if(data.getGoalType()==GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()){
				Intent i = new Intent(this, ActYesGoalView.class);
				i.putExtra("goal_id", data.getId());
				startActivity(i);
			}
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	private class GoalItemHolder{
		private LinearLayout Status;
		private ImageView Start;
		private TextView Title;
		private TextView Dday;
		private TextView Date;
		private TextView Percent;
		private ProgressBar Percentbar;
	}
	
	/**
	 * Backed directly by mGoalDataList, so add and remove here also change that list.
	 */
	private class GoalListAdapter extends ArrayAdapter<GoalData>{
		public GoalListAdapter(Context context, int textViewResourceId, ArrayList<GoalData> objects) {
			super(context, textViewResourceId, objects);
		}
		
		/**
		 * Linear search by id. Returns null if the list is null or no goal has this id.
		 */
		public GoalData getItembyId(long goalId){
			if(mGoalDataList!=null){
				for(int i=0;i<mGoalDataList.size();i++){
					if(mGoalDataList.get(i).getId()==goalId){
						return mGoalDataList.get(i);
					}
				}
			}
			return null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoalItemHolder holder;
			GoalData data = getItem(position);
			// A recycled row already holds its GoalItemHolder in its tag, which saves the
			// findViewById lookups.
			if(convertView!=null){
				holder = (GoalItemHolder) convertView.getTag();
			}else{
				convertView = getLayoutInflater().inflate(R.layout.goal_list_item, null);
				holder = new GoalItemHolder();
				holder.Status = (LinearLayout) convertView.findViewById(R.id.goal_item_bar);
				holder.Start = (ImageView) convertView.findViewById(R.id.goal_item_start);
				holder.Title = (TextView) convertView.findViewById(R.id.goal_item_title);
				holder.Dday = (TextView) convertView.findViewById(R.id.goal_item_dday);
				holder.Date = (TextView) convertView.findViewById(R.id.goal_item_date);
				holder.Percent = (TextView) convertView.findViewById(R.id.goal_item_percent);
				holder.Percentbar = (ProgressBar) convertView.findViewById(R.id.goal_item_percentbar);
				convertView.setTag(holder);
			}
			
			// For example, position 12 with 11 colors gives index 1.
			int chipResId = mColorChipResIds[position % mColorChipResIds.length];
			holder.Status.setBackgroundResource(chipResId);
			String Title = data.getTitle();
			int currentTime = CalendarMgr.getInstance().getCurrentSaveTime(data);
			// Passing null as the first argument appears to mean counting from today to the goal's
			// end date, then formatting the result as a D-day label.
			String D_day = Util.TransformDday(Util.CalRemainDay(null, data.getEndDate(), true), ActGoalList.this);
			String DatePeriod = SDF_EAS_DATE.format(data.getStartDate()) + " ~ " + SDF_EAS_DATE.format(data.getEndDate());
			// Percent of the goal's total time already saved. It drives both the number label and
			// the progress bar.
			int percent = Util.CalPercent(currentTime, data.getTotalTime());
			holder.Title.setText(Title);
			holder.Dday.setText("["+D_day+"]");
			holder.Date.setText(DatePeriod);
			holder.Percent.setText(String.valueOf(percent));
			holder.Percentbar.setProgress(percent);
			if(data.isStart()){
				holder.Start.setVisibility(View.VISIBLE);
				// All running rows share one Animation instance.
				holder.Start.setAnimation(mAniRotateClockwise);
				holder.Start.startAnimation(mAniRotateClockwise);
			}else{
				holder.Start.setVisibility(View.GONE);
				holder.Start.clearAnimation();
			}
			
			// Completed goals get struck-through gray titles. The else branch resets the paint
			// flags and color because a recycled row may still carry the strike from a finished
			// goal.
			if(percent==100){
				holder.Title.setPaintFlags(holder.Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.Title.setTextColor(getResources().getColor(R.color.gray));
			}else{
				holder.Title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				holder.Title.setTextColor(getResources().getColor(R.color.black));
			}
			
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.btnRight:
			case R.id.empty_layout:
			case R.id.empty_list:
				Intent i = new Intent(this, ActSelectGoalType.class);
				startActivity(i);
				break;
		}
	}

	public void onBackPressed() {
		// Replaces the default back behavior, so the activity only closes after the exit dialog is
		// confirmed.
		showDialog(DLG_ALERT_EXIT);
		return ;
	}

	/**
	 * The platform builds each dialog once and reuses it for later showDialog calls with the same
	 * id. That is why the delete dialog reads mDragGoalData when the button is clicked rather than
	 * when the dialog is built.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		switch(id)
		{
			case DLG_ALERT_EXIT:
			{			
				dlg = new AlertDialog.Builder(this).setMessage("목표도전 100% 종료하시겠습니까?").setPositiveButton("예",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
				).setNegativeButton("아니오",
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{					
							dialog.dismiss();
						}
					}
				).create();
				break;
			}
			case DLG_ALERT_DELETE:
			{			
				dlg = new AlertDialog.Builder(this).setMessage("목표를 삭제하시겠습니까?").setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the manager's copy for the dragged id, removes the row,
								// then broadcasts the deletion so other screens and widgets can
								// react.
								GoalMgr.getInstance().delete(GoalMgr.getInstance().get(mDragGoalData.getId()));
								mListAdapter.remove(mDragGoalData);
								mListAdapter.notifyDataSetChanged();
								final Intent intent = new Intent("com.pelvevia.goal.ACTION_DELETE_GOAL");
								intent.putExtra("view_goalid", mDragGoalData.getId());
								sendBroadcast(intent);
							}
						}
				).setNegativeButton("취소",
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.cancel();
						}
					}
				).create();
				break;
			}
		}
		return dlg;
	}

	@Override
	public void drop(int from, int to) {
		// The trash area is only shown while a drag is in progress.
		mTrashView.setVisibility(View.GONE);
		
		if(mTrashEnable && mDragGoalData!=null){
			// Resets the highlight and the flag before the dialog opens, so the next drag starts
			// from the normal state.
			mTrashView.setBackgroundColor(getResources().getColor(R.color.white));
			mTrashEnable = false;
			showDialog(DLG_ALERT_DELETE);
		}else{
			// Moves the item inside the shared list. For example, from 0 to 2 takes out the first
			// goal and inserts it at index 2, shifting the goals that followed it up by one.
			if(from!=to){
		            GoalData item = mGoalDataList.remove(from);
		            
		            mGoalDataList.add(to, item);
		            mListAdapter.notifyDataSetChanged();
		            
		            updateSortDB();
			}
		}

	}
	
	/**
	 * Writes each row's index as its sort value and saves every goal through GoalMgr, so the
	 * stored order matches what is on screen.
	 */
	private void updateSortDB(){
		
		for(int i=0;i<mListAdapter.getCount();i++){
			GoalData data = mListAdapter.getItem(i);
			data.setSort(i);
			GoalMgr.getInstance().update(data);
		}
	}

	@Override
	public void dragStart(int position) {
		mDragGoalData = mListAdapter.getItem(position);
		mTrashView.setVisibility(View.VISIBLE);
	}

	@Override
	public void drag(int x, int y) {
		// For example, with the trash top at 800, the trash becomes active once y is greater than
		// 700. Each branch changes the color only when the state flips, not on every move.
		if(mTrashView.getTop()-TOUCH_REVISION < y){
			if(!mTrashEnable){
				mTrashEnable = true;
				mTrashView.setBackgroundColor(getResources().getColor(R.color.red));
			}
		}else{
			if(mTrashEnable){
				mTrashEnable = false;
				mTrashView.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
}
