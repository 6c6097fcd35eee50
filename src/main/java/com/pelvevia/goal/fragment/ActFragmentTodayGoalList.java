/*
 * Shows today's goals in a list, each row with a color chip, title, remaining days, today's target
 * against what was done, and a percent bar. initLayout loads GoalMgr's today list into a
 * GoalListAdapter and, on a tap, opens the detail screen matching the goal's type; the empty view
 * and the right button open the goal type picker. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy keeps the adapter in step with start, delete, save-time, edit and add
 * events. ArrayAdapter keeps the list it is given, so mGoalDataList and the adapter share one list
 * object and adapter changes show in the field too.
 */
package com.pelvevia.goal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActFragmentTodayGoalList extends SherlockFragment implements View.OnClickListener {

	private final static String TAG = ActFragmentTodayGoalList.class.getSimpleName();
	private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat("yy-MM-dd");
	private static final int DLG_ALERT_EXIT = 1;
	private ArrayList<GoalData> mGoalDataList;
	private ListView mListView;
	private LinearLayout mEmptyView;
	private GoalListAdapter mListAdapter;
	private int mLongSelectedPosition;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver receiver;
	/**
	 * One animation instance is shared by every row that shows a started goal.
	 */
	private Animation mAniRotateClockwise;
	/**
	 * Eleven chip colors; getView picks one by row position modulo the array length, so colors
	 * repeat every eleven rows.
	 */
	public static final int[] mColorChipResIds = new int[] { R.color.crimson, R.color.saddlebrown, R.color.darkorange, R.color.khaki, R.color.yellowgreen, R.color.lightseagreen, R.color.stateblue, R.color.violet, R.color.pink, R.color.silver, R.color.lightcyan };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate means broadcasts can arrive before initLayout has built the
        // list, so the handlers check the list or adapter for null before using them.
        addReceiver();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.today_goal_list, container, false);
		initLayout(view);
		return view;
	}

	private void addReceiver() {

		// Each action here has its own branch in onReceive; the goal id comes in the view_goalid
		// extra except for the add action, which uses add_goalid.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvevia.goal.ACTION_GOAL_STATUS");	//목표 시작 상태 List적용.
		intentFilter.addAction("com.pelvevia.goal.ACTION_DELETE_GOAL");	//목표 리스트에서 삭제
		intentFilter.addAction("com.pelvevia.goal.ACTION_SAVE_TIME");	//시간 저장시 리스트 갱신
		intentFilter.addAction("com.pelvevia.goal.ACTION_EDIT_GOAL");	//목표 수정 시
		intentFilter.addAction("com.pelvevia.goal.ACTION_ADD_GOAL");	    //목표 추가 시

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Start or stop: the goal fetched from GoalMgr is matched in the list with
				// contains and getPosition, which compare by equals, and the start flag is set on
				// the list's own element before redrawing.
				if (intent.getAction().equals("com.pelvevia.goal.ACTION_GOAL_STATUS")) {
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1) {
						boolean isStart = intent.getBooleanExtra("is_start", false);
						GoalData data = GoalMgr.getInstance().get(goalId);
						// 현재 List에서 해당 목표 객체 존재여부 확인
						if(mGoalDataList != null && mGoalDataList.size() > 0){
							if(mGoalDataList.contains(data)){
								GoalData listData = mListAdapter.getItem(mListAdapter.getPosition(data));
								listData.setStart(isStart);

								mListAdapter.notifyDataSetChanged();
							}
						}
					}
				} else if (intent.getAction().equals("com.pelvevia.goal.ACTION_DELETE_GOAL")) {
					// Deletion finds the row by id in the adapter's own list instead of going
					// through GoalMgr.
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1 && mListAdapter != null) {
						GoalData removeData = mListAdapter.getItembyId(goalId);
						if(removeData != null) {
							mListAdapter.remove(removeData);
							mListAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals("com.pelvevia.goal.ACTION_SAVE_TIME")) {
					// Only a redraw is needed, because getView reads today's saved amount from
					// CalendarMgr on every bind.
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1 && mListAdapter != null) {

						mListAdapter.notifyDataSetChanged();

					}
				} else if (intent.getAction().equals("com.pelvevia.goal.ACTION_EDIT_GOAL")) {
					// Copies the fresh GoalMgr data into the existing list element with update, so
					// the row keeps its position.
					long goalId = intent.getLongExtra("view_goalid", -1);
					if (goalId != -1) {
						GoalData data = GoalMgr.getInstance().get(goalId);

						// 현재 List에서 해당 목표 객체 존재여부 확인
						if(mGoalDataList != null && mGoalDataList.size() > 0){
							if(mGoalDataList.contains(data)){
								GoalData listData = mListAdapter.getItem(mListAdapter.getPosition(GoalMgr.getInstance().get(goalId)));
								listData.update(GoalMgr.getInstance().get(goalId));
								mListAdapter.notifyDataSetChanged();
							}

						}
					}
				} else if (intent.getAction().equals("com.pelvevia.goal.ACTION_ADD_GOAL")) {
					// With an adapter present, the goal is appended only if GoalMgr's today list
					// contains it. With no adapter, which happens when initLayout got a null list,
					// the today list is queried again, an empty list replaces null, and a new
					// adapter is set.
					long goalId = intent.getLongExtra("add_goalid", -1);

						if(mListAdapter != null){

							//요일과 기간을 체크해서 포함되는 경우에만 리스트 추가
							GoalData addData = GoalMgr.getInstance().get(goalId);
							ArrayList<GoalData> todayList = GoalMgr.getInstance().getTodayList();
					        if (todayList != null && todayList.contains(addData))
					        	mListAdapter.add(GoalMgr.getInstance().get(goalId));
						}else{
							//오늘 날자 기준으로 다시 쿼리
							mGoalDataList = GoalMgr.getInstance().getTodayList();
							if(mGoalDataList == null)
								mGoalDataList = new ArrayList<GoalData>();

							mListAdapter = new GoalListAdapter(getActivity().getApplicationContext(), R.layout.today_goal_list_item, mGoalDataList);
							mListView.setAdapter(mListAdapter);

						}

				}
			}
		};
		// Registered against the host activity, which is why onDestroy unregisters through
		// getActivity.
		getActivity().registerReceiver(receiver, intentFilter);
	}

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

	private void initLayout(View view) {

		// The list view uses the platform id android.R.id.list rather than an app id.
		mListView = (ListView) view.findViewById(android.R.id.list);
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_list);
		mEmptyView.setOnClickListener(this);
		view.findViewById(R.id.btnRight).setOnClickListener(this);

		mAniRotateClockwise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clockwise);

		// ListView shows the empty view while the adapter is empty or absent; tapping it opens the
		// goal type picker through onClick.
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen is chosen by comparing the goal type with GOAL_TYPE ordinals;
				// a type matching none of the three starts nothing.
				if (position >= 0) {
					GoalData data = (GoalData) parent.getItemAtPosition(position);
					// 목표 상세 액티비티로 넘어감
					if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
						Intent i = new Intent(getActivity(), ActGoalView.class);
						i.putExtra("goal_id", data.getId());
						startActivity(i);
					} else if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
						Intent i = new Intent(getActivity(), ActCountGoalView.class);
						i.putExtra("goal_id", data.getId());
						startActivity(i);
					} else if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
						Intent i = new Intent(getActivity(), ActYesGoalView.class);
						i.putExtra("goal_id", data.getId());
						startActivity(i);
					}
				}
			}
		});

		// If GoalMgr returns null, no adapter is set, so the empty view stays visible and
		// mListAdapter stays null until an add broadcast builds one.
		mGoalDataList = GoalMgr.getInstance().getTodayList();
		if (mGoalDataList != null) {
			mListAdapter = new GoalListAdapter(getActivity(), R.layout.goal_list_item, mGoalDataList);
			mListView.setAdapter(mListAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both the toolbar button and the empty view fall through to the same picker launch.
		case R.id.btnRight:
		case R.id.empty_list:
			Intent i = new Intent(getActivity(), ActSelectGoalType.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * Holds its own reference to the backing list so getItembyId can scan it directly.
	 */
	private class GoalListAdapter extends ArrayAdapter<GoalData> {
		ArrayList<GoalData> mGoalDataList;

		public GoalListAdapter(Context context, int textViewResourceId, ArrayList<GoalData> objects) {
			super(context, textViewResourceId, objects);
			mGoalDataList = objects;
		}

		/**
		 * Linear scan returning the first goal whose id matches, or null when none does or the
		 * list is null.
		 */
		public GoalData getItembyId(long goalId){
			if(mGoalDataList != null){
				for ( int i=0; i < mGoalDataList.size(); i++)
					if( mGoalDataList.get(i).getId() == goalId)
						return mGoalDataList.get(i);
			}
			return null;
		}
		/**
		 * Binds one row, reusing the holder stored in the view's tag when a view is recycled; a
		 * new row always inflates today_goal_list_item, whatever resource id was passed to the
		 * constructor.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoalData data = getItem(position);

			TodayGoalItemHolder holder;
			if (convertView != null) {
				holder = (TodayGoalItemHolder) convertView.getTag();
			} else {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.today_goal_list_item, null);
				holder = new TodayGoalItemHolder();
				holder.Status = (LinearLayout) convertView.findViewById(R.id.today_goal_item_bar);
				holder.Start = (ImageView) convertView.findViewById(R.id.goal_item_start);
				holder.Title = (TextView) convertView.findViewById(R.id.today_goal_item_title);
				holder.Dday = (TextView) convertView.findViewById(R.id.today_goal_item_dday);
				holder.Date = (TextView) convertView.findViewById(R.id.today_goal_item_date);
				holder.Percent = (TextView) convertView.findViewById(R.id.today_goal_item_percent);
				holder.Percentbar = (ProgressBar) convertView.findViewById(R.id.today_goal_item_percentbar);
				convertView.setTag(holder);
			}

			// 차트색 결정하기
			int chipResId = mColorChipResIds[position % mColorChipResIds.length];
			holder.Status.setBackgroundResource(chipResId);

			String Title = data.getTitle();
			// Remaining days go through TransformDday, so the title line reads like "[D-3]" or the
			// date_over text.
			String D_day = TransformDday(Util.CalRemainDay(null, data.getEndDate(), true));

			holder.Title.setText(Title);
			holder.Dday.setText("[" + D_day + "]");

			String dateText = null;
			int percent = 0;
			// getAverageTime and getTodaySaveTime give minutes, counts or yes marks depending on
			// the goal type. For a time goal with a 135-minute target and 50 minutes done, the
			// text reads 2 hours 15 minutes followed by [0 hours 50 minutes], using the today_time
			// and today_minute strings.
			if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_TIME.ordinal()) {
				int averageTotalMinute = data.getAverageTime();
				int todayMinute = CalendarMgr.getInstance().getTodaySaveTime(data);
				percent = Util.CalPercent(todayMinute, averageTotalMinute);
				dateText = averageTotalMinute / 60 + getResources().getString(R.string.today_time) + " " + averageTotalMinute % 60 + getResources().getString(R.string.today_minute) + "[" + todayMinute / 60 + getResources().getString(R.string.today_time) + " " + todayMinute % 60 + getResources().getString(R.string.today_minute) + "]";
			} else if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT.ordinal()) {
				int averageTotalCount = data.getAverageTime();
				int todayCount = CalendarMgr.getInstance().getTodaySaveTime(data);
				percent = Util.CalPercent(todayCount, averageTotalCount);
				dateText = averageTotalCount + getResources().getString(R.string.today_count) + "[" + todayCount + getResources().getString(R.string.today_count) + "]";
			} else if (data.getGoalType() == GoalData.GOAL_TYPE.GOAL_TYPE_YES.ordinal()) {
				int averageTotalYes = data.getAverageTime();
				int todayYes = CalendarMgr.getInstance().getTodaySaveTime(data);
				percent = Util.CalPercent(todayYes, averageTotalYes);
				dateText = averageTotalYes + getResources().getString(R.string.today_yes) + "[" + todayYes + getResources().getString(R.string.today_yes) + "]";
			}

			holder.Date.setText(dateText);
			holder.Percent.setText(String.valueOf(percent));
			holder.Percentbar.setProgress(percent);

			// 시작상태 설정부분
			if (data.isStart()) {
				holder.Start.setVisibility(View.VISIBLE);
				holder.Start.setAnimation(mAniRotateClockwise);
				holder.Start.startAnimation(mAniRotateClockwise);
			} else {
				holder.Start.setVisibility(View.GONE);
				holder.Start.clearAnimation();
			}

			// 100% 항목에 대해 title 부분에 대해 보여지는 부분에 대해 취소선
			if (percent == 100) {
				holder.Title.setPaintFlags(holder.Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.Title.setTextColor(getResources().getColor(R.color.gray));
			} else {
				holder.Title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				holder.Title.setTextColor(getResources().getColor(R.color.black));
			}

			return convertView;
		}

		/**
		 * A positive count becomes "D-" plus the count, so 3 gives "D-3"; zero or a negative count
		 * gives the date_over string.
		 */
		private String TransformDday(int calRemainDay) {
			String resultDate = "";
			if (calRemainDay > 0) {
				resultDate = "D-" + calRemainDay;
			} else {
				resultDate = getResources().getString(R.string.date_over);
			}

			return resultDate;
		}

	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
	 */
	private class TodayGoalItemHolder {
		private LinearLayout Status;
		private ImageView Start;
		private TextView Title;
		private TextView Dday;
		private TextView Date;
		private TextView Percent;
		private ProgressBar Percentbar;
	}
}
