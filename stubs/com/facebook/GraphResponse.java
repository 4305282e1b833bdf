// Stand-in for the Facebook SDK's Graph API response, which can't be had here: nothing creates one.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    /** The request's error, or null when it succeeded. */
    public FacebookException getError() {
        return error;
    }
}
