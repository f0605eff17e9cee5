/*
 * Feeds the onboarding pager a fixed table of slides, turning each page position into a
 * TestFragment for one table entry; every page has an empty title and icon id 0.
 */
package com.jalsatec.app.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsatec.app.R;
import com.viewpagerindicator.IconPagerAdapter;

class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter 
{
    protected static final Slide[] CONTENT = new Slide[] {
    	new Slide("Check In", "Once you’ve found a location, Check In so you can begin your JalsaTec experience and start having fun!", R.drawable.onboarding_1),
        new Slide("Connect", "Follow your favorite venues and DJs directly in the app. Show the DJ some love with the Tip feature.", R.drawable.onboarding_2),
        new Slide("Queue", "The queue shows when it’s your time to rock out. Use the +BUMP feature to advance yourself or anyone in the queue to sing sooner!", R.drawable.onboarding_3),
        new Slide("Welcome", "Want to see who is singing? Hit the \"Q\" icon. You can also rate the current performer instantly!\n", R.drawable.onboarding_4),
        new Slide("Bump", "Ready to rock out now? Advance yourself or anyone up the queue instantly.\n", R.drawable.onboarding_5),
    };
    

    /**
     * Page count starts at the table size, 5, and only setCount changes it.
     */
    private int mCount = CONTENT.length;

    public TestFragmentAdapter(FragmentManager fm) 
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) 
    {
        // The modulo lets the count exceed the table: with a count of 8, position 6 shows
        // CONTENT[1].
        return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
    }

    @Override
    public int getCount() 
    {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) 
    {
        return "";
    }

    public void setCount(int count) 
    {
        // Counts outside 1 to 10 are ignored silently; an accepted count is followed by
        // notifyDataSetChanged so the pager rereads getCount.
        if (count > 0 && count <= 10) 
        {
            mCount = count;
            notifyDataSetChanged();
        }
    }

	@Override
	public int getIconResId(int index) {
		return 0;
	}
}
