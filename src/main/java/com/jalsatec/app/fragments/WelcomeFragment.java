/*
 * Shows the club the user is checked in at, its first DJ and the performer at the head of the song
 * queue, and lets the user follow the club or DJ, rate and befriend the performer, tip, review and
 * check out. onCreateView builds the action bar and views, then getInfo picks the club from the
 * "position" argument. getClubData's callback stores mClubInfo and calls showClubInfo, which
 * starts getQueueList, whose callback fills mQueueInfo and calls showInfo and showRating. Each
 * server call runs as a CommonAsyncTask and handles its reply in a callback, and most of them read
 * the first DJ of mClubInfo, so they need club data loaded first. While the fragment is resumed,
 * an AutoRefresh thread repeats the queue request through the refresh button.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.QueueInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment is its own OnClickListener, so one onClick method dispatches by view id for the
 * labels, icons and buttons wired in initView.
 */
public class WelcomeFragment extends BaseFragment implements OnClickListener
{
    private View mRootView = null;
    private Context mActivityContext = null;
    /**
     * Static, so every instance of this fragment shares one club follow status and the value
     * outlives a rebuilt fragment; "1" picks the unfollow button image, any other non-blank value
     * picks the follow image.
     */
    private static String mFollowStatus = "0";
    /**
     * Follow status of the first DJ, also static; "1" shows the unfollow heart, and
     * followUnfollowDJ reloads it from mClubInfo before each request.
     */
    private static String mDjFollowStatus = "0";
    private CircularImageView mProfilePic = null;
    private CircularImageView mDJPic = null;
    private LinearLayout mDjInfoLayout = null;
    private ImageView mNowPerformingHeader = null;
    private LinearLayout mRatingContainer = null;
    private ImageButton mRefreshButton = null;

    private TextView mUatLabel = null;
    private TextView mClubName = null;
    private TextView mClubAddress = null;
    private TextView mDjName = null;
    private TextView mAvgRating = null;
    private TextView mAdd = null;
    private TextView mSinger = null;
    private TextView mIsSingingLabel = null;
    private TextView mSingerbelow = null;
    private TextView mRating = null;
    private Button mSup2sing = null;
    private Button mFollow = null;
    private Button mCheckOut = null;
    private Button mTip = null;
    private Button mInvite = null;
    /**
     * Read from the "position" argument: -1 means no data was passed, -2 means load the club by
     * MainActivity.selectedClubId, and 0 or more indexes the nearby club list.
     */
    private int mParamPosition = -1;
    /**
     * The club on screen, set by getInfo and then replaced by the first entry of each club-data
     * reply; the follow, queue, review and checkout requests take the club id and first DJ id from
     * it.
     */
    private ClubInfo mClubInfo = null;
    private ImageView mHeartPlus = null;
    private ImageView mQIcon = null;
    private View mDjInfoSeparator = null;

    private ImageView mStar1 = null;
    private ImageView mStar2 = null;
    private ImageView mStar3 = null;
    private ImageView mStar4 = null;
    private ImageView mStar5 = null;

    /**
     * Performer id of the first queue entry, handed to the sign-up screen as "performer_id"; it
     * stays null until a non-empty queue arrives.
     */
    private String mPerformerId = null;
    /**
     * First entry of the latest queue reply, or null before any reply and after the server reports
     * an empty queue; viewTheQueue and doRate test it for null.
     */
    private QueueInfo mQueueInfo = null;
    private RatingBar mRatingBar = null;
    private TextView mRatingLabel = null;

    /**
     * Loop condition of AutoRefresh, set by startAutoRefresh and cleared by stopAutoRefresh.
     */
    private boolean mDoAutoRefresh = true;
    /**
     * The running poll thread, or null after stopAutoRefresh. A Thread object can be started only
     * once, so each resume needs a fresh one.
     */
    private AutoRefresh mAutoRefresh = null;

    /**
     * Menu icon in the custom action bar; setActionBar creates it, and both updateBadge calls pass
     * it on.
     */
    private ImageView mMenuButton = null;

