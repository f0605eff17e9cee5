/*
 * Shows the club list in a ListView backed by LocationsNearYouListAdapter and handles taps using
 * the parsed club data held by JSONParser. Tapping a club whose now-status is not open shows a
 * message naming that club. Tapping an open club opens ClubProfileFragment, passing the tapped
 * position as its "position" argument. The custom action bar holds a back button that pops the
 * back stack and a menu button that is wired to toggle the menu but kept invisible.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.adapters.LocationsNearYouListAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.parsers.JSONParser;

public class ClubListFragment extends BaseFragment {

	private View mRootView = null;
	private Context mActivityContext = null;
	private ListView mClubListView = null;
	private LocationsNearYouListAdapter mListAdapter = null;
	private ImageView mMenuButton = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		mRootView = inflater
				.inflate(R.layout.fragment_club_list, container, false);
		// setActionBar must run before updateBadge, because setActionBar is what assigns
		// mMenuButton.
		setActionBar();
		initView();
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		setActiveFragment(null);
	}

	/**
	 * Method to set the action bar.
	 */
	public void setActionBar() {
		getActivity().getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		View customView = getActivity().getLayoutInflater().inflate(
				R.layout.action_bar_club_list, null);
		mMenuButton = (ImageView) customView.findViewById(R.id.menuButton);
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggleMenu();
			}
		});
		// INVISIBLE hides the button but keeps its space in the layout; its click listener stays
		// set.
		mMenuButton.setVisibility(View.INVISIBLE);
		ImageView backLink = (ImageView) customView
				.findViewById(R.id.backButton);
		backLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mActivityContext)
						.getSupportFragmentManager().popBackStack();
			}
		});
		getActivity().getActionBar().setCustomView(customView);
	}

	/**
	 * Method to call the views.
	 */
	private void initView() {
		mClubListView = (ListView) mRootView.findViewById(R.id.clubListView);
		mListAdapter = new LocationsNearYouListAdapter(mActivityContext);
		mClubListView.setAdapter(mListAdapter);
		mClubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is used directly as an index into JSONParser.getClubList(),
				// so the adapter rows must be in the same order as that list; the status
				// comparison ignores case.
				if (!Constants.NOW_STATUS_OPEN
						.equalsIgnoreCase(JSONParser.getClubList()
								.get(position).getNowStatus())) {
					String message = getString(R.string.msgClubNotOpen);
					// String.replace swaps every % in the message text for the club's name.
					message = message.replace("%", JSONParser
							.getClubList().get(position).getName());
					Utils.showInfoMessage(mActivityContext, message);
				} else {
					Fragment mClubProfileFragment = new ClubProfileFragment();
					Bundle bundle = new Bundle();
					// ClubProfileFragment reads this key back with -1 as the default when it is
					// missing.
					bundle.putInt("position", position);
					mClubProfileFragment.setArguments(bundle);
					((MainActivity) mActivityContext).switchContent(
							mClubProfileFragment, true);
				}
			}
		});
	}
	
	/**
	 * Method to update the badge count over the action bar. 
	 * @param updates
	 */
	@Override
	public void updateBadge(String updates) {
		super.updateBadge(mMenuButton, updates);
	}
}
