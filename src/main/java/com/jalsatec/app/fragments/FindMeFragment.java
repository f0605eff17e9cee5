/*
 * Lets the user search for clubs by current GPS position, zip code or name. Each of the three
 * buttons goes through onClick to its own search method. That method checks connectivity, builds
 * name/value parameters that always end with the shared Constants.token, and runs a
 * CommonAsyncTask against one service endpoint. All three searches hand the raw reply to
 * doShowLocationsNearYouActivity, which either opens ClubListFragment through MainActivity or
 * shows a data-not-received message. The fragment marks itself active in onCreateView, clears that
 * mark in onDestroy, and blanks both text fields on every resume.
 */
package com.jalsatec.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.GPSTracker;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This Fragment/screen used to search clubs by name, zip-code or current location.
 *
 */
public class FindMeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView before initView runs, because initView finds every widget through it.
	 */
	private View mRootView = null;
	/**
	 * Cached activity; doShowLocationsNearYouActivity casts it to MainActivity, so this fragment
	 * only works when hosted there.
	 */
	private Context mActivityContext = null;
	private Button mFindMeButton = null;
	private ImageView mSearchByNameButton = null, mSearchByZipButton = null;
	private EditText mZipCodeField = null, mNameField = null;
	private TextView orLabel1 = null, orLabel2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		// The inflate must come before initView below, otherwise the findViewById calls run on a
		// null root.
		mRootView = inflater.inflate(R.layout.fragment_find_me, container, false);
		setActionBar(R.string.titleWhereAreYou, true);
		initView();
		updateBadge(Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		//To empty the fields when we come back to this fragment
		resetFields();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		setActiveFragment(null);
	}
	
	/**
	 * To empty the fields.
	 */
	private void resetFields() {
		// Only the zip field is checked, since initView assigns both fields together; on a normal
		// resume after onCreateView both are already set.
		if(mZipCodeField!=null) {
			mZipCodeField.setText("");
			mNameField.setText("");
		}
	}

	/**
	 * Initialization
	 */
	private void initView() {
		orLabel1 = (TextView) mRootView.findViewById(R.id.orLabel1);
		orLabel2 = (TextView) mRootView.findViewById(R.id.orLabel2);
		mZipCodeField = (EditText) mRootView.findViewById(R.id.zipcode);
		mNameField = (EditText) mRootView.findViewById(R.id.name);
		mFindMeButton = (Button) mRootView.findViewById(R.id.findMeButton);
		mFindMeButton.setOnClickListener(this);
		mSearchByZipButton = (ImageView) mRootView.findViewById(R.id.searchByZipButton);
		mSearchByZipButton.setOnClickListener(this);
		mSearchByNameButton = (ImageView) mRootView.findViewById(R.id.searchByNameButton);
		mSearchByNameButton.setOnClickListener(this);
		orLabel1.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		orLabel2.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mZipCodeField.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mNameField.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
	}

	/**
	 * @param v	Clicked view.
	 */
	@Override
	public void onClick(View v) {

		// Any id other than the three registered buttons falls to default and does nothing.
		int buttonId = v.getId();
		switch (buttonId) {
		case R.id.findMeButton:
			doSearchByLatLong();
			break;
		case R.id.searchByZipButton:
			doSearchByZipCode();
			break;
		case R.id.searchByNameButton:
			doSearchByName();
			break;
		default:
			break;
		}
	}

	/**
	 * Searching clubs by latitude and longitude.
	 */
	private void doSearchByLatLong() {
		// The keyboard is hidden before the connectivity check, so it closes even when the search
		// goes no further.
		Utils.hideKeyboard(mFindMeButton);
		// If this check fails, no request is made and the method simply returns.
		if (Utils.isConnected(mActivityContext, true)) {
			// With GPS off, no search runs. The dialog's positive action opens location settings
			// and the negative does nothing, so the user must tap the button again afterwards.
			if (!Utils.isGPSOn(mActivityContext)) {
				// Asks user to enable GPS, if it's off.
				Utils.showInfoMessage(mActivityContext,"Not able to access the location, please enable GPS and try again.", new DialogActionCallback() {
					@Override
					public void doOnPositive() {
						Utils.showLocationSettings(mActivityContext);
					}
					@Override
					public void doOnNegative() {
					}
				});
			} else {
				// Calling web-service by passing latitude and longitude.
				GPSTracker gpsTracker = new GPSTracker(mActivityContext);
				// Double.toString sends plain decimal text, e.g. 40.7128 becomes "40.7128".
				double lat = gpsTracker.getLatitude();
				double lng = gpsTracker.getLongitude();
				ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
				// The server receives three keys, latitude, longitude and token, as decimal
				// strings.
				inputParams.add(new BasicNameValuePair("latitude", Double.toString(lat)));
				inputParams.add(new BasicNameValuePair("longitude", Double.toString(lng)));
				inputParams.add(new BasicNameValuePair("token", Constants.token));
				// The callback runs with the raw response string and passes it straight on for
				// parsing and navigation.
				CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(
						new ServiceCallback() {
							@Override
							public void onTaskDone(String result) {
								doShowLocationsNearYouActivity(result);
							}
						}, mActivityContext, inputParams);
				mCommonAsyncTask
						.execute(Services.SERVICE_SEARCH_BY_LAT_LONG);
			}
		}
	}

	/**
	 * Searching clubs by zip-code
	 */
	private void doSearchByZipCode() {
		Utils.hideKeyboard(mSearchByZipButton);
		if (Utils.isConnected(mActivityContext, true)) {
			// Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and shows
			// the zip-code message.
			String zipCode = mZipCodeField.getText().toString().trim();
			if (zipCode.isEmpty()) {
				Utils.showInfoMessage(mActivityContext, R.string.msgValidZipCode);
			} else {
				// Calling web-service by passing zip-code.
				ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
				// The field is read and trimmed again; this gives the same text as zipCode above.
				inputParams.add(new BasicNameValuePair("zip", mZipCodeField.getText().toString().trim()));
				inputParams.add(new BasicNameValuePair("token", Constants.token));
				CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(
						new ServiceCallback() {
							@Override
							public void onTaskDone(String result) {
								doShowLocationsNearYouActivity(result);
							}
						}, mActivityContext, inputParams);
				mCommonAsyncTask.execute(Services.SERVICE_SEARCH_BY_ZIP);
			}
		}
	}

	/**
	 * Parses web-service response and redirects to ClubListFragment
	 * @param result Server response string.
	 */
	private void doShowLocationsNearYouActivity(String result) {
		// A null list from the parser is treated as a failed reply; any non-null list, even an
		// empty one, leads to the club list screen.
		ArrayList<ClubInfo> mClubList = JSONParser.parseClubList(result);
		if (mClubList == null) {
			Utils.showDataNotReceivedMessage(mActivityContext);
		} else {
			// The new fragment is handed to MainActivity.switchContent with true as its second
			// argument.
			ClubListFragment clubListFragment=new ClubListFragment();
			((MainActivity)mActivityContext).switchContent(clubListFragment,true);
		}
	}
	
	/**
	 *  Searching clubs by name
	 */
	private void doSearchByName() {
		// Here the connectivity check runs before the keyboard is hidden, so when offline the
		// keyboard stays open.
		if (Utils.isConnected(mActivityContext, true)) {
			Utils.hideKeyboard(mSearchByNameButton);
			String name=mNameField.getText().toString().trim();
			// An empty or whitespace-only name shows the message and moves focus back to the name
			// field for correction.
			if(name.isEmpty()){
				Utils.showInfoMessage(mActivityContext, R.string.msgNameRequired);
				mNameField.requestFocus();
			} else {
				//Calling web-service by passing name.
				ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
				// Sends the trimmed name under "name" plus the token, and routes the reply through
				// the same handler as the other two searches.
				inputParams.add(new BasicNameValuePair("name", mNameField.getText().toString().trim()));
				inputParams.add(new BasicNameValuePair("token", Constants.token));
				CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(new ServiceCallback() {
					@Override
					public void onTaskDone(String result) {
						doShowLocationsNearYouActivity(result);
					}
				}, mActivityContext, inputParams);
				mCommonAsyncTask.execute(Services.SERVICE_SEARCH_BY_NAME);
			}
		}
	}
}
