/*
 * Checks the launch flow under Robolectric: the second splash screen, then the social login
 * screen, which either forwards a stored session to the main screen or offers sign-in and sign-up.
 * Each test builds its activity with setup() and reads the intent it started next. Sessions come
 * from the inherited signIn helper, so a test that wants the signed-out screen simply doesn't call
 * it.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalsatec.app.activities.Login_New_Activity;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.activities.SecondSplashActivity;
import com.jalsatec.app.activities.SignUpActivity;
import com.jalsatec.app.activities.SocialLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashFillsItsBarThenOpensSocialLogin() throws Exception {
        ActivityController<SecondSplashActivity> controller = Robolectric.buildActivity(SecondSplashActivity.class).setup();
        SecondSplashActivity splash = controller.get();
        // The splash advances on the main looper, so the loop sleeps in 100 ms steps and idles the
        // looper until a started activity appears or 15 seconds pass.
        long end = System.currentTimeMillis() + 15000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(SocialLoginActivity.class.getName(), next.getComponent().getClassName());
        // The bar must be full (100) by the time the next screen opens.
        assertEquals(100, ((android.widget.ProgressBar) splash.findViewById(R.id.progressBar)).getProgress());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToMain() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        SocialLoginActivity social = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        Intent next = nextStarted(social);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 0 in FragmentToLoad picks the first screen of MainActivity; -1 is only the default that
        // shows a missing extra.
        assertEquals(0, next.getIntExtra("FragmentToLoad", -1));
        assertTrue(social.isFinishing());
    }

    @Test
    public void withoutSessionSignInAndSignUpOpenTheirScreens() {
        SocialLoginActivity social = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        assertFalse(social.isFinishing());
        click(social.findViewById(R.id.signInButton));
        assertEquals(Login_New_Activity.class.getName(), nextStarted(social).getComponent().getClassName());
        click(social.findViewById(R.id.signUpButton));
        Intent signUp = nextStarted(social);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // No mode extra means a fresh registration; the profile edit path sets mode to true.
        assertFalse(signUp.hasExtra("mode"));
    }
}
