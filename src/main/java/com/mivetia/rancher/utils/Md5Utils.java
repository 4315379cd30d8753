/*
 * Performs the same MD5-to-lowercase-hex conversion with the platform default charset.
 */
package com.mivetia.rancher.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String info) {
        StringBuffer sb = new StringBuffer();
        try {
            //获得MD5摘要算法的MessageDigest对象
            MessageDigest mdInst = MessageDigest.getInstance("md5");
            //获得摘要
            byte[] mdBytes = mdInst.digest(info.getBytes());
            for (byte mdByte : mdBytes) {
                // The mask maps the signed byte to 0–255. Values below 16 get a leading "0" so
                // each byte yields two hex digits.
                int val = mdByte & 255;

                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        // If the algorithm is unavailable, the buffer is still empty and an empty string is
        // returned.
        return sb.toString();
    }
}
