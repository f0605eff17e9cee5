/*
 * Lets the user change their password: the three fields are read and checked on submit. The old
 * and new password are sent with the session token to the change-password service only when every
 * check passes and a connection is available. The reply arrives in a callback that shows the
 * server message and, on success, pops this screen off the back stack. The custom action bar's
 * back button also pops the back stack, after hiding the keyboard. The fragment registers itself
 * as the active fragment when its view is created and clears that in onDestroy.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.FocusChangeListener;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

	private View mRootView = null;
	private Context mActivityContext = null;
	private EditText mOldPasswordField = null;
	private EditText mNewPasswordField = null;
	private EditText mConfirmNewPasswordField = null;
	private ImageButton mSubmitButton = null;
	private ImageView mMenuButton = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		// Paired with setActiveFragment(null) in onDestroy, so the registration lasts from view
		// creation until this fragment is destroyed.
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_change_password,
				container, false);
		// initViews reads mRootView and mActivityContext, so it must run after the inflate and the
		// context assignment above.
		initViews();
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		setActiveFragment(null);
	}

	private void initViews() {
		setActionBar();
		mOldPasswordField = (EditText) mRootView
				.findViewById(R.id.oldPasswordField);
		mNewPasswordField = (EditText) mRootView
				.findViewById(R.id.newPasswordField);
		mConfirmNewPasswordField = (EditText) mRootView
				.findViewById(R.id.confirmPasswordField);
		mSubmitButton = (ImageButton) mRootView
				.findViewById(R.id.submitButton);
		mSubmitButton.setOnClickListener(this);
		// One listener instance is shared by all three password fields.
		FocusChangeListener focusLostListener = new FocusChangeListener();
		mOldPasswordField.setOnFocusChangeListener(focusLostListener);
		mNewPasswordField.setOnFocusChangeListener(focusLostListener);
		mConfirmNewPasswordField.setOnFocusChangeListener(focusLostListener);
		mOldPasswordField.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mNewPasswordField.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
		mConfirmNewPasswordField.setTypeface(Utils.setFont(mActivityContext,
				Constants.FONT_700));
	}

	/**
	 * Method to set the action bar.
	 */
	public void setActionBar() {
		// Replaces the activity's action bar content with a custom layout whose back button pops
		// this fragment off the back stack.
		getActivity().getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		View customView = getActivity().getLayoutInflater().inflate(
				R.layout.action_bar_common, null);

		ImageView mBackButton = (ImageView) customView
				.findViewById(R.id.backButton);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(v);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		TextView titleView = (TextView) customView.findViewById(R.id.title);
		titleView.setText(R.string.titleChangePassword);
		titleView.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));

		getActivity().getActionBar().setCustomView(customView);
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled; any other id falls through with no action.
		switch (v.getId()) {
		case R.id.submitButton:
			doChangePassword();
			break;
		}
	}

	private void doChangePassword() {
		Utils.hideKeyboard(mSubmitButton);
		// Values are trimmed, so surrounding spaces are neither counted nor sent, and a field
		// holding only spaces counts as empty.
		String oldPassword = mOldPasswordField.getText().toString().trim();
		String newPassword = mNewPasswordField.getText().toString().trim();
		String confirmNewPassword = mConfirmNewPasswordField.getText()
				.toString().trim();
		// Checks run in a fixed order and stop at the first failure, focusing the field at fault:
		// old missing, new missing, confirmation missing (which reuses the new-password message),
		// new shorter than 8, then new and confirmation differing.
		if (oldPassword == null || oldPassword.isEmpty()) {
			Utils.showInfoMessage(mActivityContext,
					R.string.msgOldPasswordMissing);
			mOldPasswordField.requestFocus();
			return;
		} else if (newPassword == null || newPassword.isEmpty()) {
			Utils.showInfoMessage(mActivityContext,
					R.string.msgNewPasswordMissing);
			mNewPasswordField.requestFocus();
			return;
		} else if (confirmNewPassword == null || confirmNewPassword.isEmpty()) {
			Utils.showInfoMessage(mActivityContext,
					R.string.msgNewPasswordMissing);
			mConfirmNewPasswordField.requestFocus();
			return;
		} else if (newPassword.length() < 8) {
			Utils.showInfoMessage(mActivityContext, R.string.msgMinPassword);
			mNewPasswordField.requestFocus();
			return;
		} else if (!newPassword.equals(confirmNewPassword)) {
			Utils.showInfoMessage(mActivityContext,
					R.string.msgNewNewPasswordMismatch);
			mNewPasswordField.requestFocus();
			return;
		}

		// No request is made unless Utils.isConnected reports a connection.
		if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>(
					2);
			// The confirmation is only checked locally; the request carries the old password, the
			// new password and the session token.
			inputParams.add(new BasicNameValuePair("oldpassword", oldPassword));
			inputParams.add(new BasicNameValuePair("newpassword", newPassword));
			inputParams.add(new BasicNameValuePair("token", Constants.token));

			CommonAsyncTask commonAsyncTask = new CommonAsyncTask(
					new ServiceCallback() {

						@Override
						public void onTaskDone(String result) {
							// The server message is shown for every non-empty reply. The "" +
							// turns a null message into text instead of passing null. Status "0"
							// leaves the screen (if it is still shown), status "1" refocuses the
							// old password field, and any other status only shows the message.
							if (!Utils.isStringNull(result)) {
								ResponseInfo info = Utils.getResponse(result);
								Utils.showInfoMessage(mActivityContext, ""
										+ info.getMessage());
								if (Constants.STATUS_SUCCESS.equals(info.getStatus())) {
									// The reply can arrive after the fragment has left its
									// activity, in which case getActivity() is null and no pop is
									// attempted.
									if (getActivity() != null)
										getActivity().getSupportFragmentManager()
												.popBackStack();
								} else if (Constants.STATUS_ERROR.equals(info.getStatus())) {
									mOldPasswordField.requestFocus();
								}
							} else
								Utils.showDataNotReceivedMessage(mActivityContext);
						}
					}, mActivityContext, inputParams);
			// Runs the request against the change-password service; its result reaches onTaskDone
			// above.
			commonAsyncTask
					.execute(Services.SERVICE_CHANGE_PASSWORD);
		}

	}

	/**
	 * Method to update the badge count over action bar.
	 * 
	 * @param updates
	 *            (The updated message count for update icon)
	 */
	@Override
	public void updateBadge(String updates) {
		super.updateBadge(mMenuButton, updates);
	}
}
