/*
 * Declares no behaviour of its own; subclasses assign these fields in their own setup, and each
 * one stays null until they do.
 */
package com.jalsatec.app.onboarding;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.viewpagerindicator.PageIndicator;

/**
 * Holds the parts of an onboarding screen: the slides' adapter, their pager, the page indicator
 * and the button that leaves.
 */
public abstract class BaseSampleActivity extends FragmentActivity {

    protected TestFragmentAdapter mAdapter;
    protected ViewPager mPager;
    protected PageIndicator mIndicator;
    protected Button mButton;
}
