/*
 * Constants naming two permissions as strings: an app-specific push permission and a platform
 * permission.
 */
package com.renridex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renridex.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
