/*
 * Screen listing every goal returned by the goal manager. Each row shows a colour chip, the title,
 * a remaining-day label, the date range and a progress percentage. The list is read once in
 * initLayout and bound through an ArrayAdapter subclass that reuses row views and keeps their
 * child views in a holder. Progress is the calendar manager's saved time for the goal measured
 * against the goal's total time. A goal at exactly 100 percent is drawn struck through in gray.
 */
package com.pelvevia.goal.activity.popup;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevia.goal.R;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.manager.CalendarMgr;
import com.pelvevia.goal.manager.GoalMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActSelectWidget extends ListActivity {

	/**
	 * Eleven chip colours, taken in order by row position and repeated once the list is longer
	 * than that.
	 */
	public static final int[] mColorChipResIds = { R.color.crimson,
			R.color.saddlebrown, R.color.darkorange, R.color.khaki,
			R.color.yellowgreen, R.color.lightseagreen, R.color.stateblue,
			R.color.violet, R.color.pink, R.color.silver, R.color.lightcyan, };

	// Constants.
	private static SimpleDateFormat SDF_EAS_DATE = new SimpleDateFormat(
			"yy-MM-dd");

	// Members.
	private ListView mListView;
	// Adapter.
	private GoalListAdapter mListAdapter;
	// List.
	private ArrayList<GoalData> mGoalDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_widget);
		initLayout();
	}

	private void initLayout() {
		// Goal list.
		mListView = (ListView) findViewById(android.R.id.list);

		// Goal data and adapter set.
		mGoalDataList = GoalMgr.getInstance().getList();
		// When the manager returns null, no adapter is set and the list stays empty.
		if (mGoalDataList != null) {
			mListAdapter = new GoalListAdapter(this,
					R.layout.goal_list_item, mGoalDataList);
			setListAdapter(mListAdapter);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row does not look them up again.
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

	private class GoalListAdapter extends ArrayAdapter<GoalData> {
		public GoalListAdapter(Context context, int textViewResourceId,
				ArrayList<GoalData> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get data.
			GoalData data = getItem(position);

			GoalItemHolder holder;
			// A recycled row already carries the holder that setTag stored below when it was first
			// inflated.
			if (convertView != null) {
				holder = (GoalItemHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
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

			// 색상 설정
			int chipResId = mColorChipResIds[position
					% mColorChipResIds.length];
			// The colour depends only on row position, not on the goal. With 11 colours, row 13
			// gets index 13 % 11 = 2 (darkorange), and row 11 wraps back to crimson.
			holder.Status.setBackgroundResource(chipResId);

			// 데이터 설정.
			String Title = data.getTitle();
			// Saved progress time for this goal, compared with the goal's total time to get the
			// percentage below.
			int currentTime = CalendarMgr.getInstance().getCurrentSaveTime(data);
			// Remaining days until the goal's end date, turned into a label by Util and shown in
			// square brackets.
			String D_day = Util
					.TransformDday(Util.CalRemainDay(null, data.getEndDate(),
							true), ActSelectWidget.this);
			String DatePeriod = SDF_EAS_DATE.format(data.getStartDate())
					+ " ~ " + SDF_EAS_DATE.format(data.getEndDate());
			int percent = Util.CalPercent(
					currentTime, data.getTotalTime());

			// 텍스트 설정.
			holder.Title.setText(Title);
			holder.Dday.setText("[" + D_day + "]");
			holder.Date.setText(DatePeriod);
			holder.Percent.setText(String.valueOf(percent));
			// 퍼센트바 처리.
			holder.Percentbar.setProgress(percent);
			
			// Only a value of exactly 100 gets the struck-through gray title. Every other
			// percentage keeps the normal black style.
			if(percent==100){
				   holder.Title.setPaintFlags(holder.Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				   holder.Title.setTextColor(getResources().getColor(R.color.gray));
			}
			else{
				// The flags are set outright rather than OR-ed in. This clears any strike-through
				// left on a recycled row by an earlier 100 percent goal.
				holder.Title.setPaintFlags( Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				holder.Title.setTextColor(getResources().getColor(R.color.black));
			}

			// 진행중,완료,포기 시작버튼.
			holder.Start.setVisibility(View.GONE);

			return convertView;
		}

	}
}
