/*
 * Builds the custom action bar for fragments that extend it, loads typefaces from assets, loads
 * remote images off the main thread and keeps a count badge on the menu button. Either
 * setActionBar variant inflates a layout, wires its menu button to MainActivity's toggleMenu and
 * stores that button in mMenuButton. updateBadge(String) and updateBadge(int) later target that
 * field, so a badge only appears once an action bar with a menu button has been set.
 * setActiveFragment records a fragment in MainActivity's static field so the activity can reach
 * it.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.pkmmte.view.CircularImageView;

abstract public class BaseFragment extends Fragment {

	/**
	 * Set only when a setActionBar call asks for a menu button. Otherwise it keeps the button from
	 * an earlier call, or stays null, and badge updates through it are skipped.
	 */
	private ImageView mMenuButton = null;
	
	public void setActionBar(int titleResourceId, boolean hasMenuButton) {
		setActionBar(getString(titleResourceId), hasMenuButton);
	}
	
	/**
	 * Uses the action_bar_general layout, whose title view id is titleView. When hasMenuButton is
	 * false, the menu button is left as the layout defines it.
	 */
	public void setActionBar(String title, boolean hasMenuButton) {
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater inflater =getActivity().getLayoutInflater();
		View customView = inflater.inflate(R.layout.action_bar_general, null);
		
		if(hasMenuButton) {
			mMenuButton =  ((ImageView) customView.findViewById(R.id.menuButton));
			mMenuButton.setVisibility(View.VISIBLE);
			mMenuButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).toggleMenu();
				}
			});
		}

		TextView titleView = ((TextView) customView.findViewById(R.id.titleView));
		titleView.setText(title);
		titleView.setTypeface(setFont(Constants.FONT_700));
		
		getActivity().getActionBar().setCustomView(customView);  
	}
	
	/**
	 * Uses the action_bar_common layout, whose title id is title. An unwanted back button is made
	 * INVISIBLE rather than GONE, so it still takes up its space in the layout. The back button
	 * pops the activity's fragment back stack.
	 */
	public void setActionBar(String title, boolean hasMenuButton, boolean hasBackButton) {
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater inflater =getActivity().getLayoutInflater();
		View customView = inflater.inflate(R.layout.action_bar_common, null);
		
		ImageView backButton = ((ImageView) customView.findViewById(R.id.backButton));
		if(hasBackButton) {
			backButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		
		if(hasMenuButton) {
			mMenuButton =  ((ImageView) customView.findViewById(R.id.menuButton));
			mMenuButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).toggleMenu();
				}
			});
			mMenuButton.setVisibility(View.VISIBLE);
		}

		TextView titleView = ((TextView) customView.findViewById(R.id.title));
		titleView.setText(title);
		titleView.setTypeface(setFont(Constants.FONT_700));
		
		getActivity().getActionBar().setCustomView(customView);
	}
	
	/**
	 * Each call reads the font from assets again and defaults to FONT_300. setFont(TextView...)
	 * applies this typeface to every view it is given.
	 */
	protected Typeface setFont() {
		return Typeface.createFromAsset(getActivity().getAssets(), Constants.FONT_300);
	}
	
	protected Typeface setFont(String fontName) {
		return Typeface.createFromAsset(getActivity().getAssets(), fontName);
	}
	
	protected void setFont(TextView... textView) {
		if(textView == null || textView.length == 0)
			return;
		
		for(TextView t : textView) {
			t.setTypeface(setFont());
		}
	}
	
	/**
	 * The download runs in doInBackground and the view is set in onPostExecute on the main thread.
	 * A null or empty url leaves the bitmap null, so the view's image is cleared.
	 */
	public void downloadAndShowPic(final String url, final View targetImageView) {
		new AsyncTask<Void, Void, Void>() {
			Bitmap mDownloadedBitmap = null;
			@Override
			protected Void doInBackground(Void... params) {
				if(url != null && !url.isEmpty())
					mDownloadedBitmap = Utils.downloadBitmapFromURL(url, false);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(targetImageView instanceof ImageView)
					((ImageView)targetImageView).setImageBitmap(mDownloadedBitmap);
				else if (targetImageView instanceof CircularImageView)
					((CircularImageView)targetImageView).setImageBitmap(mDownloadedBitmap);
			};
		}.execute();
	}
	
	public void updateBadge(String updates) {
		updateBadge(mMenuButton, updates);
	}
	
	public void updateBadge(int updates) {
		// 0 too: it clears the badge once the last unread notification is read.
		updateBadge(String.valueOf(updates));
	}
	
	/**
	 * Unlike updateBadge(int), this overload drops a count of 0, so an existing badge keeps its
	 * last number.
	 */
	public void updateBadge(ImageView menuButton, int updates) {
		if(updates != 0)
			updateBadge(menuButton, String.valueOf(updates));
	}
	
	/**
	 * Does nothing unless the button exists and is VISIBLE. updates must be a decimal integer
	 * string, because Integer.parseInt throws otherwise.
	 */
	public void updateBadge(final ImageView menuButton, final String updates) {
		if(menuButton != null && menuButton.getVisibility() == View.VISIBLE) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// One badge a button: it is kept in the button's tag and given each new count.
					BadgeView badgeView = (BadgeView) menuButton.getTag();
					if(badgeView == null) {
						badgeView = new BadgeView(getActivity());  
		                badgeView.setTargetView(menuButton);
		                menuButton.setTag(badgeView);
					}

	                int count = Integer.parseInt(updates);
	                // A count of 0 hides the badge.
	                badgeView.setBadgeCount(count);  
				}
			});
		}
	}
	
	public void setActiveFragment(BaseFragment baseFrag) {
		MainActivity.activeFragment = baseFrag;
	}
}
