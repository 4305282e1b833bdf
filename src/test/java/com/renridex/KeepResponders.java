package com.renridex;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * loopj 1.4.4 posts its replies to a Handler that holds the app's response handler only weakly; on a
 * phone the main thread runs them at once, but a test idles the main looper later, and a garbage
 * collection in between drops the reply. This keeps every response handler of a test alive until the test ends.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class KeepResponders {
    static final List<Object> LIVE = new ArrayList<>();

    @RealObject
    private AsyncHttpResponseHandler real;

    @Implementation
    protected void __constructor__() {
        synchronized (LIVE) {
            LIVE.add(real);
        }
        Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
    }

    @Resetter
    public static void reset() {
        synchronized (LIVE) {
            LIVE.clear();
        }
    }
}
