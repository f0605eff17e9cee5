/*
 * Lets the user choose song or artist in a radio group, type optional text, and open
 * SongListFragmentNew with those choices. onCreateView inflates the layout and installs a custom
 * action bar with a hidden menu button and a visible back button. It then finds the views and
 * routes their clicks to onClick. The search button and the ready button take the same path: they
 * clear SongListParser's album and song lists, and then doBrowseBySongOrArtist reads the checked
 * radio id and hands "browse", the criteria and the text to showSongList.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.parsers.SongListParser;

public class SignUpToSingFragment extends BaseFragment implements View.OnClickListener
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
	private RadioGroup mBrowseBy = null;
	private ImageView mMenuButton = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_sign_up_to_sing, container, false);
		setActionBar();
		// initView must run before addListeners, because addListeners attaches click handlers to
		// the fields that initView fills.
		initView();
		addListeners();
		// mMenuButton is assigned inside setActionBar, so setActionBar has to run first or the
		// badge would be given a null button.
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
		// The shared action bar layout is reused here with the menu button hidden and the back
		// button shown, so the back arrow is the visible way out.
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
		// Back pops the top back stack entry, returning to whatever fragment was below this one.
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
	}
	
	private void initView()
	{
		mBrowseBy = (RadioGroup) mRootView.findViewById(R.id.browseBy);
		mOrLabel = (TextView) mRootView.findViewById(R.id.orLabel);
		mBrowseByLabel = (TextView) mRootView.findViewById(R.id.browseByLabel);
		mSearchView = (EditText) mRootView.findViewById(R.id.searchView);
		mSearchButton = (ImageView) mRootView.findViewById(R.id.searchButton);
		mReadyToSing = (Button) mRootView.findViewById(R.id.readyToSing);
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
	public void onClick(View view) 
	{
		// The keyboard is hidden on every click before the click is handled.
		Utils.hideKeyboard(view);
		switch (view.getId()) 
		{
		// The search button opens the list with the typed text, as the ready button does.
		case R.id.searchButton:
		case R.id.readyToSing:	
				SongListParser.resetAlbumList();
				SongListParser.resetSongList();
				doBrowseBySongOrArtist();
			break;
		}
	}
	
	private void doBrowseBySongOrArtist()
	{
		// RadioGroup returns -1 when no button is checked, which is the case that shows the
		// "option missing" message.
		int mSelected = mBrowseBy.getCheckedRadioButtonId();
		if(mSelected == -1)
		{
			Utils.showInfoMessage(mActivityContext, R.string.msgSongOrArtistOptionMissing);			
		}
		else
		{
			//selected browse by option is not -1
			String mTextToSearchFor = mSearchView.getText().toString().trim();
			// An empty trimmed string is passed on as empty, so browsing with no text still opens
			// the list, filtered only by song or artist.
			if(mTextToSearchFor == null || mTextToSearchFor.isEmpty())
			{
				mTextToSearchFor = "";
			}
			// A checked id that matches neither case opens nothing.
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
	
	private void showSongList(String type, String criteria, String text)
	{
		SongListFragmentNew fragment = new SongListFragmentNew();
		// The new fragment receives this fragment's own arguments Bundle with three keys added, so
		// this fragment must have been created with arguments or putString throws a
		// NullPointerException.
		Bundle arguments = getArguments();
		arguments.putString("searchType", type);
		arguments.putString("criteria", criteria);
		arguments.putString("text", text);
		fragment.setArguments(arguments);
		((MainActivity)getActivity()).switchContent(fragment, true);
	}
	
	@Override
	public void updateBadge(String data)
	{
		// Badge updates are aimed at the action bar's menu button, which setActionBar created.
		super.updateBadge(mMenuButton, data);
	}
	
}
