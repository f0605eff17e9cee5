/*
 * Holds the app's custom C2D_MESSAGE permission name as a nested string constant.
 */
package com.jalsatec.app;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.jalsatec.app.permission.C2D_MESSAGE";
    }
}
