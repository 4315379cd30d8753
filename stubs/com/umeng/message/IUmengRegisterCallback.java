// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry here): result of
// PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {
    /** deviceToken: the token the push service gave this device. */
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
