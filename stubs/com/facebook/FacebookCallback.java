// Stand-in for the Facebook SDK's result callback, which can't be had here: this stand-in never
// calls it.
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
