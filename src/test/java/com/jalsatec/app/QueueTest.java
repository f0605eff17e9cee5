/*
 * Drives the main activity under Robolectric through the queue screen, signing up to sing, bumping
 * and tipping, and checks each visible result against the server's own queue and club data, read
 * back through call. Each test enters the club through atClub and opens screens by clicking views
 * of the fragment currently shown. Views are found mostly through view, which looks inside that
 * fragment, so a lookup made after a screen change sees the new screen. Payments go through the
 * Braintree drop-in: finishDropIn runs the activity the app started and hands its result back, and
 * answerPaidOnceForTest decides whether that run pays. The last tests call the two parsers
 * directly and depend on the lists those parsers keep between calls.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.adapters.AlbumListAdapter;
import com.jalsatec.app.adapters.SongListAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.fragments.BumpFragment;
import com.jalsatec.app.fragments.NowPerformingFragment;
import com.jalsatec.app.fragments.SignUpToSingFragmentNew;
import com.jalsatec.app.fragments.SignedUpForFragment;
import com.jalsatec.app.fragments.TipDJFragment;
import com.jalsatec.app.fragments.TipDJOtherAmountFragment;
import com.jalsatec.app.fragments.WelcomeFragment;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.parsers.SongListParser;
import com.jalsatec.app.pojos.ArtistInfo;
import com.jalsatec.app.pojos.QueueInfo;
import com.jalsatec.app.pojos.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The queue, signing up to sing, bumping and tipping the DJ, from the home screen of Blue Room Karaoke. */
public class QueueTest extends AppTestBase {

    /**
     * Login of the singer whose entry is second in the seeded queue; it is always used with the
     * password written next to it.
     */
    private static final String BEN_EMAIL = "ben@jalsatec.example";
    /**
     * Queue the club starts with, in the "entry id:song" form that queueAtClub builds. Tests
     * append to it to state the queue after a pick, so changing the seed changes every such
     * expectation.
     */
    private static final String SEED_QUEUE = "1:Dancing Queen, 2:Livin' on a Prayer, 3:Sweet Caroline";
    /**
     * Dialog text the app shows when a request brings back nothing usable; here it covers both a
     * screen opened before club data arrived and a search with no match.
     */
    private static final String NO_DATA = "No data received from the server. Please try again.";

    // ---------------------------------------------------------------- the queue

