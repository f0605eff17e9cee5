// Stand-in for the sign-in service's SDK entry point (GSAPI): a plain singleton whose logout() ends
// no real session, since the service is not part of this build.
package com.gigya.socialize.android;

public class GSAPI {
    private static final GSAPI INSTANCE = new GSAPI();

    private GSAPI() { }

    public static GSAPI getInstance() { return INSTANCE; }

    /** Nothing to sign out of here. */
    public void logout() throws IllegalArgumentException { }
}
