/*
 * Public code, message and detail fields. Both constructors set the code and the detail, and only
 * the three-argument one also sets the message.
 */
package com.mivetia.rancher.bean;

public class EmptyBean<T> {

    public String code;

    public String msg;

    public String detailMsg;


    public EmptyBean(String code, String detailMsg) {
        this.code = code;
        this.detailMsg = detailMsg;
    }

    public EmptyBean(String code, String msg, String detailMsg) {
        this.msg = msg;
        this.detailMsg = detailMsg;
        this.code = code;
    }

}
