// Stand-in for the Facebook SDK: no Facebook here, sharing posts nowhere and reports success.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
