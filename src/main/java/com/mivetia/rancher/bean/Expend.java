/*
 * Holds the extra payment data as four private fields with getters only. Nothing here assigns
 * them, so each getter returns whatever was filled in, possibly null, and miniProgramType is a
 * boxed Integer that may be null too.
 */
package com.mivetia.rancher.bean;

import java.io.Serializable;

/**
 * Extra payment data of a Byean: the WeChat mini program to open (gh_ori_id, path,
 * miniProgramType) or the Alipay code (pay_info). Java getters, since callers use both the
 * getter and the property form.
 */
public class Expend implements Serializable {

    private String gh_ori_id;

    private String path;

    private Integer miniProgramType;

    private String pay_info;

    public String getGh_ori_id() {
        return gh_ori_id;
    }

    public String getPath() {
        return path;
    }

    public Integer getMiniProgramType() {
        return miniProgramType;
    }

    public String getPay_info() {
        return pay_info;
    }
}
