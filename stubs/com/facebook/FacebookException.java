// Stand-in for the Facebook SDK's error type, which can't be had here: a plain RuntimeException.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
