/*
 * Shows who is singing now at the current club, their song and rating, the song's average rating
 * as stars, and an expandable list of the songs coming up. onCreateView builds the action bar,
 * binds the views, takes the first club from JSONParser in getParams, and then asks for the queue.
 * getParams must run before getQueueList, because the request is sent only when mClubInfo is set.
 * The reply is parsed into QueueListParser's static list. Its head becomes mFirstElement, which
 * the singer views, the rating bar and doRate all read. While the screen is resumed, an
 * AutoRefresh thread periodically clicks the refresh button, so every refresh goes through that
 * one click handler.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.adapters.NowPerformingSongListAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.QueueInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment to show the Now Performing screen
 */
public class NowPerformingFragment extends BaseFragment {

	private View 				mRootView					= null;
	private Context				mActivityContext			= null;
	private CircularImageView	mProfilePic					= null;
	private TextView			mAvgRating					= null;
	private TextView			mAdd						= null;
	private TextView			mSinger						= null;
	private TextView			mIsSingingLabel				= null;
	private TextView			mRating						= null;
	private RatingBar			mRatingBar					= null;
	private TextView			mComingUpLabel				= null;
	private ExpandableListView	mSingerList					= null;
	/**
	 * Stays -1 when the arguments have no "position"; getParams uses it only to decide whether to
	 * load the club.
	 */
	private int					mParamPosition				= -1;
	/**
	 * Always the first club in JSONParser's club data, whatever the position. While it is null,
	 * getQueueList sends nothing.
	 */
	private ClubInfo			mClubInfo					= null;
	private ImageButton			mRefreshButton				= null;
	
	private ImageView			mStar1						= null;
	private ImageView			mStar2						= null;
	private ImageView			mStar3						= null;
	private ImageView			mStar4						= null;
	private ImageView			mStar5						= null;
	
	/**
	 * Head of the last parsed queue, that is, the current singer. The queue callback sets or
	 * clears it, and the rating listener and doRate read it.
	 */
	private QueueInfo			mFirstElement 				= null;
	
	/**
	 * Loop flag for the AutoRefresh thread: set true by startAutoRefresh and false by
	 * stopAutoRefresh.
	 */
	private boolean				mDoAutoRefresh				= true;
	/**
	 * The running refresh thread, or null after stopAutoRefresh, so that the next resume creates a
	 * new one.
	 */
	private AutoRefresh			mAutoRefresh				= null;
	
	private ScheduledExecutorService 	mScheduler			= null;
	
	/**
	 * Set in setActionBar; updateBadge draws the notification count on it, so the action bar must
	 * be built before the first badge update.
	 */
	private ImageView			mMenuButton					= null;
	
