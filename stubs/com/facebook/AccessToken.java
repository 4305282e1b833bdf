// Stand-in for the Facebook SDK's access token, which can't be had here: nobody is ever signed in,
// so there is never a current token.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** Always null: this stand-in never signs anyone in. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
