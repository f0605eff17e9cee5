// Stand-in for the music service's sign-in screen (LoginActivity): the service is not part of this
// build, so the screen shows nothing and finishes at once.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no setResult call, the caller gets RESULT_CANCELED and no data instead of a sign-in
        // response.
        finish();
    }
}
