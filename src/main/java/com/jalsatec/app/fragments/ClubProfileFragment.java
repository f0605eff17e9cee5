/*
 * Shows one club's profile, chosen by the "position" argument as an index into
 * JSONParser.getClubList(), and drives its check-in flow. After initView finds the views, getInfo
 * fills the header image, address, first DJ's description and hours, queue and check-in counts and
 * coloured open status, then wires the directions and check-in buttons. The check-in button calls
 * performCheck, which asks the server first and then calls doCheckIn with "0" on success or "1"
 * once the user accepts the server's prompt; the checked-in button calls doCheckIn with "2"
 * directly. A successful doCheckIn stores the club and DJ selection and replaces the content with
 * WelcomeFragment.
 */
package com.jalsatec.app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.GPSTracker;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.DJInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClubProfileFragment extends BaseFragment {

	private View mRootView = null;
	private Context mActivityContext = null;

	private CircularImageView mLogo = null;
	private ImageView mHeaderImage = null;
	private TextView mDjNameLabel = null;
	private TextView mAddressLabel = null;
	private TextView mCurrentStatusLabel = null;
	private TextView mNowStatus = null;
	private ImageView mGetDirButton = null;
	private ImageView mCheckInButton = null;

	private ImageView mCheckedInButton = null;

	private TextView mDaysLabel = null;
	private TextView mTimeLabel = null;
	private ClubInfo mClubInfo = null;
	private TextView mOpeDaysHoursLabel = null;
	/**
	 * -1 means no valid position was supplied; it is also the default used when reading the
	 * argument.
	 */
	private int mParamPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_club_profile, container,
				false);
		initView();
		// getInfo fills the views found by initView, so initView must run first.
		getInfo();
		updateBadge(Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		setActiveFragment(null);
	}

	private void getInfo() {
		Bundle bundle = getArguments();
		// A missing bundle or a missing position shows the data-not-received message and leaves
		// every label unfilled and every button unwired.
		if (bundle == null)
			Utils.showDataNotReceivedMessage(mActivityContext);
		else {
			mParamPosition = bundle.getInt("position", -1);

			if (mParamPosition == -1)
				Utils.showDataNotReceivedMessage(mActivityContext);
			else {

				// A NullPointerException here, for instance from a null club list, logs the trace
				// and returns without showing any message.
				try {
					mClubInfo = JSONParser.getClubList().get(mParamPosition);
				} catch (NullPointerException nullPointerException) {
					nullPointerException.printStackTrace();
					return;
				}

				downloadProfilePic();
				if (mClubInfo != null) {
					// Address, city, state and zip are joined by commas on the first line, and the
					// phone label followed by the number goes on the second.
					mAddressLabel.setText(mClubInfo.getAddress() + ", "
							+ mClubInfo.getCity() + ", " + mClubInfo.getState()
							+ ", " + mClubInfo.getZip() + "\n"
							+ getString(R.string.labelPhone)
							+ mClubInfo.getPhone());

					// Only the first DJ in the club's list is used, for the description, the hours
					// and later the check-in request.
					DJInfo djInfo = mClubInfo.getDjList().get(0);
					if (djInfo != null) {

						String firstName = djInfo.getFirstName()
								.trim();
						String lastName = djInfo.getLastName().trim();
						setActionBar(mClubInfo.getName(), false, true);
						String fromTime = djInfo.getFromHours().trim();
						String toTime = djInfo.getToHours().trim();

						// A description is written when at least one of the trimmed first and last
						// names is non-empty; otherwise the label is cleared.
						if (firstName != null && lastName != null
								&& (!firstName.isEmpty() || !lastName.isEmpty())) {
							String desc;
							// Hours are matched case-insensitively: both containing am picks the
							// today wording, both containing pm the tonight wording, and anything
							// else, such as 10 PM to 2 AM, the combined today/tonight wording.
							if ((fromTime.toLowerCase().contains("am") && toTime
									.toLowerCase().contains("am"))) {
								desc = getString(R.string.djname2) + firstName
										+ " " + lastName
										+ getString(R.string.labelIsRunningTodaysExp);
							} else if (fromTime.toLowerCase().contains("pm")
									&& toTime.toLowerCase().contains("pm")) {
								desc = getString(R.string.djname2) + firstName
										+ " " + lastName
										+ getString(R.string.labelIsRunningTonightsExp);
							} else {
								desc = getString(R.string.djname2) + firstName
										+ " " + lastName
										+ getString(R.string.labelIsRunningTodayTonightsExp);
							}

							mDjNameLabel.setText(desc);
						} else
							mDjNameLabel.setText("");

						// With a queue of 3 and 12 active users this reads the curstatus text
						// followed by "3 in Q | 12 Checked In".
						mCurrentStatusLabel.setText(getString(R.string.curstatus)
								+ mClubInfo.getQueue()
								+ " in Q | "
								+ mClubInfo.getActiveUsers() + " Checked In");

						String nowStatus = mClubInfo.getNowStatus();
						// The status text is wrapped in an HTML font tag, green when it matches
						// NOW_STATUS_OPEN ignoring case and red for anything else.
						if (Constants.NOW_STATUS_OPEN.equalsIgnoreCase(nowStatus))
							mNowStatus.setText(Html.fromHtml("Now- <font color="
									+ "green" + ">" + nowStatus + "</font>"));
						else
							mNowStatus.setText(Html.fromHtml("Now- <font color="
									+ "red" + ">" + nowStatus + "</font>"));

						mDaysLabel.setText(djInfo.getOperationalDays());
						// The time label is set only when both trimmed hours are non-empty; it
						// then shows the untrimmed values joined by " to ", and otherwise keeps
						// its layout text.
						if (fromTime != null && !fromTime.isEmpty()
								&& toTime != null && !toTime.isEmpty()) {
							mTimeLabel.setText(djInfo.getFromHours() + " to "
									+ djInfo.getToHours());
						}

						mGetDirButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A new GPSTracker is made on each tap, and its current latitude
								// and longitude are passed as strings together with the club's
								// coordinates.
								GPSTracker tracker = new GPSTracker(
										mActivityContext);
								Utils.showDrivingDirections(mActivityContext,
										Double.toString(tracker
												.getLatitude()), Double
												.toString(tracker
														.getLongitude()),
										mClubInfo.getLatitude(),
										mClubInfo.getLongitude());

							}
						});

						// Exactly one of the two buttons is visible, chosen from the club's
						// check-in flag.
						if (mClubInfo.isCheckin()) {
							mCheckedInButton.setVisibility(View.VISIBLE);
							mCheckInButton.setVisibility(View.GONE);
						} else {
							mCheckInButton.setVisibility(View.VISIBLE);
							mCheckedInButton.setVisibility(View.GONE);
						}

						mCheckedInButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the checked-in button skips the pre-check and sends
								// status "2" directly.
								doCheckIn("2");
							}
						});

						mCheckInButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping check-in first asks the server through performCheck
								// before any check-in is sent.
								performCheck();
							}
						});
					}
				}
			}
		}
	}

	private void downloadProfilePic() {
		String imageUrl = mClubInfo.getClubImage();
		// With no image URL nothing is requested; otherwise the trimmed URL is loaded into the
		// header, cached in memory and on disk, decoded as RGB_565 and stretched to the view.
		if (imageUrl != null) {
			imageUrl = imageUrl.trim();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_text)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			ImageLoader.getInstance().displayImage(imageUrl,
					mHeaderImage, options);
		}
	}

	private void initView() {
		mLogo = (CircularImageView) mRootView.findViewById(R.id.logo);
		mHeaderImage = (ImageView) mRootView.findViewById(R.id.headerImage);
		mDjNameLabel = (TextView) mRootView.findViewById(R.id.djNameLabel);
		mAddressLabel = (TextView) mRootView.findViewById(R.id.addressLabel);
		mCurrentStatusLabel = (TextView) mRootView
				.findViewById(R.id.currentStatusLabel);
		mNowStatus = (TextView) mRootView.findViewById(R.id.nowLabel);
		mOpeDaysHoursLabel = (TextView) mRootView
				.findViewById(R.id.opeDaysHoursLabel);
		mGetDirButton = (ImageView) mRootView.findViewById(R.id.getDirButton);
		mCheckInButton = (ImageView) mRootView.findViewById(R.id.checkInButton);
		mCheckedInButton = (ImageView) mRootView
				.findViewById(R.id.checkedInButton);
		mDaysLabel = (TextView) mRootView.findViewById(R.id.daysLabel);
		mTimeLabel = (TextView) mRootView.findViewById(R.id.timeLabel);

		mAddressLabel.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mDjNameLabel.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mCurrentStatusLabel.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mNowStatus.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mOpeDaysHoursLabel.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mDaysLabel.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mTimeLabel.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
	}

	private void performCheck() {
		// Sends the club id and token to the already-checked-in service; nothing happens when
		// offline.
		if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>(
					2);
			inputParams.add(new BasicNameValuePair("clubId", mClubInfo.getId()));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			CommonAsyncTask checkTask = new CommonAsyncTask(
					new ServiceCallback() {

						@Override
						public void onTaskDone(String result) {
							// An empty reply or unparseable JSON shows the cannot-check-in message
							// and goes no further.
							if (result != null && !result.isEmpty()) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
									Utils.showInfoMessage(mActivityContext,
											R.string.msgNotAbleToCheckIn);
									return;
								}
								String status = jsonObject.optString("status");
								// A success status goes straight to doCheckIn("0"). Any other
								// status, including a missing one since optString then returns an
								// empty string, shows the server message as a prompt whose
								// positive answer sends doCheckIn("1") and whose negative answer
								// does nothing.
								if (Constants.STATUS_SUCCESS.equals(status)) {
									doCheckIn("0");
								} else {
									String message = jsonObject
											.optString("message");
									Utils.showPrompt(mActivityContext, message,
											new DialogActionCallback() {

												@Override
												public void doOnPositive() {
													doCheckIn("1");
												}

												@Override
												public void doOnNegative() {

												}
											});
								}
							} else
								Utils.showInfoMessage(mActivityContext,
										R.string.msgNotAbleToCheckIn);
						}
					}, mActivityContext, inputParams);
			checkTask.execute(Services.SERVICE_CHECK_ALREADY_CHECK_IN);
		}
	}

	private void doCheckIn(final String checkInStatus) {
		if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>(
					2);
			final String clubId = mClubInfo.getId();
			final String djId = mClubInfo.getDjList().get(0).getId();
			// The club and DJ ids are stored in MainActivity's static fields and in preferences
			// before the request is sent, so they are kept even if the check-in then fails.
			MainActivity.selectedClubId = clubId;
			MainActivity.selectedDJId = djId;
			Utils.setPreferences(mActivityContext, "club_id", clubId);
			Utils.setPreferences(mActivityContext, "dj_id", djId);
			// The request carries the caller's code ("0" after a passed pre-check, "1" after the
			// prompt is accepted, "2" from the checked-in button), the club id, a fixed status of
			// "1", the token and the DJ id.
			inputParams
					.add(new BasicNameValuePair("checkInStatus", checkInStatus));
			inputParams.add(new BasicNameValuePair("clubId", clubId));
			inputParams.add(new BasicNameValuePair("status", "1"));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			inputParams.add(new BasicNameValuePair("dj_id", djId));

			CommonAsyncTask checkInTask = new CommonAsyncTask(
					new ServiceCallback() {

						@Override
						public void onTaskDone(String result) {
							if (result != null && !result.isEmpty()) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
									Utils.showInfoMessage(mActivityContext,
											R.string.msgNotAbleToCheckIn);
									return;
								}
								String status = jsonObject.optString("status");
								// A non-success status shows nothing. A success, whichever code
								// was sent, swaps the buttons, records the position as the
								// selected club in Constants and in preferences, and opens
								// WelcomeFragment at the same position.
								if (Constants.STATUS_SUCCESS.equals(status)) {
									mCheckedInButton.setVisibility(View.VISIBLE);
									mCheckInButton.setVisibility(View.GONE);
									Constants.selectedClubIndex = mParamPosition;

									Utils.setPreferences(
											mActivityContext,
											"lastSelectedClubIndex",
											mParamPosition + "");
									// A screen already left opens nothing.
									if (getActivity() == null)
										return;
									Fragment fragment = new WelcomeFragment();

									Bundle bundle = new Bundle();
									bundle.putInt("position", mParamPosition);
									fragment.setArguments(bundle);

									// commit() returns the back stack entry id because the
									// transaction is added to the back stack; that id is kept in a
									// MainActivity static field.
									MainActivity.transaction_id_fragment_welcome = getActivity()
											.getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.content_frame,
													fragment)
											.addToBackStack("").commit();
								}
							} else
								Utils.showInfoMessage(mActivityContext,
										R.string.msgNotAbleToCheckIn);
						}
					}, mActivityContext, inputParams);
			// Runs the request against the check-in/out service; the reply is handled in
			// onTaskDone above.
			checkInTask.execute(Services.SERVICE_CHECK_IN_OUT);
		}
	}
}
