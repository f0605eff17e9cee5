/*
 * Drives MainActivity through its left drawer to the notification list (index 3), change password
 * (4) and my profile (5), and checks both the views and the server's view of the same data. Every
 * test signs in before startMain, so Constants.token holds a session. The inherited call helper
 * then reads server state with that token. Constants.notifBadgeCount is static and shared with
 * MainActivity's badge, so tests set it before they check it. Drawer clicks are followed by idle
 * so fragment changes and network replies land before assertions. Index 2 leads to FindMeFragment,
 * the screen shown after a finished action.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsatec.app.activities.ImageCropActivity;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.activities.SignUpActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.fragments.ChangePasswordFragment;
import com.jalsatec.app.fragments.FindMeFragment;
import com.jalsatec.app.fragments.MyProfileFragment;
import com.jalsatec.app.fragments.NotificationListFragment;
import com.jalsatec.app.fragments.WebViewFragment;
import com.jauker.widget.BadgeView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    /**
     * The sign-in has to come before startMain, or the drawer screens have no session to load
     * with.
     */
    private static MainActivity openFromDrawer(int index) {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        return drawer(startMain(), index);
    }

    private static MainActivity drawer(MainActivity main, int index) {
        // The click goes through the ListView shadow, and the idle that follows runs the fragment
        // switch and any reply it queues.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(index);
        idle();
        return main;
    }

    private static String text(Object holder, int id) {
        // The holder has to be an Activity or a View; anything else fails the cast.
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The badge drawn over the menu button of the bar, or null when none is shown. */
    private static String badge(MainActivity main) {
        // The badge is a sibling of the menu button inside the button's parent frame, so the loop
        // scans that frame and returns the first visible BadgeView's text.
        ViewGroup frame = (ViewGroup) actionBarView(main, R.id.menuButton).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof BadgeView && child.getVisibility() == View.VISIBLE) return ((BadgeView) child).getText().toString();
        }
        return null;
    }

    private static int background(View row) {
        // The row background has to be a plain ColorDrawable, or this cast throws.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static JSONObject profile() throws Exception {
        // Reads the profile straight from the server under the current token, from data.User, so
        // edits are checked where they are stored.
        return call("profile", "token", Constants.token).getJSONObject("data").getJSONObject("User");
    }

    private static JSONObject notification(int index) throws Exception {
        // The index counts into the data array in server order, which the tests treat as the
        // list's row order.
        return call("getNotificationsList", "token", Constants.token).getJSONArray("data")
                .getJSONObject(index).getJSONObject("Notification");
    }

    @Test
    public void notificationsListTapReadsItAndBadgeCountsDown() throws Exception {
        MainActivity main = openFromDrawer(3);
        assertTrue(shownFragment(main) instanceof NotificationListFragment);
        ListView list = (ListView) main.findViewById(R.id.notificationListView);
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("DJ Marcus Reyes is spinning at Blue Room Karaoke tonight.", text(first, R.id.message));
        assertEquals("May 3, 2025 8:15 PM", text(first, R.id.posted));
        // Unread rows are gray and read rows white: row 0 starts unread and row 2 starts read.
        int gray = main.getResources().getColor(R.color.actionBarGray);
        int white = main.getResources().getColor(R.color.white);
        assertEquals(gray, background(first));
        assertEquals(white, background(row(list, 2)));
        // Reusing the unread row 0 view as position 2 must give the same message color as a fresh
        // row 2, so unread styling doesn't carry over through convertView.
        View recycled = list.getAdapter().getView(2, first, list);
        assertEquals(((TextView) row(list, 2).findViewById(R.id.message)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.message)).getCurrentTextColor());

        // The count is seeded to 3 and pushed to the badge, so one read should bring it to 2.
        Constants.notifBadgeCount = 3;
        MainActivity.updateNotifCount("3");
        assertEquals("3", badge(main));

        // Tapping unread row 0 marks it read on the server, turns the row white and brings the
        // count from 3 to 2.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("1", notification(0).getString("is_read"));
        // The view is looked up again because the list may be rebuilt after the tap.
        list = (ListView) main.findViewById(R.id.notificationListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(white, background(row(list, 0)));
        assertEquals(2, Constants.notifBadgeCount);
        assertEquals("2", badge(main));

        // Back from Change Password, the list shows its rows once.
        drawer(main, 4);
        main.onBackPressed();
        idle();
        assertEquals(3, ((ListView) main.findViewById(R.id.notificationListView)).getAdapter().getCount());
    }

    @Test
    public void notificationsNoneAtAllAndReadRows() throws Exception {
        // This account has no notifications, so opening the list shows a dialog instead of rows.
        signIn("alice@jalsatec.example", "Alice1234");
        MainActivity main = drawer(startMain(), 3);
        assertEquals("You have no notifications.", dialogText());

        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        drawer(main, 3);
        ListView list = (ListView) main.findViewById(R.id.notificationListView);
        // Row 2 is already read, so tapping it leaves the count at 2; the unread rows 0 and 1 then
        // take it 2 → 1 → 0, and at 0 the badge is hidden.
        Constants.notifBadgeCount = 2;
        shadowOf(list).performItemClick(2);
        idle();
        assertEquals(2, Constants.notifBadgeCount);
        shadowOf(list).performItemClick(0);
        idle();
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals("1", notification(1).getString("is_read"));
        assertEquals(0, Constants.notifBadgeCount);
        assertNull(badge(main));
    }

    @Test
    public void changePasswordThenTheNewOneSignsIn() throws Exception {
        MainActivity main = openFromDrawer(4);
        assertTrue(shownFragment(main) instanceof ChangePasswordFragment);
        type(main, R.id.oldPasswordField, DEMO_PASSWORD);
        type(main, R.id.newPasswordField, "NewPass99");
        type(main, R.id.confirmPasswordField, "NewPass99");
        click(main.findViewById(R.id.submitButton));
        assertEquals("Your password was changed.", dialogText());
        assertTrue(shownFragment(main) instanceof FindMeFragment);
        // In these tests a status of "0" goes with accepted credentials, so the new password works
        // and the old one is refused.
        assertEquals("0", call("login", "email", DEMO_EMAIL, "password", "NewPass99").getString("status"));
        assertEquals("1", call("login", "email", DEMO_EMAIL, "password", DEMO_PASSWORD).getString("status"));
    }

    @Test
    public void changePasswordReplyAfterLeavingTheScreenIsShown() throws Exception {
        MainActivity main = openFromDrawer(4);
        type(main, R.id.oldPasswordField, DEMO_PASSWORD);
        type(main, R.id.newPasswordField, "NewPass99");
        type(main, R.id.confirmPasswordField, "NewPass99");
        // The click is made directly, and the fragment is popped before idle runs. The server
        // reply therefore arrives after the change-password screen has gone, and its dialog and
        // switch to FindMe must still happen.
        main.findViewById(R.id.submitButton).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        idle(); // the reply arrives after the screen was left
        assertEquals("Your password was changed.", dialogText());
        assertTrue(shownFragment(main) instanceof FindMeFragment);
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        MainActivity main = openFromDrawer(4);
        // Each row holds the old, new and confirm entries, then the expected message. A
        // whitespace-only new password counts as empty, six characters fall short of the minimum
        // of 8, and a mismatch or a wrong current password is refused.
        String[][] cases = {
            {"", "NewPass99", "NewPass99", "Please enter your current password."},
            {DEMO_PASSWORD, "  ", "NewPass99", "Please enter and confirm your new password."},
            {DEMO_PASSWORD, "NewPass99", "", "Please enter and confirm your new password."},
            {DEMO_PASSWORD, "Short1", "Short1", "The new password must be at least 8 characters long."},
            {DEMO_PASSWORD, "NewPass99", "NewPass98", "The new passwords do not match."},
            {"Wrong1234", "NewPass99", "NewPass99", "Your current password is not correct."},
        };
        for (String[] c : cases) {
            type(main, R.id.oldPasswordField, c[0]);
            type(main, R.id.newPasswordField, c[1]);
            type(main, R.id.confirmPasswordField, c[2]);
            click(main.findViewById(R.id.submitButton));
            assertEquals(c[3], dialogText());
            // A refusal keeps the form open, so the next case types into the same fields.
            assertTrue(shownFragment(main) instanceof ChangePasswordFragment);
        }
        // After every refusal the original password still signs in.
        assertEquals("0", call("login", "email", DEMO_EMAIL, "password", DEMO_PASSWORD).getString("status"));
    }

    @Test
    public void myProfileShowsTheProfile() {
        MainActivity main = openFromDrawer(5);
        assertTrue(shownFragment(main) instanceof MyProfileFragment);
        // Each profile field is shown with its label, and the last club sits on a second line.
        assertEquals("First Name: Demo", text(main, R.id.firstName));
        assertEquals("Email: demo@jalsatec.example", text(main, R.id.email));
        assertEquals("Gender: Male", text(main, R.id.gender));
        assertEquals("Songs requested: 0", text(main, R.id.totalSongs));
        assertEquals("Club last visited:\nNeon Nightingale", text(main, R.id.lastClubVisited));
    }

    @Test
    public void editProfileFillsTheFormAndSavesChanges() throws Exception {
        MainActivity main = openFromDrawer(5);
        click(main.findViewById(R.id.editProfileButton));
        Intent edit = nextStarted(main);
        assertEquals(SignUpActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button reuses SignUpActivity with mode set to true, which makes it fill the
        // form from the profile.
        assertTrue(edit.getBooleanExtra("mode", false));
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, edit).setup().get();
        assertEquals("Demo", text(signUp, R.id.fstnm));
        assertEquals("User", text(signUp, R.id.lstnm));
        assertEquals("(512) 555-0100", text(signUp, R.id.phnno));
        assertEquals(DEMO_EMAIL, text(signUp, R.id.mailid));
        assertEquals("Male", ((Spinner) signUp.findViewById(R.id.gender)).getSelectedItem());
        // The stored birth date 1990-03-07 is split across the spinners as day "7", month "Mar"
        // and year "1990".
        assertEquals("7", ((Spinner) signUp.findViewById(R.id.date)).getSelectedItem());
        assertEquals("Mar", ((Spinner) signUp.findViewById(R.id.month)).getSelectedItem());
        assertEquals("1990", ((Spinner) signUp.findViewById(R.id.year)).getSelectedItem());

        type(signUp, R.id.phnno, "(512) 555-0199");
        ((Spinner) signUp.findViewById(R.id.gender)).setSelection(3);
        click(signUp.findViewById(R.id.regNow));
        // A successful save closes the form.
        assertTrue(signUp.isFinishing());
        JSONObject user = profile();
        assertEquals("(512) 555-0199", user.getString("phone"));
        assertEquals("f", user.getString("gender"));
        assertEquals("1990-03-07", user.getString("dob"));
        assertEquals("Demo", user.getString("first_name"));
    }

    @Test
    public void newProfilePictureIsUploaded() throws Exception {
        MainActivity main = openFromDrawer(5);
        // The demo profile starts with no picture.
        assertEquals("", profile().getString("profile_image"));
        click(main.findViewById(R.id.profilePic));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // The crop screen's answer is faked with a 200×200 bitmap under the photo extra, which is
        // what MainActivity uploads.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("photo", photo));
        idle();

        String url = profile().getString("profile_image");
        assertFalse(url.isEmpty());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(conn.getContentType().startsWith("image/"));
        byte[] body;
        try (InputStream in = conn.getInputStream()) {
            body = in.readAllBytes();
        }
        // The picture must come back as a JPEG, whose data starts with the bytes 0xFF 0xD8.
        assertTrue(body.length > 2 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xD8);
        // Uploading the picture leaves the other profile fields as they were.
        assertEquals("Demo", profile().getString("first_name"));
    }

    @Test
    public void newPictureKeepsAnUnsetGenderAndNeedsTheProfileLoaded() throws Exception {
        // This fresh account never set a gender, and the upload must keep it empty.
        call("registration", "email", "eve@jalsatec.example", "password", "Eve12345", "firstName", "Eve");
        signIn("eve@jalsatec.example", "Eve12345");
        MainActivity main = drawer(startMain(), 5);
        sendNewPicture(main);
        assertFalse(profile().getString("profile_image").isEmpty());
        assertEquals("", profile().getString("gender"));

        // After logout the token is dead, so reopening My Profile can't load it, and a new picture
        // is then refused with a dialog.
        call("logout", "token", Constants.token);
        sendNewPicture(drawer(main, 5));
        assertEquals("Your profile is not loaded yet, so it can't be edited.", dialogText());
    }

    @Test
    public void leavingMyProfileBeforeItLoadsOpensTheNextScreen() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = startMain();
        ListView menu = (ListView) main.findViewById(R.id.left_drawer);
        // There is no idle between the two clicks, so the profile reply is still pending when the
        // user moves on. When it arrives it must not take FindMe's place; the test passes if
        // nothing throws.
        shadowOf(menu).performItemClick(5);
        assertTrue(shownFragment(main) instanceof MyProfileFragment);
        shadowOf(menu).performItemClick(2);
        assertTrue(shownFragment(main) instanceof FindMeFragment);
        idle(); // the profile reply arrives now
    }

    /**
     * Same path as the upload test but with a 20×20 bitmap, since only the outcome is checked.
     */
    private static void sendNewPicture(MainActivity main) {
        click(main.findViewById(R.id.profilePic));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("photo", photo));
        idle();
    }

    @Test
    public void imageCropReturnsASquarePhotoOrCancels() throws Exception {
        // On setup the crop screen asks for any image through ACTION_GET_CONTENT.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A 300×120 PNG is served at a content URI, and the returned photo must be 200×200,
        // whatever the source's shape.
        Bitmap wide = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.jalsatec.test/picked.png");
        shadowOf(crop.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap photo = shadowOf(crop).getResultIntent().getParcelableExtra("photo");
        assertNotNull(photo);
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());

        ImageCropActivity none = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        // A cancel with null data finishes the screen and passes RESULT_CANCELED on.
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void termsAndPrivacyOpenInTheWebView() {
        MainActivity main = openFromDrawer(5);
        click(main.findViewById(R.id.termsAndConditions));
        assertTrue(shownFragment(main) instanceof WebViewFragment);
        assertEquals(Constants.URL_TERMS, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Terms & Conditions", ((TextView) actionBarView(main, R.id.title)).getText().toString());

        // My Profile is reopened from the drawer before the second link is followed, because the
        // web view has replaced it.
        click(drawer(main, 5).findViewById(R.id.privacyPolicy));
        assertEquals(Constants.URL_POLICY, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Privacy Policy", ((TextView) actionBarView(main, R.id.title)).getText().toString());

        // The device is turned while the page loads: its loading dialog goes with the screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        mainController.recreate();
        assertFalse(loading.isShowing());
    }
}
