/*
 * Lets the user pay to move up in a queue. It shows the current position, offers how many places
 * to move up, asks the server for the fee and runs a Braintree drop-in payment. In onCreateView,
 * getParams reads the arguments, then showData fills the spinner and fetches the fee for one
 * place. Picking another count fetches the fee again and stores the fee and bump request id, which
 * the later payment post sends. Pressing the bump button gets a client token and opens the
 * drop-in; onActivityResult passes its nonce to postNonceToServer, and success leads to
 * NowPerformingFragment with the same arguments.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.dropin.Customization;
import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BumpFragment extends BaseFragment implements OnClickListener {
	
	private View mRootView = null;
	private Context mActivityContext = null;
	
	private TextView mMoveUpLabel = null;
	private TextView mPositionsLabel = null;
	private TextView mCurrentlyLabel = null;
	private TextView mInLineLabel = null;
	private TextView mPositionsBump = null;
	private TextView mPositionNoLabel = null;
	private TextView mCurrentPositionsLabel = null;
	private TextView mFeeToBump = null;
	private Spinner mPositionsSpinner = null;
	private ImageButton mBumpMeButton = null;
	
	/**
	 * -1 marks a missing "position" argument, and getParams is the only place that checks it.
	 */
	private int mParamPosition = -1;
	/**
	 * Read with no default, so a missing "userPosition" gives 0.
	 */
	private int mParamUserPosition = -1;
	private String mParamQueueId = null;
	/**
	 * Filled, together with mBumpFee, by the latest successful fee lookup and sent with the
	 * payment. Both stay empty until then.
	 */
	private String mBumpRequestID = "";
	private String mBumpFee = "";
	/**
	 * A 1-based count of places to move up, sent as "position" to the fee service.
	 */
	private int mPositionToBumpBy = 0;

	private final int REQUEST_CODE = 135;
	/**
	 * Static, so the token from the last successful request is shared by every instance.
	 * launchDropIn reads it.
	 */
	private static String clientToken = null;
	private static final int DROP_IN_REQUEST = 100;

    private ProgressDialog mLoading;
	
	/**
	 * The order matters. getParams must fill the arguments before showData uses the user position,
	 * and initView must bind the views before showData writes to them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		// Cleared in onDestroy, so MainActivity's static activeFragment points at this fragment
		// only while it exists.
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_bump, container, false);
		getParams();
		setActionBar();
		initView();
		showData();
		
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setActiveFragment(null);
	}
	
	private void initView() {
		mMoveUpLabel = (TextView) mRootView.findViewById(R.id.moveUpLabel);
		mPositionsLabel = (TextView) mRootView.findViewById(R.id.positionsLabel);
		mCurrentlyLabel = (TextView) mRootView.findViewById(R.id.currentlyLabel);
		mInLineLabel = (TextView) mRootView.findViewById(R.id.inLineLabel);
		mPositionsBump = (TextView) mRootView.findViewById(R.id.positionsBump);
		mPositionNoLabel = (TextView) mRootView.findViewById(R.id.positionNoLabel);
		mCurrentPositionsLabel = (TextView) mRootView.findViewById(R.id.currentPositionsLabel);
		mFeeToBump = (TextView) mRootView.findViewById(R.id.feeToBump);
		mPositionsSpinner = (Spinner) mRootView.findViewById(R.id.positionsSpinner);
		mBumpMeButton = (ImageButton) mRootView.findViewById(R.id.bumpMeButton);
		mBumpMeButton.setOnClickListener(this);
		
		mMoveUpLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mPositionsLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mCurrentlyLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mInLineLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mPositionsBump.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mPositionNoLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mCurrentPositionsLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mFeeToBump.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		
		mPositionsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner index is 0-based and the list holds 1, 2, 3 and so on, so index 2
				// means moving up 3 places. Selections are ignored while the spinner's tag is
				// non-null; showData clears the tag 500 ms after setting the adapter.
				if(mPositionsSpinner.getTag() == null) {
					mPositionToBumpBy = position + 1;
					getBumpFee();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.e(">>>", "Pos " + mPositionToBumpBy);
			}
		});
	}
	
	/**
	 * A missing bundle or a missing "position" shows a message but does not stop creation. The
	 * other fields then keep their defaults.
	 */
	private void getParams() {
		Bundle bundle = getArguments();
		if(bundle == null) {
			Utils.showDataNotReceivedMessage(mActivityContext);
		}
		else {
			mParamPosition = bundle.getInt("position", -1);
			mParamUserPosition = bundle.getInt("userPosition");
			mParamQueueId = bundle.getString("queue_id");
			
			if(mParamPosition == -1)
				Utils.showDataNotReceivedMessage(mActivityContext);
		}
	}
	
	/**
	 * This fragment's own button field, separate from BaseFragment's private one. The overriding
	 * updateBadge(String) below badges this button.
	 */
	private ImageView mMenuButton = null;
	public void setActionBar() {
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View customView = inflater.inflate(R.layout.action_bar_common, null);

		mMenuButton =  ((ImageView) customView.findViewById(R.id.menuButton));
		ImageView backButton = ((ImageView) customView.findViewById(R.id.backButton));
		
		// The menu button starts INVISIBLE, and BaseFragment.updateBadge only badges visible
		// buttons.
		mMenuButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		
		mMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.hideKeyboard(view);
				((MainActivity)getActivity()).toggleMenu();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
			}
		});
		
		TextView titleView = ((TextView) customView.findViewById(R.id.title));
		titleView.setText(R.string.titleBumpRequest);
		titleView.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		
		getActivity().getActionBar().setCustomView(customView);
	}
	
	private void showData() {
		// For example, at position 5 the user can reach position 4, so the spinner lists 1 to 4
		// places; at position 1 the list is empty. mParamUserPosition must be at least 1 for the
		// array below to be created.
		int positionToBumpUpTo = mParamUserPosition - 1;
		mPositionToBumpBy = 1;
		
		mCurrentPositionsLabel.setText(String.valueOf(mParamUserPosition));
		mPositionNoLabel.setText(String.valueOf(positionToBumpUpTo));

		Integer[] bumpPositions = new Integer[positionToBumpUpTo];
		for(int i= 0; i < positionToBumpUpTo; i++) {
			bumpPositions[i] = i+1;
		}
		ArrayAdapter<Integer> bumpPositionsArrayAdapter = new ArrayAdapter<Integer>(
				mActivityContext, android.R.layout.simple_spinner_dropdown_item, bumpPositions);

		mPositionsSpinner.setAdapter(bumpPositionsArrayAdapter);
		
		// Clears the spinner tag after a short delay
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPositionsSpinner.setTag(null);
			}
		}.start();

		// The first fee request is for one place, matching the mPositionToBumpBy set above.
		getBumpFee();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bumpMeButton:{
				doBump();
				break;
			}
			default:
				Utils.showNotAvailableMessage(mActivityContext);
				break;
		}
	}
	
	private void doBump() {
		if(Utils.isConnected(mActivityContext, true)) {
			// The dialog cannot be cancelled, so only safelyCloseLoadingView closes it. The token
			// callbacks call it on both success and failure.
			mLoading = ProgressDialog.show(mActivityContext, "loading...", "loading...", true, false);
			getBraintreeToken();
		}
	}
	private void getBraintreeToken()
	{
		//This method uses a library called Loopj to call our back end

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("derp", Constants.MERCHANT_SECRET);
		params.put("customerId", Constants.userId);
		params.put("firstName", Constants.firstName);
		params.put("lastName", Constants.lastName);


		// On success, the whole response body is taken as the client token and the drop-in opens
		// at once.
		client.post(Constants.WS_URL + "/client_token", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				safelyCloseLoadingView();
				showDialog("Unable to retrieve client token.");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				safelyCloseLoadingView();
				clientToken = responseString;

				launchDropIn();
			}
		});
	}

	public void launchDropIn()
	{
		Customization customization = new Customization.CustomizationBuilder()
				.submitButtonText("PAY")
				.build();

		// The extras carry the token and a customization whose submit button reads PAY. The result
		// comes back through onActivityResult with DROP_IN_REQUEST.
		Intent intent = new Intent(mActivityContext, BraintreePaymentActivity.class)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken)
				.putExtra("com.braintreepayments.api.dropin.EXTRA_CUSTOMIZATION", customization);
		startActivityForResult(intent, DROP_IN_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled payments and other request codes are ignored, and so is a missing result
		// Intent.
		if (requestCode == DROP_IN_REQUEST && resultCode == Activity.RESULT_OK)
		{
			if(data == null)
				return;
			String nonce = data.getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
			System.out.print("i MADE IT EHERE too");
			System.out.print("i MADE IT EHERE ");
			//Send nonce to server
			postNonceToServer(nonce);

		}
	}

	void postNonceToServer(String nonce)
	{
		// The club and DJ ids come from the first club in JSONParser's data and that club's first
		// DJ; getBumpFee does the same lookup.
		String clubID = JSONParser.getClubData().get(0).getId();
		String djID = JSONParser.getClubData().get(0).getDjList().get(0).getId();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("clubId", clubID);
		params.put("queueId", mParamQueueId);
		params.put("userId", Constants.userId);
		params.put("djId", djID);
		params.put("amount", mBumpFee);
		// The selected spinner value is the count of places, the same one whose fee was last
		// fetched when the user chose it.
		params.put("position", mPositionsSpinner.getSelectedItem().toString());
		params.put("bumpRequestId", mBumpRequestID);
		params.put("derp", Constants.MERCHANT_SECRET);

		//Put the nonce in here
		params.put("paymentMethodNonce", nonce);


		client.post(Constants.WS_URL + "/bump", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				String responseStr;
				try {
					// If the reply has no "response" string, a generic thanks is shown instead, so
					// the reply is still treated as a success.
					responseStr = response.getString("response");
				} catch (JSONException e) {
					e.printStackTrace();
					responseStr = "Success! Thank you.";
				}

				Utils.showInfoMessage(mActivityContext, responseStr, new DialogActionCallback() {
					@Override
					public void doOnPositive() {
						// The fragment may be detached by the time the dialog's button is pressed.
						if (getActivity() == null)
							return;
						Fragment fragment = new NowPerformingFragment();
						fragment.setArguments(getArguments());
						((MainActivity)getActivity()).switchContent(fragment, false);
					}

					@Override
					public void doOnNegative() {

					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showDialog("Unable to perform bump!");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				showDialog("Unable to perform bump!");
			}
		});

	}

	/**
	 * Checks both null and isShowing, so it can run when no dialog was opened or it is already
	 * closed.
	 */
	private void safelyCloseLoadingView() {
		if(mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	private void showDialog(String message) {
		new AlertDialog.Builder(mActivityContext)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Sends the nonce, the fee, the request id and the session token through CommonAsyncTask to
	 * SERVICE_PAYMENT. If the response cannot be parsed, a failure message is shown; otherwise the
	 * server's message is shown, and OK moves to NowPerformingFragment as in postNonceToServer.
	 */
	private void callBumpPaymentWS(String nonce) {
		String clubID = JSONParser.getClubData().get(0).getId();
		String djID = JSONParser.getClubData().get(0).getDjList().get(0).getId();

		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();

		inputParams.add(new BasicNameValuePair("amount", mBumpFee));
		inputParams.add(new BasicNameValuePair("bump_request_id", mBumpRequestID));
		inputParams.add(new BasicNameValuePair("club_id", clubID));
		inputParams.add(new BasicNameValuePair("dj_id", djID));
		inputParams.add(new BasicNameValuePair("payment-method-nonce", nonce));
		inputParams.add(new BasicNameValuePair("payment_type", "CreditCard"));
		inputParams.add(new BasicNameValuePair("position", "" + mPositionsSpinner.getSelectedItem().toString()));
		inputParams.add(new BasicNameValuePair("queue_id", mParamQueueId));
		inputParams.add(new BasicNameValuePair("token", Constants.token));

		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(new ServiceCallback() {
			@Override
			public void onTaskDone(String serviceResponse) {
				ResponseInfo responseInfo = Utils.getResponse(serviceResponse);
				if(responseInfo == null) {
					Utils.showInfoMessage(mActivityContext, "Unable to bump.");
				} else {
					Utils.showInfoMessage(mActivityContext, "" + responseInfo.getMessage(), new DialogActionCallback() {
						@Override
						public void doOnPositive() {
							if (getActivity() == null)
								return;
							Fragment fragment = new NowPerformingFragment();
							fragment.setArguments(getArguments());
							((MainActivity)getActivity()).switchContent(fragment, false);
						}

						@Override
						public void doOnNegative() {
						}
					});
				}
			}
		}, mActivityContext, inputParams);
		commonAsyncTask.execute(Services.SERVICE_PAYMENT);
	}

	private void getBumpFee() {
		// Runs only when Utils.isConnected reports a connection. The fee and request id then keep
		// their previous values.
		if(Utils.isConnected(mActivityContext, true)) {
			Log.e(">>>", "BumpPosition: " + mPositionToBumpBy);
			String clubID = JSONParser.getClubData().get(0).getId();
			String djID = JSONParser.getClubData().get(0).getDjList().get(0).getId();

			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();

			inputParams.add(new BasicNameValuePair("club_id", clubID));
			inputParams.add(new BasicNameValuePair("dj_id", djID));
			inputParams.add(new BasicNameValuePair("position", String.valueOf(mPositionToBumpBy)));
			inputParams.add(new BasicNameValuePair("queue_id", mParamQueueId));
			inputParams.add(new BasicNameValuePair("token", Constants.token));

			CommonAsyncTask commonAsyncTask = new CommonAsyncTask(new ServiceCallback() {
				@Override
				public void onTaskDone(String serviceResponse) {
					// The screen may have been left before the fee arrived.
					if(getActivity() == null)
						return;
					ResponseInfo responseInfo = Utils.getResponse(serviceResponse);
					// A null parse or an error status shows a message and keeps the previous fee
					// and request id.
					if(responseInfo == null || Constants.STATUS_ERROR.equals(responseInfo.getStatus())) {
						Utils.showInfoMessage(mActivityContext, "Unable to calculate bump fee.");
					} else {
						JSONObject jsonObj = null;
						try {
							// The request id sits in the raw JSON rather than in ResponseInfo, so
							// the response is parsed a second time to read it. optString returns
							// an empty string when the key is absent.
							jsonObj = new JSONObject(serviceResponse);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mBumpRequestID = jsonObj.optString("bump_request_id");
						mBumpFee = responseInfo.getData();
						
						// The label shows the localized prefix followed by the fee string exactly
						// as the server sent it.
						mFeeToBump.setText(getString(R.string.labelBumpFee) + mBumpFee);
					}
				}
			}, mActivityContext, inputParams);
			commonAsyncTask.execute(Services.SERVICE_BUMPFEECALCULATE);
		}
	}

	/**
	 * Overrides the base version, which would badge BaseFragment's own mMenuButton, so badges go
	 * to this fragment's button instead.
	 */
	@Override
	public void updateBadge(String updates) {
		super.updateBadge(mMenuButton, updates);
	}
}
