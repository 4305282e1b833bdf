package com.renridex;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * loopj 1.4.4 posts its replies to a Handler that holds the app's response handler only weakly; on a
 * phone the main thread runs them at once, but a test idles the main looper later, and a garbage
 * collection in between drops the reply. This keeps every response handler of a test alive until the test ends,
 * and tells which requests still run, so that a test ends only after them and no late reply reaches the next test.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class KeepResponders {
    static final List<Object> LIVE = new ArrayList<>();
    static final Set<Object> RUNNING = ConcurrentHashMap.newKeySet();

    @RealObject
    private AsyncHttpResponseHandler real;

    @Implementation
    protected void __constructor__() {
        synchronized (LIVE) {
            LIVE.add(real);
        }
        Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
    }

    @Filter(order = Filter.Order.BEFORE)
    protected void sendStartMessage() {
        RUNNING.add(real);
    }

    @Filter(order = Filter.Order.BEFORE)
    protected void sendFinishMessage() {
        RUNNING.remove(real);
    }

    /** Waits (at most 15 s) until the requests of this test have finished. */
    static void awaitRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        Thread.sleep(50);
        while (!RUNNING.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (LIVE) {
            LIVE.clear();
        }
    }
}
