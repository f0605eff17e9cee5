/*
 * Shows one club's songs as a paged list, or its albums in an expandable list when the "criteria"
 * argument is "Artist". onCreateView reads the arguments, sets up the matching list and asks for
 * the first page. Each request runs in a CommonAsyncTask whose callback passes the response to
 * showData, which parses it through SongListParser and rebuilds the list's adapter. Scrolling down
 * to the last row asks for the next page. mLoadingMore allows only one request at a time, and
 * mPageNumber counts the pages already requested.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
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
public class SongListFragment extends BaseFragment {

    private View mRootView = null;
    private Context mActivityContext = null;
    private ExpandableListView mArtistListView = null;
    private ListView mSongListView = null;

    /**
     * Stays -1 when the "position" argument is missing; getParams only compares it with -1 and
     * never uses it as an index.
     */
    private int mParamPosition = -1;
    private String mParamSearchType = null;
    private String mParamSearchCriteria = null;
    private String mParamSearchText = null;

    /**
     * Stays null unless a position arrived, and getSongList relies on that to skip the request.
     */
    private ClubInfo mClubInfo = null;
    /**
     * Page number for the next request; each request post-increments it, so it is 1 while the
     * first response is handled.
     */
    private int mPageNumber = 0;

    /**
     * True from the moment a request is sent until its callback has run; both scroll listeners
     * send nothing while it is set.
     */
    private boolean mLoadingMore;
    /**
     * First visible row at the last scroll event; it tells a downward scroll from an upward one
     * and is where a rebuilt list is put back.
     */
    private int mLastFirstVisibleItem;

    /**
     * Kept so updateBadge can draw the notification count on it after the action bar is replaced.
     */
    private ImageView mMenuButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mActivityContext = getActivity();
        setActiveFragment(this);

        // Must be inflated before initViews, which looks the lists up in this view.
        mRootView = inflater.inflate(R.layout.fragment_song_list, container, false);

        setActionBar();

        // Must run before initViews, because the criteria it reads decides which list is set up.
        getParams();

        initViews();

        // Reset so the first request sends page "0".
        mPageNumber = 0;
        getSongList();

        // Needs mMenuButton, which setActionBar created above.
        updateBadge(mMenuButton, Constants.notifBadgeCount);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setActiveFragment(null); // unset the active fragment
    }

    /**
     * Replaces the action bar with a custom view that has a fixed browse title, a working back
     * button and a menu button that is present but hidden.
     */
    public void setActionBar() {
        // Show custom action bar
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.action_bar_common, null);

        mMenuButton = (ImageView) customView.findViewById(R.id.menuButton);
        ImageView backButton = (ImageView) customView.findViewById(R.id.backButton);

        // INVISIBLE rather than GONE, so the button still takes up its space in the bar.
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
     * "Artist" in any letter case selects the expandable album list; any other criteria, including
     * null, selects the plain song list.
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
        // Blank text counts as no text: "  " trims to "" and takes the browse request, not the
        // name search.
        if (mParamSearchText == null || mParamSearchText.trim().isEmpty()) {
            getSongListBySongOrArtist();
        } else
            getSongListBySearch();
    }

    /**
     * With no arguments at all, every field stays null and no message is shown; only an explicit
     * missing position shows the data-not-received message.
     */
    private void getParams() {

        Bundle b = getArguments();
        if (b != null) {

            mParamPosition      = b.getInt("position", -1);
            if (mParamPosition == -1) {
                Utils.showDataNotReceivedMessage(mActivityContext);
            } else {
                // The club is always the first entry of getClubData, whatever the position value
                // is.
                mClubInfo       = JSONParser.getClubData().get(0);
                mParamSearchType    = b.getString("searchType");
                mParamSearchCriteria    = b.getString("criteria");
                mParamSearchText        = b.getString("text");

                // The criteria is appended directly to the title string, e.g. the browse title
                // followed by "Artist", with no separator added here.
                if ("browse".equalsIgnoreCase(mParamSearchType)) {
                    setActionBar(getString(R.string.titleBrowseBy) + mParamSearchCriteria,
                            false, true);
                } else {
                    setActionBar(getString(R.string.titleBrowseBySearch) + mParamSearchCriteria,
                            false, true);
                }
            }
        }
    }

    /**
     * Sends a name search for the current page. When there is no connection nothing is sent and
     * mLoadingMore keeps its value.
     */
    private void getSongListBySearch() {

        if (Utils.isConnected(mActivityContext, true)) {

            mLoadingMore = true;

            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            inputParams.add(new BasicNameValuePair("token", Constants.token));
            inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("name", mParamSearchText));
            // Sends the value before incrementing: the first call sends "0" and leaves the counter
            // at 1.
            inputParams.add(new BasicNameValuePair("page_number", "" + mPageNumber++));
            inputParams.add(new BasicNameValuePair("type", mParamSearchCriteria.toLowerCase()));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback() {

                // The flag is cleared only after showData, so a scroll event fired while the list
                // is rebuilt cannot start another request.
                public void onTaskDone(String response) {
                    showData(response);
                    mLoadingMore = false;
                }

            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_SEARCH_BY_SONG_ARTIST_NAME);

        }

    }

    /**
     * Sends a browse-by-type request for the current page. It differs from the search request only
     * in leaving out "name".
     */
    private void getSongListBySongOrArtist() {

        if (Utils.isConnected(mActivityContext, true)) {

            mLoadingMore = true;

            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            inputParams.add(new BasicNameValuePair("token", Constants.token));
            inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("type", mParamSearchCriteria.toLowerCase()));
            inputParams.add(new BasicNameValuePair("page_number", "" + mPageNumber++));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback() {

                public void onTaskDone(String response) {
                    showData(response);
                    mLoadingMore = false;
                }

            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_GET_SONGS_LIST);

        }

    }

    /**
     * Builds a new adapter for every page instead of appending rows, then jumps back to the last
     * first-visible row so the reader keeps their place.
     */
    private void doInitList() {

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
     * A null parse on the first page (mPageNumber 1) shows an error and pops this screen. On a
     * later page it only shows a no-more-items message, e.g. a second response arrives with
     * mPageNumber 2.
     */
    private void showData(String response) {
        if ("Artist".equalsIgnoreCase(mParamSearchCriteria)) {

            if (SongListParser.parseAlbumList(response) != null) {
                doInitList();
            } else {
                if (mPageNumber == 1) {
                    Utils.showDataNotReceivedMessage(mActivityContext);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else
                    Utils.showInfoMessage(mActivityContext, R.string.msgNoMoreItems);
            }

        } else {

            if (SongListParser.parseSongList(response) != null) {
                doInitSongList();
            } else {
                if (mPageNumber == 1) {
                    Utils.showDataNotReceivedMessage(mActivityContext);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else
                    Utils.showInfoMessage(mActivityContext, R.string.msgNoMoreItems);
            }

        }
    }

    private void setupArtistList() {

        mArtistListView = (ExpandableListView) mRootView.findViewById(R.id.artistListView);
        mArtistListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first row 15 and 5 rows visible gives 20; with 20 rows in total the
                // last row is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Only a downward move, where the first visible row grew since the last event, can
                // trigger a load.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    Log.e(">>>", "Scrolling down...");
                    if (lastInScreen == totalItemCount) {
                        if (!mLoadingMore) {
                            Log.e(">>>", "Loading more...");
                            getSongList();
                        }
                    }
                }

                // Updated on every event, in either direction, so the next comparison is made
                // against this one.
                mLastFirstVisibleItem = firstVisibleItem;
            }

        });
        mArtistListView.setVisibility(View.VISIBLE);

    }

    private void setupSongList() {

        mSongListView = (ListView) mRootView.findViewById(R.id.songListView);
        mSongListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Same bottom-of-list test as the album list, but without logging.
                if (mLastFirstVisibleItem < firstVisibleItem)
                    if (lastInScreen == totalItemCount)
                        if (!mLoadingMore)
                            getSongList();

                mLastFirstVisibleItem = firstVisibleItem;
            }

        });
        mSongListView.setVisibility(View.VISIBLE);

    }

    /**
     * Update the count of notifications
     */
    @Override
    public void updateBadge(String updates) {
        // Draws the count on the menu button from setActionBar.
        super.updateBadge(mMenuButton, updates);
    }

}
