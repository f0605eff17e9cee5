/*
 * Onboarding screen that pages through the slides supplied by TestFragmentAdapter, with a circle
 * indicator tracking the current page. One button opens MainActivity with the FragmentToLoad extra
 * set to VALUE_FRAGMENT_FIND_ME. Its label changes as the user pages: the skip text on earlier
 * slides, the finish text on the last.
 */
package com.jalsatec.app.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.viewpagerindicator.CirclePageIndicator;

public class SampleCirclesWithListener extends BaseSampleActivity 
{
	private Context mActivityContext = null;
	
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        // Kept so the anonymous listeners below can pass the activity as the Intent context, since
        // this inside them refers to the listener.
        mActivityContext = this;
        
        setContentView(R.layout.simple_circles);
        mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
        mButton = (Button) findViewById(R.id.proceedButton);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // setViewPager expects the pager to already have its adapter, so this must follow
        // setAdapter.
        mIndicator.setViewPager(mPager);
        
        mButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent startMainActivity = new Intent(mActivityContext, MainActivity.class);
				startMainActivity.putExtra("FragmentToLoad", Constants.VALUE_FRAGMENT_FIND_ME);
				startActivity(startMainActivity);
			}
		});
        
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
			
			@Override
			public void onPageSelected(int index) 
			{
				// With the default count of 5, indices 0 to 3 show the skip label and index 4
				// shows finish.
				if(index < mAdapter.getCount() - 1)
				{
					mButton.setText("Skip ahead >");
				}
				else
				{
					mButton.setText("Finish!");
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

    }
}
