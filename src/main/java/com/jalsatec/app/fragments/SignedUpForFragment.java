/*
 * Shows the confirmation after a song sign-up, built from the Artist, Song and queue_id arguments.
 * It fills a congratulations line with the user's name and a song line, and puts a welcome action
 * bar with the user's name and profile picture on top. The view-queue button opens
 * NowPerformingFragment with the same arguments, and return pops back to the welcome transaction.
 * Cancel asks for confirmation, then posts club, DJ, queue id and token to the cancel-song
 * service. On success it passes the reply to QueueListParser, pops this screen and shows the
 * server message.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignedUpForFragment extends BaseFragment implements View.OnClickListener
{
	//GUI fields
	private View mRootView = null;
	private Context mActivityContext = null;
		
	//UI components
	private TextView mCongratsLabel = null;
	private TextView mSongNameLabel = null;
	private ImageView mViewTheQButton = null;
	private ImageView mReturnButton = null;
	private ImageView mCancelButton = null;
	
	//Entrance params
	private String mParamArtist = null;
	private String mParamSong = null;
	private String mParamQueueId = null;
	private ImageView mMenuButton = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_signed_up_for, container, false);
		// initView and getParams must both run before showData, which writes the parameters into
		// the labels that initView found.
		initView();
		getParams();
		addListeners();
		showData();
		setActionBar();
		// setActionBar runs just before this call because it is what assigns mMenuButton.
		updateBadge(mMenuButton, Constants.notifBadgeCount);
		return mRootView;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		setActiveFragment(null);
	}
	
	public void setActionBar()
	{
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View mCustomView = getActivity().getLayoutInflater().inflate(R.layout.action_bar_welcome, null);
		mMenuButton = (ImageView) mCustomView.findViewById(R.id.menuButton);
		
		mMenuButton.setVisibility(View.VISIBLE);
		
		mMenuButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view) 
			{
				((MainActivity)getActivity()).toggleMenu();
			}
		});
		TextView mTitleView = (TextView) mCustomView.findViewById(R.id.titleView);
		try 
		{
			// The title is the labelGetReady string followed by the formatted name. A
			// NullPointerException is only logged, so the layout's own title text stays. An
			// ArrayIndexOutOfBoundsException falls back to the bare first name without the prefix.
			mTitleView.setText(getString(R.string.titleGetReady)+Utils.getFormattedFirstLastName(Constants.firstName, Constants.lastName));
		}
		catch (NullPointerException exception)
		{
			Log.e(">>>", "NPE while setting username of ActionBar.");
			exception.printStackTrace();
		}
		catch(ArrayIndexOutOfBoundsException exception)
		{
			exception.printStackTrace();
			mTitleView.setText(Constants.firstName);
		}
		mTitleView.setTypeface(setFont(Constants.FONT_700));
		
		CircularImageView mSocialProfPic = (CircularImageView) mCustomView.findViewById(R.id.socialProfPic);
		// The picture is loaded only for a non-null, non-blank URL. Otherwise the layout's own
		// image stays in place.
		if(Constants.userProfilePicURL!=null && !Constants.userProfilePicURL.trim().isEmpty())
		{
			// The blank user image is shown while loading, for an empty URI and on failure. Loaded
			// images are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel to
			// save memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.blank_user_image) //default
			.showImageForEmptyUri(R.drawable.blank_user_image)
			.showImageOnFail(R.drawable.blank_user_image)
			.cacheInMemory(true)
			.cacheOnDisk(true) 	
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();  
			ImageLoader.getInstance().displayImage(Constants.userProfilePicURL, mSocialProfPic, options);
		}
		getActivity().getActionBar().setCustomView(mCustomView);
	}
	
	private void addListeners()
	{
		mViewTheQButton.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}
	
	private void initView()
	{
		mCongratsLabel = (TextView) mRootView.findViewById(R.id.congratsLabel);
		mSongNameLabel = (TextView) mRootView.findViewById(R.id.songNameLabel);
		//setting fonts
		mCongratsLabel.setTypeface(setFont(Constants.FONT_700));
		mSongNameLabel.setTypeface(setFont(Constants.FONT_700));
		
		mViewTheQButton = (ImageView) mRootView.findViewById(R.id.viewTheQButton);
		mReturnButton = (ImageView) mRootView.findViewById(R.id.returnButton);
		mCancelButton = (ImageView) mRootView.findViewById(R.id.cancelButton);
	}
	
	private void getParams()
	{
		Bundle args = getArguments();
		// Without arguments all three parameters stay null. showData then concatenates the null
		// song into the label, giving "\"null\"".
		if(args == null)
		{
			Utils.showDataNotReceivedMessage(mActivityContext);
		}
		else
		{
			mParamArtist = args.getString("Artist");
			mParamSong = args.getString("Song");
			mParamQueueId = args.getString("queue_id");
		}
	}
	
	private void showData()
	{
		//Showing name of logged in user (in place of %)
		String mCongerats = getString(R.string.labelCongrats);
		try
		{
			// The "%" in labelCongrats is replaced by the formatted first and last name. If that
			// throws a NullPointerException, the plain first name is used instead.
			mCongerats = mCongerats.replace("%", Utils.getFormattedFirstLastName(Constants.firstName, Constants.lastName));
		}
		catch(NullPointerException exception)
		{
			mCongerats = mCongerats.replace("%", Constants.firstName);
			exception.printStackTrace();
		}
		mCongratsLabel.setText(mCongerats);
		
		//Showing song and artist name (in place of % and $ respectively)
		String mSongDetails = getString(R.string.labelSong);
		// Example: with song Hello and artist Adele, "%" becomes "\"Hello\"" and "$" becomes
		// Adele. If the artist is null or blank, the template is dropped and the label is just
		// "\"Hello\"".
		mSongDetails = mSongDetails.replace("%", "\"" + mParamSong + "\""); //for song name
		if(mParamArtist!=null && !mParamArtist.trim().isEmpty())
		{
			mSongDetails = mSongDetails.replace("$", mParamArtist); //for artist name
		}
		else
		{
			mSongDetails = "\"" + mParamSong + "\"";
		}
		mSongNameLabel.setText(mSongDetails);
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.viewTheQButton:
			viewTheQueue();
			break;
		case R.id.returnButton:
			returnToWelcomeFragment();
			break;
		case R.id.cancelButton:
			// Cancelling goes through a confirmation prompt. Only the positive choice calls
			// cancelMySong, and the negative choice does nothing.
			Utils.showPrompt(mActivityContext, R.string.msgSureCancel, new DialogActionCallback() 
			{
				@Override
				public void doOnPositive() 
				{
					cancelMySong();
				}
				
				@Override
				public void doOnNegative() 
				{
					//NO NEED TO IMPLEMENT
				}
			});
			break;
		}
	}
	
	private void cancelMySong()
	{
		// When Utils.isConnected returns false, no request is sent.
		if(Utils.isConnected(mActivityContext, true))
		{
			int pos = (getArguments() == null) ? -1 : getArguments().getInt("position", -1);
			// The request always uses the first club and that club's first DJ. The parsed club
			// data and its DJ list must be non-empty, or get(0) throws IndexOutOfBoundsException.
			String mSelectedClubId = JSONParser.getClubData().get(0).getId();
			String mSelectedDJId = JSONParser.getClubData().get(0).getDjList().get(0).getId();
			
			ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("club_id",mSelectedClubId));
			mList.add(new BasicNameValuePair("dj_id",mSelectedDJId));
			mList.add(new BasicNameValuePair("queue_id", mParamQueueId));
			mList.add(new BasicNameValuePair("token", Constants.token));
			new CommonAsyncTask(new ServiceCallback() 
			{
				@Override
				public void onTaskDone(String result) 
				{
					// A reply that Utils.getResponse turns into null is reported as data not
					// received.
					ResponseInfo mResponse = Utils.getResponse(result);
					if(mResponse == null)
					{
						Utils.showDataNotReceivedMessage(mActivityContext);
					}
					else
					{
						if (Constants.STATUS_SUCCESS.equals(mResponse.getStatus()))
						{
							//cancellation successful
							QueueListParser.parseQueueList(result);
							// popBackStackImmediate removes this screen at once, before the
							// server's message is shown over the screen below.
							getActivity().getSupportFragmentManager().popBackStackImmediate();
							// The empty-string prefix turns a null message into the text "null"
							// rather than failing.
							Utils.showInfoMessage(mActivityContext, ""+mResponse.getMessage());
						}
						else
						{
							// On a non-success status, the server's message is shown after the
							// msgCantContinue prefix.
							Utils.showInfoMessage(mActivityContext, getString(R.string.msgCantContinue)+mResponse.getMessage());
						}
					}					
				}
			}, mActivityContext, mList).execute(Services.SERVICE_CANCEL_SONG_TO_QUEUE);
		}
	}
	
	private void returnToWelcomeFragment()
	{
		try 
		{
			// With flags 0, the stack is popped down to the welcome entry and that entry stays on
			// top. Both catches only print the exception, so a failed pop leaves this screen in
			// place without crashing.
			getActivity().getSupportFragmentManager().popBackStack(MainActivity.transaction_id_fragment_welcome, 0);
		} 
		catch (IllegalArgumentException exception) 
		{
			exception.printStackTrace();
		}
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	}
	private void viewTheQueue()
	{
		Fragment fragment = new NowPerformingFragment();
		// NowPerformingFragment receives the same arguments Bundle that this screen was opened
		// with.
		fragment.setArguments(getArguments());
		((MainActivity)getActivity()).switchContent(fragment, true);
	}
	
	@Override
	public void updateBadge(String data)
	{
		// Badge updates are aimed at the menu button that setActionBar took from the welcome
		// action bar.
		super.updateBadge(mMenuButton, data);
	}	
}
