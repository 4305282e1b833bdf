package com.renridex;

import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * loopj 1.4.4 posts each reply to a Handler that holds the app's response handler only weakly, so
 * a garbage collection before the main looper runs the reply drops it (likely while Robolectric
 * lays out a screen). This main-queue shadow makes that one reference strong as the reply is queued.
 */
@Implements(value = MessageQueue.class, isInAndroidSdk = false)
public class KeepReplies extends ShadowPausedMessageQueue {
    @Implementation
    protected boolean enqueueMessage(Message msg, long when) {
        Object target = msg.getTarget();
        if (target != null && target.getClass().getName().endsWith("AsyncHttpResponseHandler$ResponderHandler")) {
            try {
                Field f = target.getClass().getDeclaredField("mResponder");
                f.setAccessible(true);
                Object handler = ((WeakReference<?>) f.get(target)).get();
                if (handler != null && !(f.get(target) instanceof Strong)) f.set(target, new Strong(handler));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.enqueueMessage(msg, when);
    }

    private static final class Strong extends WeakReference<Object> {
        private final Object referent;
        Strong(Object referent) { super(referent); this.referent = referent; }
        @Override public Object get() { return referent; }
    }
}
