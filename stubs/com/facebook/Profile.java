// Stand-in for the Facebook SDK's user profile, which can't be had here: there is never a current one.
package com.facebook;

public class Profile {
    /** Always null: this stand-in never signs anyone in. */
    public static Profile getCurrentProfile() {
        return null;
    }
}