	/**
	 * Opens the sign-up-to-sing screen for the performer at the head of the queue.
	 */
	private Button				mSup2sing					= null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		// set the active fragment to the current fragment
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_now_performing, container, false);
		
		// for ActionBar
		setActionBar();
		
		// initView comes first, because the queue callback writes into the views it binds.
		initView();
		getParams();
		// A null progress message is passed here; the refresh button passes its own text.
		getQueueList(null);
		// mMenuButton is already set at this point, because setActionBar ran earlier in this
		// method.
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		return mRootView;
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// The active fragment is cleared when the options menu is torn down, not in onDestroy.
		setActiveFragment(null);
	}
	
	/**
	 * Method to retrieve parameters passed to this fragment
	 */
	private void getParams() {
		Bundle args 					= getArguments();
		
		if (args == null) {
			Utils.showDataNotReceivedMessage(mActivityContext);
		} else {
			// -1 is the default when the key is absent, and it is treated like missing arguments.
			mParamPosition				= args.getInt("position", -1);
			
			if (mParamPosition == -1) {
				Utils.showDataNotReceivedMessage(mActivityContext);
			} else {
				try {
					// A null club list raises NullPointerException and an empty one raises
					// IndexOutOfBoundsException. Both are caught, which leaves mClubInfo null.
					mClubInfo			= JSONParser.getClubData().get(0);
					
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				} catch (IndexOutOfBoundsException exception) {
					exception.printStackTrace();
				}
				
				// Without club data (not fetched yet, or its request failed) no queue can be asked for.
				if (mClubInfo == null) {
					Log.e(">>>", "Club is null.");
					Utils.showDataNotReceivedMessage(mActivityContext);
				}
			}
		}
	}
	
	/**
	 * Method to initialize the ActionBar
	 */
	public void setActionBar() {
		// Replaces the standard action bar content with a custom layout that holds the menu button
		// and the user's picture.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View customView 				= getActivity().getLayoutInflater().inflate(R.layout.action_bar_now_performing, null);
		mMenuButton						= (ImageView)customView.findViewById(R.id.menuButton);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggleMenu();
			}
		});
		
		CircularImageView profilePic 	= (CircularImageView)customView.findViewById(R.id.profilePic);
		
		// A null or blank URL loads nothing, so the picture keeps whatever the layout shows.
		if ((Constants.userProfilePicURL != null) && (!Constants.userProfilePicURL.trim().isEmpty())) {
			// The blank user image stands in while loading, for an empty URI and on failure. The
			// bitmap is cached in memory and on disk, and it is decoded as RGB_565, which uses two
			// bytes per pixel instead of four.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank_user_image)
				.showImageForEmptyUri(R.drawable.blank_user_image)
				.showImageOnFail(R.drawable.blank_user_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			ImageLoader.getInstance().displayImage(Constants.userProfilePicURL, profilePic, options);
		}
		
		profilePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showMyProfile();
			}
		});
		// The custom view is attached only after its listeners are set.
		getActivity().getActionBar().setCustomView(customView);
	}
	
	/**
	 * Method to initialize the views
	 */
	private void initView() {
		mProfilePic				= (CircularImageView)mRootView.findViewById(R.id.profilePic);
		mAvgRating				= (TextView)mRootView.findViewById(R.id.avgRating);
		mAdd					= (TextView)mRootView.findViewById(R.id.add);
		mSinger					= (TextView)mRootView.findViewById(R.id.singer);
		mSingerList				= (ExpandableListView)mRootView.findViewById(R.id.singerList);
		mIsSingingLabel			= (TextView)mRootView.findViewById(R.id.isSingingLabel);
		mRating					= (TextView)mRootView.findViewById(R.id.rating);
		mRatingBar				= (RatingBar)mRootView.findViewById(R.id.ratingBar);
		mComingUpLabel			= (TextView)mRootView.findViewById(R.id.comingUpLabel);
		mStar1					= (ImageView)mRootView.findViewById(R.id.star1);
		mStar2					= (ImageView)mRootView.findViewById(R.id.star2);
		mStar3					= (ImageView)mRootView.findViewById(R.id.star3);
		mStar4					= (ImageView)mRootView.findViewById(R.id.star4);
		mStar5					= (ImageView)mRootView.findViewById(R.id.star5);
		mRefreshButton			= (ImageButton)mRootView.findViewById(R.id.refreshButton);
		
		// The two weights, FONT_900 and FONT_500, give the headings and the detail text their own
		// typefaces.
		mSinger.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_900));
		mIsSingingLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mRating.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mAvgRating.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
		mComingUpLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_900));
		
		// refreshList and the AutoRefresh thread both call performClick on this button, so every
		// refresh of the queue starts here with this progress message.
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getQueueList("Refreshing list...");
			}
		});
		
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// fromUser is false for the setRating calls in the queue callback, so showing a
				// singer's rating never posts a rating.
				if (fromUser) {
					if ((Constants.userId == null) || (Constants.userId.trim().isEmpty())) {
						Utils.showInfoMessage(mActivityContext, R.string.msgCantContinue);
					} else {
						// Users may not rate their own song
						if ((mFirstElement != null) && (Constants.userId.equals(mFirstElement.getUserInfo().getId()))) {
							Utils.showInfoMessage(mActivityContext, R.string.msgSelfRate);
						} else {
							// The cast truncates, so a bar set to 3.5 sends 3.
							doRate((int)rating);
						}
					}
				}
			}
		});
		
		mSup2sing				= (Button)mRootView.findViewById(R.id.sup2sing);
		mSup2sing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the parser's static queue directly, not mFirstElement, so it sees whatever
				// the last parse left there.
				ArrayList<QueueInfo> queueList	= QueueListParser.getQueueList();
				
				if ((queueList != null) && (queueList.size() != 0)) {
					QueueInfo queInfo 			= queueList.get(0);
					
					if (queInfo != null) {
						SignUpToSingFragmentNew signUpToSingFragment	= new SignUpToSingFragmentNew();
						// The fragment's own argument bundle gets the performer_id added and is
						// then given to the sign-up fragment.
						Bundle args 											= getArguments();
						args.putString("performer_id", queInfo.getSongQueueInfo().getPerformerId());
						signUpToSingFragment.setArguments(args);
						((MainActivity) getActivity()).switchContent(signUpToSingFragment, true);	
					}
				}
			}
		});
	}
	
	/**
	 * Get the queue list for the current DJ and Club
	 * 
	 * @param progressMessage	Message to show on the progress dialog
	 */
	private void getQueueList(String progressMessage) {
		// Nothing is sent and the refresh button stays visible when the club is missing or there
		// is no connection.
		if ((mClubInfo != null) && Utils.isConnected(mActivityContext, true)) {
			// make the refreshButton invisible
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The button stays hidden while the request runs. Both branches of the
					// callback show it again.
					mRefreshButton.setVisibility(View.INVISIBLE);
				}
			});
			ArrayList<NameValuePair> inputParams 	= new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
			// The queue is requested for the club's first DJ.
			inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			CommonAsyncTask task 					= new CommonAsyncTask(new ServiceCallback() {
				
				@Override
				public void onTaskDone(String result) {
					// The screen may have been left (or the device turned) while the request ran.
					if (!isAdded()) {
						return;
					}
					if ((result != null) && (!result.isEmpty())) {
						// parseQueueList keeps its last list when a reply holds no entries, so an
						// emptied queue clears the singer here and reaches the no-data handling.
						if (QueueListParser.parseQueueList(result) == null) {
							mFirstElement = null;
						} else {
							initFirstElement();
						}
						
						if (mFirstElement != null) {
							// The singer's first and last name are combined by Utils and followed
							// by the "is singing" label.
							String userName 					= Utils.getFormattedFirstLastName(mFirstElement.getUserInfo().getFirstName(), mFirstElement.getUserInfo().getLastName());
							mSinger.setText(userName+getString(R.string.labelIsSinging));
							mIsSingingLabel.setText(mFirstElement.getSongInfo().getSongName()+" by "+mFirstElement.getArtistInfo().getArtistName());
							String ratingStr					= mFirstElement.getUserInfo().getUserRating();
							// A null or blank rating resets the bar to 0, so the previous singer's
							// value does not remain.
							if ((ratingStr != null) && (!ratingStr.trim().isEmpty())) {
								float userRating					= Float.parseFloat(ratingStr);
								mRatingBar.setRating(userRating);
							} else {
								mRatingBar.setRating(0);
							}
														
							String profileImageURL				= mFirstElement.getUserInfo().getProfileImage();
							
							if ((profileImageURL != null) && (!profileImageURL.trim().isEmpty())) {
								// The picture is loaded only for a non-blank URL; otherwise the
								// image from the previous singer stays.
								Utils.downloadAndShowPic(profileImageURL, mProfilePic);
							}
							
							// Show the queue list
							NowPerformingSongListAdapter songsListAdapter 	= new NowPerformingSongListAdapter(mActivityContext, getArguments(), NowPerformingFragment.this);
							mSingerList.setAdapter(songsListAdapter);
							
							// An empty or non-numeric average, such as "" for no ratings yet, counts as 0.
							float avgRating										= 0;
							try {
								avgRating										= Float.parseFloat(mFirstElement.getSongQueueInfo().getAverageRatings());
							} catch (NumberFormatException exception) {
								exception.printStackTrace();
							}
							// The average is rounded to the nearest half step, so 3.7 shows three
							// and a half stars; below a half, such as 0, shows them all empty.
							showRating(avgRating);
						} else {
							// With no current singer, the user sees the no-data message and the
							// fragment is popped off the back stack.
							Utils.showDataNotReceivedMessage(mActivityContext);
							// Close this screen
							try {
								((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
						// make the refreshButton visible
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mRefreshButton.setVisibility(View.VISIBLE);
							}
						});
					} else {
						Utils.showDataNotReceivedMessage(mActivityContext);
						// Set directly, without runOnUiThread as in the success path.
						mRefreshButton.setVisibility(View.VISIBLE);
					}
				}
			}, mActivityContext, inputParams, progressMessage);
			task.execute(Services.SERVICE_GET_QUEUE_LIST);
		}
	}
	
	/**
	 * Method to get the first queue element from the queue list
	 */
	private void initFirstElement() {
		// Reads the static list that the preceding parseQueueList call filled.
		ArrayList<QueueInfo> queueList								= QueueListParser.getQueueList();
		
		// A null or empty queue leaves mFirstElement as it was; the queue callback clears it itself
		// when a reply holds no entries.
		if ((queueList != null) && (queueList.size() > 0)) {
			mFirstElement 											= queueList.get(0);
		}
	}
	
	/**
	 * Perform rating for the first queue item
	 * 
	 * @param rating	Rating given by the user
	 */
	private void doRate(int rating) {
		if (Utils.isConnected(mActivityContext, true)) {
			if (mFirstElement != null) {
				ArrayList<NameValuePair> inputParams 	= new ArrayList<NameValuePair>();
				inputParams.add(new BasicNameValuePair("token", Constants.token));
				// The rating targets the queue entry of the current head and the user who is
				// singing it.
				inputParams.add(new BasicNameValuePair("queue_id", mFirstElement.getSongQueueInfo().getId()));
				inputParams.add(new BasicNameValuePair("rated_user_id", mFirstElement.getUserInfo().getId()));
				inputParams.add(new BasicNameValuePair("rating", String.valueOf(rating)));
				CommonAsyncTask task 					= new CommonAsyncTask(new ServiceCallback() {
					
					@Override
					public void onTaskDone(String result) {
						// Only an empty reply is reported. The body of a non-empty reply is not
						// checked.
						if ((result == null) || (result.isEmpty())) {
							Utils.showDataNotReceivedMessage(mActivityContext);
						}
					}
				}, mActivityContext, inputParams);
				task.execute(Services.SERVICE_RATING);
			}
		}
	}
	
	/**
	 * Refresh the queue list
	 */
	public void refreshList() {
		// Goes through the refresh button's handler, so it gets the same progress message and the
		// same button hiding.
		mRefreshButton.performClick();
	}
	
	/**
	 * Show the star rating drawable on the star ImageViews
	 * 
	 * @param avgRating		Average rating based on all users
	 */
	private void showRating(float avgRating) {
		// Rounds to the nearest half: 4.8 gives 9.6, which rounds to 10, so 5.0. A value of 0.7
		// gives 1.4, which rounds to 1, so 0.5. No branch below matches 0.5, 0 or anything above
		// 5, so those show five empty stars.
		avgRating = Math.round(avgRating * 2) / 2f;
		// All five stars are reset first, so a lower rating drawn after a higher one leaves no
		// stale filled stars.
		mStar1.setImageResource(R.drawable.iconratingsmallempty);
		mStar2.setImageResource(R.drawable.iconratingsmallempty);
		mStar3.setImageResource(R.drawable.iconratingsmallempty);
		mStar4.setImageResource(R.drawable.iconratingsmallempty);
		mStar5.setImageResource(R.drawable.iconratingsmallempty);
		if (avgRating == 1.0f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
		} else if (avgRating == 1.5f ) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallhalf);
		} else if (avgRating == 2.0f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
		} else if (avgRating == 2.5f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
			mStar3.setImageResource(R.drawable.iconratingsmallhalf);
		} else if (avgRating == 3.0f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
			mStar3.setImageResource(R.drawable.iconratingsmallyellow);
		} else if (avgRating == 3.5f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
			mStar3.setImageResource(R.drawable.iconratingsmallyellow);
			mStar4.setImageResource(R.drawable.iconratingsmallhalf);
		} else if (avgRating == 4.0f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
			mStar3.setImageResource(R.drawable.iconratingsmallyellow);
			mStar4.setImageResource(R.drawable.iconratingsmallyellow);
		} else if (avgRating == 4.5f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
			mStar3.setImageResource(R.drawable.iconratingsmallyellow);
			mStar4.setImageResource(R.drawable.iconratingsmallyellow);
			mStar5.setImageResource(R.drawable.iconratingsmallhalf);
		} else if (avgRating == 5.0f) {
			mStar1.setImageResource(R.drawable.iconratingsmallyellow);
			mStar2.setImageResource(R.drawable.iconratingsmallyellow);
			mStar3.setImageResource(R.drawable.iconratingsmallyellow);
			mStar4.setImageResource(R.drawable.iconratingsmallyellow);
			mStar5.setImageResource(R.drawable.iconratingsmallyellow);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a new refresh thread, because onPause stopped the previous one and
		// cleared its reference.
		startAutoRefresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopAutoRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping again is harmless: the flag is already false and the reference is null.
		stopAutoRefresh();
	}

	/**
	 * Start automatic refresh
	 */
	private void startAutoRefresh() {
		// Null after any stop, because stopAutoRefresh drops the reference.
		if (mAutoRefresh == null) {
			mAutoRefresh 	= new AutoRefresh();
		}
		
		// The flag must be true before start, or run would leave its loop at once.
		mDoAutoRefresh		= true;
		// A Thread can be started only once, which is why stopAutoRefresh ends the old one, drops
		// the reference and the next resume builds a new one.
		mAutoRefresh.start();
	}
	
	/**
	 * Stop automatic refresh
	 */
	private void stopAutoRefresh() {
		// The sleeping thread is interrupted, which ends it, so only the one the next resume starts
		// keeps refreshing.
		mDoAutoRefresh		= false;
		if (mAutoRefresh != null) {
			// Interrupting wakes the thread from its sleep, and its catch block ends it.
			mAutoRefresh.interrupt();
		}
		// Dropping the reference forces startAutoRefresh to build a fresh thread.
		mAutoRefresh		= null;
	}
	
	/**
	 * Class to refresh the queue list automatically
	 */
	private class AutoRefresh extends Thread {
		@Override
		public void run() {
			// The flag is checked once per cycle, after each sleep.
			while (mDoAutoRefresh) {
				try {
					// refresh every five minutes
					Thread.sleep(Constants.AUTO_REFRESH_INTERVAL);
				} catch (InterruptedException e) {
					// stopAutoRefresh interrupts the sleep: this thread ends.
					break;
				}
				try {
					// getActivity returns null once the fragment is detached. The resulting
					// NullPointerException is caught, and the loop goes on until the flag is
					// cleared.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The click runs on the UI thread, as the handler touches views.
							mRefreshButton.performClick();
						}
					});
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				
			}
		}
	}
	
	// update the badge on the menu button
	@Override
	public void updateBadge(String updates) {
		// Uses the menu button from the custom action bar as the view that carries the badge.
		super.updateBadge(mMenuButton, updates);
	}
}
