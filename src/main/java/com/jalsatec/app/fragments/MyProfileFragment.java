/*
 * Shows the signed-in user's profile, fetched again from the profile service each time the
 * fragment resumes, and lets the user edit it or replace the picture. getMyProfileInfo posts the
 * token, Utils.getResponse unwraps the reply, getUserInfo turns its data into a UserInfo kept in
 * mUserInfo, and showMyProfileInfo fills the labels and loads the image. mUserInfo is the shared
 * state: editing through SignUpActivity and uploading a picture both refuse with msgCantEdit until
 * a profile has loaded. Tapping the picture opens ImageCropActivity; the "photo" bitmap it returns
 * is sent to the edit service along with the rest of the profile, and on success it is shown and
 * stored in Constants.userProfilePic.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.ImageCropActivity;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.activities.SignUpActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.pojos.UserInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment used to display user details.
 * 
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {
	private View mRootView = null;
	private Context mActivityContext = null;
	private TextView mFirstName = null, mLastName = null, mPhone = null,
			mEmail = null, mDOB = null, mGender = null,
			mTotalSongs = null, mLastClubVisited = null;
	private ImageButton mEditProfileButton = null;
	private CircularImageView mProfilePic = null;
	/**
	 * Ties the startActivityForResult call in onClick to its case in onActivityResult; the number
	 * only has to differ from this fragment's other request codes.
	 */
	private final int IMAGE_CROP_REQUEST_CODE=123;
	/**
	 * Null until a fetch parses successfully; showMyProfileInfo assigns whatever getUserInfo
	 * returns, so a later failed parse resets it to null.
	 */
	private UserInfo mUserInfo=null;
	/**
	 * Assigned in setActionBar rather than initView, because it lives in the custom action bar
	 * view.
	 */
	private ImageView mMenuButton=null;
	private TextView mTermsAndConditions = null, mPrivacyPolicy = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_my_profile, container,
				false);
		// initView, then setActionBar, then updateBadge: the badge needs mMenuButton, which only
		// setActionBar assigns.
		initView();
		setActionBar();
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume means changes saved in SignUpActivity appear when the user
		// returns here.
		getMyProfileInfo();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		setActiveFragment(null);
	}
	
	private void initView() {
		mFirstName = (TextView) mRootView.findViewById(R.id.firstName);
		mLastName = (TextView) mRootView.findViewById(R.id.lastName);
		mPhone = (TextView) mRootView.findViewById(R.id.phone);
		mEmail = (TextView) mRootView.findViewById(R.id.email);
		mDOB = (TextView) mRootView.findViewById(R.id.dob);
		mGender = (TextView) mRootView.findViewById(R.id.gender);
		mTotalSongs = (TextView) mRootView.findViewById(R.id.totalSongs);
		mLastClubVisited = (TextView) mRootView.findViewById(R.id.lastClubVisited);
		mEditProfileButton = (ImageButton) mRootView.findViewById(R.id.editProfileButton);
		mTermsAndConditions = (TextView) mRootView.findViewById(R.id.termsAndConditions);
		mPrivacyPolicy = (TextView) mRootView.findViewById(R.id.privacyPolicy);
		mProfilePic=(CircularImageView)mRootView.findViewById(R.id.profilePic);
		mPrivacyPolicy.setOnClickListener(this);
		mTermsAndConditions.setOnClickListener(this);
		mProfilePic.setOnClickListener(this);
		mEditProfileButton.setOnClickListener(this);
		mFirstName.setTypeface(setFont(Constants.FONT_500));
		mLastName.setTypeface(setFont(Constants.FONT_500));
		mPhone.setTypeface(setFont(Constants.FONT_500));
		mEmail.setTypeface(setFont(Constants.FONT_500));
		mDOB.setTypeface(setFont(Constants.FONT_500));
		mGender.setTypeface(setFont(Constants.FONT_500));
		mTotalSongs.setTypeface(setFont(Constants.FONT_500));
		mLastClubVisited.setTypeface(setFont(Constants.FONT_500));
	}

	/**
	 * To set the Action bar.
	 */
	public void setActionBar() {
		// Only the custom-view display option stays set, so the bar shows just the layout inflated
		// below.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		final View customView = getActivity().getLayoutInflater().inflate(R.layout.action_bar_common, null);
		mMenuButton=(ImageView)customView.findViewById(R.id.menuButton);
		ImageView backButton=(ImageView)customView.findViewById(R.id.backButton);
		mMenuButton.setVisibility(View.VISIBLE);
		// The back button is hidden but still gets a listener, which pops the fragment back stack.
		backButton.setVisibility(View.INVISIBLE);
		
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(v);
				((MainActivity) getActivity()).toggleMenu();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
			}
		});
		TextView titleView=(TextView)customView.findViewById(R.id.title);
		titleView.setText(getString(R.string.titleMyProfile));
		titleView.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_700));
		getActivity().getActionBar().setCustomView(customView);
		
	}

	/**
	 * @param v	Clicked view
	 */
	@Override
	public void onClick(View v) {
		// All four views registered in initView have cases; default only runs for some other view
		// routed to this listener.
		int id=v.getId();
	    switch (id) {
		case R.id.profilePic:
			//To allow user to change his/her profile pic
			Intent imgCropIntent=new Intent(mActivityContext,ImageCropActivity.class);
			startActivityForResult(imgCropIntent, IMAGE_CROP_REQUEST_CODE);
			break;			
		case R.id.editProfileButton:
			doEditProfile();
			break;
		case R.id.termsAndConditions:
			((MainActivity) getActivity()).showLegalInfo(R.string.titleTaC,
					Constants.URL_TERMS);
			break;
		case R.id.privacyPolicy:
			((MainActivity) getActivity()).showLegalInfo(R.string.titlePP,
					Constants.URL_POLICY);
			break;
		default:
			Utils.showNotAvailableMessage(mActivityContext);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the crop request is handled. resultCode is not read, so the upload depends only on
		// a non-null intent that carries a "photo" bitmap.
		case IMAGE_CROP_REQUEST_CODE: {
			//Getting cropped image
			if (data != null) {
				Bitmap profileBitmap = data.getParcelableExtra("photo");
				if (profileBitmap != null) {
					//Saving cropped image to server through web service.
					saveProfilePic(profileBitmap);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Getting user details from server.
	 */
	private void getMyProfileInfo() {
		if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(new ServiceCallback() {
				@Override
				public void onTaskDone(String result) {
					// The reply may arrive after the screen was left; there is nothing to show then.
					if(getActivity() == null)
						return;
					// A null ResponseInfo means the reply could not be read; otherwise only its
					// data string is passed on for parsing.
					ResponseInfo responseInfo=Utils.getResponse(result);
					if(responseInfo==null){
						Utils.showDataNotReceivedMessage(mActivityContext);
					} else {
						showMyProfileInfo(responseInfo.getData());
					}
				}
			}, mActivityContext, inputParams);
			mCommonAsyncTask.execute(Services.SERVICE_PROFILE);
		}
	}

	/**
	 * Parses the user details and displays them.
	 * @param data Server response string.
	 */
	protected void showMyProfileInfo(String data) {
		mUserInfo = getUserInfo(data);
		if(mUserInfo==null) {
			Utils.showInfoMessage(mActivityContext, R.string.msgErrInProfileDetails);
		} else {
			//Setting user profile pic
			String imageUrl=mUserInfo.getProfileImage();
			// getUserInfo stores a URL only when it is non-blank, so null means no picture and the
			// current image is left as it is.
			if(imageUrl!=null) {
				imageUrl=imageUrl.trim();
				// Images are cached in memory and on disk and rotated by their EXIF data; RGB_565
				// uses 2 bytes per pixel instead of 4 for ARGB_8888.
				DisplayImageOptions options=new DisplayImageOptions.Builder()		  
				  .cacheInMemory(true)
				  .cacheOnDisk(true)
				  .considerExifParams(true)
				  .bitmapConfig(Bitmap.Config.RGB_565)
				  .build();
				ImageLoader.getInstance().displayImage(imageUrl, mProfilePic,options);
			}
			//Setting other details
			mFirstName.setText(getString(R.string.labelFirstName)
					+ mUserInfo.getFirstName());
			mLastName.setText(getString(R.string.labelLastName)
					+ mUserInfo.getLastName());
			mPhone.setText(getString(R.string.labelPhone) + mUserInfo.getPhone());
			mEmail.setText(getString(R.string.labelEmail) + mUserInfo.getEmail());
			mDOB.setText(getString(R.string.labelDOB) + mUserInfo.getDob());
			// The bare label is set first, so a gender from an earlier load is cleared when the
			// new one fails the check below.
			mGender.setText(getString(R.string.labelGender));
			String genderText=mUserInfo.getGender();
			if(genderText!=null && !Utils.isStringNull(genderText)) {
				mGender.setText(getString(R.string.labelGender) + genderText);
			}
			mTotalSongs.setText(getString(R.string.labelSongsRequested)+ mUserInfo.getTotalSongsRequestd());
			// The newline puts the club name on its own line under the label.
			mLastClubVisited.setText(getString(R.string.labelClubLastVisited)+"\n"+ mUserInfo.getClubLastVisited());
		}
	}

	/**
	 * Opens sign up screen to edit user details.
	 */
	private void doEditProfile() {
		// Editing needs a loaded profile, because the sign-up screen is filled from mUserInfo.
		if(mUserInfo==null){
			Utils.showInfoMessage(mActivityContext, R.string.msgCantEdit);
		} else {
			Intent intent=new Intent(mActivityContext, SignUpActivity.class);
			// "mode" set to true, together with the current values, is what SignUpActivity
			// receives to prefill its form.
			intent.putExtra("mode", true);
			intent.putExtra("first_name", mUserInfo.getFirstName());
			intent.putExtra("last_name", mUserInfo.getLastName());
			intent.putExtra("phone", mUserInfo.getPhone());
			intent.putExtra("email", mUserInfo.getEmail());
			intent.putExtra("dob", mUserInfo.getDob());
			intent.putExtra("gender", mUserInfo.getGender());
			startActivity(intent);
		}
	}

	/**
	 * This method used for parse response from web server.
	 * @param json Server response
	 * @return UserInfo
	 */
	private UserInfo getUserInfo(String json) {
		UserInfo userInfo = null;
		// Null or blank input returns null without any parsing.
		if (json != null && !json.trim().isEmpty()) {
			JSONObject userObject = null;
			// If the outer parse throws, userObject stays null and null is returned. If only the
			// "User" lookup throws, userObject still holds the outer object and the fields below
			// are read from it.
			try {
				userObject = new JSONObject(json);
				userObject = userObject.getJSONObject("User");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (userObject == null) {
				return null;
			}
			userInfo = new UserInfo();			
			userInfo.setFirstName(userObject.optString("first_name"));
			userInfo.setLastName(userObject.optString("last_name"));
			userInfo.setPhone(userObject.optString("phone"));
			userInfo.setEmail(userObject.optString("email"));
			userInfo.setDob(userObject.optString("dob"));
			// Gender arrives as a code: "m" or "M" becomes the male label, "f" or "F" the female
			// label, and any other value leaves gender unset.
			String gender=userObject.optString("gender");
			if(gender!=null && !gender.trim().isEmpty()) {
				if("m".equalsIgnoreCase(gender)) {
					userInfo.setGender(getString(R.string.labelGenderMale));
				} else if("f".equalsIgnoreCase(gender)){
					userInfo.setGender(getString(R.string.labelGenderFemale));
				}
			}
			userInfo.setTotalSongsRequestd(userObject.optString("total_songs"));
			userInfo.setClubLastVisited(userObject.optString("last_visited_club"));
			String profilePicURL=userObject.optString("profile_image");
			// A blank picture URL is not stored, which is what lets showMyProfileInfo skip image
			// loading.
			if(profilePicURL!=null && !profilePicURL.trim().isEmpty()) {
				userInfo.setProfileImage(profilePicURL);
			}
		}
		return userInfo;
	}
	
	/**
	 * Saving new profile pic to web server
	 * @param newProfilePic New profile pic
	 */
	private void saveProfilePic(final Bitmap newProfilePic) {
		// The edit call resends the whole profile, so an upload without a loaded profile is
		// refused.
		if (mUserInfo == null) {
			Utils.showInfoMessage(mActivityContext, R.string.msgCantEdit);
		} else if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("dob", mUserInfo.getDob()));
			inputParams.add(new BasicNameValuePair("email", mUserInfo.getEmail()));
			inputParams.add(new BasicNameValuePair("first_name", mUserInfo.getFirstName()));
			inputParams.add(new BasicNameValuePair("last_name", mUserInfo.getLastName()));
			// Gender holds the label getUserInfo set: the male label is sent as "m", the female
			// one as "f". An unset gender is not sent, so the server keeps it as it is.
			if(getString(R.string.labelGenderMale).equals(mUserInfo.getGender())) {
				inputParams.add(new BasicNameValuePair("gender", "m"));
			} else if(getString(R.string.labelGenderFemale).equals(mUserInfo.getGender())) {
				inputParams.add(new BasicNameValuePair("gender", "f"));
			}
			inputParams.add(new BasicNameValuePair("phone", mUserInfo.getPhone()));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			// The whole profile (gender only when set) is sent again along with the picture,
			// which goes as a Base64 string of the bitmap.
			inputParams.add(new BasicNameValuePair("profile_image", Utils.getBase64StringFromBitmap(newProfilePic)));
			CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(
					new ServiceCallback() {
						@Override
						public void onTaskDone(String result) {
							// A null result is ignored, with no message shown.
							if(result!=null) {
								ResponseInfo info=Utils.getResponse(result);
								if(info==null) {
									Utils.showDataNotReceivedMessage(mActivityContext);
								} else if(Constants.STATUS_SUCCESS.equalsIgnoreCase(info.getStatus())) {
									Constants.userProfilePic=newProfilePic;
									mProfilePic.setImageBitmap(newProfilePic);
								} else {
									// Appending "" turns a null message into the text "null"
									// instead of passing null.
									Utils.showInfoMessage(mActivityContext,info.getMessage()+"");
								}
							}
						}
					}, mActivityContext, inputParams);
			mCommonAsyncTask.execute(Services.SERVICE_EDIT_PROFILE);
		}
	}
	
	@Override
	public void updateBadge(String updates) {
		// Routes badge updates from the base class to the menu button in this fragment's own
		// action bar.
		super.updateBadge(mMenuButton, updates);
	}
}
