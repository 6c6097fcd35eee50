/*
 * Shows a main screen with four action bar tabs, each tied to one fragment that is created up
 * front. onCreate switches the action bar to tab navigation and adds the tabs through addTab. Each
 * tab's TabListener holds that tab's fragment and tag. On selection the listener either adds the
 * fragment into the activity's content view or reattaches it, and on unselection it detaches it.
 */
package com.pelvevia.goal.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelvevia.goal.R;
import com.pelvevia.goal.fragment.ActFragmentChart;
import com.pelvevia.goal.fragment.ActFragmentGoalList;
import com.pelvevia.goal.fragment.ActFragmentSetting;
import com.pelvevia.goal.fragment.ActFragmentTodayGoalList;

/**
 * Main screen built from fragments: today's goals, all goals, the chart and the settings, one
 * action bar tab each.
 */
public class ActMainFragment extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(actionBar, "today", R.string.tab_today, new ActFragmentTodayGoalList());
		addTab(actionBar, "all", R.string.tab_all, new ActFragmentGoalList());
		addTab(actionBar, "chart", R.string.tab_chart, new ActFragmentChart());
		addTab(actionBar, "setting", R.string.tab_setting, new ActFragmentSetting());
	}

	private void addTab(ActionBar actionBar, String tag, int label, Fragment fragment) {
		// The label is a string resource id. The tag goes to the listener, which adds the fragment
		// under that tag.
		actionBar.addTab(actionBar.newTab().setText(label).setTabListener(new TabListener(tag, fragment)));
	}

	/**
	 * Adds its fragment the first time its tab is selected, then attaches and detaches it.
	 */
	private class TabListener implements ActionBar.TabListener {
		private final String mTag;
		private final Fragment mFragment;

		TabListener(String tag, Fragment fragment) {
			mTag = tag;
			mFragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// isAdded is false only until the first selection. Adding a fragment that is already
			// added throws, so every later selection reattaches the detached fragment instead.
			if (mFragment.isAdded()) {
				ft.attach(mFragment);
			} else {
				ft.add(android.R.id.content, mFragment, mTag);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Detaching tears down the fragment's view but keeps it in the fragment manager, so
			// isAdded stays true.
			ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