    /**
     * Polls by clicking the refresh button every AUTO_REFRESH_INTERVAL (5 minutes), so it follows
     * the same path as a manual refresh. stopAutoRefresh interrupts the sleep, which ends the loop.
     */
    private class AutoRefresh extends Thread
    {
        @Override
        public void run()
        {
            // The flag is checked once per interval. The interrupt from stopAutoRefresh normally
            // ends the loop sooner by breaking out of the sleep.
            while (mDoAutoRefresh)
            {
                // An interrupt during the sleep ends the thread at once, with no final refresh.
                try { Thread.sleep(Constants.AUTO_REFRESH_INTERVAL); } catch (InterruptedException e) { break; }
                try
                {
                    // The click must run on the UI thread because it leads to view changes. Once
                    // the fragment is detached, getActivity() returns null; the exception that
                    // follows is caught, and the loop waits for its next interval.
                    getActivity().runOnUiThread(new Runnable() { public void run() { mRefreshButton.performClick(); } } );
                }
                catch (NullPointerException npe) { npe.printStackTrace(); }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflater result of the superclass is ignored; this fragment returns its own inflated
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        mActivityContext = getActivity();
        // Hands this fragment to BaseFragment as the active one; onDestroyView undoes this by
        // passing null.
        setActiveFragment(this); // Current fragment

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        // setActionBar has to run before the updateBadge call below, because it is what creates
        // mMenuButton.
        setActionBar();
        initView();
        // getInfo only starts a request. The club and queue views are filled later from service
        // callbacks, so the view returned here still shows the layout's initial state.
        getInfo();

        // Shows the current global notification count on the menu icon straight away; later counts
        // arrive through the updateBadge override at the end of the class.
        updateBadge(mMenuButton, Constants.notifBadgeCount);

        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the reference set in onCreateView, so BaseFragment does not keep pointing at this
        // fragment after its views are gone.
        setActiveFragment(null);
    }

    /**
     * Binds every view from mRootView and sets fonts and listeners, so it must run after the
     * inflate in onCreateView.
     */
    private void initView()
    {
        mDjInfoLayout = (LinearLayout) mRootView.findViewById(R.id.djInfoLayout);
        mNowPerformingHeader = (ImageView) mRootView.findViewById(R.id.nowPerformingHeader);
        mRatingContainer = (LinearLayout) mRootView.findViewById(R.id.ratingContainer);
        mRefreshButton = (ImageButton) mRootView.findViewById(R.id.refreshButton);
        mRatingBar = (RatingBar) mRootView.findViewById(R.id.ratingBar);
        // mRatingLabel and mRating (found below) use the same id, so in this layout both fields
        // refer to one TextView.
        mRatingLabel = (TextView) mRootView.findViewById(R.id.rating);

        mHeartPlus = (ImageView) mRootView.findViewById(R.id.heartPlus);
        mQIcon = (ImageView) mRootView.findViewById(R.id.qIcon);
        mDjInfoSeparator = mRootView.findViewById(R.id.djInfoSeparator);

        mProfilePic = (CircularImageView) mRootView.findViewById(R.id.profPic);
        mDJPic = (CircularImageView) mRootView.findViewById(R.id.djPic);
        mUatLabel = (TextView) mRootView.findViewById(R.id.uAtLabel);
        mClubName = (TextView) mRootView.findViewById(R.id.name);
        mClubAddress = (TextView) mRootView.findViewById(R.id.address);
        mDjName = (TextView) mRootView.findViewById(R.id.djname);
        mAvgRating = (TextView) mRootView.findViewById(R.id.avgRating);
        mAdd = (TextView) mRootView.findViewById(R.id.add);
        mSinger = (TextView) mRootView.findViewById(R.id.singer);
        mIsSingingLabel = (TextView) mRootView.findViewById(R.id.isSingingLabel);
        mSingerbelow = (TextView) mRootView.findViewById(R.id.singerbelow);
        mRating = (TextView) mRootView.findViewById(R.id.rating);
        // Heart icon and queue icon go to the shared onClick, which dispatches them to
        // followUnfollowDJ and viewTheQueue.
        mHeartPlus.setOnClickListener(this);
        mQIcon.setOnClickListener(this);

        try
        {
            // A layout without the refresh button only prints a stack trace here. Auto-refresh
            // depends on this listener, because it works by clicking that button.
            mRefreshButton.setOnClickListener(this);
        }
        catch (NullPointerException npe) { npe.printStackTrace(); }

        mSup2sing = (Button) mRootView.findViewById(R.id.sup2sing);
        mFollow = (Button) mRootView.findViewById(R.id.follow);
        mCheckOut = (Button) mRootView.findViewById(R.id.checkOut);
        mTip = (Button) mRootView.findViewById(R.id.tip);
        mInvite = (Button) mRootView.findViewById(R.id.invite);

        // Each button routes to the shared onClick switch; the add label is also clickable, for
        // the friend prompt.
        mSup2sing.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mCheckOut.setOnClickListener(this);
        mTip.setOnClickListener(this);
        mInvite.setOnClickListener(this);
        mAdd.setOnClickListener(this);

        mStar1 = (ImageView) mRootView.findViewById(R.id.star1);
        mStar2 = (ImageView) mRootView.findViewById(R.id.star2);
        mStar3 = (ImageView) mRootView.findViewById(R.id.star3);
        mStar4 = (ImageView) mRootView.findViewById(R.id.star4);
        mStar5 = (ImageView) mRootView.findViewById(R.id.star5);

        // The first four labels get their fonts through Utils.setFont with the activity context;
        // the rest use the setFont inherited from BaseFragment.
        mUatLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
        mClubName.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_900));
        mClubAddress.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
        mDjName.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
        mAvgRating.setTypeface(setFont(Constants.FONT_500));
        mAdd.setTypeface(setFont(Constants.FONT_500));
        mSinger.setTypeface(setFont(Constants.FONT_900));
        mIsSingingLabel.setTypeface(setFont(Constants.FONT_500));
        mSingerbelow.setTypeface(setFont(Constants.FONT_500));
        mRating.setTypeface(setFont(Constants.FONT_500));

