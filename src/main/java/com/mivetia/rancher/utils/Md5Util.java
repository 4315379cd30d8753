/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters. The string is encoded with
 * the platform default charset.
 */
package com.mivetia.rancher.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String data) {
        // 信息摘要器
        MessageDigest digest = null;
        try {
            // 指定摘要算法为md5
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the input comes back unchanged instead of a hash.
            return data;
        }
        // 计算字符串的摘要 返回字节数组
        byte[] bs = digest.digest(data.getBytes());
        StringBuilder hexString = new StringBuilder();
        // 遍历字节数组
        for (byte b : bs) {
            // For example, byte -1 becomes 255, written "ff". A value such as 10 gives "a" and is
            // padded to "0a", so each byte always gives two digits.
            int temp = b & 0xff; // 避免负整数
            String tempHex = Integer.toHexString(temp);
            if (tempHex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(tempHex);
        }
        return hexString.toString();
    }
}
