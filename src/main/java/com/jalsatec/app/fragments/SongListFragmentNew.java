/*
 * Shows songs, or an expandable album list when the criteria is "Artist", for the club at the
 * given position, loading further pages only when a load-more footer button is pressed. getParams
 * picks the club, the title and the kind of request, initViews sets up one list with the footer,
 * and onCreateView asks for page 0. Each request goes through a CommonAsyncTask to showData, which
 * rebuilds the adapter at the saved row. When a later page parses to null, showData removes the
 * footer. mPageNumber counts the pages requested so far, and mLastFirstVisibleItem holds the row
 * to return to.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.adapters.AlbumListAdapter;
import com.jalsatec.app.adapters.SongListAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.SongListParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment to display list of songs or albums
 */
public class SongListFragmentNew extends BaseFragment {

    private View mRootView = null;
    private Context mActivityContext = null;
    private ExpandableListView mArtistListView = null;
    private ListView mSongListView = null;

    /**
     * Stays -1 without a "position" argument; otherwise it indexes the club list in getParams.
     */
    private int mParamPosition = -1;
    private String mParamSearchType = null;
    private String mParamSearchCriteria = null;
    private String mParamSearchText = null;

    private ClubInfo mClubInfo = null;
    /**
     * Post-incremented by every request, so it is 1 while the first response is handled; showData
     * relies on this.
     */
    private int mPageNumber = 0;

    private boolean mLoadingMore;
    /**
     * Set by the footer press just before a request, and read by doInitList and doInitSongList to
     * restore the scroll position.
     */
    private int mLastFirstVisibleItem;

    /**
     * The single footer button. initViews sets up only one list, so the button belongs to that
     * list.
     */
    private ImageButton mLoadMoreButton = null;
    private ImageView mMenuButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mActivityContext = getActivity();
        // Registers this fragment as the active one; onDestroy clears it again.
        setActiveFragment(this);

        mRootView = inflater.inflate(R.layout.fragment_song_list, container, false);

        setActionBar();

        getParams();

        // Runs after getParams because the criteria decides which list gets the footer.
        initViews();

        mPageNumber = 0;
        // Page counter is reset so the first request sends "0".
        getSongList();

