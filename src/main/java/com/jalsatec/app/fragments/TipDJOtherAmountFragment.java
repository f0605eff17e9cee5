/*
 * Runs a screen for tipping the current DJ a custom amount and for following or unfollowing that
 * DJ, using the first club (and its first DJ) from the shared club list parsed earlier.
 * onCreateView reads the arguments, builds the custom action bar, binds the views and fills them
 * from that club. Entering an amount of at least 5 and confirming it on the keyboard starts the
 * payment flow in this order: fetch a Braintree client token, open the drop-in payment activity,
 * then post the returned nonce and the stored amount to the server. The follow icon sends the
 * inverse of the DJ's current follow flag to a web service and redraws the icon from the reply. A
 * second activity-result branch can post a payment through another service or check the user out
 * of the club, depending on the returned data and the doCheckOut argument.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.dropin.Customization;
import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.QueueInfo;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles the queue and follow-DJ taps itself through View.OnClickListener; the other listeners
 * are anonymous classes created in initView and setActionBar.
 */
public class TipDJOtherAmountFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Request code for the Braintree drop-in activity, matched in onActivityResult to pick out its
	 * nonce.
	 */
	private static final int DROP_IN_REQUEST = 100;

	private View mRootView;
	private Context mActivityContext;

	private TextView mUAtLabel;
	private TextView mClubName;
	private TextView mAddressLabel;
	private TextView mFollowDJ;
	private TextView mMinTip;
	private TextView mDollarLabel;
	private CircularImageView mDjPic;
	private ImageView mQIcon;
	private EditText mTipAmount;

	private ProgressDialog mLoading;
	
	/**
	 * Position taken from the arguments; -1 means it was missing, and getParams then shows the
	 * data-not-received message and leaves mClubInfo null.
	 */
	private int mParamPosition = -1;
	private ClubInfo mClubInfo;

	/**
	 * Follow flag as the server sends it: "1" means the user follows the DJ, which shows the
	 * unfollow icon; any other value shows the follow icon.
	 */
	private String mDjFollowStatus = "1";

	private String mParamDescription;
	private float mParamRating;

	/**
	 * Request code for the branch in onActivityResult that either posts a payment through
	 * callDJPaymentWS or checks out.
	 */
	private final int REQUEST_CODE = 123;
	
	/**
	 * Tip text exactly as typed (trimmed), kept until the drop-in result arrives so
	 * postNonceToServer or callDJPaymentWS can send it.
	 */
	private String mAmount = null;
	
	private ImageView mMenuButton = null;
	
	/**
	 * Read from the "doCheckOut" argument; onActivityResult checks the user out only when this is
	 * true and no result data came back.
	 */
	private boolean mParamDoCheckOut = false;

	/**
	 * Resets every field to the same defaults as the declarations; -1 for the rating and position
	 * marks "not supplied".
	 */
	public TipDJOtherAmountFragment() {
		mRootView = null;
		mActivityContext = null;
		mUAtLabel = null;
		mClubName = null;
		mAddressLabel = null;
		mFollowDJ = null;
		mMinTip = null;
		mDollarLabel = null;
		mTipAmount = null;
		mDjPic = null;
		mQIcon = null;
		mParamPosition = -1;
		mClubInfo = null;
		mDjFollowStatus = "1";
		mParamDescription = null;
		mParamRating = -1;
	}

	// =====================================
	// Override
	// =====================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: getParams sets mClubInfo before showInfo reads it, initView binds the
		// views showInfo writes to, and setActionBar creates mMenuButton before updateBadge draws
		// on it.
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		// Registers this fragment as the active one; onDestroy clears the registration.
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_tip_dj_other_amount,
				container, false);

		getParams();
		setActionBar();
		initView();
		showInfo();
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setActiveFragment(null);
	}

	// =====================================
	// Utility
	// =====================================
	private void initView() {
		mUAtLabel = (TextView) mRootView.findViewById(R.id.uAtLabel);
		mClubName = (TextView) mRootView.findViewById(R.id.clubName);
		mAddressLabel = (TextView) mRootView.findViewById(R.id.addressLabel);
		mFollowDJ = (TextView) mRootView.findViewById(R.id.followDJ);
		mQIcon = (ImageView) mRootView.findViewById(R.id.qIcon);
		mDjPic = (CircularImageView) mRootView.findViewById(R.id.djPic);
		mTipAmount = (EditText) mRootView.findViewById(R.id.tipAmount);
		mMinTip = (TextView) mRootView.findViewById(R.id.minTip);
		mDollarLabel = (TextView) mRootView.findViewById(R.id.dollar);

		mUAtLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mClubName.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_900));
		mAddressLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mFollowDJ.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mTipAmount.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mMinTip.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mDollarLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));

		mFollowDJ.setOnClickListener(this);
		mQIcon.setOnClickListener(this);
		
		// Confirming the amount from the keyboard is the only way processTip is started.
		mTipAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
	        	// Accepts either the IME Done action or an Enter key event; returning true
	        	// consumes the event so the keyboard does not take its default action as well.
	        	if ((actionId == EditorInfo.IME_ACTION_DONE) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					processTip();
					handled = true;
	        	}
				
				return handled;
			}
		});
	}

	private void setActionBar() {
		// Replaces the standard action bar with a custom view holding the menu, back, title and
		// profile-picture controls.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater mInflator = getActivity().getLayoutInflater();
		View mCustomView = mInflator.inflate(R.layout.action_bar_common, null);

		mMenuButton = (ImageView) mCustomView.findViewById(R.id.menuButton);
		// The menu button stays invisible here, but updateBadge still draws the notification count
		// on it.
		mMenuButton.setVisibility(View.INVISIBLE);
		mMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggleMenu();
			}
		});

		// Back pops one entry off the support fragment back stack, returning to the previous
		// screen.
		ImageView backButton = (ImageView) mCustomView.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
			}
		});

		TextView title = (TextView) mCustomView.findViewById(R.id.title);
		// If formatting the name throws ArrayIndexOutOfBoundsException, the title falls back to
		// the first name alone; a NullPointerException is logged and the title keeps its layout
		// text.
		try {
			title.setText(Utils.getFormattedFirstLastName(Constants.firstName, Constants.lastName));
		} catch (NullPointerException npe) {
			Log.e(">>>", "NPE while setting first name, last name of ActionBar.");
			npe.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException exception) {
			exception.printStackTrace();
			title.setText(Constants.firstName);
		}
		title.setTypeface(setFont(Constants.FONT_700));

		final CircularImageView socialProfPic = (CircularImageView) mCustomView.findViewById(R.id.socialProfPic);
		socialProfPic.setVisibility(View.VISIBLE);
		// The profile picture is loaded only for a non-blank URL; a null or whitespace-only URL
		// leaves the image the layout defines, and load failures show the blank user image.
		if ((Constants.userProfilePicURL != null) && !(Constants.userProfilePicURL.trim().isEmpty())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
													.showImageOnLoading(R.drawable.blank_user_image)
													.showImageForEmptyUri(R.drawable.blank_user_image)
													.showImageOnFail(R.drawable.blank_user_image).cacheInMemory(true)
													.cacheOnDisk(true).considerExifParams(true)
													.bitmapConfig(Bitmap.Config.RGB_565)
													.build();
			ImageLoader.getInstance().displayImage(Constants.userProfilePicURL, socialProfPic, options);
		}
		socialProfPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showMyProfile();
			}
		});

		getActivity().getActionBar().setCustomView(mCustomView);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the two views registered in initView; other ids are ignored.
		switch (v.getId()) {
		case R.id.qIcon:
			viewTheQueue();
			break;
		case R.id.followDJ:
			// The DJ name stays null if the club or its DJ list is missing; the exception is only
			// printed.
			String djName = null;
			try {
				djName = (mClubInfo.getDjList().get(0)).getFirstName() + " "
					+ (mClubInfo.getDjList().get(0)).getLastName();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			String text = "";
			// The message text is chosen from the current flag: "1" (following) picks the unfollow
			// message, anything else the follow message.
			if ("1".equals(mDjFollowStatus)) {
				text = getString(R.string.msgUnfollowDJ);
			} else {
				text = getString(R.string.msgFollowDJ);
			}
			text.replace("%", djName);
			
			// The actual toggle is done by followUnfollowDJ, which rereads the flag from the club
			// data before sending.
			followUnfollowDJ();
			break;
		default:
			break;
		}
	}
	
	/*
	* Validates the tip amount and calls the webservice.
	*/
	private void processTip() {
		String tipAmount = null;
		// Trimming means input such as "  " counts as empty and shows the valid-amount message.
		tipAmount = mTipAmount.getText().toString().trim();
		if ((tipAmount != null) && !(tipAmount.isEmpty())) {
			double amount;
			try {
				amount = Double.parseDouble(tipAmount);
			} catch (NumberFormatException e) {
				// Such as a lone decimal point.
				Utils.showInfoMessage(mActivityContext, R.string.msgTipValidAmount);
				mTipAmount.requestFocus();
				return;
			}
			// Five is the minimum: "4.99" shows the minimum-tip message and keeps focus on the
			// field, while "5" or "12.50" goes on to payment.
			if (amount < 5) {
				Utils.showInfoMessage(mActivityContext, R.string.msgMin5D);
				mTipAmount.requestFocus();
			} else {
				// Passes the trimmed text, not the parsed double, so "05.00" is sent as typed
				// rather than as 5.0.
				doTipDJ(tipAmount);
			}
		} else {
			Utils.showInfoMessage(mActivityContext, R.string.msgTipValidAmount);
			mTipAmount.requestFocus();
		}
	}
	
	/**
	* Goes to the Now Performing screen if the queue has a first entry.
	*/
	private void viewTheQueue() {
		// Uses the queue list kept statically by QueueListParser; null or empty shows the
		// data-not-received message instead of navigating.
		ArrayList<QueueInfo> mList = QueueListParser.getQueueList();

		if ((mList == null) || (mList.size() == 0)) {
			Utils.showDataNotReceivedMessage(mActivityContext);
		} else {

			QueueInfo tempPlaylist = mList.get(0);
			// A null first entry is treated as an empty queue and shows the queue-is-empty
			// message.
			if (tempPlaylist == null) {
				Utils.showInfoMessage(mActivityContext, R.string.msgQIsEmpty);
			} else {
				Fragment nextFragment = new NowPerformingFragment();

				// Forwards this screen's own arguments unchanged so the next screen gets the same
				// position and other values.
				Bundle args = getArguments();
				nextFragment.setArguments(args);
				((MainActivity) getActivity()).switchContent(nextFragment, true);
			}
		}
	}

	/*
	* Reads params from previous screen.
	*/
	private void getParams() {
		Bundle args = getArguments();
		if (args == null) {
			Utils.showDataNotReceivedMessage(mActivityContext);
		} else {

			// The position is only checked against -1; its value is not used to choose a club.
			mParamPosition = args.getInt("position", -1);
			if (mParamPosition == -1) {
				Utils.showDataNotReceivedMessage(mActivityContext);
			} else {

				// The description, rating and checkout flag use the Bundle's defaults (null, 0 and
				// false) when the keys are absent.
				try {
					mParamDescription = args.getString("description");
					mParamRating = args.getFloat("rating");
					mParamDoCheckOut = args.getBoolean("doCheckOut");
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}


				// Always takes the first parsed club, whatever position was passed.
				mClubInfo = JSONParser.getClubData().get(0);

			}
		}
	}

	/**
	* Invokes the webservice to Follow/UnFollow the DJ.
	*/
	private void followUnfollowDJ() {

		if (Utils.isConnected(mActivityContext, true)) {

			final ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			// Rereads the flag from the club's first DJ so the request inverts the stored state,
			// not a stale field value.
			mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ();

			inputParams.add(new BasicNameValuePair("djId", mClubInfo.getDjList().get(0).getId()));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			// Sends the opposite of the current flag: following ("1") sends status "0" to
			// unfollow, anything else sends "1" to follow.
			if ("1".equals(mDjFollowStatus)) {
				inputParams.add(new BasicNameValuePair("status", "0"));
			} else {
				inputParams.add(new BasicNameValuePair("status", "1"));
			}

			CommonAsyncTask mAsyncTask = new CommonAsyncTask(
					new ServiceCallback() {

						@Override
						public void onTaskDone(String response) {
							if ((response != null) && !(response.isEmpty())) {
								ResponseInfo info = Utils.getResponse(response);
								String status = (info == null) ? null : info.getStatus();
								// Only a success status changes state; other statuses leave the
								// flag and icon as they were, and an empty response shows the
								// data-not-received message.
								if (Constants.STATUS_SUCCESS.equalsIgnoreCase(status)) {
									JSONObject responseJSON = null;
									try {
										responseJSON = new JSONObject(response);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The new flag comes from the "djFollow" key of the reply;
									// optString gives an empty string when the key is absent,
									// which then draws the follow icon.
									mDjFollowStatus = responseJSON.optString("djFollow");
									// The new flag is written to this fragment's club and to the
									// first club in JSONParser's shared list, so later reads
									// through either reference see it.
									mClubInfo.getDjList().get(0).setFollowingThisDJ(mDjFollowStatus);
									JSONParser.getClubData().get(0).getDjList().get(0).setFollowingThisDJ(
											mDjFollowStatus);

									// Same icon rule as showInfo: "1" draws the unfollow button,
									// anything else the follow button.
									if ("1".equalsIgnoreCase(mDjFollowStatus)) {
										mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
												R.drawable.btnunfollowsmall, 0);

									} else {
										mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
												R.drawable.btnfollowsmall, 0);

									}

								}
							} else {
								Utils.showDataNotReceivedMessage(mActivityContext);
							}
						}
					}, mActivityContext, inputParams);

			// Runs the request asynchronously against the follow-DJ service; onTaskDone above
			// handles the reply.
			mAsyncTask.execute(Services.SERVICE_FOLLOWDJ);
		}
	}

	/**
	* Displays information about the Club/DJ.
	*/
	private void showInfo() {

		// With no club data nothing is filled in and the views keep their layout contents.
		if (mClubInfo != null) {
			String clubName = mClubInfo.getName().trim();
			// A blank club name hides the club, address, DJ name and DJ picture views together.
			if ((clubName == null) || (clubName.isEmpty())) {
				mUAtLabel.setVisibility(View.INVISIBLE);
				mClubName.setVisibility(View.INVISIBLE);
				mAddressLabel.setVisibility(View.INVISIBLE);
				mFollowDJ.setVisibility(View.INVISIBLE);
				mDjPic.setVisibility(View.INVISIBLE);
			} else {
				mClubName.setText(clubName);

				String comma = getString(R.string.commaWithSpace);
				String address = mClubInfo.getAddress().trim();
				String city = mClubInfo.getCity().trim();
				String state = mClubInfo.getState().trim();
				String zip = mClubInfo.getZip().trim();
				// Joins the parts with the comma string resource, e.g. "1 Main St", "Springfield",
				// "IL", "62701" become one line with the separator between each pair.
				mAddressLabel.setText(address + comma + city + comma + state + comma + zip);

				String djFirstName = mClubInfo.getDjList().get(0).getFirstName().trim();
				String djLastName = mClubInfo.getDjList().get(0).getLastName().trim();
				mFollowDJ.setText(getString(R.string.djname) + djFirstName + " " + djLastName);

				// A null or empty picture URL skips the load and leaves the image the layout
				// defines.
				String pictureUrl = mClubInfo.getDjList().get(0).getProfileImage();
				if (pictureUrl != null && !pictureUrl.isEmpty()) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisk(true)
													.considerExifParams(true)
													.bitmapConfig(Bitmap.Config.RGB_565)
													.build();
					ImageLoader.getInstance().displayImage(pictureUrl, mDjPic, options);
				}

				// The flag is trimmed before comparing, so " 1 " still counts as following.
				mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ();
				mDjFollowStatus = mDjFollowStatus.trim();
				if ("1".equalsIgnoreCase(mDjFollowStatus)) {
					mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.btnunfollowsmall, 0);

				} else {
					mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.btnfollowsmall, 0);

				}
			}

		}
	}

	/**
	* Displays information about the Club/DJ, with a placeholder image for the DJ.
	*/
	private void showClubInfo() {

		// Fills the same views as showInfo; the only difference is the blank user image shown
		// while the DJ picture loads, when its URL is empty or when loading fails.
		if (mClubInfo != null) {
			String clubName = mClubInfo.getName().trim();
			if ((clubName == null) || (clubName.isEmpty())) {
				mUAtLabel.setVisibility(View.INVISIBLE);
				mClubName.setVisibility(View.INVISIBLE);
				mAddressLabel.setVisibility(View.INVISIBLE);
				mFollowDJ.setVisibility(View.INVISIBLE);
				mDjPic.setVisibility(View.INVISIBLE);
			} else {
				mClubName.setText(clubName);

				String comma = getString(R.string.commaWithSpace);
				String address = (mClubInfo.getAddress()).trim();
				String city = (mClubInfo.getCity()).trim();
				String state = (mClubInfo.getState()).trim();
				String zip = (mClubInfo.getZip()).trim();
				mAddressLabel.setText(address + comma + city + comma + state
						+ comma + zip);

				String djFirstName = (mClubInfo.getDjList().get(0)
						.getFirstName()).trim();
				String djLastName = (mClubInfo.getDjList().get(0).getLastName())
						.trim();
				mFollowDJ.setText(getString(R.string.djname) + djFirstName + " "
						+ djLastName);

				String pictureUrl = mClubInfo.getDjList().get(0)
						.getProfileImage();
				if (pictureUrl != null && !pictureUrl.isEmpty()) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.showImageOnLoading(R.drawable.blank_user_image)
							.showImageForEmptyUri(R.drawable.blank_user_image)
							.showImageOnFail(R.drawable.blank_user_image)
							.build();
					ImageLoader.getInstance().displayImage(pictureUrl, mDjPic, options);
				}

				mDjFollowStatus = (mClubInfo.getDjList().get(0))
						.isFollowingThisDJ();
				mDjFollowStatus = mDjFollowStatus.trim();
				if ("1".equalsIgnoreCase(mDjFollowStatus)) {
					mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.btnunfollowsmall, 0);

				} else {
					mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.btnfollowsmall, 0);

				}
			}

		}
	}

	/**
	 * Nothing happens offline; otherwise the token request is started and the amount stored for
	 * the payment step that follows it.
	 */
	private void doTipDJ(String tipAmount) {
		if (Utils.isConnected(mActivityContext, true)) {
			getBraintreeToken();
			// The token request is asynchronous, so the amount is set before the drop-in result
			// arrives and postNonceToServer reads it.
			mAmount = tipAmount;
		}
	}
	
	
	/**
	 * Static, so the latest client token is shared by all instances; written by the token
	 * request's success callback and read by launchDropIn.
	 */
	private static String clientToken = null;
	private void getBraintreeToken() {
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    
	    params.put("derp", Constants.MERCHANT_SECRET);
		params.put("customerId", Constants.userId);
		params.put("firstName", Constants.firstName);
		params.put("lastName", Constants.lastName);
		
		// Posts the user id and names to the client_token endpoint; the plain-text response body
		// is taken as the token.
		client.post(Constants.WS_URL + "/client_token", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both outcomes dismiss the loading dialog if one is showing; failure shows an
				// alert and stops the payment flow.
				safelyCloseLoadingView();
				showDialog("Unable to retrieve client token.");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String clientToken) {
				safelyCloseLoadingView();
				TipDJOtherAmountFragment.clientToken = clientToken;
				// The drop-in opens only after a token arrives, since it is passed in the intent.
				launchDropIn();
			}
		});
	}

	public void launchDropIn() {
		// Labels the drop-in's submit button "PAY" and passes the client token and customization
		// as intent extras under the drop-in's extra keys.
		Customization customization = new Customization.CustomizationBuilder().submitButtonText("PAY").build();
		Intent intent = new Intent(mActivityContext,BraintreePaymentActivity.class)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CUSTOMIZATION", customization);
		// The result returns to onActivityResult under DROP_IN_REQUEST.
		startActivityForResult(intent, DROP_IN_REQUEST);
	}

	/**
	 * Sends the payment nonce with the first club's id, its first DJ's id, the user id and the
	 * stored amount to the payDj endpoint.
	 */
	void postNonceToServer(String nonce) {
		String clubId = JSONParser.getClubData().get(0).getId();
		String djId = JSONParser.getClubData().get(0).getDjList().get(0).getId();
		
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
		params.put("clubId", clubId);
		params.put("userId", Constants.userId);
		params.put("djId", djId);
		params.put("amount", mAmount);
		params.put("derp", Constants.MERCHANT_SECRET);
		params.put("paymentMethodNonce", nonce);

		client.post(Constants.WS_URL + "/payDj", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String message = null;
				try {
					// Shows the server's "response" text; if that key is missing, a fixed
					// thank-you message is shown instead.
					message = response.getString("response");
				} catch (org.json.JSONException e) {
					e.printStackTrace();
					message = "Success! Thank you.";
				}
				
				Utils.showInfoMessage(mActivityContext, message, new DialogActionCallback() {
					
					@Override
					public void doOnPositive() {
						// The dialog may be confirmed after the fragment has left its activity;
						// navigation is skipped then.
						if (getActivity() == null)
							return;
						// After a successful tip, confirming the dialog replaces this screen with
						// the Now Performing screen, passing the same arguments.
						Fragment nextFragment = new NowPerformingFragment();

						Bundle args = getArguments();
						nextFragment.setArguments(args);
						((MainActivity) getActivity()).switchContent(nextFragment, false);
					}
					
					@Override
					public void doOnNegative() {
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Both failure overloads, for a JSON and for a plain-text error body, show the
				// same alert.
				showDialog(":( Unable to perform tip!");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				showDialog(":( Unable to perform tip!");
			}
		});
	}

	/**
	 * Dismisses the loading dialog only when it exists and is showing, so calling it with no
	 * dialog does nothing.
	 */
	private void safelyCloseLoadingView() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	/**
	 * Shows a one-button alert whose OK button only closes it.
	 */
	private void showDialog(String message) {
		new AlertDialog.Builder(mActivityContext).setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	private void doCheckOut() {

		if (Utils.isConnected(mActivityContext, true)) {

			final ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			// Asks the check-in service to check the user out of the current club and its first
			// DJ, with logout set to "0".
			inputParams.add(new BasicNameValuePair("checkInStatus", "0"));
			inputParams.add(new BasicNameValuePair("clubId", mClubInfo.getId()));
			inputParams.add(new BasicNameValuePair("status", "0"));
			inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			inputParams.add(new BasicNameValuePair("isLogOut", "0"));

			CommonAsyncTask mAsyncTask = new CommonAsyncTask(
					new ServiceCallback() {

						@Override
						public void onTaskDone(String response) {

							if ((response != null) && !(response.isEmpty())) {
								JSONObject responseJSON = null;
								try {

									responseJSON = new JSONObject(response);

								} catch (JSONException e) {

									e.printStackTrace();
								}

								// Unparseable JSON gives a null status, which is handled as a
								// failure below.
								String status = responseJSON == null ? null : responseJSON.optString("status");

								// Only status "0" checked the user out; otherwise the club stays selected.
								if (!Constants.STATUS_SUCCESS.equals(status)) {
									Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToCheckOut);
									return;
								}
								// Clears the saved club, DJ and last selected club index so no
								// club stays selected.
								Utils.setPreferences(mActivityContext, "club_id", "");
								Utils.setPreferences(mActivityContext, "dj_id", "");
								Utils.setPreferences(mActivityContext, "lastSelectedClubIndex", "-1");
								
								// -1 marks that no club is selected.
								Constants.selectedClubIndex = -1;

								Fragment nextFragment = new FindMeFragment();

								Bundle args = getArguments();
								nextFragment.setArguments(args);
								((MainActivity) getActivity()).switchContent(nextFragment, false);
								// After switching to the Find Me screen, the whole back stack is
								// popped so back navigation cannot return to screens of the old
								// club.
								getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


							} else {
								Utils.showInfoMessage(mActivityContext,
										R.string.msgNotAbleToCheckOut);
							}
						}
					}, mActivityContext, inputParams);

			mAsyncTask.execute(Services.SERVICE_CHECK_IN_OUT);
		}
	}

	private void goToWelcomeScreen() {
		// Replaces this screen with the Welcome screen, passing the same arguments.
		Fragment nextFragment = new WelcomeFragment();

		Bundle args = getArguments();
		nextFragment.setArguments(args);
		((MainActivity) getActivity()).switchContent(nextFragment, false);
	}

	
	
	/**
	 * Sends the amount and nonce with the first club's and first DJ's ids and the session token to
	 * the DJ payment service, using the credit-card payment type.
	 */
	private void callDJPaymentWS(String amount, String paymentToken) {
		String clubId = JSONParser.getClubData().get(0).getId();
		String djId = JSONParser.getClubData().get(0).getDjList().get(0).getId();
		
		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
		inputParams.add(new BasicNameValuePair("amount", amount));
		inputParams.add(new BasicNameValuePair("club_id", clubId));
		inputParams.add(new BasicNameValuePair("dj_id", djId));
		inputParams.add(new BasicNameValuePair("payment-method-nonce", paymentToken));
		inputParams.add(new BasicNameValuePair("payment_type", "CreditCard"));
		inputParams.add(new BasicNameValuePair("token", Constants.token));
	
		CommonAsyncTask asyncTask = new CommonAsyncTask(new ServiceCallback() {
			
			@Override
			public void onTaskDone(String response) {
				ResponseInfo result = Utils.getResponse(response);
				// An unparseable response shows a generic message; otherwise the server's message
				// is shown, with "null" printed if it has none.
				if (result == null) {
					Utils.showInfoMessage(mActivityContext, "Unable to continue.");
				} else {
					Utils.showInfoMessage(mActivityContext, "" + result.getMessage());
				}
			}
		}, mActivityContext, inputParams);
		asyncTask.execute(Services.SERVICE_DJ_PAYMENT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two checks below are independent, one for each request code.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Braintree
		if (requestCode == DROP_IN_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			String nonce = data.getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
			postNonceToServer(nonce);
		}
		
		// For this request code, returned data means a payment nonce to send with the stored
		// amount; no data means checkout, but only if the doCheckOut argument was true.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String paymentToken = data.getStringExtra("payment-method-nonce");
				callDJPaymentWS(mAmount, paymentToken);
			} else if (mParamDoCheckOut) {
				doCheckOut();
			}
		}
		
	}
	
	/**
	 * Redirects badge updates to the action bar's menu button created in setActionBar.
	 */
	@Override
	public void updateBadge(String notifBadgeCount) {
		super.updateBadge(mMenuButton, notifBadgeCount);
	}

}
