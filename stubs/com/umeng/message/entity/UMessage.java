// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry here): a push
// message; custom is the sender's own payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