        // mMenuButton exists only once setActionBar has run.
        updateBadge(mMenuButton, Constants.notifBadgeCount);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setActiveFragment(null); // unset the active fragment
    }

    public void setActionBar() {
        // Show custom action bar
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.action_bar_common, null);

        mMenuButton = (ImageView) customView.findViewById(R.id.menuButton);
        ImageView backButton = (ImageView) customView.findViewById(R.id.backButton);

        // INVISIBLE keeps the hidden menu button's space in the bar.
        mMenuButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);

        mMenuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Utils.hideKeyboard(view);
                ((MainActivity) getActivity()).toggleMenu();
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
            }

        });

        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText(R.string.titleBrowseBy);
        title.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));

        getActivity().getActionBar().setCustomView(customView);
    }

    /**
     * "Artist" in any letter case selects the album list; anything else, null included, selects
     * the song list.
     */
    private void initViews() {
        if ("Artist".equalsIgnoreCase(mParamSearchCriteria)) {
            setupArtistList();
        } else {
            setupSongList();
        }
    }

    private void getSongList() {

        // Without a position argument getParams leaves the club and criteria null: nothing to ask.
        if (mClubInfo == null) return;
        // Null or whitespace-only text sends a browse request; any other text sends a name search.
        if (mParamSearchText == null || mParamSearchText.trim().isEmpty()) {
            getSongListBySongOrArtist();
        } else
            getSongListBySearch();
    }

    /**
     * No arguments leaves every field null without a message. A position of -1 shows the
     * data-not-received message and leaves the club null.
     */
    private void getParams() {

        Bundle b = getArguments();
        if (b != null) {

            mParamPosition      = b.getInt("position", -1);
            if (mParamPosition == -1) {
                Utils.showDataNotReceivedMessage(mActivityContext);
            } else {
                try {
                    // Picks the club by position. A NullPointerException or
                    // ArrayIndexOutOfBoundsException from this lookup falls back to the first
                    // entry of getClubData.
                    mClubInfo       = JSONParser.getClubList().get(mParamPosition);
                } catch (NullPointerException npe) {
                    Log.e(">>>", "NPE while getting active club in SongListFragmentNew");
                    npe.printStackTrace();
                    mClubInfo       = JSONParser.getClubData().get(0);
                } catch (ArrayIndexOutOfBoundsException exception) {
                    mClubInfo       = JSONParser.getClubData().get(0);
                    exception.printStackTrace();
                }

                mParamSearchType    = b.getString("searchType");
                mParamSearchCriteria    = b.getString("criteria");
                mParamSearchText        = b.getString("text");

                if ("browse".equalsIgnoreCase(mParamSearchType)) {
                    setActionBar(getString(R.string.titleBrowseBy) + mParamSearchCriteria,
                            false, true);
                } else {
                    // Search mode uses a fixed results title and leaves the criteria out of it.
                    setActionBar(getString(R.string.titleSearchResults),
                            false, true);
                }
            }
        }
    }

    /**
     * Unlike the browse request, this sends no "type" parameter, only the name, club, token and
     * page.
     */
    private void getSongListBySearch() {

        if (Utils.isConnected(mActivityContext, true)) {

            mLoadingMore = true;

            ArrayList<NameValuePair> inputParams = new ArrayList<>();
            inputParams.add(new BasicNameValuePair("token", Constants.token));
            inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("name", mParamSearchText));
            // First call sends "0" and leaves mPageNumber at 1.
            inputParams.add(new BasicNameValuePair("page_number", "" + mPageNumber++));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback() {

                public void onTaskDone(String response) {
                    showData(response);
                    mLoadingMore = false;
                }

            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_SEARCH_BY_SONG_ARTIST_NAME);

        }

    }

    private void getSongListBySongOrArtist() {

        if (Utils.isConnected(mActivityContext, true)) {

            mLoadingMore = true;

            ArrayList<NameValuePair> inputParams = new ArrayList<>();
            inputParams.add(new BasicNameValuePair("token", Constants.token));
            inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("type", mParamSearchCriteria.toLowerCase()));
            // Sends the current page, then advances the counter for the next footer press.
            inputParams.add(new BasicNameValuePair("page_number", "" + mPageNumber++));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback() {

                // The flag is cleared after showData has finished.
                public void onTaskDone(String response) {
                    showData(response);
                    mLoadingMore = false;
                }

            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_GET_SONGS_LIST);

        }

    }

    private void doInitList() {

        // A fresh adapter is built for each response and positioned at the row saved by the footer
        // press.
        AlbumListAdapter adapter = new AlbumListAdapter(mActivityContext, getArguments());
        mArtistListView.setAdapter(adapter);
        mArtistListView.setSelection(mLastFirstVisibleItem);
        adapter.notifyDataSetChanged();

    }

    private void doInitSongList() {

        SongListAdapter adapter = new SongListAdapter(mActivityContext, getArguments());
        mSongListView.setAdapter(adapter);
        mSongListView.setSelection(mLastFirstVisibleItem);
        adapter.notifyDataSetChanged();

    }

    /**
     * mPageNumber is 1 while the first response is handled, so a null parse there shows an error
     * and leaves the screen, once. On a later page, the load-more footer is removed so no further
     * pages can be requested.
     */
    private void showData(String response) {
        if ("Artist".equalsIgnoreCase(mParamSearchCriteria)) {

            if (SongListParser.parseAlbumList(response) != null) {
                // Logs the size of the album list the parser now holds.
                Log.e(">>>", "Artist: " + SongListParser.getAlbumList().size());
                doInitList();
            } else {
                if (mPageNumber == 1) {
                    Utils.showDataNotReceivedMessage(mActivityContext);
                    getActivity().getSupportFragmentManager().popBackStack();
                    // The screen is already left; the check below would leave a second one.
                    return;
                } else
                    mArtistListView.removeFooterView(mLoadMoreButton);
            }

            // Runs unless a first page failed. An empty album list, or no list at all (the
            // NullPointerException), hides the list, shows a message and leaves the screen.
            try {
                if (SongListParser.getAlbumList().size() == 0) {
                    mArtistListView.setVisibility(View.INVISIBLE);
                    Utils.showInfoMessage(mActivityContext, R.string.msgNoSongsAvailable);
                    getFragmentManager().popBackStack();
                }
            } catch (NullPointerException npe) {
                mArtistListView.setVisibility(View.INVISIBLE);
                Utils.showInfoMessage(mActivityContext, "No songs available.");
                getFragmentManager().popBackStack();
                npe.printStackTrace();
            }

        } else {

            // Unlike the album branch, a non-null parse here always rebuilds the list, with no
            // check for an empty result.
            if (SongListParser.parseSongList(response) != null) {
                doInitSongList();
            } else {
                if (mPageNumber == 1) {
                    Utils.showDataNotReceivedMessage(mActivityContext);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else
                    mSongListView.removeFooterView(mLoadMoreButton);
            }

        }
    }

    private void setupArtistList() {

        mArtistListView = (ExpandableListView) mRootView.findViewById(R.id.artistListView);
        // The footer is added before doInitList sets an adapter; on Android versions before 4.4,
        // addFooterView after setAdapter throws.
        setupLoadMoreButton(mArtistListView);

        mArtistListView.setVisibility(View.VISIBLE);

    }

    private void setupSongList() {

        mSongListView = (ListView) mRootView.findViewById(R.id.songListView);
        // ListView gets the same footer as the album list, added before any adapter is set.
        setupLoadMoreButton(mSongListView);

        mSongListView.setVisibility(View.VISIBLE);

    }

    /**
     * Create a load more button to be used
     * when fetching for more items.
     */
    private void setupLoadMoreButton(ListView listView) {
        // A new button is made on each setup and replaces the field, so removeFooterView in
        // showData targets the footer of the current list.
        mLoadMoreButton = new ImageButton(mActivityContext);
        mLoadMoreButton.setImageResource(R.drawable.button_loadmore);
        // Resource 0 removes the default button background, so only the drawable shows.
        mLoadMoreButton.setBackgroundResource(0);
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rebuilt list is put back at the row shown now, not at the top.
                mLastFirstVisibleItem = listView.getFirstVisiblePosition();
                // Each press sends the next page number, whichever request mode getSongList picks.
                getSongList();
            }
        });
        listView.addFooterView(mLoadMoreButton);
    }

    /**
     * Update the count of notifications
     */
    @Override
    public void updateBadge(String updates) {
        // Uses the menu button created in setActionBar.
        super.updateBadge(mMenuButton, updates);
    }

}
