// Stand-in for the badge widget (com.jauker.widget.BadgeView): a small white-on-red count placed over
// the top end corner of a target view, as BaseFragment.updateBadge uses it on the menu button.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private View target;

    public BadgeView(Context context) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
        setMinWidth((int) (16 * dp));
        setMinHeight((int) (16 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * dp);
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setVisibility(View.GONE); // shown by setBadgeCount(n > 0)
    }

    /**
     * Puts this badge over {@code view}: into its FrameLayout parent, or into a new FrameLayout that
     * takes the view's place (same index and LayoutParams). An earlier badge on the same view is
     * replaced, so repeated calls do not stack badges. A view without a parent gets no badge.
     */
    public void setTargetView(View view) {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        target = view;
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;

        FrameLayout frame;
        if (view.getParent() instanceof FrameLayout) {
            frame = (FrameLayout) view.getParent();
            for (int i = frame.getChildCount() - 1; i >= 0; i--) {
                View child = frame.getChildAt(i);
                if (child instanceof BadgeView && ((BadgeView) child).target == view) frame.removeViewAt(i);
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            frame = new FrameLayout(getContext());
            if (params != null) parent.addView(frame, index, params); else parent.addView(frame, index);
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        frame.addView(this);
    }

    /** Shows {@code count} on the badge; a count of 0 or less hides it. */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
