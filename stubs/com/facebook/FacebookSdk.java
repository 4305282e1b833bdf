// Stand-in for the Facebook SDK's set-up call, which can't be had here: it sets nothing up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
