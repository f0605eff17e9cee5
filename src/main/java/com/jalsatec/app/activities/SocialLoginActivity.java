/*
 * Decides at start whether a session already exists: it loads the saved user details, and a
 * non-empty Constants.token sends the user to MainActivity with the find-me fragment and closes
 * this screen. Otherwise it shows the two buttons and routes each click to the sign-in or the
 * sign-up screen.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;

/**
 * The entry screen after the splash and after a logout: Sign In or Sign Up. A session stored at
 * sign-in goes straight on to the main screen.
 */
public class SocialLoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login_New_Activity finishes this screen through this reference after a sign-in.
        Constants.socialLoginActivity = this;

        // Loaded before the token check so that the check can see a session stored at an earlier
        // sign-in.
        Utils.loadUserDetailsFromPrefs(this);
        if (!Constants.token.isEmpty()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FragmentToLoad", Constants.VALUE_FRAGMENT_FIND_ME);
            startActivity(intent);
            finish();
            // The return skips setContentView and the button wiring, which would otherwise run on
            // an activity that is already finishing.
            return;
        }

        setContentView(R.layout.activity_social_login);
        Button signInButton = (Button) findViewById(R.id.signInButton);
        Button signUpButton = (Button) findViewById(R.id.signUpButton);
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        Utils.setFont(this, signInButton, signUpButton);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id picks the target screen; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.signInButton:
                startActivity(new Intent(this, Login_New_Activity.class));
                break;
            case R.id.signUpButton:
                // Without the "mode" extra SignUpActivity registers a new user.
                startActivity(new Intent(this, SignUpActivity.class));
                break;
        }
    }
}
