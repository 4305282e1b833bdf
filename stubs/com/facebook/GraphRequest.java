// Stand-in for the Facebook SDK's Graph API request, which can't be had here: executing it sends
// nothing and never calls the callback.
package com.facebook;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Does nothing: there is no Graph API here. */
    public void executeAndWait() {
    }

    /** Does nothing: there is no Graph API here. */
    public void executeAsync() {
    }
}
