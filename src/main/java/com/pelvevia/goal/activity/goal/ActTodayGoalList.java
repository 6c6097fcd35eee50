/*
 * Shows today's goals as a list and keeps it in step with goal changes made on other screens by
 * listening for app broadcasts. Each row has a colour chip, a D-day label, the target against
 * today's recorded amount, and a percent label and bar. onCreate builds the adapter from GoalMgr's
 * today list, then registers the receiver, which onDestroy unregisters. The activity field and the
 * adapter hold the same ArrayList, so the adapter's add and remove also change mGoalDataList.
 * Tapping a row opens a detail screen chosen by goal type; the plus button or the empty view opens
 * goal-type selection, and Back asks before finishing.
 */
package com.pelvevia.goal.activity.goal;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActTodayGoalList extends SherlockListActivity implements
		View.OnClickListener {
	private static final String TAG = ActTodayGoalList.class.getSimpleName();

	private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat("yy-MM-dd");
	/**
	 * Row status-bar colours, picked by row position modulo the length; with 11 entries, row 11
	 * gets the same colour as row 0.
	 */
	public static final int[] mColorChipResIds = {R.color.crimson,
			R.color.saddlebrown, R.color.darkorange, R.color.khaki, R.color.yellowgreen,
			R.color.lightseagreen, R.color.stateblue, R.color.violet,
			R.color.pink, R.color.silver, R.color.lightcyan };

	/**
	 * Id passed to showDialog and matched in onCreateDialog for the exit confirmation.
	 */
	private static final int DLG_ALERT_EXIT = 1;

	private LinearLayout mEmptyView;	//빈 목표가 없을 경우
	private TextView tvTitle;				//타이틀
	private ImageButton btnAddGoal; 	//목표 추가버튼

	private ArrayList<GoalData> mGoalDataList; 		//목표 List
	private ListView mListView;					//목표가 나타날 List
	private GoalListAdapter mListAdapter;			//목표 List Adapter
	/**
	 * One Animation instance is shared by the start icon of every started row.
	 */
	private Animation mAniRotateClockwise;			//시작하기 버튼이 눌러졌을때 뜨는 Animation

	private BroadcastReceiver receiver;					//Activity별 Broadcast

	private int mLongSelectedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_goal_list);
		// initLayout runs first so mListAdapter already exists when broadcasts arrive; if the
		// today list was null it stays null until an add-goal broadcast creates it.
		initLayout();
		addReceiver();
	}

	//Broadcast 설정
	private void addReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvevia.goal.ACTION_GOAL_STATUS"); 			//목표 시작 Broadcast
		intentFilter.addAction("com.pelvevia.goal.ACTION_DELETE_GOAL");  	//목표 삭제 Broadcast
		intentFilter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");        //기록 Broadcast
		intentFilter.addAction("com.pelvevia.goal.ACTION_EDIT_GOAL");     //목표 수정 Broadcast
		intentFilter.addAction("com.pelvevia.goal.ACTION_ADD_GOAL");     //목표 추가 Broadcast

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.pelvevia.goal.ACTION_GOAL_STATUS")) {
					// -1 is the default when the intent has no goal id; the status, delete, save
					// and edit branches do nothing on it.
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1) {
						boolean isStart = intent.getBooleanExtra("is_start", false);
						GoalData data = GoalMgr.getInstance().get(goalId);
						if (mGoalDataList != null && mGoalDataList.size() > 0
								&& mGoalDataList.contains(data)) {
							// getPosition finds the index by equals, so the flag is set on the
							// list's own element that matches the manager's object, and the redraw
							// shows or hides the rotating start icon.
							mListAdapter.getItem(mListAdapter.getPosition(data)).setStart(isStart);
							mListAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals("com.pelvevia.goal.ACTION_DELETE_GOAL")) {
					//삭제 액션시
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1 && mListAdapter != null) {
						// Matched by id rather than equals; an id not in the list is ignored.
						GoalData removeData =  mListAdapter.getItembyId(goalId);
						if(removeData != null)
						{
							// Removing through the adapter also removes from mGoalDataList,
							// because both hold the same list.
							mListAdapter.remove(removeData);
							mListAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals("com.pelvevia.goal.ACTION_SAVE_TIME")) {
					//기록을 했을시
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1 && mListAdapter != null) {
						// Today's record is read from CalendarMgr inside getView, so a redraw is
						// enough to show the new value.
						mListAdapter.notifyDataSetChanged();
					}
				}else if (intent.getAction().equals("com.pelvevia.goal.ACTION_EDIT_GOAL")) {
					//수정을 했을시
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1) {
						GoalData data = GoalMgr.getInstance().get(goalId);
						if (mGoalDataList != null && mGoalDataList.size() > 0
								&& mGoalDataList.contains(data)) {
							//수정 Index에 있는 데이터를 변경하고 adapter를 설정
							mListAdapter.getItem(mListAdapter.getPosition(GoalMgr.getInstance().get(goalId))).update(GoalMgr.getInstance().get(goalId));
							mListAdapter.notifyDataSetChanged();
						}
					}
				}else if (intent.getAction().equals("com.pelvevia.goal.ACTION_ADD_GOAL")){
					//추가를 했을시
					long goalId = intent.getLongExtra("add_goalid", -1);
					if(mListAdapter!=null)
					{
						//현재 오늘날에 있다면
						ArrayList<GoalData> todayList = GoalMgr.getInstance().getTodayList();
						// The goal is added only if GoalMgr counts it among today's goals; any
						// other goal is ignored.
						if(todayList != null && todayList.contains(GoalMgr.getInstance().get(goalId)))
						{
							mListAdapter.add(GoalMgr.getInstance().get(goalId));
						}
					}
					else
					{
						// No adapter yet means initLayout got a null list, so the list and adapter
						// are built here; a null result becomes an empty list so the ListView
						// still gets an adapter.
						mGoalDataList = GoalMgr.getInstance().getTodayList();
						if (mGoalDataList == null) {
							mGoalDataList = new ArrayList<GoalData>();
						}
						mListAdapter = new GoalListAdapter(getApplicationContext(), R.layout.today_goal_list_item, mGoalDataList);
						setListAdapter(mListAdapter);
					}
				}
			}
		};

		registerReceiver(receiver, intentFilter);
	}

	@Override
 	protected void onDestroy() {
		// receiver is set only in addReceiver; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	//Layout 초기화
	private void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("오늘의 목표");

		btnAddGoal = (ImageButton) findViewById(R.id.btnRight);
		btnAddGoal.setVisibility(View.VISIBLE);

		mListView = (ListView) findViewById(android.R.id.list);
		btnAddGoal.setImageDrawable(getResources().getDrawable(R.drawable.plus));
		btnAddGoal.setOnClickListener(this);

		mEmptyView = (LinearLayout) findViewById(R.id.empty_list);
		mEmptyView.setOnClickListener(this);
		mAniRotateClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);

		// The ListView shows mEmptyView instead of itself while the adapter is missing or empty,
		// and tapping that view starts adding a goal.
		mListView.setEmptyView(mEmptyView);

		mGoalDataList = GoalMgr.getInstance().getTodayList();
		// A null today list leaves mListAdapter null, which the receiver checks before use.
		if (mGoalDataList != null) {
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
		// The goal type picks the detail screen, and each one gets the id under goal_id; a type
		// matching none of the three ordinals opens nothing.
		if (position >= 0) {
			GoalData data = (GoalData)l.getItemAtPosition(position);

			//시간목표일때
			if( data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal())
			{
				Intent i = new Intent(this, ActGoalView.class);

				i.putExtra("goal_id", data.getId());
				startActivity(i);
			}
			//횟수목표일때
			else if(data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal())
			{
				Intent i = new Intent(this, ActCountGoalView.class);

				i.putExtra("goal_id", data.getId());
				startActivity(i);
			}
			//YesOrNO 목표일때
			else if(data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal())
			{
				Intent i = new Intent(this, ActYesGoalView.class);

				i.putExtra("goal_id", data.getId());
				startActivity(i);
			}
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	//각 클릭 위젯마다 이벤트 처리
	public void onClick(View v) {
		int id = v.getId();

		// The plus button and the empty placeholder both open the goal-type picker.
		switch (id) {
		case R.id.btnRight:
			//여기서 새로운 목표 생성의 액티빗 타입을 선택하게 한다. 
			final Intent i = new Intent(this, ActSelectGoalType.class);
			startActivity(i);
			break;
		case R.id.empty_list:
			Intent intent = new Intent(this, ActSelectGoalType.class);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly; only the dialog's positive button calls finish.
		showDialog(DLG_ALERT_EXIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs from showDialog are created once per id and reused; an unknown id
		// returns null.
		Dialog dlg = null;
		switch (id) {
		case DLG_ALERT_EXIT:
			dlg = new AlertDialog.Builder(this)
			.setMessage("목표도전 100% 종료하시겠습니까?")
			.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
			break;
		}
		return dlg;
	}

	// Custom Adapter
	private class GoalListAdapter extends ArrayAdapter<GoalData> {

		/**
		 * Same list object given to the ArrayAdapter constructor, kept so getItembyId can scan it.
		 */
		ArrayList<GoalData> mGoalDataList;

		//ListView Item Holder class
		private class TodayGoalItemHolder {
			private LinearLayout Status;
			private ImageView Start;
			private TextView Title;
			private TextView Dday;
			private TextView Date;
			private TextView Percent;
			private ProgressBar Percentbar;
		}

		public GoalListAdapter(Context context, int textViewResourceId, ArrayList<GoalData> objects) {
			super(context, textViewResourceId, objects);
			mGoalDataList = objects;
		}

		/**
		 * 목표번호로 Adapter의 데이터를 가져옴
		 * @param goalId
		 * @return GoalData
		 */
		public GoalData getItembyId(long goalId)
		{
			if(mGoalDataList!=null)
			{
				// Linear scan that returns the first element with the id, or null when there is
				// none or the list is null.
				for(int i=0; i<mGoalDataList.size(); i++)
				{
					if(mGoalDataList.get(i).getId() == goalId)
					{
						return mGoalDataList.get(i);
					}
				}
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoalData data = getItem(position); //Adapter에서 List Index의 lisData를 받음

			TodayGoalItemHolder holder;

			// Recycled rows reuse the holder kept in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView != null) {
				holder = (TodayGoalItemHolder)convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.today_goal_list_item, null);

				holder = new TodayGoalItemHolder();
				holder.Status = (LinearLayout)convertView.findViewById(R.id.today_goal_item_bar);
				holder.Start = (ImageView)convertView.findViewById(R.id.goal_item_start);
				holder.Title = (TextView)convertView.findViewById(R.id.today_goal_item_title);
				holder.Dday = (TextView)convertView.findViewById(R.id.today_goal_item_dday);
				holder.Date = (TextView)convertView.findViewById(R.id.today_goal_item_date);
				holder.Percent = (TextView)convertView.findViewById(R.id.today_goal_item_percent);
				holder.Percentbar = (ProgressBar)convertView.findViewById(R.id.today_goal_item_percentbar);

				convertView.setTag(holder);
			}

			// Colour follows position, not the goal: row 13 gets index 13 % 11 = 2, darkorange,
			// and moves if rows above it are removed.
			int chipResId = mColorChipResIds[ position % mColorChipResIds.length ];

			holder.Status.setBackgroundResource(chipResId);			

			String Title = data.getTitle();
			// Days left until the goal's end date come from Util.CalRemainDay and are turned into
			// a label by TransformDday.
			String D_day = TransformDday(Util.CalRemainDay(null, data.getEndDate(), true));
			holder.Title.setText(Title);
			holder.Dday.setText("[" + D_day + "]");

			String dateText= null;
			int percent = 0;

			//시간목표일때
			if(data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal())
			{
				// Target and today's value are treated as minutes and shown as hours and minutes:
				// 90 and 45 read as 1 hour 30 minutes [0 hours 45 minutes], using the hour and
				// minute string resources.
				int averageTotalMinute = data.getAverageTime();
				int todayMinute = CalendarMgr.getInstance().getTodaySaveTime(data);

				percent = Util.CalPercent(todayMinute, averageTotalMinute);

				dateText = averageTotalMinute / 60 
						+ getResources().getString(R.string.today_time)+ " "
						+ averageTotalMinute % 60 
						+ getResources().getString(R.string.today_minute)+"["
						+ todayMinute /60
						+ getResources().getString(R.string.today_time) + " "
						+ todayMinute % 60 + getResources().getString(R.string.today_minute)+"]";
			}
			//횟수목표일때
			else if(data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal())
			{
				//Int형 체크 요망
				int averageTotalCount = data.getAverageTime();
				// Count goals read from the same getters as time goals but show the numbers
				// unconverted, e.g. 5 with today_count, then today's 2 in brackets.
				int todayCount = CalendarMgr.getInstance().getTodaySaveTime(data);

				percent = Util.CalPercent(todayCount, averageTotalCount);

				dateText = averageTotalCount
						+ getResources().getString(R.string.today_count)+"["
						+ todayCount +	getResources().getString(R.string.today_count) + "]";
			}
			//YesOrNO 목표일때
			else if(data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal())
			{
				//Int형 체크 요망
				int averageTotalYes = data.getAverageTime();
				// Yes/no goals also use those getters and show target and today's value with the
				// today_yes string.
				int todayYes = CalendarMgr.getInstance().getTodaySaveTime(data);

				percent = Util.CalPercent(todayYes, averageTotalYes);

				dateText = averageTotalYes
						+ getResources().getString(R.string.today_yes)+"["
						+ todayYes + getResources().getString(R.string.today_yes) + "]";
			}

			// For a goal type outside the three cases, dateText stays null and percent stays 0.
			holder.Date.setText(dateText);
			holder.Percent.setText(String.valueOf(percent));

			// The same percent value drives both the text label and the progress bar.
			holder.Percentbar.setProgress(percent); 

			//시작하기
			if(data.isStart())
			{
				// Rows are recycled, so both branches set visibility and animation; otherwise a
				// stopped goal could keep the spinning icon from the row's previous goal.
				holder.Start.setVisibility(View.VISIBLE);
				holder.Start.setAnimation(mAniRotateClockwise);
				holder.Start.startAnimation(mAniRotateClockwise);
			}
			else
			{
				holder.Start.setVisibility(View.GONE);
				holder.Start.clearAnimation();
			}

			//100% 달성시
			if(percent == 100)
			{
				// Only exactly 100 strikes through and greys the title; the else branch replaces
				// the paint flags outright, so a recycled row loses any strike-through.
				holder.Title.setPaintFlags(holder.Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);	
				holder.Title.setTextColor(getResources().getColor(R.color.gray));
			}
			else
			{
				holder.Title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				holder.Title.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}

		private String TransformDday(int calRemainDay) {
			String resultDate;
			// A positive count gives D-N, e.g. 3 gives D-3; zero or a negative count gives the
			// date_over string.
			if(calRemainDay>0){
				resultDate = "D-" + calRemainDay;
			}
			else{
				resultDate = getResources().getString(R.string.date_over);
			}
			return resultDate;
		}
	}
}
