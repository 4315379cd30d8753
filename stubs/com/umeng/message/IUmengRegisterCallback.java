// Stand-in for the Umeng push SDK (com.umeng.message; served, but a remote push service that no run
// here may reach, see PushAgent): result of PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {
    /** deviceToken: the token the push service gave this device. */
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
