/*
 * Popup where the user picks one of three goal kinds (time, count, yes/no) and then opens the
 * matching goal-entry screen. Tapping a kind button clears all three highlights, highlights the
 * tapped one, stores the choice in mGoalType and shows a matching guide text. The OK button reads
 * that stored choice to choose the target activity, starts it and closes the popup.
 */
package com.pelvevia.goal.activity.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.goal.ActAddCountGoal;
import com.pelvevia.goal.activity.goal.ActAddGoal;
import com.pelvevia.goal.activity.goal.ActAddYesGoal;
import com.pelvevia.goal.data.GoalData;

public class ActSelectGoalType extends Activity implements View.OnClickListener {

	// Members.
	Button btnOk;

	ImageButton btnGoalTypeTime;
	ImageButton btnGoalTypeCount;
	ImageButton btnGoalTypeYesNo;
	TextView tvGuide;

	/**
	 * Stays null until a type button is tapped, and the OK branch uses that null to tell that
	 * nothing has been chosen yet.
	 */
	GoalData.GOAL_TYPE mGoalType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_goal_type_popup);
		initLayout();
	}

	private void initLayout() {
		btnGoalTypeTime = (ImageButton) findViewById(R.id.btn_select_type1);
		btnGoalTypeTime.setOnClickListener(this);
		btnGoalTypeCount = (ImageButton) findViewById(R.id.btn_select_type2);
		btnGoalTypeCount.setOnClickListener(this);
		btnGoalTypeYesNo = (ImageButton) findViewById(R.id.btn_select_type3);
		btnGoalTypeYesNo.setOnClickListener(this);

		btnOk = (Button) findViewById(R.id.btn_select_goal);
		btnOk.setOnClickListener(this);

		tvGuide = (TextView) findViewById(R.id.select_goal_guide);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		Intent i = new Intent();
		switch (id) {
		case R.id.btn_select_type1:
			// Clearing all three backgrounds first leaves exactly one button highlighted,
			// whichever one was selected before.
			resetButton();
			btnGoalTypeTime.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.image_linear_ov));
			mGoalType = GoalData.GOAL_TYPE.GOAL_TYPE_TIME;
			tvGuide.setText(getString(R.string.select_time_goal));
			break;
		case R.id.btn_select_type2:
			resetButton();
			btnGoalTypeCount.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.image_linear_ov));
			mGoalType = GoalData.GOAL_TYPE.GOAL_TYPE_COUNT;
			tvGuide.setText(getString(R.string.select_count_goal));
			break;
		case R.id.btn_select_type3:
			resetButton();
			btnGoalTypeYesNo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.image_linear_ov));
			mGoalType = GoalData.GOAL_TYPE.GOAL_TYPE_YES;
			tvGuide.setText(getString(R.string.select_yes_goal));
			break;

		case R.id.btn_select_goal:
			if (mGoalType == GoalData.GOAL_TYPE.GOAL_TYPE_TIME) {
				i.setClass(ActSelectGoalType.this, ActAddGoal.class);
			} else if (mGoalType == GoalData.GOAL_TYPE.GOAL_TYPE_COUNT) {
				i.setClass(ActSelectGoalType.this, ActAddCountGoal.class);
			} else if (mGoalType == GoalData.GOAL_TYPE.GOAL_TYPE_YES) {
				i.setClass(ActSelectGoalType.this, ActAddYesGoal.class);
			} else {
				Toast.makeText(ActSelectGoalType.this,
						getString(R.string.select_goal_type), Toast.LENGTH_SHORT)
						.show();
				// This break leaves the whole switch, so with no type chosen the popup stays open
				// and nothing is started.
				break;
			}
			startActivity(i);
			// Finishing right after starting the entry screen removes this popup, so going back
			// from that screen does not return here.
			finish();
			break;
		}
	}

	/**
	 * Sets every type button back to the unselected background, ready for one of them to be
	 * highlighted again.
	 */
	private void resetButton() {

		btnGoalTypeTime.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.image_linear));
		btnGoalTypeCount.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.image_linear));
		btnGoalTypeYesNo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.image_linear));
	}

}
