/*
 * Robolectric tests of the signed-in flows on the main screen: the drawer, finding a club by
 * location, name or zip code, and the club profile and check-in. The tests also cover the club
 * home screen (follow, rating, friend, refresh, its poller thread), checking out with a review and
 * tip prompt, and logout. Each test signs in through AppTestBase, starts MainActivity and drives
 * it through the helpers. It then checks the fragment in content_frame, the dialog text and the
 * started intents. Server-side effects are read back by posting directly to the stub backend with
 * a token, so a passing test shows that both the screen and the server agree. The last test feeds
 * hand-written replies to JSONParser to fix its mapping rules.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.activities.SocialLoginActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.fragments.ChangePasswordFragment;
import com.jalsatec.app.fragments.ClubListFragment;
import com.jalsatec.app.fragments.ClubProfileFragment;
import com.jalsatec.app.fragments.FindMeFragment;
import com.jalsatec.app.fragments.MyProfileFragment;
import com.jalsatec.app.fragments.NotificationListFragment;
import com.jalsatec.app.fragments.NowPerformingFragment;
import com.jalsatec.app.fragments.TipDJFragment;
import com.jalsatec.app.fragments.WelcomeFragment;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.DJInfo;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ClubTest extends AppTestBase {

    /**
     * Used to read preferences, strings and drawables independently of any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start, openBlueRoomProfile or checkInAtBlueRoom; every other helper reads it, so one
     * of those must run first.
     */
    private MainActivity main;

    private void start(String email, String password) {
        signIn(email, password);
        main = startMain();
    }

    private ListView search(int field, String text, int button) {
        ((EditText) main.findViewById(field)).setText(text);
        click(main.findViewById(button));
        assertTrue(shownFragment(main) instanceof ClubListFragment);
        return (ListView) main.findViewById(R.id.clubListView);
    }

    private void tap(ListView list, int position) {
        // performItemClick fires the list's item listener as a real tap would, and the idle lets
        // the resulting fragment change or reply happen.
        shadowOf(list).performItemClick(position);
        idle();
    }

    private String rowText(ListView list, int position, int id) {
        // Builds a new row through the adapter, so rows beyond the visible area can be read as
        // well.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Demo signs in, finds Blue Room Karaoke by zip and opens its profile. */
    private void openBlueRoomProfile() {
        start(DEMO_EMAIL, DEMO_PASSWORD);
        tap(search(R.id.zipcode, "78701", R.id.searchByZipButton), 0);
        assertTrue(shownFragment(main) instanceof ClubProfileFragment);
    }

    private void checkInAtBlueRoom() {
        main = atClub(DEMO_EMAIL, DEMO_PASSWORD);
    }

    private JSONObject club(String id, String token) throws Exception {
        // getClubData answers with a data array whose first entry holds "Club" and "Dj" objects.
        // Flags such as checkin, follow and djFollow depend on whose token is sent.
        return call("getClubData", "club_id", id, "token", token).getJSONArray("data").getJSONObject(0);
    }

    private JSONObject queueEntry(int index, String token) throws Exception {
        // Always reads the queue of club 1; the index selects a single entry, each with
        // "SongQueue" and "User" objects.
        return call("getQueueList", "club_id", "1", "token", token).getJSONArray("data").getJSONObject(index);
    }

    private String tokenOf(String email, String password) {
        // Logs in afresh and returns the new token, so tests can act as other seed users without
        // touching the app's session.
        return call("login", "email", email, "password", password).optString("token");
    }

    private void placeDevice(boolean gpsOn, double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Sets whether the GPS provider is enabled and its last known fix; the app reads these
        // when searching nearby or asking for directions.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private boolean shows(Drawable drawable, int resId) {
        // Drawables loaded from the same resource share a ConstantState while being different
        // instances, so comparing states shows which resource is displayed.
        return drawable.getConstantState().equals(app.getDrawable(resId).getConstantState());
    }

    /** The user moves the singer's rating bar one star up, as the D-pad does. */
    private void rateOneStar() {
        // A DPAD_RIGHT key-down on a rating bar raises its rating by one key step, which fires the
        // same change listener as a touch would.
        main.findViewById(R.id.ratingBar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
    }

    private void submitReview() {
        // Check-out opens a review dialog; after 4 stars and a comment are submitted, the tip
        // reminder prompt appears, and the caller then answers it with OK or Cancel.
        click(main.findViewById(R.id.checkOut));
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.commentField)).setText("Great night");
        click(review.findViewById(R.id.submitButton));
        assertEquals(app.getString(R.string.msgDontForgetToTipDJ), dialogText());
    }

    private void logOut() {
        // Position 6 is the Logout entry, the last of the seven drawer entries.
        tap((ListView) main.findViewById(R.id.left_drawer), 6);
        assertEquals(SocialLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A null default tells a removed token apart from an empty one.
        assertNull(Utils.getPreferences(app, "token", null));
    }

    /** Lets the drawer slide: Robolectric draws no frames, so its scroller is stepped here. */
    private static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms give the drawer one second of looper time, and each computeScroll
        // moves its slide one step further.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    // ---- 7. main screen ----

    @Test
    public void drawerListsTheEntriesAndEachOpensItsScreen() {
        checkInAtBlueRoom();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        ListView menu = (ListView) main.findViewById(R.id.left_drawer);
        // The action bar's menu button toggles the drawer: the first tap opens it, the second tap
        // closes it.
        click(actionBarView(main, R.id.menuButton));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        click(actionBarView(main, R.id.menuButton));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));

        String[] entries = {"Home", "The Song Q", "Find Karaoke", "Notifications", "Change Password", "My Profile", "Logout"};
        assertEquals(entries.length, menu.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++) assertEquals(entries[i], rowText(menu, i, android.R.id.text1));
        Class<?>[] screens = {WelcomeFragment.class, NowPerformingFragment.class, FindMeFragment.class,
                NotificationListFragment.class, ChangePasswordFragment.class, MyProfileFragment.class};
        // Only the first six entries are tapped here, because Logout leaves the activity; logOut
        // covers that entry.
        for (int i = 0; i < screens.length; i++) {
            tap(menu, i);
            assertEquals(entries[i], screens[i], shownFragment(main).getClass());
        }
    }

    @Test
    public void mainResumesTheCheckedInClubFromPreferences() {
        // Checks demo into club 2 on the server (status "1" means check in). The two preferences
        // tell main which club and DJ to resume, so it opens that club's home instead of the find
        // screen.
        call("checkInOut", "clubId", "2", "status", "1", "dj_id", "2", "token", tokenOf(DEMO_EMAIL, DEMO_PASSWORD));
        Utils.setPreferences(app, "club_id", "2");
        Utils.setPreferences(app, "dj_id", "2");
        start(DEMO_EMAIL, DEMO_PASSWORD);
        assertTrue(shownFragment(main) instanceof WelcomeFragment);
        assertEquals("Neon Nightingale", text(R.id.name));
        assertEquals("DJ Tanya Brooks", text(R.id.djname));
    }

    // ---- 8. find a club ----

    @Test
    public void findMeByLocationListsNearbyClubsNearestFirst() {
        // The device sits next to club 1, so the three results come nearest first, with distances
        // in miles rounded to one decimal.
        placeDevice(true, 30.2700, -97.7400);
        start(DEMO_EMAIL, DEMO_PASSWORD);
        click(main.findViewById(R.id.findMeButton));
        assertTrue(shownFragment(main) instanceof ClubListFragment);
        ListView list = (ListView) main.findViewById(R.id.clubListView);
        String[] names = {"Blue Room Karaoke", "Neon Nightingale", "Velvet Mic Lounge"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], rowText(list, i, R.id.nameLabel));
        assertEquals("Distance: 0.3 miles", rowText(list, 0, R.id.distanceLabel));
        assertEquals("Distance: 3.2 miles", rowText(list, 2, R.id.distanceLabel));
    }

    @Test
    public void findByNameListsMatchesAndAClosedClubIsRefused() {
        start(DEMO_EMAIL, DEMO_PASSWORD);
        // A lower-case name still matches the club, and only one club matches.
        ListView list = search(R.id.name, "velvet", R.id.searchByNameButton);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Velvet Mic Lounge", rowText(list, 0, R.id.nameLabel));
        assertEquals("4700 Burnet Rd, Austin, TX, 78756", rowText(list, 0, R.id.addressLabel));
        // Tapping a closed club shows a refusal and keeps the list showing instead of opening a
        // profile.
        tap(list, 0);
        assertEquals("Velvet Mic Lounge is closed right now. Please try another place.", dialogText());
        assertTrue(shownFragment(main) instanceof ClubListFragment);
    }

    @Test
    public void findMeRefusesEmptySearchesAndAsksForGpsWhenItIsOff() {
        placeDevice(false, 30.27, -97.74);
        start(DEMO_EMAIL, DEMO_PASSWORD);
        ((EditText) main.findViewById(R.id.zipcode)).setText("   ");
        click(main.findViewById(R.id.searchByZipButton));
        assertEquals(app.getString(R.string.msgValidZipCode), dialogText());
        click(main.findViewById(R.id.searchByNameButton));
        assertEquals(app.getString(R.string.msgNameRequired), dialogText());
        // With GPS off, find-me asks for GPS; OK opens the location settings while the find screen
        // stays.
        click(main.findViewById(R.id.findMeButton));
        assertEquals("Not able to access the location, please enable GPS and try again.", dialogText());
        dialogOk();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());
        assertTrue(shownFragment(main) instanceof FindMeFragment);
    }

    // ---- 9. club profile ----

    @Test
    public void clubProfileShowsTheClubAndCheckingInOpensItsHome() throws Exception {
        openBlueRoomProfile();
        assertEquals("412 E 6th St, Austin, TX, 78701\nPhone: (512) 555-0141", text(R.id.addressLabel));
        assertEquals("Tonight's DJ: Marcus Reyes is running today's and tonight's karaoke.", text(R.id.djNameLabel));
        assertEquals("Wed - Sun", text(R.id.daysLabel));
        assertEquals("08:00 PM to 02:00 AM", text(R.id.timeLabel));
        // The profile shows 3 users checked in before the tap; after it the server counts 4 and
        // marks checkin as "1" for demo.
        assertEquals("Current status: 3 in Q | 3 Checked In", text(R.id.currentStatusLabel));
        click(main.findViewById(R.id.checkInButton));
        assertTrue(shownFragment(main) instanceof WelcomeFragment);
        JSONObject club = club("1", Constants.token).getJSONObject("Club");
        assertEquals("1", club.getString("checkin"));
        assertEquals(4, club.getInt("activeUsers"));
    }

    @Test
    public void directionsOpenMapsFromTheDeviceToTheClub() {
        placeDevice(true, 30.25, -97.75);
        openBlueRoomProfile();
        click(main.findViewById(R.id.getDirButton));
        Intent maps = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The maps intent runs from the device's last known fix (saddr) to the club's coordinates
        // (daddr).
        assertEquals("http://maps.google.com/maps?saddr=30.25,-97.75&daddr=30.2672,-97.7431", maps.getDataString());
    }

    @Test
    public void checkingInWhileCheckedInElsewhereAsksThenMovesTheCheckIn() throws Exception {
        // Demo is already checked in at club 2, so checking in at club 1 asks first; after OK the
        // check-in moves, and club 2 drops to 0 active users.
        call("checkInOut", "clubId", "2", "status", "1", "dj_id", "2", "token", tokenOf(DEMO_EMAIL, DEMO_PASSWORD));
        openBlueRoomProfile();
        click(main.findViewById(R.id.checkInButton));
        assertEquals("You are checked in at Neon Nightingale. Check out there and check in here?", dialogText());
        dialogOk();
        assertTrue(shownFragment(main) instanceof WelcomeFragment);
        assertEquals("1", club("1", Constants.token).getJSONObject("Club").getString("checkin"));
        assertEquals(0, club("2", Constants.token).getJSONObject("Club").getInt("activeUsers"));
    }

    @Test
    public void leavingTheProfileBeforeTheCheckInReplyKeepsTheList() throws Exception {
        openBlueRoomProfile();
        // With tasks run inline, the check-in reaches the server during the click, but its reply
        // is only queued. Popping the back stack first means the reply arrives at a screen that is
        // no longer shown, and the list must stay.
        main.findViewById(R.id.checkInButton).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        idle(); // the replies arrive after the screen was left
        assertTrue(shownFragment(main) instanceof ClubListFragment);
        assertEquals("1", club("1", Constants.token).getJSONObject("Club").getString("checkin"));
    }

    // ---- 10. club home ----

    @Test
    public void clubHomeShowsTheClubAndTheCurrentSinger() {
        checkInAtBlueRoom();
        assertEquals("Blue Room Karaoke", text(R.id.name));
        assertEquals("412 E 6th St, Austin, TX, 78701", text(R.id.address));
        assertEquals("DJ Marcus Reyes", text(R.id.djname));
        assertEquals("Alice M.", text(R.id.singer));
        assertEquals("Dancing Queen by ABBA", text(R.id.singerbelow));
        // The small stars show the singer's average rating in halves, full and half images
        // together.
        assertTrue(shows(((ImageView) main.findViewById(R.id.star4)).getDrawable(), R.drawable.iconratingsmallyellow));
        assertTrue(shows(((ImageView) main.findViewById(R.id.star5)).getDrawable(), R.drawable.iconratingsmallhalf));
        click(main.findViewById(R.id.invite));
        // The invite button only shows a message; it opens no screen.
        assertEquals("Not available in this build.", dialogText());
    }

    @Test
    public void followingThePlaceAndTheDjIsHeldByTheServer() throws Exception {
        checkInAtBlueRoom();
        View follow = main.findViewById(R.id.follow);
        // Each tap toggles the follow state on the server, and the button image follows: the
        // club's follow flag and the DJ's djFollow flag.
        click(follow);
        assertEquals("1", club("1", Constants.token).getJSONObject("Club").getString("follow"));
        assertTrue(shows(follow.getBackground(), R.drawable.btnunfollowthisplace));
        click(follow);
        assertEquals("0", club("1", Constants.token).getJSONObject("Club").getString("follow"));
        assertTrue(shows(follow.getBackground(), R.drawable.follow_this_place_button));

        ImageView heart = (ImageView) main.findViewById(R.id.heartPlus);
        click(heart);
        assertEquals("1", club("1", Constants.token).getJSONObject("Dj").getString("djFollow"));
        assertTrue(shows(heart.getDrawable(), R.drawable.btnunfollowsmall));
        click(heart);
        assertEquals("0", club("1", Constants.token).getJSONObject("Dj").getString("djFollow"));
        assertTrue(shows(heart.getDrawable(), R.drawable.btnfollowsmall));
    }

    @Test
    public void ratingTheSingerAndAddingHerAsFriendReachTheServer() throws Exception {
        checkInAtBlueRoom();
        // One star from demo moves the current singer's average on the server to "3.5".
        rateOneStar();
        assertEquals("3.5", queueEntry(0, Constants.token).getJSONObject("SongQueue").getString("average_ratings"));
        // The friend request asks for confirmation first; after OK the server records
        // friend_status "1" for that queue entry.
        click(main.findViewById(R.id.add));
        assertEquals("Add Alice as a friend?", dialogText());
        dialogOk();
        assertEquals("1", queueEntry(0, Constants.token).getJSONObject("User").getString("friend_status"));
    }

    @Test
    public void refreshShowsTheQueueAsTheServerNowHoldsIt() {
        checkInAtBlueRoom();
        rateOneStar();
        // The current singer leaves the queue on the server. The screen keeps showing the old
        // singer and demo's own rating until refresh is tapped.
        call("cancelSongToQueue", "club_id", "1", "queue_id", "1", "token", tokenOf("alice@jalsatec.example", "Alice1234"));
        assertEquals("Alice M.", text(R.id.singer));
        assertTrue(shows(((ImageView) main.findViewById(R.id.star1)).getDrawable(), R.drawable.iconratingsmallyellow));
        click(main.findViewById(R.id.refreshButton));
        assertEquals("Ben C.", text(R.id.singer));
        assertEquals("Livin' on a Prayer by Bon Jovi", text(R.id.singerbelow));
        // Ben has no ratings yet and none from this user.
        assertTrue(shows(((ImageView) main.findViewById(R.id.star1)).getDrawable(), R.drawable.iconratingsmallempty));
        assertEquals(0f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0f);

        // Ben and Chloe sing too: no one is left to show or to rate.
        call("cancelSongToQueue", "club_id", "1", "queue_id", "2", "token", tokenOf("ben@jalsatec.example", "Ben12345"));
        call("cancelSongToQueue", "club_id", "1", "queue_id", "3", "token", tokenOf("chloe@jalsatec.example", "Chloe1234"));
        click(main.findViewById(R.id.refreshButton));
        // With the queue empty, the singer and rating bar are hidden with INVISIBLE rather than
        // removed from the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.singer).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ratingBar).getVisibility());
    }

    @Test
    public void clubHomeKeepsOnePollerAndOutlivesATurnWhileRefreshing() {
        checkInAtBlueRoom();
        Fragment home = shownFragment(main);
        // A resumed home screen runs exactly one poller. Pausing ends it on its own thread, so the
        // test waits for it. Resuming starts one again, not two.
        assertEquals(1, pollers(home));
        mainController.pause();
        waitUntil(() -> pollers(home) == 0);
        mainController.resume();
        assertEquals(1, pollers(home));

        // The device is turned while a refresh runs: its reply reaches the old, detached screen.
        main.findViewById(R.id.refreshButton).performClick();
        mainController.recreate();
        idle();
    }

    @Test
    public void checkingOutWithAReviewAndNoTipLeavesTheClub() throws Exception {
        checkInAtBlueRoom();
        // Cancel on the tip prompt completes the check-out: the find screen shows, the server
        // reports checkin "0" and club_id is emptied.
        submitReview();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel));
        assertTrue(shownFragment(main) instanceof FindMeFragment);
        assertEquals("0", club("1", Constants.token).getJSONObject("Club").getString("checkin"));
        assertEquals("", Utils.getPreferences(app, "club_id", null));
    }

    @Test
    public void aReviewThenYesToTheTipOpensTipTheDj() throws Exception {
        checkInAtBlueRoom();
        submitReview();
        // OK on the tip prompt opens the tip screen, and the user stays checked in on the server.
        dialogOk();
        assertTrue(shownFragment(main) instanceof TipDJFragment);
        assertEquals("1", club("1", Constants.token).getJSONObject("Club").getString("checkin"));
    }

    @Test
    public void ratingYourselfIsRefused() {
        // The stored club and DJ make main resume club 1's home, where this seed user is the
        // current singer, so the rating is refused.
        Utils.setPreferences(app, "club_id", "1");
        Utils.setPreferences(app, "dj_id", "1");
        start("alice@jalsatec.example", "Alice1234");
        assertEquals("Alice M.", text(R.id.singer));
        rateOneStar();
        assertEquals(app.getString(R.string.msgSelfRate), dialogText());
    }

    // ---- 18. log out ----

    @Test
    public void logoutWhileCheckedInEndsTheCheckInAndTheSession() throws Exception {
        checkInAtBlueRoom();
        // The token is saved before logout so the test can show afterwards that the server no
        // longer accepts it (profile returns status "1").
        String token = Constants.token;
        logOut();
        assertEquals("", Utils.getPreferences(app, "club_id", null));
        // Active users drop back to 3. Demo's own token is dead by now, so the count is read with
        // another user's token.
        assertEquals(3, club("1", tokenOf("ben@jalsatec.example", "Ben12345")).getJSONObject("Club").getInt("activeUsers"));
        assertEquals("1", call("profile", "token", token).getString("status"));
    }

    @Test
    public void logoutWhenNotCheckedInEndsTheSession() throws Exception {
        start(DEMO_EMAIL, DEMO_PASSWORD);
        String token = Constants.token;
        logOut();
        assertEquals("1", call("profile", "token", token).getString("status"));
    }

    // ---- rules of the club replies ----

    @Test
    public void clubRepliesAreMappedUnlessRefused() {
        // The first club mixes string and number counts ("5", 2), has checkin "true" and featured
        // "1", and uses 24-hour DJ hours. The second club has checkin "1" and featured "yes".
        String reply = "{\"status\":0,\"data\":["
                + "{\"Club\":{\"id\":\"7\",\"name\":\"Echo\",\"activeUsers\":\"5\",\"queue\":2,\"checkin\":\"true\",\"featured\":\"1\"},"
                + "\"Dj\":{\"id\":\"9\",\"firstName\":\"Ann\",\"fromHours\":\"21:30:00\",\"toHours\":\"02:05:00\",\"djFollow\":\"1\"}},"
                + "{\"Club\":{\"id\":\"8\",\"checkin\":\"1\",\"featured\":\"yes\"},\"Dj\":{\"id\":\"10\"}}]}";
        String refused = "{\"status\":1,\"message\":\"No.\",\"data\":[]}";
        // Both parsers must map the same reply identically. Counts become ints whatever their JSON
        // type. Checkin and featured are true only for "1". Hours are turned into 12-hour text,
        // for example 21:30:00 becomes 09:30 PM. A non-zero status yields null instead of a list.
        for (int pass = 0; pass < 2; pass++) {
            ArrayList<ClubInfo> clubs = pass == 0 ? JSONParser.parseClubList(reply) : JSONParser.parseClubData(reply);
            ClubInfo echo = clubs.get(0);
            assertEquals("Echo", echo.getName());
            assertEquals(5, echo.getActiveUsers());
            assertEquals(2, echo.getQueue());
            assertFalse(echo.isCheckin());
            assertTrue(echo.isFeatured());
            assertTrue(clubs.get(1).isCheckin());
            assertFalse(clubs.get(1).isFeatured());
            assertEquals(1, echo.getDjList().size());
            DJInfo dj = echo.getDjList().get(0);
            assertEquals("9", dj.getId());
            assertEquals("09:30 PM", dj.getFromHours());
            assertEquals("02:05 AM", dj.getToHours());
            assertEquals("1", dj.isFollowingThisDJ());
            assertNull(pass == 0 ? JSONParser.parseClubList(refused) : JSONParser.parseClubData(refused));
            // A non-zero status with no data array also yields null rather than throwing.
            String noData = "{\"status\":2,\"message\":\"Try again later.\"}";
            assertNull(pass == 0 ? JSONParser.parseClubList(noData) : JSONParser.parseClubData(noData));
        }
    }
}