    @Test
    public void queueScreenShowsWhoIsNextAndStoresMyRatingOfTheSinger() throws Exception {
        // A plain 50x50 bitmap is enough to give the second singer a profile picture, so the queue
        // can show a real image instead of the blank one.
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // Logs in as that singer straight against the server to get a token, while the activity
        // itself stays signed in as the demo user.
        String ben = call("login", "email", BEN_EMAIL, "password", "Ben12345").optString("token");
        call("edit_profile", "token", ben, "profile_image", Utils.getBase64StringFromBitmap(photo));
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.qIcon));
        assertTrue(shownFragment(main) instanceof NowPerformingFragment);
        assertEquals("Alice M. is singing", text(view(main, R.id.singer)));
        // Three seeded entries give only two groups: the first entry is the singer on stage, who
        // appears in the label above and not in the list.
        assertEquals(2, singers(main).getExpandableListAdapter().getGroupCount());
        // Group 0 is therefore the second entry, the one whose owner just uploaded the photo.
        View benRow = groupRow(singers(main), 0);
        assertEquals("Ben C.", text(benRow.findViewById(R.id.userName)));
        ImageView pic = (ImageView) benRow.findViewById(R.id.profilePic);
        // The picture loads asynchronously, so the test waits until the drawable no longer comes
        // from the blank placeholder resource.
        waitUntil(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.blank_user_image);
        // Ben's row scrolled onto the next singer, who has no picture.
        singers(main).getExpandableListAdapter().getGroupView(1, false, benRow, singers(main));
        // Reusing the row for a singer without a picture must put the placeholder back; a row that
        // kept the old bitmap would fail here.
        assertEquals(R.drawable.blank_user_image, shadowOf(pic.getDrawable()).getCreatedFromResId());

        // The rating bar rates the singer on stage, so the stored rating lands on entry 0 of the
        // server queue, not on group 0 of the list.
        rate((RatingBar) view(main, R.id.ratingBar), 3);
        assertEquals("3", queueData().getJSONObject(0).getJSONObject("User").getString("user_rating"));
        // The average drops from 4.5 to 4: the half star goes.
        click(view(main, R.id.refreshButton));
        // Only the fifth star differs between those two averages, so it alone shows whether the
        // refresh redrew the stars.
        ImageView star5 = (ImageView) view(main, R.id.star5);
        assertEquals(R.drawable.iconratingsmallempty, shadowOf(star5.getDrawable()).getCreatedFromResId());

        // The last singers finish: the emptied queue closes the screen, not the last singer kept.
        String[][] entries = {{"1", "alice@jalsatec.example", "Alice1234"}, {"2", BEN_EMAIL, "Ben12345"},
                {"3", "chloe@jalsatec.example", "Chloe1234"}};
        // Each row holds an entry id, a login and a password; every entry is cancelled with its
        // own owner's token, so the test logs in afresh for each one.
        for (String[] e : entries) {
            String token = call("login", "email", e[1], "password", e[2]).optString("token");
            call("cancelSongToQueue", "club_id", "1", "queue_id", e[0], "token", token);
        }
        click(view(main, R.id.refreshButton));
        // With no one left, the queue screen gives way to the welcome screen.
        assertTrue(shownFragment(main) instanceof WelcomeFragment);
    }

    @Test
    public void queueScreenKeepsOnePollerAndOutlivesATurnWhileRefreshing() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.qIcon));
        Fragment queue = shownFragment(main);
        // Exactly one poller runs while the queue screen is visible.
        assertEquals(1, pollers(queue));
        mainController.pause();
        // Pausing stops the poller; the count is awaited rather than read at once.
        waitUntil(() -> pollers(queue) == 0);
        mainController.resume();
        // Resuming must start a single poller again, not add a second one beside a leftover.
        assertEquals(1, pollers(queue));

        // The device is turned while a refresh runs: its reply reaches the old, detached screen.
        view(main, R.id.refreshButton).performClick();
        mainController.recreate();
        // Lets that reply arrive; the test passes as long as handling it on the detached fragment
        // throws nothing.
        idle();
    }

    @Test
    public void theSongQOpenedBeforeTheClubDataCameSaysSo() {
        Context app = RuntimeEnvironment.getApplication();
        // These preferences name a chosen club and DJ, so the app starts as if a club had already
        // been picked.
        Utils.setPreferences(app, "club_id", "1");
        Utils.setPreferences(app, "dj_id", "1");
        Utils.setPreferences(app, "lastSelectedClubIndex", "0");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network at start-up, club data is not fetched. The original network info
        // is kept so it can be restored below.
        shadowOf(network).setActiveNetworkInfo(null);
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = startMain();
        // The network comes back before the queue opens, so the queue screen's own request runs
        // while club data is still missing.
        shadowOf(network).setActiveNetworkInfo(online);
        // Drawer item 1 opens the queue screen.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1);
        idle();
        assertTrue(shownFragment(main) instanceof NowPerformingFragment);
        assertEquals(NO_DATA, dialogText());
    }

    @Test
    public void changeMySongMakesTheNextPickReplaceMyEntry() {
        MainActivity main = atClub(BEN_EMAIL, "Ben12345");
        click(view(main, R.id.qIcon));
        // Group 0 is this user's entry and group 1 someone else's; only the user's own entry shows
        // the change button.
        assertEquals(View.GONE, childRow(singers(main), 1).findViewById(R.id.changeButton).getVisibility());

        click(childRow(singers(main), 0).findViewById(R.id.changeButton));
        assertEquals("Do you want to change your song?", dialogText());
        // Confirming changes nothing on the server yet. It stores the entry id in the static
        // changeQueueId and returns to the welcome screen.
        dialogOk();
        assertEquals("2", MainActivity.changeQueueId);
        assertTrue(shownFragment(main) instanceof WelcomeFragment);

        // The next pick replaces entry 2's song in place, keeping its id and position, and clears
        // changeQueueId so later picks add new entries again.
        click(row(browseSongs(main), 0).findViewById(R.id.singButton));
        assertEquals("1:Dancing Queen, 2:Any Way You Want It, 3:Sweet Caroline", queueAtClub());
        assertNull(MainActivity.changeQueueId);
    }

    @Test
    public void cancelMySongRemovesMyEntry() {
        MainActivity main = atClub(BEN_EMAIL, "Ben12345");
        click(view(main, R.id.qIcon));
        click(childRow(singers(main), 0).findViewById(R.id.cancelButton));
        assertEquals("Are you sure you want to cancel your song?", dialogText());
        dialogOk();
        assertEquals("1:Dancing Queen, 3:Sweet Caroline", queueAtClub());
        // The list updates at once: one group remains after the cancel.
        assertEquals(1, singers(main).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void queueScreenRefusesSelfRatingAndBumpingTheTopRow() {
        MainActivity main = atClub("alice@jalsatec.example", "Alice1234");
        // Opens the queue through the drawer as the first singer, who is the one on stage.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1);
        idle();

        // Rating the singer on stage is refused because that singer is the signed-in user.
        rate((RatingBar) view(main, R.id.ratingBar), 2);
        assertEquals("You can't rate yourself.", dialogText());

        // Group 0 is next in line with no waiting entry ahead of it, so bump is refused and no
        // bump screen opens.
        click(groupRow(singers(main), 0).findViewById(R.id.bumpButton));
        assertEquals("There is no one ahead of this singer to bump past.", dialogText());
        assertTrue(shownFragment(main) instanceof NowPerformingFragment);
    }

    // ---------------------------------------------------------------- sign up to sing

    @Test
    public void searchByTextListsMatchingArtistsAndPicksFromThem() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.sup2sing));
        ((EditText) view(main, R.id.searchView)).setText("queen");
        // The search runs through readyToSingButton, and its results replace the screen under a
        // new action-bar title.
        click(view(main, R.id.readyToSingButton));
        assertEquals("Search Results", text(actionBarView(main, R.id.title)));
        ExpandableListView artists = (ExpandableListView) view(main, R.id.artistListView);
        ExpandableListAdapter adapter = artists.getExpandableListAdapter();
        // Results come grouped by artist, here in alphabetical order.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("ABBA", adapter.getGroup(0));
        assertEquals("Queen", adapter.getGroup(1));
        assertEquals(4, adapter.getChildrenCount(1));
        // Group 0, child 0 is a song already in the queue, so its sing button has no listener.
        View queued = adapter.getChildView(0, 0, false, null, artists);
        assertFalse(queued.findViewById(R.id.singButton).hasOnClickListeners());
        // Recycling the queued row for a free song must restore the big sing image.
        assertEquals(R.drawable.button_sing_big, singImage(adapter.getChildView(1, 0, false, queued, artists)));
        View free = adapter.getChildView(1, 1, false, null, artists);
        // A free row recycled for the queued song must lose its listener again, so no stale
        // listener survives recycling.
        assertFalse(adapter.getChildView(0, 0, false, free, artists).findViewById(R.id.singButton).hasOnClickListeners());

        // A fresh view is built for the pick. Clicking it queues the song as entry 4 and opens the
        // signed-up screen, naming both song and artist.
        click(adapter.getChildView(1, 0, false, null, artists).findViewById(R.id.singButton));
        assertTrue(shownFragment(main) instanceof SignedUpForFragment);
        assertEquals("\"Bohemian Rhapsody\" by Queen", text(view(main, R.id.songNameLabel)));
        assertEquals(SEED_QUEUE + ", 4:Bohemian Rhapsody", queueAtClub());
    }

    @Test
    public void browseBySongOrByArtistListsTheSongBookInThatShape() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        ListView songs = browseSongs(main);
        assertEquals("Browse by Song", text(actionBarView(main, R.id.title)));
        // The adapter is wrapped because the song list carries a load-more footer.
        assertTrue(((HeaderViewListAdapter) songs.getAdapter()).getWrappedAdapter() instanceof SongListAdapter);
        // The first page holds ten songs; rows leaves the footer out of the count.
        assertEquals(10, rows(songs));
        assertEquals("Any Way You Want It", text(row(songs, 0).findViewById(R.id.listItemLabel)));

        // Back returns to the sign-up screen, where artist mode is chosen this time.
        back(main);
        click(view(main, R.id.browseByArtist));
        click(view(main, R.id.readyToSing));
        assertEquals("Browse by Artist", text(actionBarView(main, R.id.title)));
        ExpandableListAdapter artists = ((ExpandableListView) view(main, R.id.artistListView)).getExpandableListAdapter();
        assertTrue(artists instanceof AlbumListAdapter);
        assertEquals(5, artists.getGroupCount());
        assertEquals("ABBA", artists.getGroup(0));
        assertEquals(3, artists.getChildrenCount(0));
    }

    @Test
    public void loadMoreAddsPagesUntilTheSongBookEnds() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        ListView songs = browseSongs(main);
        // Each load-more appends a page of up to ten songs, giving 10, then 20, then 25. The short
        // last page still leaves the footer in place.
        clickLoadMore(songs);
        assertEquals(20, rows(songs));
        clickLoadMore(songs);
        assertEquals(25, rows(songs));
        assertEquals(1, songs.getFooterViewsCount());
        // The next load finds nothing more, so the count stays at 25 and the footer is removed.
        clickLoadMore(songs);
        assertEquals(25, rows(songs));
        assertEquals(0, songs.getFooterViewsCount());
    }

    @Test
    public void pickingASongQueuesItAndCongratulatesMe() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        ListView songs = browseSongs(main);
        // Row 3 holds a song from the seeded queue.
        View queued = row(songs, 3);
        assertEquals("Dancing Queen", text(queued.findViewById(R.id.listItemLabel)));
        assertFalse(queued.findViewById(R.id.singButton).hasOnClickListeners());
        // Rows scrolled onto another song: the queued one's row onto a free song, a free one's onto it.
        assertEquals(R.drawable.button_sing_big, singImage(songs.getAdapter().getView(0, queued, songs)));
        assertFalse(songs.getAdapter().getView(3, row(songs, 1), songs).findViewById(R.id.singButton).hasOnClickListeners());

        // Row 0 is a free song; picking it queues it as entry 4.
        click(row(songs, 0).findViewById(R.id.singButton));
        assertTrue(shownFragment(main) instanceof SignedUpForFragment);
        assertEquals("Congratulations, Demo U.! You're on the list.", text(view(main, R.id.congratsLabel)));
        assertEquals("\"Any Way You Want It\"", text(view(main, R.id.songNameLabel)));
        assertEquals(SEED_QUEUE + ", 4:Any Way You Want It", queueAtClub());
    }

    @Test
    public void signedUpScreenShowsTheQueueAndReturnsToTheWelcomeScreen() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(row(browseSongs(main), 0).findViewById(R.id.singButton));

        click(view(main, R.id.viewTheQButton));
        assertTrue(shownFragment(main) instanceof NowPerformingFragment);
        // The new entry is group 2, because the entry on stage is not a group.
        assertEquals("is singing Any Way You Want It", text(groupRow(singers(main), 2).findViewById(R.id.isSingingLabel)));

        // Back from the queue returns to the signed-up screen, which stays on the back stack.
        back(main);
        assertTrue(shownFragment(main) instanceof SignedUpForFragment);
        click(view(main, R.id.returnButton));
        assertTrue(shownFragment(main) instanceof WelcomeFragment);
    }

    @Test
    public void cancelOnTheSignedUpScreenRemovesTheEntry() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(row(browseSongs(main), 0).findViewById(R.id.singButton));

        click(view(main, R.id.cancelButton));
        assertEquals("Are you sure you want to cancel your song?", dialogText());
        dialogOk();
        assertEquals(SEED_QUEUE, queueAtClub());
        // A second dialog confirms the removal after the first one is dismissed.
        assertEquals("Any Way You Want It was removed from the queue.", dialogText());
    }

    @Test
    public void signUpToSingRefusesAMissingChoiceOrText() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.sup2sing));
        // readyToSing before choosing song or artist is refused.
        click(view(main, R.id.readyToSing));
        assertEquals("Please choose Song or Artist.", dialogText());
        // Both the search button with nothing typed and, after choosing, readyToSingButton with an
        // empty field give the same refusal.
        click(view(main, R.id.searchButton));
        assertEquals("Please enter a song or artist name.", dialogText());
        click(view(main, R.id.readyToSing));
        click(view(main, R.id.readyToSingButton));
        assertEquals("Please enter a song or artist name.", dialogText());
        // A search nothing matches comes back to this screen.
        ((EditText) view(main, R.id.searchView)).setText("zzz");
        click(view(main, R.id.readyToSingButton));
        assertEquals(NO_DATA, dialogText());
        assertTrue(shownFragment(main) instanceof SignUpToSingFragmentNew);
    }

    // ---------------------------------------------------------------- bump

    @Test
    public void bumpBackToOnePlaceShowsTheOnePlaceFee() {
        // Entry 4 is third in line. Spinner position p moves p+1 places at a dollar a place, so
        // position 1 costs $2.00, and going back to 0 must restore $1.00.
        MainActivity main = atBumpForMyEntryThirdInLine();
        choose((Spinner) view(main, R.id.positionsSpinner), 1);
        assertEquals("Bump fee: $2.00", text(view(main, R.id.feeToBump)));
        choose((Spinner) view(main, R.id.positionsSpinner), 0);
        assertEquals("Bump fee: $1.00", text(view(main, R.id.feeToBump)));
    }

    @Test
    public void leavingBumpBeforeItsFeeArrivesKeepsTheQueueScreen() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        // Adds song 9 with the activity's own token, making the demo user's entry 4.
        call("addSongToQueue", "club_id", "1", "song_id", "9", "token", Constants.token);
        click(view(main, R.id.qIcon));
        // This opens the bump screen without waiting for its fee request, and popping at once
        // leaves it before the reply arrives.
        groupRow(singers(main), 2).findViewById(R.id.bumpButton).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        idle(); // the fee arrives after the screen was left
        // The late fee reply must not replace or break the queue screen underneath.
        assertTrue(shownFragment(main) instanceof NowPerformingFragment);
    }

    @Test
    public void bumpChargesTheFeeThroughTheDropInThenMovesMeUp() {
        MainActivity main = atBumpForMyEntryThirdInLine();
        Fragment bump = shownFragment(main);
        assertTrue(bump instanceof BumpFragment);
        // Position 3 and queue id 4 describe the user's entry, third in line.
        assertEquals(3, bump.getArguments().getInt("userPosition"));
        assertEquals("4", bump.getArguments().getString("queue_id"));
        assertEquals("Bump fee: $1.00", text(view(main, R.id.feeToBump)));
        choose((Spinner) view(main, R.id.positionsSpinner), 1);
        assertEquals("Bump fee: $2.00", text(view(main, R.id.feeToBump)));

        // No paid answer is armed for this first drop-in run, so the queue must not move.
        click(view(main, R.id.bumpMeButton));
        finishDropIn(main);
        assertEquals(SEED_QUEUE + ", 4:Any Way You Want It", queueAtClub());

        // Arms exactly one paid answer, carrying a nonce, so the next drop-in run pays.
        BraintreePaymentActivity.answerPaidOnceForTest("nonce-x");
        click(view(main, R.id.bumpMeButton));
        finishDropIn(main);
        // Two places up takes the entry from third to first in line, which puts entry 4 right
        // after the singer on stage.
        waitUntil(() -> "You moved up 2 places. You are now number 1 in the queue.".equals(dialogText()));
        assertEquals("1:Dancing Queen, 4:Any Way You Want It, 2:Livin' on a Prayer, 3:Sweet Caroline", queueAtClub());
        dialogOk();
        assertEquals("Demo U.", text(groupRow(singers(main), 0).findViewById(R.id.userName)));
    }

    // ---------------------------------------------------------------- tip the DJ

    @Test
    public void tipTheDjIsSentOnlyWhenTheDropInPaid() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.tip));
        assertTrue(shownFragment(main) instanceof TipDJFragment);

        // Keeps the latest dialog so the test can show that an unpaid drop-in opens no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(view(main, R.id.tip5dButton));
        finishDropIn(main);
        assertSame(before, ShadowDialog.getLatestDialog());

        BraintreePaymentActivity.answerPaidOnceForTest("nonce-x");
        click(view(main, R.id.tip10dButton));
        finishDropIn(main);
        waitUntil(() -> "Thank you! Your $10.00 tip to DJ Marcus Reyes was sent.".equals(dialogText()));
        dialogOk();
        // After the thank-you, the app returns to the queue screen.
        assertTrue(shownFragment(main) instanceof NowPerformingFragment);
    }

    @Test
    public void ratingAndFollowingTheDjAreStored() throws Exception {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.tip));
        rate((RatingBar) view(main, R.id.ratingBar), 3);
        // The DJ's stored rating is read back from the club data.
        assertEquals("4.0", clubDj().getString("djRating"));

        click(view(main, R.id.followDJ));
        // Follow toggles: the first click stores 1 and the second stores 0.
        assertEquals("1", clubDj().getString("djFollow"));
        click(view(main, R.id.followDJ));
        assertEquals("0", clubDj().getString("djFollow"));
    }

    @Test
    public void tipAnOtherAmountIsSentWhenPaid() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.tip));
        click(view(main, R.id.tipOtherButton));
        assertTrue(shownFragment(main) instanceof TipDJOtherAmountFragment);

        EditText amount = (EditText) view(main, R.id.tipAmount);
        amount.setText("7");
        // The paid answer is armed before the amount is submitted, because submitting starts the
        // drop-in.
        BraintreePaymentActivity.answerPaidOnceForTest("nonce-x");
        // The keyboard's done action submits the amount.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        finishDropIn(main);
        waitUntil(() -> "Thank you! Your $7.00 tip to DJ Marcus Reyes was sent.".equals(dialogText()));
    }

    @Test
    public void tipOtherAmountRefusesEmptyOrUnderFiveDollars() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        click(view(main, R.id.tip));
        click(view(main, R.id.tipOtherButton));
        EditText amount = (EditText) view(main, R.id.tipAmount);

        // An empty field and a lone dot both fail as amounts; 4.99 is a number but falls below the
        // $5 minimum.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter a valid tip amount.", dialogText());
        amount.setText(".");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter a valid tip amount.", dialogText());
        amount.setText("4.99");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("The tip must be at least $5.", dialogText());
        idle();
        // A refused amount starts no drop-in.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Exactly 5 is accepted and starts the drop-in.
        amount.setText("5");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> shadowOf(main).getNextStartedActivityForResult() != null);
    }

    // ---------------------------------------------------------------- parsers

    @Test
    public void queueListParserKeepsTheLastQueueAndJoinsItsParts() {
        // One queue entry with all four parts, written as JSON text.
        String entry = "{\"SongQueue\":{\"id\":\"7\",\"performer_id\":\"2\",\"average_ratings\":\"3.5\"},"
                + "\"Artist\":{\"artist_name\":\"ABBA\"},\"User\":{\"id\":\"2\",\"first_name\":\"Alice\","
                + "\"user_rating\":\"4\"},\"Song\":{\"song_name\":\"Waterloo\"}}";
        ArrayList<QueueInfo> list = QueueListParser.parseQueueList("{\"status\":\"0\",\"data\":[" + entry + "]}");
        QueueInfo info = list.get(0);
        assertEquals("7", info.getSongQueueInfo().getId());
        assertEquals("3.5", info.getSongQueueInfo().getAverageRatings());
        assertEquals("ABBA", info.getArtistInfo().getArtistName());
        assertEquals("Alice", info.getUserInfo().getFirstName());
        assertEquals("4", info.getUserInfo().getUserRating());
        assertEquals("Waterloo", info.getSongInfo().getSongName());

        // Each failure gives null: a non-zero status, empty data, missing data, or text that is
        // not JSON.
        assertNull(QueueListParser.parseQueueList("{\"status\":\"1\",\"data\":[" + entry + "]}"));
        assertNull(QueueListParser.parseQueueList("{\"status\":\"0\",\"data\":[]}"));
        assertNull(QueueListParser.parseQueueList("{\"status\":\"0\"}"));
        assertNull(QueueListParser.parseQueueList("not json"));
        // The kept list survives those failures and is still the last list parsed successfully.
        assertSame(list, QueueListParser.getQueueList());

        // A numeric status is accepted too, and parts missing from an entry come out null instead
        // of failing the parse.
        info = QueueListParser.parseQueueList("{\"status\":0,\"data\":[{\"SongQueue\":{\"id\":\"9\"}}]}").get(0);
        assertEquals("9", info.getSongQueueInfo().getId());
        assertNull(info.getArtistInfo());
        assertNull(info.getUserInfo());
        assertNull(info.getSongInfo());
    }

    @Test
    public void songListParserAddsPagesUntilReset() {
        // A refused page returns null and adds nothing to the kept list.
        assertNull(SongListParser.parseSongList("{\"status\":\"1\",\"data\":[" + song("1") + "]}"));
        SongListParser.parseSongList("{\"status\":\"0\",\"data\":[" + song("1") + "," + song("2") + "]}");
        // The second page appends to the first: 2 + 1 gives 3, with the empty object skipped.
        ArrayList<SongInfo> songs = SongListParser.parseSongList("{\"status\":\"0\",\"data\":[" + song("3") + ",{}]}");
        assertEquals(3, songs.size());
        assertEquals("Song 3", songs.get(2).getSongName());
        assertEquals(1, songs.get(2).getInQueue());
        SongListParser.resetSongList();
        // After a reset, the next page starts the list from scratch.
        assertEquals(1, SongListParser.parseSongList("{\"status\":\"0\",\"data\":[" + song("4") + "]}").size());

        String abba = "{\"Artist\":{\"id\":\"1\",\"artist_name\":\"ABBA\"},\"Song\":[" + songFields("1") + "]}";
        String noSongs = "{\"Artist\":{\"id\":\"2\",\"artist_name\":\"Nobody\"},\"Song\":[]}";
        String noArtist = "{\"Song\":[{\"id\":\"5\"}]}";
        assertNull(SongListParser.parseAlbumList("{\"status\":\"1\",\"data\":[" + abba + "]}"));
        ArrayList<ArtistInfo> albums = SongListParser.parseAlbumList(
                "{\"status\":\"0\",\"data\":[" + abba + "," + noSongs + "," + noArtist + "]}");
        // The artist with no songs and the entry with no artist are both dropped, leaving 1.
        assertEquals(1, albums.size());
        assertEquals("ABBA", albums.get(0).getArtistName());
        assertEquals("Song 1", albums.get(0).getSongList().get(0).getSongName());
        // The album list accumulates the same way, so 1 + 1 gives 2 until resetAlbumList is
        // called.
        assertEquals(2, SongListParser.parseAlbumList("{\"status\":\"0\",\"data\":[" + abba + "]}").size());
        SongListParser.resetAlbumList();
        assertEquals(1, SongListParser.parseAlbumList("{\"status\":\"0\",\"data\":[" + abba + "]}").size());
    }

    @Test
    public void songListParsersGiveNullForMissingInput() {
        // Null or blank input gives null from both parsers.
        assertNull(SongListParser.parseSongList(null));
        assertNull(SongListParser.parseSongList(" "));
        assertNull(SongListParser.parseAlbumList(""));
        assertNull(SongListParser.parseAlbumList(null));
    }

    // ---------------------------------------------------------------- helpers

    /** As demo with "Any Way You Want It" queued fourth (third after the singer now), bump tapped on it. */
    private static MainActivity atBumpForMyEntryThirdInLine() {
        MainActivity main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
        // Song 9, queued with the activity's token, becomes entry 4.
        call("addSongToQueue", "club_id", "1", "song_id", "9", "token", Constants.token);
        click(view(main, R.id.qIcon));
        // That entry is group 2, since group 0 is the second queue entry.
        click(groupRow(singers(main), 2).findViewById(R.id.bumpButton));
        return main;
    }

    /**
     * Opens sign-up, chooses song mode and confirms, then returns the list of the new screen.
     */
    private static ListView browseSongs(MainActivity main) {
        click(view(main, R.id.sup2sing));
        click(view(main, R.id.browseBySong));
        click(view(main, R.id.readyToSing));
        return (ListView) view(main, R.id.songListView);
    }

    /**
     * Idles after back so the popped fragment is shown before the next lookup.
     */
    private static void back(MainActivity main) {
        main.onBackPressed();
        idle();
    }

    /**
     * Looks only inside the fragment currently shown; action-bar views need actionBarView instead.
     */
    private static View view(MainActivity main, int id) {
        return shownFragment(main).getView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ExpandableListView singers(MainActivity main) {
        return (ExpandableListView) view(main, R.id.singerList);
    }

    private static View groupRow(ExpandableListView list, int group) {
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    private static View childRow(ExpandableListView list, int group) {
        // First child of a group, the row holding the change and cancel buttons.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    private static int singImage(View row) {
        // Returns the resource id the sing button's drawable was made from, so the test can tell
        // the big sing image apart from others.
        return shadowOf(((ImageView) row.findViewById(R.id.singButton)).getDrawable()).getCreatedFromResId();
    }

    private static int rows(ListView list) {
        // The adapter count includes footer views, so they are subtracted: 11 items with one
        // footer give 10 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void clickLoadMore(ListView list) {
        // The wrapping adapter places footers after all items, so the last position is the
        // load-more view.
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    /** Picks a spinner item once the screen listens to picks (it ignores them while it fills the spinner). */
    private static void choose(Spinner spinner, int position) {
        // Waits for the screen to clear the spinner's tag, which stays set while it fills the
        // spinner.
        waitUntil(() -> spinner.getTag() == null);
        spinner.setSelection(position);
        idle();
    }

    /** Touches the bar on the given star, as a finger does. */
    private static void rate(RatingBar bar, int stars) {
        // Usable width is the bar's width minus its side padding.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Aims 0.2 of a star short of the star's right edge. For 3 stars out of 5, x is the left
        // padding plus 2.8/5 of the width, about 56%, well inside the third star.
        float x = bar.getPaddingLeft() + width * (stars - 0.2f) / bar.getNumStars();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap; y = 5 sits just inside the top edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
    }

    /** Runs the drop-in the app started for a result and hands its answer back to the app. */
    private static void finishDropIn(MainActivity main) {
        // A one-element array lets the lambda hand back what it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        ShadowActivity dropIn = shadowOf(
                Robolectric.buildActivity(BraintreePaymentActivity.class, started[0].intent).setup().get());
        shadowOf(main).receiveResult(started[0].intent, dropIn.getResultCode(), dropIn.getResultIntent());
        idle();
    }

    private static JSONArray queueData() {
        // Fetches the server's queue data with the activity's current token.
        return call("getQueueList", "club_id", "1", "token", Constants.token).optJSONArray("data");
    }

    /** The queue of Blue Room Karaoke as the replacement holds it: "entry id:song", in order. */
    private static String queueAtClub() {
        // Rebuilds the queue from the server on every call; an entry with no song_title gives an
        // empty name after its colon.
        JSONArray data = queueData();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.optJSONObject(i).optJSONObject("SongQueue");
            s.append(i == 0 ? "" : ", ").append(entry.optString("id")).append(':').append(entry.optString("song_title"));
        }
        return s.toString();
    }

    private static JSONObject clubDj() throws Exception {
        // The Dj object of the first club in the club data.
        return call("getClubData", "club_id", "1", "token", Constants.token)
                .getJSONArray("data").getJSONObject(0).getJSONObject("Dj");
    }

    private static String song(String id) {
        return "{\"Song\":" + songFields(id) + "}";
    }

    private static String songFields(String id) {
        // Every song is marked in_queue 1, so the parser's handling of that flag can be checked.
        return "{\"id\":\"" + id + "\",\"song_name\":\"Song " + id + "\",\"in_queue\":1}";
    }
}