        // The listener fires both for taps and for the setRating calls in showInfo.
        mRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // fromUser keeps the setRating calls from showInfo from being sent as new ratings
                // each time the queue refreshes.
                if (fromUser)
                {
                    // Users cannot rate their own performance: the logged-in id is compared with
                    // the performer's id. mQueueInfo must be set here, and the rating bar is made
                    // visible only by showInfo after a queue entry has arrived.
                    if (Constants.userId.equals(mQueueInfo.getUserInfo().getId()))
                    {
                        Utils.showInfoMessage(mActivityContext, R.string.msgSelfRate);
                    }
                    else
                    {
                        // The float rating is cut to an int before sending, so a bar value of 3.5
                        // is sent as 3.
                        doRate((int) rating);
                    }
                }
            }
        });
    }

    /**
     * Replaces the action bar content with a custom view holding the menu icon, a welcome title
     * with the user's name and the user's profile picture.
     */
    public void setActionBar()
    {
        // With DISPLAY_SHOW_CUSTOM as the only flag, the standard title, home and logo are hidden,
        // so only the custom view shows.
        getActivity().getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM
        );

        LayoutInflater mInflater = getActivity().getLayoutInflater();
        // Inflated without a parent; setCustomView attaches it at the end of this method.
        View customView = mInflater.inflate(R.layout.action_bar_welcome, null);

        mMenuButton = (ImageView) customView.findViewById(R.id.menuButton);
        mMenuButton.setVisibility(View.VISIBLE);

        // The menu icon toggles MainActivity's side menu.
        mMenuButton.setOnClickListener(
                new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        ((MainActivity) getActivity()).toggleMenu();
                    }
                }
        );

        TextView titleView = (TextView) customView.findViewById(R.id.titleView);

        try
        {
            // The title is the welcome string followed by the user's name as formatted by
            // Utils.getFormattedFirstLastName.
            titleView.setText(getString(R.string.titleWelcome)
                    + Utils.getFormattedFirstLastName(Constants.firstName, Constants.lastName));
        }
        catch (NullPointerException npe)
        {
            // On a null pointer the title keeps the text from the layout.
            Log.e(">>>", "NPE while setting first name, last name of ActionBar.");
            npe.printStackTrace();
        }
        catch (ArrayIndexOutOfBoundsException exception)
        {
            exception.printStackTrace();
            // If name formatting fails with an index error, the title falls back to the bare first
            // name, without the welcome prefix.
            titleView.setText(Constants.firstName);
        }

        // The font is set after either outcome, so the fallback title uses the same font.
        titleView.setTypeface(setFont(Constants.FONT_700));

        CircularImageView socialProfPic = (CircularImageView) customView.findViewById(R.id.socialProfPic);
        // Without a profile picture URL, the image view keeps whatever the layout gives it;
        // otherwise the loader shows the blank user image while loading and on failure.
        if (Constants.userProfilePicURL != null && !Constants.userProfilePicURL.trim().isEmpty())
        {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.blank_user_image)
                    .showImageForEmptyUri(R.drawable.blank_user_image).showImageOnFail(R.drawable.blank_user_image)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoader.getInstance().displayImage(Constants.userProfilePicURL, socialProfPic, options);
        }
        // Tapping the user's picture opens the user's own profile through MainActivity.
        socialProfPic.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).showMyProfile();
            }
        });

        // Setting the custom view last replaces the one left by the previous screen only once the
        // new one is fully set up.
        getActivity().getActionBar().setCustomView(customView);
    }

    /**
     * Chooses the club source from the arguments and always ends by requesting club data, never by
     * drawing a cached club directly.
     */
    private void getInfo()
    {
        Bundle args = getArguments();

        // A missing bundle and a missing "position" key both show the same not-received message,
        // and the screen then stays empty.
        if (args == null) { Utils.showDataNotReceivedMessage(mActivityContext); }
        else
        {
            // getInt returns -1 when the key is absent, so the -1 check below covers that case
            // too.
            mParamPosition = args.getInt("position", -1);
            if (mParamPosition == -1) { Utils.showDataNotReceivedMessage(mActivityContext); }
            else
            {
                // -2: the club is loaded from the service by the selected club id
                if (mParamPosition == -2)
                {
                    // For -2, mClubInfo stays null until the reply arrives, so actions that need
                    // it should not run before then.
                    getClubData(MainActivity.selectedClubId);
                }

                // Negative values other than -1 and -2 match neither branch and load nothing.
                if (mParamPosition >= 0)
                {
                    try  // Try getting info from list of nearby clubs..
                    {
                        // Example: position 2 picks the third club of JSONParser.getClubList(). If
                        // that list is null, the exception branch falls back to the first entry of
                        // JSONParser.getClubData().
                        mClubInfo = JSONParser.getClubList().get(mParamPosition);
                    }
                    catch (NullPointerException npe)
                    {
                        Log.e(">>>", "NPE while getting club info, now getting info from list..");
                        npe.printStackTrace();
                        mClubInfo = JSONParser.getClubData().get(0);
                    }

                    // The cached entry is not drawn directly. getClubData(null) requests the same
                    // club by mClubInfo's id, and the reply replaces mClubInfo before showClubInfo
                    // runs.
                    if (mClubInfo != null) { getClubData(null); }
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the id of the clicked view; ids not listed fall through with no effect.
        switch (view.getId())
        {
            case R.id.add:
                // Every "%" in the prompt text is replaced with the performer's trimmed first
                // name. This reads mQueueInfo, so it needs a queue entry to have arrived.
                String msgString = getString(R.string.msgPromptAddFriend);
                msgString = msgString.replace("%", mQueueInfo.getUserInfo().getFirstName().trim());

                // The friend request is sent only when the user answers yes.
                Utils.showPrompt(mActivityContext, msgString, new DialogActionCallback()
                {
                    @Override
                    public void doOnPositive() { addAsFriend(); }

                    @Override
                    public void doOnNegative() { }
                });
                break;
            case R.id.sup2sing:
                // The bundle from getArguments is this fragment's own arguments object, so
                // "performer_id" is written into it as well as passed to the sign-up screen.
                Fragment fragment = new SignUpToSingFragmentNew();
                Bundle args = getArguments();
                args.putString("performer_id", mPerformerId);
                fragment.setArguments(args);
                ((MainActivity) getActivity()).switchContent(fragment, true);
                break;

            case R.id.refreshButton:
                try
                {
                    // Manual refresh and AutoRefresh both end up here, so both behave the same.
                    getQueueList();
                }
                catch (NullPointerException npe) { npe.printStackTrace(); }
                break;

            case R.id.qIcon:
                // Opens the queue screen only when a performer is known.
                viewTheQueue();
                break;

            case R.id.heartPlus:
                String djName = null;
                try
                {
                    // Builds the DJ's full name from the first DJ entry; if the DJ list is null,
                    // djName stays null.
                    djName = mClubInfo.getDjList().get(0).getFirstName()
                            + " " + mClubInfo.getDjList().get(0).getLastName();
                }
                catch (NullPointerException npe) { npe.printStackTrace(); }

                String prompt = null;
                // The current DJ follow status selects the wording for unfollowing or following.
                if ("1".equals(mDjFollowStatus)) { prompt = getString(R.string.msgUnfollowDJ); }
                else { prompt = getString(R.string.msgFollowDJ); }

                prompt.replace("%", djName);

                // The request goes out directly; followUnfollowDJ decides between follow and
                // unfollow from the DJ entry's own status.
                followUnfollowDJ();
                break;

            case R.id.follow:
                // Only showClubInfo makes the club name visible, and only for a non-empty name, so
                // this check stops a follow request before usable club data has arrived.
                if (mClubName.getVisibility() != View.VISIBLE)
                {
                    Utils.showInfoMessage(mActivityContext, R.string.msgCantContinue);
                    return;
                }

                // The follow or unfollow wording is picked from the shared static status.
                int messageResourceId = -1;
                if ("1".equals(mFollowStatus))
                {
                    messageResourceId = R.string.msgPromptUnfollow;
                }
                else
                {
                    messageResourceId = R.string.msgPromptFollow;
                }

                String msg = getString(messageResourceId);
                msg.replace("%", mClubInfo.getName());
                // doFollow reads mFollowStatus again to decide which status to send.
                doFollow();
                break;

            case R.id.checkOut:
                // Checkout always goes through the review dialog, which then leads to
                // TipDJFragment or straight to doCheckOut.
                showReviewDialog();
                break;
            case R.id.tip:
                // The DJ block is visible only after showClubInfo found a DJ with a first or last
                // name, so tipping needs a known DJ.
                if (mDjInfoLayout.getVisibility() != View.VISIBLE)
                {
                    Utils.showInfoMessage(mActivityContext, R.string.msgDJNotAvailable);
                    return;
                }

                TipDJFragment tipDjFragment = new TipDJFragment();
                // Passes the same arguments on without the "doCheckOut" flag, which only the
                // review-dialog path adds.
                tipDjFragment.setArguments(getArguments());
                ((MainActivity) getActivity()).switchContent(tipDjFragment, true);
                break;

            case R.id.invite:
                // Invite only shows the not-available message.
                Utils.showNotAvailableMessage(mActivityContext);
                break;
        }
    }

    /**
     * Reads the first DJ entry, so it needs a non-empty DJ list in mClubInfo; showClubInfo loads
     * non-empty picture URLs itself with the same options.
     */
    private void downloadDJPic()
    {
        String pictureUrl = mClubInfo.getDjList().get(0).getProfileImage();

        // Without a picture URL, the placeholder image is shown
        if (pictureUrl == null || pictureUrl.isEmpty())
        {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).showImageOnFail(R.drawable.blank_user_image)
                    .showImageForEmptyUri(R.drawable.blank_user_image)
                    .showImageOnLoading(R.drawable.blank_user_image)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // With a null or empty URI, the loader shows the showImageForEmptyUri drawable, which
            // is the blank user image here.
            ImageLoader.getInstance().displayImage(pictureUrl, mDJPic, options);
        }
    }

    /**
     * Asks for the queue of the club and its first DJ. The first entry returned is taken as the
     * current performer. A queue the server reports empty clears mQueueInfo and hides the singer
     * part again; a missing or refused list leaves the previous mQueueInfo and the screen
     * unchanged.
     */
    private void getQueueList()
    {
        // When offline, no request is made and the screen keeps its current state.
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            // The queue is keyed by club id and first DJ id, together with the session token.
            inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
            inputParams.add(new BasicNameValuePair("token", Constants.token));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    // The screen may have been left (or the device turned) while the request ran.
                    if (!isAdded()) { return; }
                    if (result != null && !result.isEmpty())
                    {
                        // Example: a reply with three entries shows the first entry's performer;
                        // the other entries are not used on this screen.
                        ArrayList<QueueInfo> queueList = QueueListParser.parseQueueList(result);
                        if (queueList != null && queueList.size() > 0)
                        {
                            // The field is set before showInfo runs, because showInfo reads the
                            // user rating from mQueueInfo rather than from its argument.
                            mQueueInfo = queueList.get(0);
                            mPerformerId = mQueueInfo.getSongQueueInfo().getPerformerId();

                            showInfo(mQueueInfo);
                        }
                        else if (Constants.STATUS_SUCCESS.equals(Utils.getResponse(result).getStatus()))
                        {
                            // No one is singing now: nothing is left to show or to rate.
                            mQueueInfo = null;
                            // Hides the singer, rating and header views that showInfo makes
                            // visible. The refresh button and DJ separator are left as they were.
                            mProfilePic.setVisibility(View.INVISIBLE);
                            mSinger.setVisibility(View.INVISIBLE);
                            mIsSingingLabel.setVisibility(View.INVISIBLE);
                            mSingerbelow.setVisibility(View.INVISIBLE);
                            mAdd.setVisibility(View.INVISIBLE);
                            mRatingContainer.setVisibility(View.INVISIBLE);
                            mRatingLabel.setVisibility(View.INVISIBLE);
                            mRatingBar.setVisibility(View.INVISIBLE);
                            mNowPerformingHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, mActivityContext, inputParams);
            // The callback runs only after the request completes; until then mQueueInfo keeps its
            // previous value.
            task.execute(Services.SERVICE_GET_QUEUE_LIST);
        }
    }

    /**
     * A null clubId re-requests the club already in mClubInfo; a non-null one (from getInfo's -2
     * case) requests that id instead.
     */
    private void getClubData(String clubId)
    {
        // When offline nothing is sent, so a -2 start with no network leaves mClubInfo null.
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            if (clubId == null)
            {
                inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            }
            else
            {
                inputParams.add(new BasicNameValuePair("club_id", clubId));
            }

            inputParams.add(new BasicNameValuePair("token", Constants.token));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    // Returns early when the fragment is no longer attached, so no views or
                    // resource strings are touched for a screen that is gone.
                    if (!isAdded()) { return; }
                    if (result != null && !result.isEmpty())
                    {
                        // A null parse result and an empty reply both show the not-received
                        // message.
                        ArrayList<ClubInfo> clubList = JSONParser.parseClubData(result);
                        if (clubList == null)
                        {
                            Utils.showDataNotReceivedMessage(mActivityContext);
                        }
                        else
                        {
                            // Only the first parsed club is used; it replaces whatever getInfo had
                            // stored.
                            mClubInfo = clubList.get(0);
                            // showClubInfo also starts the queue request, so each club load also
                            // refreshes the performer.
                            showClubInfo();
                        }
                    }
                    else
                    {
                        Utils.showDataNotReceivedMessage(mActivityContext);
                    }
                }
            }, mActivityContext, inputParams);
            task.execute(Services.SERVICE_GETCLUBDATA);
        }
    }

    /**
     * Fills the performer part of the screen from one queue entry; a null entry changes nothing.
     */
    private void showInfo(QueueInfo queueInfo)
    {
        if (queueInfo != null)
        {
            // Without a URL, the profile image keeps its previous picture but is still made
            // visible below.
            String singingUserPicURL = queueInfo.getUserInfo().getProfileImage();
            if (singingUserPicURL != null && !singingUserPicURL.trim().isEmpty())
            {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.blank_user_image)
                        .showImageForEmptyUri(R.drawable.blank_user_image)
                        .showImageOnFail(R.drawable.blank_user_image)
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

                ImageLoader.getInstance().displayImage(singingUserPicURL, mProfilePic, options);
            }

            mProfilePic.setVisibility(View.VISIBLE);

            // The performer's first and last names are trimmed, then combined by
            // Utils.getFormattedFirstLastName.
            String singer = Utils.getFormattedFirstLastName(queueInfo.getUserInfo().getFirstName().trim(),
                    queueInfo.getUserInfo().getLastName().trim());

            // Both values are trimmed before the checks below, so a name of only spaces counts as
            // empty.
            String singerBelow = queueInfo.getSongInfo().getSongName().trim();
            String artistBelow = queueInfo.getArtistInfo().getArtistName().trim();

            // Example: song "Hello" and artist "Adele" give "Hello", then the labelBy string, then
            // "Adele". If either is empty, the line, refresh button, separator and rating bar
            // value keep their previous state.
            if (singerBelow != null && !singerBelow.isEmpty() && artistBelow != null && !artistBelow.isEmpty())
            {
                mSingerbelow.setText(singerBelow + getString(R.string.labelBy)
                        + queueInfo.getArtistInfo().getArtistName());

                mSingerbelow.setVisibility(View.VISIBLE);
                // This is the only place that shows the refresh button and the separator; the
                // empty-queue branch in getQueueList leaves them as they are.
                mRefreshButton.setVisibility(View.VISIBLE);
                mDjInfoSeparator.setVisibility(View.VISIBLE);

                // The stored rating comes from mQueueInfo. Example: "4" sets four stars, while
                // "abc" or an empty value sets 0. Neither setRating call is sent, because fromUser
                // is false for them.
                String userRating = mQueueInfo.getUserInfo().getUserRating();
                if (userRating != null && !userRating.isEmpty())
                {
                    try
                    {
                        mRatingBar.setRating(Float.parseFloat(userRating));
                    }
                    catch (NumberFormatException numberFormatException)
                    {
                        numberFormatException.printStackTrace();
                        mRatingBar.setRating(0);
                    }
                }
                else
                {
                    mRatingBar.setRating(0);
                }
            }

            // An empty or non-numeric average, such as "" for no ratings yet, counts as 0.
            float avgRating = 0;
            try
            {
                avgRating = Float.parseFloat(queueInfo.getSongQueueInfo().getAverageRatings());  // Average rating
            }
            catch (NumberFormatException numberFormatException) { numberFormatException.printStackTrace(); }
            // A friend status of "1", in any letter case, hides the add label. INVISIBLE keeps its
            // space in the layout, while addAsFriend removes it with GONE.
            String friendshipStatus = queueInfo.getUserInfo().getFriendStatus();

            if ("1".equalsIgnoreCase(friendshipStatus))
            {
                mAdd.setVisibility(View.INVISIBLE);
            }
            else
            {
                mAdd.setVisibility(View.VISIBLE);
            }

            mRatingContainer.setVisibility(View.VISIBLE);

            // Example: an average of "3.2" parses to 3.2, and showRating then draws three full
            // stars.
            showRating(avgRating);

            // If the formatted name is empty, the singer views, rating bar and header keep their
            // previous visibility.
            if (singer != null && !singer.isEmpty())
            {
                mSinger.setText(singer);
                mSinger.setVisibility(View.VISIBLE);
                mIsSingingLabel.setVisibility(View.VISIBLE);
                mRatingBar.setVisibility(View.VISIBLE);
                mRatingLabel.setVisibility(View.VISIBLE);
                mNowPerformingHeader.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Draws the club, the DJ and both follow states from mClubInfo, and starts the queue request
     * for them.
     */
    private void showClubInfo()
    {
        if (mClubInfo != null)
        {
            // Starts the queue request for this club and DJ; the performer part fills in when its
            // reply comes back.
            getQueueList();
            downloadDJPic();

            // Separator placed between the address parts.
            String comma = getString(R.string.commaWithSpace);

            // The name is trimmed before the emptiness check. The queue icon shows only when there
            // is a name, so viewing the queue needs a named club.
            String clubName = mClubInfo.getName().trim();
            if (clubName != null && !clubName.isEmpty())
            {
                mClubName.setText(clubName);
                mClubName.setVisibility(View.VISIBLE);
                mUatLabel.setVisibility(View.VISIBLE);
                mQIcon.setVisibility(View.VISIBLE);
            }

            String address = mClubInfo.getAddress().trim();
            String city = mClubInfo.getCity().trim();
            String state = mClubInfo.getState().trim();
            String zip = mClubInfo.getZip().trim();

            // Example: address "1 Main St", city "Springfield" and empty state and zip give "1
            // Main St", comma, "Springfield", comma, comma, with trailing separators. The label is
            // hidden only when all four parts are empty.
            mClubAddress.setText(address + comma + city + comma + state + comma + zip);
            mClubAddress.setVisibility(View.VISIBLE);
            if ((address == null || address.isEmpty()) && (city == null || city.isEmpty()) &&
                    (state == null || state.isEmpty()) && (zip == null || zip.isEmpty()))
            { mClubAddress.setVisibility(View.INVISIBLE); }

            // The DJ name line always gets the djname prefix; the whole DJ block is hidden only
            // when both name parts are empty.
            String djFirstName = mClubInfo.getDjList().get(0).getFirstName().trim();
            String djLastName = mClubInfo.getDjList().get(0).getLastName().trim();
            mDjName.setText(getString(R.string.djname) + djFirstName + " " + djLastName);

            mDjInfoLayout.setVisibility(View.VISIBLE);
            mHeartPlus.setVisibility(View.VISIBLE);

            if ((djFirstName == null || djFirstName.isEmpty())
                    && (djLastName == null || djLastName.isEmpty()))
            {
                mDjInfoLayout.setVisibility(View.INVISIBLE);
            }

            // The trimmed follow status goes into the shared static field. A blank value leaves
            // the button background as the layout or an earlier call set it.
            mFollowStatus = mClubInfo.getFollow().trim();  // Follow status of the place...

            // Logs the club follow status each time club data is shown.
            Log.e(">>", "FS: " + mFollowStatus);

            if (mFollowStatus != null && !mFollowStatus.isEmpty())
            {
                if ("1".equals(mFollowStatus))
                {
                    mFollow.setBackgroundResource(R.drawable.btnunfollowthisplace);
                }
                else
                {
                    mFollow.setBackgroundResource(R.drawable.follow_this_place_button);
                }
            }

            // Same handling for the first DJ: "1" shows the unfollow heart, any other non-blank
            // value the follow heart, and a blank value leaves the icon alone.
            mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ().trim();
            if (mDjFollowStatus != null && !mDjFollowStatus.isEmpty())
            {
                if ("1".equals(mDjFollowStatus))
                {
                    mHeartPlus.setImageResource(R.drawable.btnunfollowsmall);
                }
                else
                {
                    mHeartPlus.setImageResource(R.drawable.btnfollowsmall);
                }
            }

            // Non-empty picture URLs are loaded here; downloadDJPic above covers only the empty
            // case.
            String pictureUrl = mClubInfo.getDjList().get(0).getProfileImage();
            if (pictureUrl != null && !pictureUrl.isEmpty())
            {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.blank_user_image)
                        .showImageForEmptyUri(R.drawable.blank_user_image)
                        .showImageOnFail(R.drawable.blank_user_image).build();

                ImageLoader.getInstance().displayImage(pictureUrl, mDJPic, options);
            }
        }
    }

    /**
     * The average is rounded to the nearest step of 0.5 first, so 3.2 shows three stars; the steps
     * from 1 to 5 are exact in binary floating point, so == is reliable for them. All five stars
     * are reset to empty first, so a value below 0.75, such as 0, shows no lit star.
     */
    private void showRating(float avgRating)
    {
        // Example: 3.74 doubles to 7.48, rounds to 7 and halves to 3.5; 3.76 becomes 4. A value
        // that rounds to a step no branch lists, such as 5.3 becoming 5.5, leaves all five stars
        // empty.
        avgRating = Math.round(avgRating * 2) / 2f;
        mStar1.setImageResource(R.drawable.iconratingsmallempty);
        mStar2.setImageResource(R.drawable.iconratingsmallempty);
        mStar3.setImageResource(R.drawable.iconratingsmallempty);
        mStar4.setImageResource(R.drawable.iconratingsmallempty);
        mStar5.setImageResource(R.drawable.iconratingsmallempty);
        // Each branch fills the whole stars in yellow and shows the next star as a half star for
        // .5 values.
        if (avgRating == 1)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
        }
        else if (avgRating == 1.5)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallhalf);
        }
        else if (avgRating == 2)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
        }
        else if (avgRating == 2.5)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
            mStar3.setImageResource(R.drawable.iconratingsmallhalf);
        }
        else if (avgRating == 3)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
            mStar3.setImageResource(R.drawable.iconratingsmallyellow);
        }
        else if (avgRating == 3.5)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
            mStar3.setImageResource(R.drawable.iconratingsmallyellow);
            mStar4.setImageResource(R.drawable.iconratingsmallhalf);
        }
        else if (avgRating == 4)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
            mStar3.setImageResource(R.drawable.iconratingsmallyellow);
            mStar4.setImageResource(R.drawable.iconratingsmallyellow);
        }
        else if (avgRating == 4.5)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
            mStar3.setImageResource(R.drawable.iconratingsmallyellow);
            mStar4.setImageResource(R.drawable.iconratingsmallyellow);
            mStar5.setImageResource(R.drawable.iconratingsmallhalf);
        }
        else if (avgRating == 5)
        {
            mStar1.setImageResource(R.drawable.iconratingsmallyellow);
            mStar2.setImageResource(R.drawable.iconratingsmallyellow);
            mStar3.setImageResource(R.drawable.iconratingsmallyellow);
            mStar4.setImageResource(R.drawable.iconratingsmallyellow);
            mStar5.setImageResource(R.drawable.iconratingsmallyellow);
        }
    }

    /**
     * Toggles the club follow status on the server; the reply, not the request, sets the new
     * status and button image.
     */
    private void doFollow()
    {
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();

            // This service takes the club id as "clubId", while the queue and club-data services
            // use "club_id".
            inputParams.add(new BasicNameValuePair("clubId", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
            inputParams.add(new BasicNameValuePair("token", Constants.token));

            // Only a status of exactly "0" sends a follow ("1"). Any other value, including "1" or
            // blank, sends "0".
            if ("0".equals(mFollowStatus))
            {
                inputParams.add(new BasicNameValuePair("status", "1"));
            }
            else
            {
                inputParams.add(new BasicNameValuePair("status", "0"));
            }

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    if (result != null && !result.isEmpty())
                    {
                        JSONObject resultJSON = null;

                        try
                        {
                            // A reply that is not valid JSON shows the could-not-follow message
                            // and changes nothing.
                            resultJSON = new JSONObject(result);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToFollow);
                            return;
                        }

                        // A response status of "0" means success.
                        String resStatus = resultJSON.optString("status");
                        if (Constants.STATUS_SUCCESS.equalsIgnoreCase(resStatus))
                        {
                            Log.e(">>>", "Follow Status: " + mFollowStatus);
                            // The reply's "follow" field becomes the new status. It is also copied
                            // into the first entry of JSONParser.getClubData(), so screens that
                            // read that cache see the change.
                            mFollowStatus = resultJSON.optString("follow");
                            JSONParser.getClubData().get(0).setFollow(mFollowStatus);

                            if ("1".equalsIgnoreCase(mFollowStatus))
                            {
                                mFollow.setBackgroundResource(R.drawable.btnunfollowthisplace);
                            }
                            else
                            {
                                mFollow.setBackgroundResource(R.drawable.follow_this_place_button);
                            }
                        }
                        else
                        {
                            // On a non-success status, the server's "message" is shown as it is;
                            // the empty-string prefix makes sure a string is passed.
                            Utils.showInfoMessage(mActivityContext, "" + resultJSON.optString("message"));
                        }
                    }
                    else
                    {
                        // An empty reply shows the could-not-follow message and leaves the follow
                        // state unchanged.
                        Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToFollow);
                    }
                }
            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_FOLLOW_PLACE);
        }
    }

    /**
     * Checks the user out of the club on the server and, on success, resets the app to the find
     * screen with no club selected.
     */
    private void doCheckOut()
    {
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();

            // The request sends checkInStatus "0", status "0" and isLogOut "0", together with the
            // club id, DJ id and token.
            inputParams.add(new BasicNameValuePair("checkInStatus", "0"));
            inputParams.add(new BasicNameValuePair("clubId", mClubInfo.getId()));
            inputParams.add(new BasicNameValuePair("status", "0"));
            inputParams.add(new BasicNameValuePair("dj_id", mClubInfo.getDjList().get(0).getId()));
            inputParams.add(new BasicNameValuePair("token", Constants.token));
            inputParams.add(new BasicNameValuePair("isLogOut", "0"));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    if (result != null && !result.isEmpty())
                    {
                        JSONObject response = null;

                        try
                        {
                            response = new JSONObject(result);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // An unparsable reply shows the could-not-check-out message. A parsed
                            // reply with a non-success status shows nothing and leaves the screen
                            // as it is.
                            Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToCheckOut);
                            return;
                        }

                        String status = response.optString("status");
                        if (Constants.STATUS_SUCCESS.equals(status))
                        {
                            // FindMeFragment replaces this screen without a back-stack entry, and
                            // the pop below then removes every entry, so Back cannot return to the
                            // club.
                            Fragment fragment = new FindMeFragment();
                            ((MainActivity) getActivity()).switchContent(fragment, false);
                            ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            // The selected club and DJ are cleared in the static fields and in the
                            // stored preferences, so the checked-out club is no longer kept on the
                            // device.
                            MainActivity.selectedClubId = null;
                            MainActivity.selectedDJId = null;
                            Constants.selectedClubIndex = -1;

                            Utils.setPreferences(mActivityContext, "club_id", "");
                            Utils.setPreferences(mActivityContext, "dj_id", "");
                            Utils.setPreferences(mActivityContext, "lastSelectedClubIndex", "-1");
                        }
                    }
                    else
                    {
                        Utils.showInfoMessage(mActivityContext, R.string.msgNotAbleToCheckOut);
                    }
                }
            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_CHECK_IN_OUT);
        }
    }

    /**
     * Sends a review of the club, and of its first DJ when that DJ has an id; the reply is
     * ignored.
     */
    private void doSubmitReview(String description, String rating)
    {
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();

            inputParams.add(new BasicNameValuePair("club_id", mClubInfo.getId()));
            // A blank or null comment becomes a null value for the description parameter.
            description = (description == null || description.trim().isEmpty()) ? null : description;
            inputParams.add(new BasicNameValuePair("description", description));

            String djIdString = mClubInfo.getDjList().get(0).getId();
            // dj_id is sent only when the first DJ has a non-blank id.
            if (djIdString != null && !djIdString.trim().isEmpty())
            {
                inputParams.add(new BasicNameValuePair("dj_id", djIdString));
            }

            // The rating arrives already formatted, for example "3.5" from Float.toString in the
            // review dialog.
            inputParams.add(new BasicNameValuePair("rating", rating));
            inputParams.add(new BasicNameValuePair("token", Constants.token));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                // The reply is ignored, so a failed review is not reported to the user.
                public void onTaskDone(String result)
                { }
            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_REVIEW);
        }
    }

    /**
     * Builds a modal review dialog. Submitting it sends the review and then asks whether to tip
     * the DJ before checking out.
     */
    private void showReviewDialog()
    {
        final Dialog dialog = new Dialog(mActivityContext, R.style.reviewDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own background show at its
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_review_layout);
        // Touching outside does not close the dialog; it closes only after submit.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The views are looked up after setContentView, which is what puts them into the dialog.
        TextView rateExpLabel = (TextView) dialog.findViewById(R.id.rateExpLabel);
        TextView commentLabel = (TextView) dialog.findViewById(R.id.commentLabel);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        final EditText commentField = (EditText) dialog.findViewById(R.id.commentField);

        ImageButton submitButton = (ImageButton) dialog.findViewById(R.id.submitButton);

        rateExpLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        commentLabel.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        commentField.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The review is sent before the tip prompt, so it goes out whichever answer the
                // user gives.
                doSubmitReview(commentField.getText().toString().trim(),
                        Float.toString(ratingBar.getRating()));

                Utils.showPrompt(mActivityContext, R.string.msgDontForgetToTipDJ,
                        new DialogActionCallback()
                        {
                            @Override
                            public void doOnPositive()
                            {
                                TipDJFragment tipDjFragment = new TipDJFragment();
                                Bundle args = getArguments();
                                // Marks checkout, comment and rating on this fragment's own
                                // arguments bundle, then hands the bundle to TipDJFragment;
                                // switchContent with false is passed, unlike the tip button's
                                // true.
                                args.putBoolean("doCheckOut", true);
                                args.putString("description", commentField.getText().toString().trim());
                                args.putFloat("rating", ratingBar.getRating());
                                tipDjFragment.setArguments(args);
                                ((MainActivity) mActivityContext).switchContent(tipDjFragment, false);
                            }

                            @Override
                            public void doOnNegative()
                            {
                                // Declining the tip checks out at once.
                                doCheckOut();
                            }
                        }
                );

                // The review dialog closes as soon as the tip prompt is shown.
                dialog.dismiss();
            }
        });
    }

    private void viewTheQueue()
    {
        // mQueueInfo is null before the first queue reply and after the server reports an empty
        // queue.
        if (mQueueInfo == null)
        {
            Utils.showInfoMessage(mActivityContext, R.string.msgQIsEmpty);
        }
        else
        {
            Fragment fragment = new NowPerformingFragment();
            // The queue screen receives the same arguments this fragment was started with.
            fragment.setArguments(getArguments());
            ((MainActivity) getActivity()).switchContent(fragment, true);
        }
    }

    /**
     * Toggles the follow state of the club's first DJ; the reply's "djFollow" field sets the new
     * state in mClubInfo, the cached club data and the heart icon.
     */
    private void followUnfollowDJ()
    {
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            // The status is read fresh from the DJ entry, not from the static field, so the
            // request matches the entry being updated.
            mDjFollowStatus = mClubInfo.getDjList().get(0).isFollowingThisDJ();

            inputParams.add(new BasicNameValuePair("djId", mClubInfo.getDjList().get(0).getId()));
            inputParams.add(new BasicNameValuePair("token", Constants.token));

            // "1" sends "0" to unfollow; any other value, including null, sends "1" to follow.
            if ("1".equals(mDjFollowStatus))
            {
                inputParams.add(new BasicNameValuePair("status", "0"));
            }
            else
            {
                inputParams.add(new BasicNameValuePair("status", "1"));
            }

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    if (result != null && !result.isEmpty())
                    {
                        JSONObject responseJSON = null;
                        // The success status is checked through Utils.getResponse before the reply
                        // is parsed as JSON here; a non-success reply changes nothing and shows no
                        // message.
                        if (Constants.STATUS_SUCCESS.equalsIgnoreCase(Utils.getResponse(result).getStatus()))
                        {
                            try
                            {
                                responseJSON = new JSONObject(result);
                            }
                            catch (JSONException e) { e.printStackTrace(); }

                            // The same status is written to mClubInfo's DJ and to the first club
                            // in JSONParser.getClubData(), so both copies agree.
                            mDjFollowStatus = responseJSON.optString("djFollow");
                            mClubInfo.getDjList().get(0).setFollowingThisDJ(mDjFollowStatus);

                            JSONParser.getClubData().get(0).getDjList().get(0).setFollowingThisDJ(mDjFollowStatus);
                            if ("1".equalsIgnoreCase(mDjFollowStatus))
                            {
                                mHeartPlus.setImageResource(R.drawable.btnunfollowsmall);
                            }
                            else
                            {
                                mHeartPlus.setImageResource(R.drawable.btnfollowsmall);
                            }
                        }

                    }
                    else
                    {
                        // Only an empty reply shows the not-received message.
                        Utils.showDataNotReceivedMessage(mActivityContext);
                    }
                }
            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_FOLLOWDJ);
        }
    }

    /**
     * Sends a friend request for the current performer, and on success removes the add label.
     */
    private void addAsFriend()
    {
        if (Utils.isConnected(mActivityContext, true))
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();

            // Reads the performer id from mQueueInfo, so this needs a queue entry to have arrived.
            inputParams.add(new BasicNameValuePair("user_id", mQueueInfo.getUserInfo().getId()));
            inputParams.add(new BasicNameValuePair("token", Constants.token));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    // An empty or missing response shows an error; a status of "0" (now friends)
                    // removes the add control from the layout.
                    if (result == null || result.isEmpty())
                    {
                        Utils.showDataNotReceivedMessage(mActivityContext);
                    }
                    else if (Constants.STATUS_SUCCESS.equals(Utils.getResponse(result).getStatus()))
                    {
                        // GONE also frees the label's space in the layout, unlike the INVISIBLE
                        // used by showInfo.
                        mAdd.setVisibility(View.GONE);
                    }
                }
            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_ADDFRIEND);
        }
    }

    /**
     * Sends the user's rating for the current queue entry, naming both the queue entry and the
     * rated performer.
     */
    private void doRate(int rating)
    {
        // Without a current queue entry nothing is sent, which covers a rating made after the
        // queue became empty.
        if (Utils.isConnected(mActivityContext, true) && mQueueInfo != null)
        {
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            inputParams.add(new BasicNameValuePair("token", Constants.token));
            inputParams.add(new BasicNameValuePair("queue_id", mQueueInfo.getSongQueueInfo().getId()));
            inputParams.add(new BasicNameValuePair("rated_user_id", mQueueInfo.getUserInfo().getId()));
            inputParams.add(new BasicNameValuePair("rating", String.valueOf(rating)));

            CommonAsyncTask task = new CommonAsyncTask(new ServiceCallback()
            {
                public void onTaskDone(String result)
                {
                    // Only an empty reply is reported; any other reply is accepted without being
                    // checked.
                    if (result == null || result.isEmpty())
                    {
                        Utils.showDataNotReceivedMessage(mActivityContext);
                    }
                }
            }, mActivityContext, inputParams);

            task.execute(Services.SERVICE_RATING);
        }
    }

    /**
     * Polling runs only while the fragment is resumed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        startAutoRefresh();
    }

    /**
     * Stopping on pause keeps the thread from clicking refresh while the screen is not in front.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        stopAutoRefresh();
    }

    /**
     * A second stop after onPause is harmless, because stopAutoRefresh handles a null thread.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopAutoRefresh();
    }

    /**
     * A Thread may be started only once. This works because stopAutoRefresh clears mAutoRefresh
     * between a pause and the next resume, so a new thread is built.
     */
    private void startAutoRefresh()
    {
        if (mAutoRefresh == null) { mAutoRefresh = new AutoRefresh(); }
        mDoAutoRefresh = true;
        mAutoRefresh.start();
    }

    /**
     * The thread is interrupted, which ends it. Clearing the reference makes the next start build a
     * new AutoRefresh, so one thread polls at a time.
     */
    private void stopAutoRefresh()
    {
        // The flag is cleared before the interrupt, so even an interrupt that arrives outside the
        // sleep stops the loop at its next check.
        mDoAutoRefresh = false;
        if (mAutoRefresh != null) { mAutoRefresh.interrupt(); }
        mAutoRefresh = null;
    }

    /**
     * Receives badge updates through BaseFragment and points them at this fragment's menu icon
     * from the custom action bar.
     */
    @Override
    public void updateBadge(String updates) { super.updateBadge(mMenuButton, updates); }
}
