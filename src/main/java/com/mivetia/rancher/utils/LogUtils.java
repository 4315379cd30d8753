package com.mivetia.rancher.utils;

/**
 * @Decription Log日志工具类
 */
public final class LogUtils {

    /**
     * log日志，当前不输出任何内容
     *
     * @param msg 日志内容
     */
    public static void log(String msg) {
    }
}
