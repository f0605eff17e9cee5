/*
 * Offers two ways to reach the song list: a pair of song and artist image buttons used with the
 * ready button to browse, or the search button and ready image button to run a text search.
 * mBrowseButtonState holds the id of the selected toggle, and handleSongButton and
 * handleArtistButton swap the drawables so only the selected one shows its hover image. Every
 * click that opens the list first clears SongListParser's album and song lists. showSongList then
 * writes searchType, criteria and text into this fragment's arguments Bundle and passes it to
 * SongListFragmentNew. onResume raises the keyboard on the search field.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.parsers.SongListParser;

/***
 * This class shows list of songs based on the search text and selected song or artist
 * */
public class SignUpToSingFragmentNew extends BaseFragment implements View.OnClickListener
{
	//GUI fields
	private View mRootView = null;
	private Context mActivityContext = null;
	
	//UI components
	private TextView mOrLabel = null;
	private TextView mBrowseByLabel = null;
	private EditText mSearchView = null;
	private ImageView mSearchButton = null;
	private Button mReadyToSing = null;
	private ImageButton mReadyToSingButton = null;
	private ImageButton mBrowseBySong = null;
	private ImageButton mBrowseByArtist = null;
	/**
	 * Holds -1 until a toggle is tapped, then R.id.browseBySong or R.id.browseByArtist. The handle
	 * methods write it and doBrowseBySongOrArtist reads it.
	 */
	private int mBrowseButtonState = -1;
	private ImageView mMenuButton = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_sign_up_to_sing_new, container, false);
		setActionBar();
		initView();
		// Listeners are attached after initView because they go on the fields that initView fills.
		addListeners();
		// setActionBar assigns mMenuButton, so it must run before this badge call.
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
		View mCustomView = getActivity().getLayoutInflater().inflate(R.layout.action_bar_common, null);
		mMenuButton = (ImageView) mCustomView.findViewById(R.id.menuButton);
		ImageView mBackButton = (ImageView) mCustomView.findViewById(R.id.backButton);
		mMenuButton.setVisibility(View.INVISIBLE);
		mBackButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view) 
			{
				Utils.hideKeyboard(view);
				((MainActivity)getActivity()).toggleMenu();
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
			}
		});
		TextView mTitleView = (TextView) mCustomView.findViewById(R.id.title);
		mTitleView.setText(R.string.titleSingUpToSing);
		mTitleView.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		getActivity().getActionBar().setCustomView(mCustomView);
	}
	
	private void addListeners()
	{
		mSearchButton.setOnClickListener(this);
		mReadyToSing.setOnClickListener(this);
		mReadyToSingButton.setOnClickListener(this);
		mBrowseBySong.setOnClickListener(this);
		mBrowseByArtist.setOnClickListener(this);
	}
	
	private void initView()
	{
		mBrowseBySong = (ImageButton) mRootView.findViewById(R.id.browseBySong);
		mBrowseByArtist = (ImageButton) mRootView.findViewById(R.id.browseByArtist);
		mOrLabel = (TextView) mRootView.findViewById(R.id.orLabel);
		mBrowseByLabel = (TextView) mRootView.findViewById(R.id.browseByLabel);
		mSearchView = (EditText) mRootView.findViewById(R.id.searchView);
		mSearchButton = (ImageView) mRootView.findViewById(R.id.searchButton);
		mReadyToSing = (Button) mRootView.findViewById(R.id.readyToSing);
		mReadyToSingButton = (ImageButton) mRootView.findViewById(R.id.readyToSingButton);
		//setting fonts
		mSearchView.setTypeface(setFont(Constants.FONT_700));
		mOrLabel.setTypeface(setFont(Constants.FONT_900));
		mBrowseByLabel.setTypeface(setFont(Constants.FONT_500));
		//adding listener to hide keyboard whenever focus from searchview is lost
		mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{			
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				if(!hasFocus)
				{
					Utils.hideKeyboard(view);
				}
			}
		});
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// onResume runs after onCreateView, so mSearchView is already found when the keyboard is
		// requested for it.
		Utils.showKeyboard(mSearchView);
	}

	@Override
	public void onClick(View view) 
	{
		// The keyboard is hidden on every click, including taps on the song and artist toggles.
		Utils.hideKeyboard(view);
		switch (view.getId()) 
		{
		case R.id.browseBySong:
			handleSongButton();
			break;
		case R.id.browseByArtist:
			handleArtistButton();
			break;
		case R.id.readyToSing:
				// The ready button opens the list for the chosen browse option.
				SongListParser.resetAlbumList();
				SongListParser.resetSongList();
				doBrowseBySongOrArtist();
			break;
		case R.id.searchButton:
		case R.id.readyToSingButton:	
				SongListParser.resetAlbumList();
				SongListParser.resetSongList();
				searchTheSongBook();
			break;
		}
	}
	
	private void doBrowseBySongOrArtist()
	{
		// The choice comes from the stored toggle state, not a radio group. -1 means neither
		// toggle has been tapped on this fragment instance.
		int mSelected = mBrowseButtonState;
		if(mSelected == -1)
		{
			Utils.showInfoMessage(mActivityContext, R.string.msgSongOrArtistOptionMissing);			
		}
		else
		{
			//selected browse by option is not -1
			String mTextToSearchFor = mSearchView.getText().toString().trim();
			// Empty trimmed text is sent as empty, so browsing without text still opens the list
			// for the chosen option.
			if(mTextToSearchFor == null || mTextToSearchFor.isEmpty())
			{
				mTextToSearchFor = "";
			}
			// Only the two toggle ids are handled. Any other stored value opens nothing.
			switch (mSelected) 
			{
			case R.id.browseBySong:
				showSongList("browse", "Song", mTextToSearchFor);
				break;
			case R.id.browseByArtist:
				showSongList("browse", "Artist", mTextToSearchFor);
				break;
			}
		}
	}
	
	private void searchTheSongBook()
	{
		Utils.hideKeyboard(mSearchButton);
		// The text is not trimmed here, unlike in browse. For example, "  " has length 2, so it
		// passes the check below and is sent as typed.
		String mTextToSearchFor = mSearchView.getText().toString();
		if(mTextToSearchFor.length() == 0)
		{
			Utils.showInfoMessage(mActivityContext, R.string.msgSongOrArtistNameMissing);
			// Focus goes back to the field so the user can type the missing name right away.
			mSearchView.requestFocus();
		}
		else
		{
			// A text search always sends searchType "Text" with criteria "Artist", whichever
			// toggle is selected.
			showSongList("Text", "Artist", mTextToSearchFor);
		}
	}
	
	private void showSongList(String type, String criteria, String text)
	{
		SongListFragmentNew fragment = new SongListFragmentNew();
		// This reuses this fragment's own arguments Bundle, so the fragment must have been created
		// with arguments or putString throws a NullPointerException.
		Bundle arguments = getArguments();
		arguments.putString("searchType", type);
		arguments.putString("criteria", criteria);
		arguments.putString("text", text);
		fragment.setArguments(arguments);
		((MainActivity)getActivity()).switchContent(fragment, true);
	}
	
	private void handleArtistButton()
	{		
		// Tapping the toggle that is already selected does nothing. The selection can only be
		// switched, never cleared back to -1.
		if(mBrowseButtonState != R.id.browseByArtist)
		{
			mBrowseButtonState = R.id.browseByArtist;
			mBrowseByArtist.setImageResource(R.drawable.bgbrowsebyartisthover);
			mBrowseBySong.setImageResource(R.drawable.bgbrowsebysong);
		}
	}
	
	private void handleSongButton()
	{
		if(mBrowseButtonState != R.id.browseBySong)
		{
			mBrowseButtonState = R.id.browseBySong;
			mBrowseBySong.setImageResource(R.drawable.bgbrowsebysonghover);
			mBrowseByArtist.setImageResource(R.drawable.bgbrowsebyartist);
		}
	}
	
	@Override
	public void updateBadge(String data)
	{
		super.updateBadge(mMenuButton, data);
	}
	
}
