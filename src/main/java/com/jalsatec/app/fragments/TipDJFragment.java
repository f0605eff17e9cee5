/*
 * Shows the current club and its first DJ, and lets the user rate, follow or unfollow, tip, or
 * open the queue. The club comes from the first entry of JSONParser.getClubData(), and the queue
 * comes from QueueListParser. onCreateView reads the arguments before building the views and
 * filling them, because showClubInfo needs both mClubInfo and the looked-up views. A tip goes
 * through doTipDJ, which fetches a Braintree client token from WS_URL/client_token, starts the
 * drop-in payment screen with a cart built from mAmount, and receives the nonce in
 * onActivityResult. postNonceToServer then sends that nonce to WS_URL/payDj. Follow, rate, review
 * and checkout requests go through CommonAsyncTask with the session token from Constants.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.dropin.Customization;
import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.LineItem;
import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.DJInfo;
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

public class TipDJFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Request code handed to startActivityForResult in launchDropIn; onActivityResult posts the
	 * nonce only for this code with RESULT_OK and a non-null intent.
	 */
	private static final int DROP_IN_REQUEST = 100;
	/**
	 * Static, so every instance of this fragment shares it; each successful token fetch overwrites
	 * it just before launchDropIn reads it.
	 */
	private static String clientToken = null;

	private View mRootView = null;
	private Context mActivityContext = null;
	private TextView mUAtLabel = null;
	private TextView mClubName = null;
	private TextView mAddressLabel = null;
	private TextView mFollowDJ = null;
	private CircularImageView mDjPic = null;
	private ImageView mQIcon = null;
	private ImageButton mTip5dButton = null;
	private ImageButton mTip10dButton = null;
	private ImageButton mTip20dButton = null;
	private ImageButton mTipOtherButton = null;
	private ImageView mTonightsDJ = null;
	private CircularImageView mProfPic = null;
	private TextView mDjName = null;
	private RatingBar mRatingBar = null;

	/**
	 * -1 is the sentinel for a missing "position" argument; getParams stops early when it stays
	 * -1.
	 */
	private int mParamPosition = -1;
	/**
	 * Stays null when the arguments are missing, and then showClubInfo shows nothing; the follow,
	 * rate, review and checkout requests all read the first DJ through it.
	 */
	private ClubInfo mClubInfo = null;
	private String mParamReviewDescription = null;
	private float mParamReviewRating = -1f;
	/**
	 * "1" is treated as following in every comparison in this class; showClubInfo and the follow
	 * reply overwrite it with the DJ's trimmed or returned value.
	 */
	private String mDjFollowStatus = "1";

	private String mParamDescription = null;
	private float mParamRating = -1f;
	/**
	 * Tip amount as a string such as "5"; it goes unchanged into the cart prices and into the
	 * payDj and payment requests.
	 */
	private String mAmount = null;
	private ImageView mMenuButton = null;
	/**
	 * Dismissed by safelyCloseLoadingView only when it is non-null and showing.
	 */
	private ProgressDialog mLoading;

	/**
	 * Read from the "doCheckOut" argument; onActivityResult uses it when request code 123 returns
	 * RESULT_OK without an intent.
	 */
	private boolean mParamDoCheckOut = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Kept as the context for dialogs, fonts and requests, including inside the asynchronous
		// callbacks below.
		mActivityContext = getActivity();
		// Paired with setActiveFragment(null) in onDestroy.
		setActiveFragment(this);

		mRootView = inflater.inflate(R.layout.fragment_tip_dj, container, false);

		// Must run before showClubInfo, which returns at once while mClubInfo is still null.
		getParams();
		setActionBar();
		// Views must be looked up before showClubInfo writes text, ratings and images into them.
		initView();
		showClubInfo();

		// mMenuButton is only assigned in setActionBar, so the badge update has to come after it.
		updateBadge(mMenuButton, Constants.notifBadgeCount);

		return mRootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		setActiveFragment(null);
	}

	private void initView()
	{
		mUAtLabel = (TextView) mRootView.findViewById(R.id.uAtLabel);
		mClubName = (TextView) mRootView.findViewById(R.id.clubName);
		mAddressLabel = (TextView) mRootView.findViewById(R.id.addressLabel);
		mFollowDJ = (TextView) mRootView.findViewById(R.id.followDJ);

		mQIcon = (ImageView) mRootView.findViewById(R.id.qIcon);
		mDjPic = (CircularImageView) mRootView.findViewById(R.id.djPic);

		mTip5dButton = (ImageButton) mRootView.findViewById(R.id.tip5dButton);
		mTip10dButton = (ImageButton) mRootView.findViewById(R.id.tip10dButton);
		mTip20dButton = (ImageButton) mRootView.findViewById(R.id.tip20dButton);
		mTipOtherButton = (ImageButton) mRootView.findViewById(R.id.tipOtherButton);

		mTonightsDJ = (ImageView) mRootView.findViewById(R.id.tonightsDJ);
		mProfPic = (CircularImageView) mRootView.findViewById(R.id.profPic);
		mDjName = (TextView) mRootView.findViewById(R.id.djName);

		mRatingBar = (RatingBar) mRootView.findViewById(R.id.ratingBar);

		mUAtLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mClubName.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_900));
		mAddressLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mFollowDJ.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mDjName.setTypeface(setFont(Constants.FONT_900));

		mFollowDJ.setOnClickListener(this);

		mTip5dButton.setOnClickListener(this);
		mTip10dButton.setOnClickListener(this);
		mTip20dButton.setOnClickListener(this);
		mTipOtherButton.setOnClickListener(this);
		mQIcon.setOnClickListener(this);

		// Only changes made by the user trigger a request, so mRatingBar.setRating in showClubInfo
		// does not post a rating back to the server.
		mRatingBar.setOnRatingBarChangeListener(
				new RatingBar.OnRatingBarChangeListener()
				{
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
												boolean fromUser)
					{
						if (fromUser)
						{
							// The cast drops the fraction, so 3.5 stars is sent as 3.
							doRate((int) rating);
						}
					}
				});
	}

	private void getParams()
	{
		Bundle args = getArguments();

		// Without arguments every field keeps its default, and mClubInfo stays null.
		if (args == null)
		{
			Utils.showDataNotReceivedMessage(mActivityContext);
			return;
		}

		// The position only needs to be present; it is never used to pick a club.
		mParamPosition = args.getInt("position", -1);
		if (mParamPosition == -1)
		{
			Utils.showDataNotReceivedMessage(mActivityContext);
			return;
		}
		// Bundle.getString returns null and Bundle.getFloat returns 0 for missing keys, so a
		// missing description or rating leaves null or 0.
		try
		{
			mParamDescription = args.getString("description");
			mParamRating = args.getFloat("rating");

			mParamDoCheckOut = args.getBoolean("doCheckOut");
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}

		// Always the first parsed club, whatever the position argument holds.
		mClubInfo = JSONParser.getClubData().get(0);

		// The review fields take the same "description" and "rating" arguments as the fields
		// above.
		mParamReviewDescription = args.getString("description");
		mParamReviewRating = args.getFloat("rating");
	}

	private void setActionBar()
	{
		// Replaces all display options with custom-view only, which hides the default title and
		// home icon.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = getActivity().getLayoutInflater();
		View customView = inflator.inflate(R.layout.action_bar_common, null);

		mMenuButton = (ImageView) customView.findViewById(R.id.menuButton);
		ImageView backButton = (ImageView) customView.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		// The menu button is hidden but still wired, so updateBadge and the toggle keep a valid
		// view.
		mMenuButton.setVisibility(View.INVISIBLE);
		mMenuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).toggleMenu();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back simply pops this screen off the fragment back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		TextView titleView = (TextView) customView.findViewById(R.id.title);
		// Name formatting can throw; on ArrayIndexOutOfBoundsException the title falls back to the
		// first name alone, and on a NullPointerException the title is left as inflated.
		try
		{
			titleView.setText(Utils.getFormattedFirstLastName(Constants.firstName, Constants.lastName));
		}
		catch (NullPointerException npe)
		{
			Log.e(">>>", "NPE while setting first name, last name of ActionBar.");
			npe.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			exception.printStackTrace();
			titleView.setText(Constants.firstName);
		}
		titleView.setTypeface(setFont(Constants.FONT_700));

		final CircularImageView socialProfPic = (CircularImageView) customView.findViewById(R.id.socialProfPic);
		socialProfPic.setVisibility(View.VISIBLE);

		// Null or blank URLs skip loading, so the view keeps whatever the layout gives it.
		if (Constants.userProfilePicURL != null && !Constants.userProfilePicURL.trim().isEmpty())
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.blank_user_image)
					.showImageForEmptyUri(R.drawable.blank_user_image)
					.showImageOnFail(R.drawable.blank_user_image)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			ImageLoader.getInstance().displayImage(Constants.userProfilePicURL, socialProfPic, options);
		}

		socialProfPic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).showMyProfile();
			}
		});

		// Installed last, once every listener and image request is attached.
		getActivity().getActionBar().setCustomView(customView);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.qIcon:
				// Opens the queue only when QueueListParser holds a non-null first entry.
				viewTheQueue();
				break;
			case R.id.followDJ:
				String message;
				String djName = null;
				try
				{
					djName = mClubInfo.getDjList().get(0).getFirstName()
							+ " "
							+ mClubInfo.getDjList().get(0).getLastName();
				}
				catch (NullPointerException npe)
				{
					npe.printStackTrace();
				}
				if ("1".equals(mDjFollowStatus))
					message = getString(R.string.msgUnfollowDJ);
				else
					message = getString(R.string.msgFollowDJ);

				message.replace("%", djName);

				// The request reads the DJ's stored follow flag itself and asks for the opposite
				// state.
				followUnfollowDJ();
				break;
			// Preset tips pass whole-dollar strings, for example "10" for the middle button.
			case R.id.tip5dButton:
				doTipDJ("5");
				break;
			case R.id.tip10dButton:
				doTipDJ("10");
				break;
			case R.id.tip20dButton:
				doTipDJ("20");
				break;
			case R.id.tipOtherButton:
				// The same arguments are handed on so the other-amount screen sees the same club
				// data.
				Fragment fragment = new TipDJOtherAmountFragment();
				fragment.setArguments(getArguments());
				((MainActivity) mActivityContext).switchContent(fragment, true);
				break;
			default:
				Utils.showNotAvailableMessage(mActivityContext);
				break;
		}
	}

	private void viewTheQueue()
	{
		ArrayList<QueueInfo> queueList = QueueListParser.getQueueList();
		// A null or empty list counts as missing data, while a list whose first entry is null
		// counts as an empty queue.
		if (queueList == null || queueList.size() == 0)
		{
			Utils.showDataNotReceivedMessage(mActivityContext);
			return;
		}
		QueueInfo queueInfo = queueList.get(0);

		if (queueInfo == null)
		{
			Utils.showInfoMessage(mActivityContext, R.string.msgQIsEmpty);
		}
		else
		{
			Fragment fragment = new NowPerformingFragment();
			// The current arguments travel on to the queue screen unchanged.
			fragment.setArguments(getArguments());
			((MainActivity) getActivity()).switchContent(fragment, true);
		}
	}

	private void doRate(int rating)
	{
		// isConnected with true returns false when offline and the rating is dropped.
		if (!Utils.isConnected(mActivityContext, true))
		{
			return;
		}

		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
		inputParams.add(new BasicNameValuePair("token", Constants.token));
		// Rates the first DJ of the club, so mClubInfo must be set and hold at least one DJ.
		inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
		inputParams.add(new BasicNameValuePair("rating", String.valueOf(rating)));

		ServiceCallback serviceCallback = new ServiceCallback()
		{
			@Override
			public void onTaskDone(String response)
			{
				// Only an empty or null reply is reported; any other reply body is accepted
				// without being read.
				if (response == null || response.isEmpty())
				{
					Utils.showDataNotReceivedMessage(mActivityContext);
					return;
				}

			}
		};
		new CommonAsyncTask(serviceCallback, mActivityContext, inputParams)
		.execute(Services.SERVICE_DJRATING);
	}

	/**
	 * Fills the same views as showClubInfo, but parses the rating without a blank check or
	 * fallback and loads images without placeholders.
	 */
	private void showInfo()
	{
		if (mClubInfo == null)
			return;

		String clubName = mClubInfo.getName().trim();

		if (clubName == null || clubName.isEmpty())
		{
			mUAtLabel.setVisibility(View.INVISIBLE);
			mClubName.setVisibility(View.INVISIBLE);
			mAddressLabel.setVisibility(View.INVISIBLE);
			mFollowDJ.setVisibility(View.INVISIBLE);
			mDjName.setVisibility(View.INVISIBLE);

			mDjPic.setVisibility(View.INVISIBLE);
			mProfPic.setVisibility(View.INVISIBLE);

			return;
		}

		mClubName.setText(clubName);

		String comma = getString(R.string.commaWithSpace);
		String address = mClubInfo.getAddress().trim();
		String city = mClubInfo.getCity().trim();
		String state = mClubInfo.getState().trim();
		String zip = mClubInfo.getZip().trim();
		// Parts are joined with the commaWithSpace string, with no check for blank parts.
		mAddressLabel.setText(address + comma + city + comma + state + comma + zip);

		String djFirstName = mClubInfo.getDjList().get(0).getFirstName().trim();
		String djLastName = mClubInfo.getDjList().get(0).getLastName().trim();

		mFollowDJ.setText(getString(R.string.djname)
				+ djFirstName + " " + djLastName);

		mDjName.setText(getString(R.string.djname2)
					+ djFirstName + " " + djLastName);

		String djRatingString = mClubInfo.getDjList().get(0)
				.getDjRating();
		Float djRating = Float.parseFloat(djRatingString);
		mRatingBar.setRating(djRating);

		String pictureUrl = mClubInfo.getDjList().get(0)
				.getProfileImage();
		if (pictureUrl != null && !pictureUrl.isEmpty())
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			ImageLoader.getInstance().displayImage(pictureUrl, mDjPic, options);
			ImageLoader.getInstance().displayImage(pictureUrl, mProfPic, options);
		}


		mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ();
		mDjFollowStatus = mDjFollowStatus.trim();
		if ("1".equalsIgnoreCase(mDjFollowStatus)) // "Following"
		{
			mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btnunfollowsmall, 0);
		}
		else
		{
			mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btnfollowsmall, 0);
		}
	}

	private void showClubInfo()
	{
		// With no club data from the arguments, the views keep their layout defaults.
		if (mClubInfo == null)
			return;
		String clubName = mClubInfo.getName().trim();
		// A blank name hides the club and DJ text and pictures; the rating bar and tip buttons
		// stay visible.
		if (clubName == null || clubName.isEmpty())
		{
			mUAtLabel.setVisibility(View.INVISIBLE);
			mClubName.setVisibility(View.INVISIBLE);
			mAddressLabel.setVisibility(View.INVISIBLE);
			mFollowDJ.setVisibility(View.INVISIBLE);
			mDjName.setVisibility(View.INVISIBLE);

			mDjPic.setVisibility(View.INVISIBLE);
			mProfPic.setVisibility(View.INVISIBLE);
			return;
		}
		mClubName.setText(clubName);

		String comma = getString(R.string.commaWithSpace);
		String address = mClubInfo.getAddress().trim();
		String city = mClubInfo.getCity().trim();
		String state = mClubInfo.getState().trim();
		String zip = mClubInfo.getZip().trim();

		// For example "12 Main St", "Springfield", "IL" and "62701" become those four parts joined
		// in that order by the commaWithSpace resource.
		mAddressLabel.setText(address + comma + city + comma + state
				+ comma + zip);

		String djFirstName = mClubInfo.getDjList().get(0).getFirstName()
				.trim();
		String djLastName = mClubInfo.getDjList().get(0).getLastName()
				.trim();

		// The same first and last name is shown twice, each after its own label resource.
		mFollowDJ.setText(getString(R.string.djname)
				+ djFirstName + " " + djLastName);
		mDjName.setText(getString(R.string.djname2)
					+ djFirstName + " " + djLastName);

		String djRatingString = mClubInfo.getDjList().get(0)
				.getDjRating();
		// A blank rating becomes "0". Any parse failure keeps 0.0f, so "4.5" shows four and a half
		// stars and "abc" shows none.
		if (djRatingString == null || djRatingString.trim().isEmpty())
			djRatingString = "0";
		Float djRating = 0.0f;
		try
		{
			djRating = Float.parseFloat(djRatingString);
		}
		catch (NumberFormatException exception)
		{
			exception.printStackTrace();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		// Set in code, so the fromUser check in initView keeps it from being sent as a new rating.
		mRatingBar.setRating(djRating);

		String pictureUrl = mClubInfo.getDjList().get(0)
				.getProfileImage();
		if (pictureUrl != null && !pictureUrl.isEmpty())
		{
			// The placeholder image is used while loading, for an empty URI and on failure, for
			// both picture views.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.showImageOnLoading(R.drawable.blank_user_image)
					.showImageForEmptyUri(R.drawable.blank_user_image)
					.showImageOnFail(R.drawable.blank_user_image)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(pictureUrl, mDjPic,
					options);
			ImageLoader.getInstance().displayImage(pictureUrl, mProfPic,
					options);
		}

		// Exactly "1" (case-insensitive) shows the unfollow icon; any other value shows the follow
		// icon.
		mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ().trim();
		if ("1".equalsIgnoreCase(mDjFollowStatus)) // "Following"
		{
			mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.btnunfollowsmall, 0);
		}
		else
		{
			mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.btnfollowsmall, 0);
		}
	}

	private void followUnfollowDJ()
	{
		if (!Utils.isConnected(mActivityContext, true))
		{
			return;
		}

		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
		// Reads the flag from the club model rather than the field, so a value set by an earlier
		// reply is used if it was written back.
		mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ();
		inputParams.add(new BasicNameValuePair(
				"djId", mClubInfo.getDjList().get(0).getId()));
		inputParams.add(new BasicNameValuePair("token", Constants.token));
		// Sends the opposite state, so "1" becomes status "0" and anything else becomes "1".
		if ("1".equals(mDjFollowStatus))
			inputParams.add(new BasicNameValuePair("status", "0"));
		else
			inputParams.add(new BasicNameValuePair("status", "1"));

		ServiceCallback serviceCallback = new ServiceCallback()
		{
			@Override
			public void onTaskDone(String response)
			{
				if (response == null || response.isEmpty())
				{
					Utils.showDataNotReceivedMessage(mActivityContext);
					return;
				}

				// A reply whose status is not success leaves the icon and model unchanged, without
				// a message.
				ResponseInfo info = Utils.getResponse(response);
				String status = (info == null) ? null : info.getStatus();
				if (!Constants.STATUS_SUCCESS.equalsIgnoreCase(status))
				{
					return;
				}

				JSONObject responseJSON = null;
				try
				{
					responseJSON = new JSONObject(response);
				}
				catch (JSONException exception)
				{
					exception.printStackTrace();
				}

				// The reply's djFollow value becomes the new state; optString yields "" when the
				// key is absent, which then shows the follow icon.
				mDjFollowStatus = responseJSON.optString("djFollow");
				mClubInfo.getDjList().get(0)
						.setFollowingThisDJ(
								mDjFollowStatus);

				// Also written to the shared parsed club data, so screens that read it later see
				// the new state.
				JSONParser.getClubData().get(0).getDjList()
						.get(0).setFollowingThisDJ(mDjFollowStatus);

				if ("1".equalsIgnoreCase(mDjFollowStatus)) // "Following"
				{
					mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.btnunfollowsmall, 0);
				}
				else
				{
					mFollowDJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.btnfollowsmall, 0);
				}
			}
		};
		new CommonAsyncTask(serviceCallback, mActivityContext, inputParams)
		.execute(Services.SERVICE_FOLLOWDJ);
	}

	private void doTipDJ(String amount)
	{
		// Offline taps do nothing, because isConnected with true returns false.
		if (Utils.isConnected(mActivityContext, true))
		{
			getBraintreeToken();
			// The token request completes later in its own callback, so mAmount is already set
			// when launchDropIn builds the cart.
			mAmount = amount;
		}
	}

	/**
	 * Builds a cart with one line of quantity 1 whose unit and total price both equal mAmount in
	 * USD; "20" gives a total of 20 USD.
	 */
	private Cart getAndroidPayCart()
	{
		final String totalPrice = mAmount;

		return Cart.newBuilder()
				.setCurrencyCode("USD")
				.setTotalPrice(totalPrice)
				.addLineItem(
						LineItem.newBuilder()
								.setCurrencyCode("USD")
								.setDescription("Description")
								.setQuantity("1")
								.setUnitPrice(totalPrice)
								.setTotalPrice(totalPrice)
								.build())
				.build();
	}

	private void getBraintreeToken()
	{
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		// The request carries the merchant value and the user id and names from Constants.
		params.put("derp", Constants.MERCHANT_SECRET);
		params.put("customerId", Constants.userId);
		params.put("firstName", Constants.firstName);
		params.put("lastName", Constants.lastName);
		client.post(Constants.WS_URL + "/client_token", params, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// On failure no payment screen opens; the user only sees the dialog.
				safelyCloseLoadingView();
				showDialog("Unable to retrieve client token.");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				safelyCloseLoadingView();
				// The raw response body is used as the client token, with no parsing.
				TipDJFragment.clientToken = responseString;
				launchDropIn();
			}
		});
	}

	public void launchDropIn()
	{
		Customization customization = new Customization.CustomizationBuilder()
				.submitButtonText("PAY")
				.build();

		// Passes the client token, a "PAY" submit label, the cart and the billing-agreement flag
		// to the drop-in activity.
		Intent intent = new Intent(mActivityContext, BraintreePaymentActivity.class)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CUSTOMIZATION", customization)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CART", getAndroidPayCart())
				.putExtra("com.braintreepayments.api.dropin.EXTRA_ANDROID_PAY_IS_BILLING_AGREEMENT", true);
		// The result comes back to this fragment's onActivityResult under DROP_IN_REQUEST.
		startActivityForResult(intent, DROP_IN_REQUEST);
	}

	void postNonceToServer(String paymentMethodNonce)
	{
		// The ids come from the shared parsed club data, not from mClubInfo.
		String clubId = JSONParser.getClubData().get(0).getId();
		String djId = JSONParser.getClubData().get(0).getDjList().get(0).getId();

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("clubId", clubId);
		params.put("userId", Constants.userId);
		params.put("djId", djId);
		// mAmount is the value set by the last doTipDJ call.
		params.put("amount", mAmount);

		params.put("derp", Constants.MERCHANT_SECRET);
		params.put("paymentMethodNonce", paymentMethodNonce);

		// This handler delivers org.json objects, unlike the gigya JSONObject used elsewhere in
		// this class.
		client.post(Constants.WS_URL + "/payDj", params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				String message;
				try
				{
					// The server's "response" text is shown; if it is missing, a fixed thank-you
					// message is shown instead.
					message = response.getString("response");
				}
				catch (org.json.JSONException e)
				{
					e.printStackTrace();
					message = "Success! Thank you.";
				}
				Utils.showInfoMessage(mActivityContext, message, new DialogActionCallback()
				{
					@Override
					public void doOnPositive()
					{
						// The fragment may have been detached by the time the dialog is confirmed,
						// and then nothing happens.
						if (getActivity() == null)
							return;
						Fragment fragment = new NowPerformingFragment();
						fragment.setArguments(getArguments());
						((MainActivity) getActivity()).switchContent(fragment, false);
					}

					@Override
					public void doOnNegative()
					{

					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse)
			{
				// Covers failures that come with a JSON body; the server's "response" text is
				// preferred.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				String message;

				try
				{
					message = errorResponse.getString("response");
				}
				catch (org.json.JSONException | NullPointerException e)
				{
					// A reply without a JSON body (or none at all) comes with a null errorResponse.
					e.printStackTrace();
					message = ":( Unable to perform tip!";
				}

				showDialog(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// Covers failures whose body is not JSON, and shows a fixed message.
				super.onFailure(statusCode, headers, responseString, throwable);
				showDialog(":( Unable to perform tip!");
			}
		});
	}

	private void safelyCloseLoadingView()
	{
		// Calling this when the dialog is null or already hidden does nothing.
		if (mLoading != null && mLoading.isShowing())
		{
			mLoading.dismiss();
		}
	}

	private void showDialog(String message)
	{
		// The OK button only closes the dialog; it does not navigate.
		new AlertDialog.Builder(mActivityContext)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.show();
	}

	private void doSubmitReview(String description, String rating)
	{
		if (!Utils.isConnected(mActivityContext, true))
		{
			return;
		}

		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
		// Posts the review for the first DJ of the club together with the session token.
		inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
		inputParams.add(new BasicNameValuePair("description", description));
		inputParams.add(new BasicNameValuePair(
				"dj_id", mClubInfo.getDjList().get(0).getId()));
		inputParams.add(new BasicNameValuePair("rating", rating));
		inputParams.add(new BasicNameValuePair("token", Constants.token));

		ServiceCallback serviceCallback = new ServiceCallback()
		{
			@Override
			public void onTaskDone(String response)
			{
				// An empty reply reports the failure; any non-empty reply goes straight on to
				// doCheckOut without being checked.
				if (response == null || response.isEmpty())
				{
					Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToSubmitReview);
				}
				else
					doCheckOut();
			}
		};
		new CommonAsyncTask(serviceCallback, mActivityContext, inputParams)
		.execute(Services.SERVICE_REVIEW);
	}

	private void doCheckOut()
	{
		if (!Utils.isConnected(mActivityContext, true))
		{
			return;
		}

		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
		// Every flag is sent as "0", together with the club and first DJ ids.
		inputParams.add(new BasicNameValuePair("checkInStatus", "0"));
		inputParams.add(new BasicNameValuePair("clubId", mClubInfo.getId()));
		inputParams.add(new BasicNameValuePair("status", "0"));
		inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
		inputParams.add(new BasicNameValuePair("token", Constants.token));
		inputParams.add(new BasicNameValuePair("isLogOut", "0"));

		ServiceCallback serviceCallback = new ServiceCallback()
		{
			@Override
			public void onTaskDone(String response)
			{
				if (response == null || response.isEmpty())
				{
					Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToCheckOut);
				}
				else
				{
					JSONObject responseDoc = null;
					try
					{
						responseDoc = new JSONObject(response);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					// If parsing failed, the null document throws here, status stays null and the
					// failure message is shown.
					String status = null;
					try
					{
						status = responseDoc.optString("status");
					}
					catch (NullPointerException npe)
					{
						npe.printStackTrace();
					}
					// Only status "0" checked the user out; otherwise the club stays selected.
					if (!Constants.STATUS_SUCCESS.equals(status))
					{
						Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToCheckOut);
						return;
					}

					// Clear the stored club selection and return to the club search
					Utils.setPreferences(mActivityContext,
							"club_id", "");
					Utils.setPreferences(mActivityContext,
							"dj_id", "");
					Utils.setPreferences(mActivityContext,
							"lastSelectedClubIndex", "-1");
					// Matches the "-1" stored for lastSelectedClubIndex, so memory and preferences
					// agree that no club is selected.
					Constants.selectedClubIndex = -1;

					Fragment fragment = new FindMeFragment();
					fragment.setArguments(getArguments());

					((MainActivity) getActivity()).switchContent(fragment, false);

					// popBackStackImmediate with a null name and POP_BACK_STACK_INCLUSIVE pops
					// every entry on the back stack at once.
					getActivity().getSupportFragmentManager().popBackStackImmediate
							(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		};
		new CommonAsyncTask(serviceCallback, mActivityContext, inputParams)
		.execute(Services.SERVICE_CHECK_IN_OUT);
	}

	/**
	 * Replaces the content with WelcomeFragment and passes the current arguments along.
	 */
	private void goToWelcomeScreen()
	{
		Fragment fragment = new WelcomeFragment();
		fragment.setArguments(getArguments());

		((MainActivity) getActivity()).switchContent(fragment, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The drop-in result is used only when it succeeded and returned an intent.
		if (requestCode == DROP_IN_REQUEST && resultCode == Activity.RESULT_OK &&
				data != null)
		{
			String paymentMethodNonce = data.getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
			postNonceToServer(paymentMethodNonce);
		}

		// Request code 123 with RESULT_OK either sends the returned nonce to callDJPaymentWS, or,
		// with no intent, checks out when the doCheckOut argument was true. Since DROP_IN_REQUEST
		// is 100, at most one of the two branches runs.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK)
		{
			if (data != null)
			{
				String receivedNonce = data.getStringExtra("payment-method-nonce");
				callDJPaymentWS(mAmount, receivedNonce);
			}
			else if (mParamDoCheckOut)
			{
				doCheckOut();
			}
		}
	}
	private void callDJPaymentWS(String amount, String nonce)
	{
		final String clubId = JSONParser.getClubData().get(0).getId();
		final String djId = JSONParser.getClubData().get(0).getDjList().get(0).getId();

		// Sends the amount, the ids of the first club and DJ, the nonce, a CreditCard payment type
		// and the session token.
		ArrayList<NameValuePair> inputParams = new ArrayList<>();
		inputParams.add(new BasicNameValuePair("amount", amount));
		inputParams.add(new BasicNameValuePair("club_id", clubId));
		inputParams.add(new BasicNameValuePair("dj_id", djId));
		inputParams.add(new BasicNameValuePair("payment-method-nonce", nonce));
		inputParams.add(new BasicNameValuePair(
				"payment_type",
				"CreditCard"));
		inputParams.add(new BasicNameValuePair(
				"token",
				Constants.token));

		ServiceCallback serviceCallback = new ServiceCallback()
		{
			@Override
			public void onTaskDone(String response)
			{
				// An unreadable reply gives "Unable to continue."; otherwise the reply's message
				// is shown, and a null message appears as the text "null".
				ResponseInfo res =
						Utils.getResponse(response);
				if (res == null)
					Utils.showInfoMessage(mActivityContext,
							"Unable to continue.");
				else
					Utils.showInfoMessage(
							mActivityContext,
							"" + res.getMessage());
			}
		};

		new CommonAsyncTask(
				serviceCallback,
				mActivityContext,
				inputParams)
				.execute(Services.SERVICE_DJ_PAYMENT);
	}

	/**
	 * Sends badge updates to the hidden menu button of the custom action bar, which is null until
	 * setActionBar has run.
	 */
	@Override
	public void updateBadge(final String updates)
	{
		super.updateBadge(mMenuButton, updates);
	}
}
