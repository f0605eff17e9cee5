/*
 * End-to-end Robolectric tests of the account screens: sign-up, both sign-in screens, forgot
 * password, onboarding, a pushed message and the payment screen. Each test starts real activities
 * through the local helpers and the AppTestBase helpers. It types into fields, taps views and then
 * idles the main looper. The test only observes results: the intents an activity asked to start,
 * the newest dialog's text, stored preferences and static session fields. It also checks the
 * backend's state by posting directly to the stub server. No started activity is really launched,
 * so a follow-up screen is built by hand from the intent that was captured.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.jalsatec.app.activities.ForgotPasswordActivity;
import com.jalsatec.app.activities.InfoActivity;
import com.jalsatec.app.activities.LoginActivity;
import com.jalsatec.app.activities.Login_New_Activity;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.activities.NotifActivity;
import com.jalsatec.app.activities.PaymentGatewayUIActivity;
import com.jalsatec.app.activities.SignUpActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.onboarding.SampleCirclesWithListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AccountTest extends AppTestBase {

    /**
     * setup() runs create, start, resume and makes the activity visible; the idle afterwards lets
     * any AsyncTask reply posted during startup reach the screen before the test inspects it.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends Activity> T start(Class<T> type) {
        // The default intent names the activity itself and carries no extras, which is how the
        // screens behave when opened fresh.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Robolectric only records started intents, so the target is checked by the component's class
     * name rather than by a running activity.
     */
    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /**
     * Uses a fresh sign-in screen each time; the screen is returned so the caller can read its
     * started intents and dialogs.
     */
    private static Login_New_Activity signInWith(String email, String password) {
        Login_New_Activity login = start(Login_New_Activity.class);
        type(login, R.id.emailField, email);
        type(login, R.id.passwordField, password);
        click(login.findViewById(R.id.signinButton));
        return login;
    }

    private static String pref(String key) {
        // Defaults to "" so an absent key compares equal to an empty string rather than null.
        return Utils.getPreferences(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void signUpCreatesTheAccountThenSignsInAutomatically() {
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.fstnm, "Nina");
        type(signUp, R.id.lstnm, "Park");
        type(signUp, R.id.phnno, "5125550199");
        type(signUp, R.id.mailid, "nina@jalsatec.example");
        type(signUp, R.id.passwordid, "Nina1234");
        // Tapping the picture starts an activity for result; the test answers it with a 200x200
        // bitmap under the "photo" extra, as a crop screen would.
        click(signUp.findViewById(R.id.profilePic));
        IntentForResult crop = shadowOf(signUp).getNextStartedActivityForResult();
        shadowOf(signUp).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("photo", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        idle();
        assertFalse("a picture closed the sign-up", signUp.isFinishing());
        click(signUp.findViewById(R.id.regNow));

        // Server replies use status "0" for success and "1" for a refusal, so this shows the
        // account already exists and accepts its password before the dialog is dismissed.
        assertEquals("Your account was created, Nina. Please sign in.", dialogText());
        assertEquals("0", call("login", "email", "nina@jalsatec.example", "password", "Nina1234").optString("status"));

        // Only the OK tap moves on: the sign-up screen then finishes and hands the new email and
        // password to the sign-in screen as extras.
        dialogOk();
        Intent next = nextStarted(signUp);
        assertStarted(Login_New_Activity.class, next);
        assertEquals("nina@jalsatec.example", next.getStringExtra("email"));
        assertEquals("Nina1234", next.getStringExtra("password"));
        assertTrue(signUp.isFinishing());

        // Given those extras, the sign-in screen signs in without any typing; a new account has
        // not seen onboarding yet, and the first name comes from the login reply.
        Login_New_Activity login = start(Login_New_Activity.class, next);
        assertStarted(SampleCirclesWithListener.class, nextStarted(login));
        assertEquals("Nina", Constants.firstName);
    }

    @Test
    public void signInShowsOnboardingOnceThenGoesToMain() {
        // A second nextStarted returning null proves onboarding was requested exactly once for a
        // single sign-in.
        Login_New_Activity first = signInWith(DEMO_EMAIL, DEMO_PASSWORD);
        assertStarted(SampleCirclesWithListener.class, nextStarted(first));
        assertNull("onboarding started twice", nextStarted(first));
        assertTrue(first.isFinishing());
        // The first sign-in stores shown_terms as "1" and a token that the server's profile call
        // accepts.
        assertEquals("1", pref("shown_terms"));
        assertEquals("0", call("profile", "token", pref("token")).optString("status"));

        // On a later sign-in the stored shown_terms sends the user straight to main, opening
        // fragment 0.
        Login_New_Activity later = signInWith(DEMO_EMAIL, DEMO_PASSWORD);
        Intent main = nextStarted(later);
        assertStarted(MainActivity.class, main);
        assertEquals(0, main.getIntExtra("FragmentToLoad", -1));
    }

    @Test
    public void olderLoginActivitySignsInToOnboardingOrMain() {
        // The older screen keeps its session only in Constants.token, which is why the profile
        // check reads the static field rather than the preferences.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.entemail, DEMO_EMAIL);
        type(login, R.id.entpasswd, DEMO_PASSWORD);
        click(login.findViewById(R.id.lgnbtn));
        assertStarted(SampleCirclesWithListener.class, nextStarted(login));
        assertEquals("0", call("profile", "token", Constants.token).optString("status"));

        // With shown_terms set to "1", a second tap on the same button leads to main instead of
        // onboarding.
        Utils.setPreferences(login, "shown_terms", "1");
        click(login.findViewById(R.id.lgnbtn));
        Intent main = nextStarted(login);
        assertStarted(MainActivity.class, main);
        assertEquals(0, main.getIntExtra("FragmentToLoad", -1));
    }

    @Test
    public void forgotPasswordForKnownEmailPrefilledFromSignIn() {
        Login_New_Activity login = start(Login_New_Activity.class);
        type(login, R.id.emailField, DEMO_EMAIL);
        // The email typed on the sign-in screen travels as an extra, so the forgot-password screen
        // opens with that address already filled in.
        click(login.findViewById(R.id.linkForgotPassword));
        Intent next = nextStarted(login);
        assertStarted(ForgotPasswordActivity.class, next);

        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, next);
        assertEquals(DEMO_EMAIL, ((TextView) forgot.findViewById(R.id.emailField)).getText().toString());
        // A known address gets the confirmation dialog, and the screen finishes while that dialog
        // is still showing.
        click(forgot.findViewById(R.id.forgotPasswordButton));
        assertEquals("Instructions to reset your password were sent to " + DEMO_EMAIL + ".", dialogText());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void onboardingShowsFiveSlidesThenOpensMain() {
        // Onboarding is started directly; it needs no signed-in session.
        SampleCirclesWithListener onboarding = start(SampleCirclesWithListener.class);
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.pager);
        Button button = (Button) onboarding.findViewById(R.id.proceedButton);
        assertEquals(5, pager.getAdapter().getCount());

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>";
            // jumping without animation, idling and running pending transactions makes the page's
            // fragment exist before it is looked up by that tag.
            pager.setCurrentItem(i, false);
            idle();
            onboarding.getSupportFragmentManager().executePendingTransactions();
            titles.add(((TextView) onboarding.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
                    .getView().findViewById(R.id.slideTitle)).getText().toString());
            // The button label changes only on the last page, index 4 of 5.
            assertEquals(i == 4 ? "Finish!" : "Skip ahead >", button.getText().toString());
        }
        assertEquals(Arrays.asList("Check In", "Connect", "Queue", "Welcome", "Bump"), titles);

        // Tapped on the last page, the button opens main on fragment 0, the same entry point that
        // sign-in uses.
        click(button);
        Intent main = nextStarted(onboarding);
        assertStarted(MainActivity.class, main);
        assertEquals(0, main.getIntExtra("FragmentToLoad", -1));
    }

    @Test
    public void pushedMessageIsShownUntilOk() {
        // The notifText extra is the whole message; it is shown in a Utils dialog and the activity
        // stays open until OK is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifActivity.class)
                .putExtra("notifText", "DJ Marcus Reyes says: you're up next!");
        NotifActivity notif = start(NotifActivity.class, intent);
        assertEquals("DJ Marcus Reyes says: you're up next!", dialogText());
        assertFalse(notif.isFinishing());
        dialogOk();
        assertTrue(notif.isFinishing());
    }

    @Test
    public void paymentScreenStartsDropInWithMerchantClientToken() {
        // The payment screen needs a signed-in session, and signIn stores one without going
        // through any screen.
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        PaymentGatewayUIActivity payment = start(PaymentGatewayUIActivity.class);
        // The drop-in starts only after the client token arrives over HTTP, so the looper is run
        // repeatedly rather than idled once.
        waitUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        IntentForResult dropIn = shadowOf(payment).getNextStartedActivityForResult();
        assertStarted(BraintreePaymentActivity.class, dropIn.intent);
        assertTrue(dropIn.intent.getStringExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN")
                .startsWith("client_token_"));

        // Each pass sets the drop-in's answer, builds a real drop-in activity from the captured
        // intent and feeds its result back. A null nonce leaves the payment screen open; "nonce-1"
        // finishes it.
        for (String nonce : new String[] {null, "nonce-1"}) {
            BraintreePaymentActivity.answerPaidOnceForTest(nonce);
            ShadowActivity answer = shadowOf(Robolectric.buildActivity(BraintreePaymentActivity.class, dropIn.intent).setup().get());
            shadowOf(payment).receiveResult(dropIn.intent, answer.getResultCode(), answer.getResultIntent());
            idle();
            assertEquals(nonce != null, payment.isFinishing());
        }
        // The nonce comes back to the payment screen's caller as RESULT_OK under
        // "payment-method-nonce".
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("nonce-1", shadowOf(payment).getResultIntent().getStringExtra("payment-method-nonce"));
    }

    @Test
    public void paymentLegalLinksOpenTheirPagesInInfoActivity() {
        PaymentGatewayUIActivity payment = start(PaymentGatewayUIActivity.class);
        WebView webView = (WebView) payment.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The drop-in intent is cleared once it appears, so the later nextStarted calls see only
        // the intents started by links.
        waitUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        shadowOf(payment).clearNextStartedActivities();

        // Links to the two legal asset pages are consumed (true) and reopened in InfoActivity,
        // with the matching Constants URL under "user_data", which InfoActivity then loads.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/ToU.html"));
        Intent terms = nextStarted(payment);
        assertStarted(InfoActivity.class, terms);
        assertEquals(Constants.URL_TERMS, terms.getStringExtra("user_data"));
        InfoActivity info = start(InfoActivity.class, terms);
        assertEquals(Constants.URL_TERMS, shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/RP.html"));
        assertEquals(Constants.URL_REFUND_POLICY, nextStarted(payment).getStringExtra("user_data"));
        // Any other asset page is left to the WebView itself (false) and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/braintree_dyn.html"));
        assertNull(nextStarted(payment));
    }

    @Test
    public void signInRefusesBlankFieldsAndWrongPassword() {
        // With both fields blank, both messages are joined by a newline: the email message from
        // resources first, then the password message.
        Login_New_Activity login = signInWith("", "");
        assertEquals(login.getString(R.string.msgEnterEmail) + "\nPlease enter Password.", dialogText());
        type(login, R.id.emailField, DEMO_EMAIL);
        click(login.findViewById(R.id.signinButton));
        assertEquals("Please enter Password.", dialogText().trim());
        // A wrong password is refused by the server, whose message is shown. Nothing is started
        // and the stored token stays empty.
        type(login, R.id.passwordField, "Wrong999");
        click(login.findViewById(R.id.signinButton));
        assertEquals("The password is not correct. Please try again.", dialogText());
        assertNull(nextStarted(login));
        assertEquals("", pref("token"));
    }

    @Test
    public void signUpRefusesMissingFieldsInvalidAndUsedEmail() {
        SignUpActivity signUp = start(SignUpActivity.class);
        click(signUp.findViewById(R.id.regNow));
        // All five missing-field messages appear in a single dialog, in field order.
        assertEquals("Please enter First Name.\nPlease enter Last Name.\nPlease enter Phone Number."
                + "\nPlease enter Email Address.\nPlease enter Password.", dialogText());

        type(signUp, R.id.fstnm, "Nina");
        type(signUp, R.id.lstnm, "Park");
        type(signUp, R.id.phnno, "5125550199");
        // An address with no dot after the @ is refused with the invalid-email message.
        type(signUp, R.id.mailid, "nina@jalsatec");
        type(signUp, R.id.passwordid, "Nina1234");
        click(signUp.findViewById(R.id.regNow));
        assertEquals(signUp.getString(R.string.msgEMailNotValid), dialogText());

        // An address already in use is refused and the screen stays open. Because the demo
        // password is unchanged, logging in with the new one still yields status "1".
        type(signUp, R.id.mailid, DEMO_EMAIL);
        click(signUp.findViewById(R.id.regNow));
        assertEquals("An account with the e-mail address " + DEMO_EMAIL + " already exists.", dialogText());
        assertFalse(signUp.isFinishing());
        assertEquals("1", call("login", "email", DEMO_EMAIL, "password", "Nina1234").optString("status"));
    }

    @Test
    public void forgotPasswordRefusesBlankInvalidAndUnknownEmail() {
        Login_New_Activity login = start(Login_New_Activity.class);
        // An invalid address typed on sign-in is not carried over, so the forgot-password screen
        // opens empty.
        type(login, R.id.emailField, "not-an-email");
        click(login.findViewById(R.id.linkForgotPassword));
        Intent next = nextStarted(login);
        assertFalse(next.hasExtra("email"));

        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, next);
        // The checks run in order (blank, then malformed, then unknown to the server), and the
        // screen stays open after the unknown-address refusal.
        click(forgot.findViewById(R.id.forgotPasswordButton));
        assertEquals(forgot.getString(R.string.msgForgotPasswordEmailBlank), dialogText());
        type(forgot, R.id.emailField, "nobody@jalsatec");
        click(forgot.findViewById(R.id.forgotPasswordButton));
        assertEquals(forgot.getString(R.string.msgForgotPasswordEmailInvalid), dialogText());
        type(forgot, R.id.emailField, "nobody@jalsatec.example");
        click(forgot.findViewById(R.id.forgotPasswordButton));
        assertEquals("There is no account with the e-mail address nobody@jalsatec.example.", dialogText());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void olderLoginActivityRefusesInvalidEmail() {
        // The older screen reports an invalid address as an error on the field rather than in a
        // dialog, and it neither starts a screen nor sets a token.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.entemail, "demo@");
        type(login, R.id.entpasswd, DEMO_PASSWORD);
        click(login.findViewById(R.id.lgnbtn));
        assertEquals("Invalid Email", ((EditText) login.findViewById(R.id.entemail)).getError().toString());
        assertNull(nextStarted(login));
        assertNull(Constants.token);
    }
}
