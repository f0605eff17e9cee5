/*
 * Runs the app's main screen: a navigation drawer whose rows swap fragments into
 * R.id.content_frame, and a custom action bar whose menu button opens and closes that drawer. On
 * creation it restores the last club index from preferences, sets up ImageLoader, chooses a first
 * fragment from the launching intent, and requests the user's profile picture URL. The static
 * fields are shared state that other classes can read or set. Constants.selectedClubIndex decides
 * whether "home" and the queue open the club screens or FindMeFragment. Logout ends the Gigya
 * session and clears stored user details, then either checks out of the current club or calls the
 * logout service before returning to SocialLoginActivity.
 */
package com.jalsatec.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.gigya.socialize.android.GSAPI;
import com.jalsatec.app.R;
import com.jalsatec.app.adapters.MenuAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.fragments.BaseFragment;
import com.jalsatec.app.fragments.ChangePasswordFragment;
import com.jalsatec.app.fragments.FindMeFragment;
import com.jalsatec.app.fragments.MyProfileFragment;
import com.jalsatec.app.fragments.NotificationListFragment;
import com.jalsatec.app.fragments.NowPerformingFragment;
import com.jalsatec.app.fragments.WebViewFragment;
import com.jalsatec.app.fragments.WelcomeFragment;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends FragmentActivity {

	/**
	 * Receives the badge text forwarded by updateNotifCount; while it is null, badge updates are
	 * dropped.
	 */
	public static BaseFragment activeFragment = null;
	
	/**
	 * Holds the value returned by commit() in goHome; it stays -1 until then, and commit returns a
	 * negative number when the transaction is not added to the back stack.
	 */
	public static int transaction_id_fragment_welcome = -1;
	
	/**
	 * A null club id means no club is checked in; doLogout uses this to choose between checking
	 * out and a plain logout call.
	 */
	public static String selectedClubId = null;
	public static String selectedDJId = null;
	
	public static String changeQueueId = null;
	
	private Context mActivityContext = null;
	
	private DrawerLayout mDrawerLayout = null;
	private ListView mDrawerList = null;
	private String[] mMenuItems = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		mActivityContext = this;
		
		// init must run before goHome or showTheSongQ read Constants.selectedClubIndex.
		init();
		initViews();
		
		// Configure ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mActivityContext).build();
		ImageLoader.getInstance().init(config);
		
		// ImageLoader is initialised above, before any fragment transaction is committed here.
		getFragmentToLoad();
		
		updateUserProfilePicURL();
	}
	
	private void init() {
		String clubIndex = 
			Utils.getPreferences(mActivityContext, "lastSelectedClubIndex", null);
		// A missing or blank preference becomes "-1", meaning no club is selected; a stored "3"
		// gives index 3. A non-numeric stored value makes parseInt throw, which stops onCreate.
		if (clubIndex == null || clubIndex.trim().isEmpty()) {
			clubIndex = "-1";
		}
		Constants.selectedClubIndex = Integer.parseInt(clubIndex);
	}
	
	private void initViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		mMenuItems = getResources().getStringArray(R.array.menuItems);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		MenuAdapter menuAdapter = new MenuAdapter(mActivityContext);
		mDrawerList.setAdapter(menuAdapter);
		
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Drawer rows map by position; any position above 6 only shows the not-available
            	// message, and the drawer closes after every choice, logout included.
            	switch (position) {
				case 0:
					goHome();
					break;
					
				case 1:
					showTheSongQ();
					break;
					
				case 2:
					findKaraoke();
					break;
					
				case 3:
					showNotificationList();
					break;
					
				case 4:
					changePassword();
					break;
					
				case 5:
					showMyProfile();
					break;

				case 6:
					doLogout();
					break;

				default:
					Utils.showNotAvailableMessage(mActivityContext);
					break;
				}

				// Closing the menu.
				mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
		
		// Customize Action Bar
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view must be set here before getCustomView() is searched for the menu button
		// below.
		getActionBar().setCustomView(R.layout.action_bar_general);
		
		ImageView menuButton = (ImageView) getActionBar().getCustomView().findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				}
				else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
				
			}
		});
	}
	
	private void getFragmentToLoad() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Only VALUE_FRAGMENT_FIND_ME is handled. A missing key reads as 0 from getInt, so
			// other or absent ids leave the content frame unchanged.
			int fragmentId = getIntent().getExtras().getInt("FragmentToLoad");
			switch (fragmentId) {
			case Constants.VALUE_FRAGMENT_FIND_ME:
			{
				// The stored club_id alone decides the screen. A blank id clears both ids and
				// opens FindMe; otherwise WelcomeFragment opens with position -2, without asking
				// the server as performCheck does.
				selectedClubId = Utils.getPreferences(mActivityContext, "club_id", "");
				selectedDJId = Utils.getPreferences(mActivityContext, "dj_id", "");
				if (selectedClubId.trim().isEmpty()) {
					selectedClubId = null;
					selectedDJId = null;
					
					gotoFindMe();
				} else {
					Fragment fragment = new WelcomeFragment();
					Bundle args = new Bundle();
					args.putInt("position", -2);
					fragment.setArguments(args);
					switchContent(fragment, false);
				}
				
				break;
			}
			
			default:
				break;
			}
		}
	}
	
	/**
	 * The tag defaults to the fragment's simple class name, so every instance of one fragment
	 * class shares a tag.
	 */
	public void switchContent(Fragment fragment, boolean addToBackStack) {
		switchContent(fragment, addToBackStack, 
				fragment.getClass().getSimpleName());
	}
	
	public void switchContent(Fragment fragment, boolean addToBackStack, String tag) {
		if (fragment != null) {
			// If a fragment with this tag is already attached, it is replaced without a back-stack
			// entry, whatever addToBackStack says. Opening ChangePasswordFragment while it is
			// showing therefore adds no second entry.
			Fragment alreadyAvailableFragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (alreadyAvailableFragment != null) {
				Log.e(">>>", "Found.");
				getSupportFragmentManager()
				.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
			} else {
				// commit() throws IllegalStateException once the activity's state has been saved;
				// the exception is only printed, so the switch is dropped.
				try {
					if (addToBackStack) {
						getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack("").commit();
					}
					else {
						getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
					}
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	public void toggleMenu() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}
	
	public void showLegalInfo(int titleResourceId, String url) {
		// The title string is resolved from the resource id here, so WebViewFragment gets plain
		// text along with the URL.
		Fragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("title", getString(titleResourceId));
		args.putString("url", url);
		fragment.setArguments(args);
		switchContent(fragment, false);
	}
	
	private void goHome() {
		Fragment fragment = new FindMeFragment();
		// An index above -1 means a club is selected, so home becomes WelcomeFragment with
		// position -2; otherwise it is FindMeFragment.
		if (Constants.selectedClubIndex > -1) {
			fragment = new WelcomeFragment();
			Bundle args = new Bundle();
			args.putInt("position", -2);
			fragment.setArguments(args);
		}
		// This bypasses switchContent, so the fragment is added with no tag and no back-stack
		// entry.
		transaction_id_fragment_welcome = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, 
				fragment).commit();
	}
	
	private void showTheSongQ() {
		Fragment fragment = new FindMeFragment();
		// NowPerformingFragment gets the club index as its position; for example, index 2 is
		// passed as position 2.
		if (Constants.selectedClubIndex > -1) {
			fragment = new NowPerformingFragment();
			Bundle args = new Bundle();
			args.putInt("position", Constants.selectedClubIndex);
			fragment.setArguments(args);
		}
		switchContent(fragment, false);
	}
	
	private void findKaraoke() {
		Fragment fragment = new FindMeFragment();
		switchContent(fragment, false);
	}

	private void changePassword() {
		Fragment fragment = new ChangePasswordFragment();
		// This is the only drawer screen added to the back stack, so Back returns to the screen
		// shown before it.
		switchContent(fragment, true);
	}

	public void showMyProfile() {
		Fragment fragment = new MyProfileFragment();
		switchContent(fragment, false);
	}
	
	private void showNotificationList() {
		Fragment fragment = new NotificationListFragment();
		switchContent(fragment, false);
	}
	
	/**
	 * The steps run in order: Gigya logout, clearing stored user details, starting a network call,
	 * then opening the login screen and finishing. The network call completes after this activity
	 * has finished.
	 */
	private void doLogout() {
		// Logging out from Gigya session.
		GSAPI gigyaSdkInstance = GSAPI.getInstance();
		try {
			gigyaSdkInstance.logout();
		} catch (IllegalArgumentException e) {
			Log.e(">>>", "IllegalArgumentException when signing off Gigya session.");
			e.printStackTrace();
		}
		
		Utils.clearUserDetailsFromPrefs(mActivityContext);
		
		// With no club id only the logout service is called; otherwise the check-out call, which
		// carries isLogOut=1, is used instead.
		if (selectedClubId == null) {
			callLogoutWS();
		} else {
			doCheckOut();
		}
		
		// Starting social login activity
		Intent socialLoginActivityIntent = 
			new Intent(mActivityContext, SocialLoginActivity.class);
		startActivity(socialLoginActivityIntent);
		finish();
	}
	
	private void doCheckOut() {
		// Nothing is sent when there is no connection or the club id is blank.
		if (Utils.isConnected(mActivityContext, true) && 
				(selectedClubId != null && !selectedClubId.trim().isEmpty())) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("checkInStatus", "0"));
			inputParams.add(new BasicNameValuePair("clubId", selectedClubId));
			inputParams.add(new BasicNameValuePair("status", "0"));
			inputParams.add(new BasicNameValuePair("dj_id", selectedDJId));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			inputParams.add(new BasicNameValuePair("isLogOut", "1"));
			
			ServiceCallback serviceCallback = new ServiceCallback() {
				
				@Override
				public void onTaskDone(String result) {
					// Club state is reset only when the status equals STATUS_SUCCESS. The
					// preferences are emptied and the index is set to -1, so the next init reads
					// -1. Unparsable JSON leaves jsonObj null and status null, so nothing is
					// cleared. An empty result shows a message.
					if (result != null && !result.isEmpty()) {
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						String status = jsonObj != null ? jsonObj.optString("status") : null;
						boolean isCheckOut = false;
						if (Constants.STATUS_SUCCESS.equals(status)) {
							isCheckOut = true;
						}
						
						if (isCheckOut) {
							selectedClubId = null;
							selectedDJId = null;
							
							Utils.setPreferences(mActivityContext, 
									"club_id", "");
							Utils.setPreferences(mActivityContext,
									"dj_id", "");
							Utils.setPreferences(mActivityContext, 
									"lastSelectedClubIndex", "-1");
							Constants.selectedClubIndex = -1;
						}
					} else {
						Utils.showInfoMessage(mActivityContext, 
								R.string.msgNotAbleToCheckOut);
					}
				}
			};
			CommonAsyncTask checkInOutAsyncTask = new CommonAsyncTask(serviceCallback, 
					mActivityContext, inputParams, false);
			checkInOutAsyncTask.execute(Services.SERVICE_CHECK_IN_OUT);
		}
	}
	
	private void callLogoutWS() {
		if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			
			ServiceCallback serviceCallback = new ServiceCallback() {
				
				@Override
				public void onTaskDone(String result) {
					// The body is parsed only so that malformed JSON shows up in the log; its
					// content is not used.
					if (result != null && !result.isEmpty()) {
						try {
							@SuppressWarnings("unused")
							JSONObject jsonObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Utils.showInfoMessage(mActivityContext, 
								R.string.msgNotAbleToLogOut);
					}
				}
			};
			CommonAsyncTask logoutAsyncTask = new CommonAsyncTask(serviceCallback, 
					mActivityContext, inputParams, false);
			logoutAsyncTask.execute(Services.SERVICE_LOGOUT);
		}
	}
	
	public void updateUserProfilePicURL() {
		// When offline the method does nothing, and a blank token is only logged.
		if (Utils.isConnected(mActivityContext)) {
			if (Constants.token != null && !Constants.token.trim().isEmpty()) {
				ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
				inputParams.add(new BasicNameValuePair("token", Constants.token));
				
				ServiceCallback serviceCallback = new ServiceCallback() {
					
					@Override
					public void onTaskDone(String result) {
						// A null ResponseInfo shows the data-not-received message. Otherwise the
						// data's "User" object supplies profile_image. A missing "User" or bad
						// JSON keeps the previous URL.
						ResponseInfo responseInfo = Utils.getResponse(result);
						if (responseInfo == null) {
							Utils.showDataNotReceivedMessage(mActivityContext);
						} else {
							JSONObject jData = null;
							
							try {
								jData = new JSONObject(responseInfo.getData());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							JSONObject jUser = jData != null ? jData.optJSONObject("User") : null;
							if (jUser != null) {
								Constants.userProfilePicURL = jUser.optString("profile_image");
							}
						}
					}
				};
				CommonAsyncTask profileAsyncTask = new CommonAsyncTask(serviceCallback, 
						mActivityContext, inputParams, false);
				profileAsyncTask.execute(Services.SERVICE_PROFILE);
			} else {
				Log.e(">>>", "Token is still empty.");
			}
		}
	}
	
	/**
	 * The server decides the screen from the stored club id. Status "1" means already checked in
	 * and opens WelcomeFragment with position -2. Any other status, malformed JSON or an empty
	 * result opens FindMeFragment.
	 */
	private void performCheck() {
		if (Utils.isConnected(mActivityContext, true)) {
			selectedClubId = Utils.getPreferences(mActivityContext, "club_id", "");
			selectedDJId = Utils.getPreferences(mActivityContext, "dj_id", "");

			Log.e(">>>", "sCID: " + selectedClubId);
			
			if (selectedClubId.trim().isEmpty()) {
				selectedClubId = null;
				selectedDJId = null;
				
				Log.e(">>>", "Going to Find Me...");
				gotoFindMe();
			} else {
				Log.e(">>>", "Checking for checked in status....");
				
				ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
				inputParams.add(new BasicNameValuePair("clubId", selectedClubId));
				inputParams.add(new BasicNameValuePair("token", Constants.token));
				
				ServiceCallback serviceCallback = new ServiceCallback() {
					
					@Override
					public void onTaskDone(String result) {
						if (result != null && !result.isEmpty()) {
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(result);
							} catch (JSONException e) {
								gotoFindMe();
								e.printStackTrace();
								return;
							}
							
							String status = jsonObj.optString("status");
							Log.e(">>>", "Check In Status: " + status);
							if ("1".equals(status)) { // Already checked in.
								Fragment fragment = new WelcomeFragment();
								Bundle args = new Bundle();
								args.putInt("position", -2);
								fragment.setArguments(args);
								switchContent(fragment, false);
							} else {
								gotoFindMe();
							}
						} else {
							Log.e(">>>", "Result null, going to find me..");
							gotoFindMe();
						}
					}
				};
				CommonAsyncTask checkInAsyncTask = new CommonAsyncTask(serviceCallback, 
						mActivityContext, inputParams);
				checkInAsyncTask.execute(Services.SERVICE_CHECK_ALREADY_CHECK_IN);
			}
		}
	}

	private void gotoFindMe() {
		Fragment fragment = new FindMeFragment();
		switchContent(fragment, false);
	}
	
	/**
	 * This is static so that code without an activity reference can push a badge; it does nothing
	 * while no fragment is active.
	 */
	public static void updateNotifCount(String badge) {
		if (activeFragment != null)
			activeFragment.updateBadge(badge);
	}
	
}
