/*
 * Common base for every app test: one stub backend per JVM, the app pointed at it, and a full
 * reset before each test. Resetting restores the server's seed, runs AsyncTasks inline and clears
 * every static field in which the app keeps its session and cached lists. The helpers fall into
 * three groups. The first drives the UI (type, click, idle, dialog access). The second observes
 * effects (started intents, shown fragment, live poller threads). The third reaches a state
 * directly (form POSTs to the backend, signIn, startMain, atClub). Any failure in a helper becomes
 * an AssertionError, so a test fails at the step that broke.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.fragments.WelcomeFragment;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.parsers.SongListParser;
import com.jalsatec.stub.BackendServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app in Robolectric against the backend replacement of stubs/server, started once
 * in-process on a free loopback port; the three base settings point the app at it before any app
 * class reads them. Each test starts from the seed and from a signed-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String DEMO_EMAIL = "demo@jalsatec.example";
    protected static final String DEMO_PASSWORD = "Demo1234";

    /**
     * Port 0 lets the server pick a free port; this initializer runs before the static block
     * below, so the URLs exist when the properties are set.
     */
    protected static final BackendServer server = BackendServer.start(0);

    static {
        System.setProperty("api.base.url", server.apiBaseUrl());
        System.setProperty("api.base.url.v1", server.apiBaseUrlV1());
        System.setProperty("ws.url", server.wsUrl());
    }

    @Before
    public void resetAppAndServer() throws Exception {
        // The seed is restored before the app state is cleared, so no test sees data left by
        // another.
        server.reset();
        // AsyncTasks run their background part on the test (main) thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // A loader initialised by an earlier test is torn down, so each test starts with an
        // uninitialised one.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Clears any drop-in answer that an earlier test may have set.
        BraintreePaymentActivity.answerPaidOnceForTest(null);
        // The app keeps its session and selections in static fields; a new run starts without them.
        Constants.token = null;
        Constants.userId = null;
        Constants.userName = null;
        Constants.firstName = null;
        Constants.lastName = null;
        Constants.email = null;
        Constants.dob = null;
        Constants.signinType = null;
        Constants.userProfilePicURL = null;
        Constants.userProfilePic = null;
        Constants.socialLoginActivity = null;
        // -1 marks "none selected" here and for transaction_id_fragment_welcome below; null does
        // the same for the other fields.
        Constants.selectedClubIndex = -1;
        Constants.notifBadgeCount = 0;
        MainActivity.activeFragment = null;
        MainActivity.selectedClubId = null;
        MainActivity.selectedDJId = null;
        MainActivity.changeQueueId = null;
        MainActivity.transaction_id_fragment_welcome = -1;
        // These parser caches are private statics, so they are cleared by reflection.
        setStatic(JSONParser.class, "mClubList", null);
        setStatic(JSONParser.class, "mClubData", null);
        setStatic(QueueListParser.class, "mQueueList", null);
        SongListParser.resetAlbumList();
        SongListParser.resetSongList();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // A static field takes a null receiver; a misspelt or renamed field throws
        // NoSuchFieldException, which fails the reset.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (background threads and HTTP may be pending). */
    protected static void waitUntil(Callable<Boolean> condition) {
        // The deadline is 15 seconds. Each pass idles the looper, checks the condition and then
        // sleeps 20 ms so the server and HTTP threads can progress. An exception from the
        // condition becomes an AssertionError; fail's own AssertionError is not an Exception and
        // passes through unwrapped.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and lets the main looper (and with it any AsyncTask reply) run. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The message of the newest dialog built by Utils.showInfoMessage / showPrompt. */
    protected static String dialogText() {
        // getLatestDialog returns the newest dialog even if it was dismissed, and the result is
        // null if that dialog has no textViewMessage view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView message = (TextView) dialog.findViewById(R.id.textViewMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Taps OK on the newest Utils dialog. */
    protected static void dialogOk() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK));
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, and returns null when none is left, so
        // successive calls walk through the activity's started intents in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** POSTs a form to a backend endpoint, as the app does, and returns the reply. */
    protected static JSONObject call(String endpoint, String... keysAndValues) {
        try {
            // A reply that is not JSON fails the test with its parse error.
            return new JSONObject(post(server.apiBaseUrl() + endpoint, keysAndValues));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static String post(String url, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Arguments are taken as key, value pairs. Only values are URL-encoded, for example
            // ("email", "a b") becomes email=a+b. An odd count runs past the end and fails the
            // call.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // From status 400 upward the body is read from the error stream, so refusals still
            // come back as text.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as the app's sign-in screen does on success: details parsed, then stored. */
    protected static void signIn(String email, String password) {
        String reply = post(server.apiBaseUrl() + "login", "email", email, "password", password);
        // Fills the Constants session fields from the login reply and then writes them to
        // preferences, so any screen started afterwards sees a signed-in user.
        Utils.getUserDetails(reply, false);
        Utils.saveUserDetailsToPrefs(RuntimeEnvironment.getApplication());
    }

    /** The last main screen startMain started, to pause, resume or turn it. */
    protected static ActivityController<MainActivity> mainController;

    /** Starts the main screen as a sign-in does (FragmentToLoad 0) and lets its replies arrive. */
    protected static MainActivity startMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("FragmentToLoad", 0);
        // Kept in mainController so tests can pause, resume or recreate this same activity.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return mainController.get();
    }

    /** The live auto-refresh threads of a screen (threads of its inner classes). */
    protected static long pollers(Fragment screen) {
        // Matches threads whose class has a this$0 field pointing at the screen, which is how
        // inner Thread subclasses hold their outer instance. Any other thread lacks the field and
        // is not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> {
            try {
                Field outer = t.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                return outer.get(t) == screen;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }).count();
    }

    protected static Fragment shownFragment(MainActivity activity) {
        // Runs pending transactions first, so a fragment replaced a moment ago is the one
        // returned.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A view of the action bar's custom view (the app's screens put their bar there). */
    protected static View actionBarView(Activity activity, int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /**
     * Sets the text only: no click and no idle, so nothing reacts until the next action.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row view a list shows at the position. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, whether or not the list has laid
        // that row out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Signs in, finds Blue Room Karaoke (club 1) by its zip, checks in and returns on its home screen. */
    protected static MainActivity atClub(String email, String password) {
        signIn(email, password);
        MainActivity main = startMain();
        // Searches by zip code and taps the first result to open that club's profile.
        type(main, R.id.zipcode, "78701");
        click(main.findViewById(R.id.searchByZipButton));
        shadowOf((ListView) main.findViewById(R.id.clubListView)).performItemClick(0);
        idle();
        click(main.findViewById(R.id.checkInButton));
        // The seed's other users are checked in there already: the move is confirmed.
        if (!email.equals(DEMO_EMAIL)) dialogOk();
        assertTrue(shownFragment(main) instanceof WelcomeFragment);
        return main;
    }
}
