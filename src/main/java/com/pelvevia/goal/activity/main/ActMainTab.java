/*
 * Builds the app's main tab screen, where each of the four tabs hosts its own activity: today's
 * goals, all goals, board and settings. onCreate fills the TabHost through initTab and then checks
 * a stored first-run flag. On the first run it opens the intro slider over the tabs and clears the
 * flag, so later launches skip the intro.
 */
package com.pelvevia.goal.activity.main;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.pelvevia.goal.GoalPreferences;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.board.ActBoard;
import com.pelvevia.goal.activity.goal.ActGoalList;
import com.pelvevia.goal.activity.goal.ActTodayGoalList;
import com.pelvevia.goal.activity.intro.FirstIntro;
import com.pelvevia.goal.activity.setting.ActSetting;

@SuppressWarnings("deprecation")
public class ActMainTab extends TabActivity
{
	private static final int DLG_ALERT_EXIT = 0;
	/**
	 * Static, so it holds the TabHost of the most recently created instance.
	 */
	private static TabHost tabHost;
	
	private Button btnToday;
	private Button btnAll;
	private Button btnMake;
	private Button btnSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		
		// initTab uses this field, so it has to be assigned before initTab runs.
		tabHost = getTabHost();
		
		initTab();

		// The tabs are added before this check, so they already exist underneath when the intro
		// opens on top of them.
		if (GoalPreferences.isFirstexec()) {
			firstExec();
		}
	}
	
	private void initTab()
	{
		// 오늘 탭
		TabHost.TabSpec tab1 = tabHost.newTabSpec("todaygoal");
		// Each indicator is a plain string label; createTabView is not used here.
		tab1.setIndicator(getResources().getString(R.string.tab_today));
		tab1.setContent(new Intent(this, ActTodayGoalList.class));
		
		// 모든 목표 탭
		TabHost.TabSpec tab2 = tabHost.newTabSpec("allgoal");
		tab2.setIndicator(getResources().getString(R.string.tab_all));
		tab2.setContent(new Intent(this, ActGoalList.class));
		
		// 보드 탭
		TabHost.TabSpec tab3 = tabHost.newTabSpec("board");
		tab3.setIndicator(getResources().getString(R.string.tab_board));
		tab3.setContent(new Intent(this, ActBoard.class));
		
		// 설정 탭
		TabHost.TabSpec tab4 = tabHost.newTabSpec("setting");
		tab4.setIndicator(getResources().getString(R.string.tab_setting));
		tab4.setContent(new Intent(this, ActSetting.class));
		
		// Add the tabs to the TabActivity
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
	}
	
	private void firstExec()
	{
		Intent i = new Intent(this, FirstIntro.class);
		// startActivity returns at once, so the flag below is cleared while the intro is still
		// showing.
		startActivity(i);
		
		//최초 실행 처리 끝
		GoalPreferences.setFirstexec(false);
	}
	
	/**
	 * Inflates the tabs_bg layout and sets the given drawable as the background of its
	 * tabsbackground layout.
	 */
	private static View createTabView(final Context context, final Drawable drawable)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);

		LinearLayout background = (LinearLayout)view.findViewById(R.id.tabsbackground);
		background.setBackgroundDrawable(drawable);
		
		return view;
	}
}
