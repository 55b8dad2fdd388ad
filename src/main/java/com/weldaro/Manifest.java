/*
 * String constants for two permission names, one defined by the platform and one in the app's own
 * namespace.
 */
package com.weldaro;

public final class Manifest
{

    public static final class permission
    {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.weldaro.permission.JPUSH_MESSAGE";
    }
}
