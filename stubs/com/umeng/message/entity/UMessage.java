// Stand-in for the Umeng push SDK (com.umeng.message; served, but a remote push service that no run
// here may reach, see PushAgent): a push message; custom is the sender's own payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
