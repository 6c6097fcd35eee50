/*
 * Shows a two-page intro slider, fills its pages from MyViewAdapter and highlights one of two
 * page-indicator layouts to match the selected page. The only shared state is the ViewFlow field,
 * set once in initSlider during onCreate.
 */
package com.pelvevia.goal.activity.intro;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.pelvevia.goal.R;
import com.pelvevia.goal.lib.viewflow.MyViewAdapter;
import com.pelvevia.goal.lib.viewflow.ViewFlow;

public class FirstIntro extends SherlockActivity 
{
	private ViewFlow mViewFlow;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, because initSlider looks up home_viewflow, llPage1 and
		// llPage2 in this view tree.
		setContentView(R.layout.first_intro);

		initSlider(); //슬라이더 생성
	}

    private void initSlider()
    {
		mViewFlow = (ViewFlow)findViewById(R.id.home_viewflow);
        MyViewAdapter adapter = new MyViewAdapter(this);
		      
		mViewFlow.setAdapter(adapter);
		mViewFlow.setOnChildSelectedListener(new ViewFlow.OnChildSelectedListener() {
			@Override
			public void onChildSelected(int position) 
			{
				// The indicator layouts are looked up again on every selection rather than kept in
				// fields.
				LinearLayout llPage1 = (LinearLayout)findViewById(R.id.llPage1);
				LinearLayout llPage2 = (LinearLayout)findViewById(R.id.llPage2);     			
				// Only positions 0 and 1 change the indicators, so any other position leaves them
				// as they were.
				switch(position)
				{
					case 0:
					{
						llPage1.setBackgroundResource(R.drawable.bg_page_on);
						llPage2.setBackgroundResource(R.drawable.bg_page_off);
						break;
					}
					case 1:
					{
						llPage1.setBackgroundResource(R.drawable.bg_page_off);
						llPage2.setBackgroundResource(R.drawable.bg_page_on);
					}
				}				
			}
		});
    }
}
