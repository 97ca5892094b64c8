/*
 * Turns a string into its lowercase hexadecimal MD5 digest.
 */
package com.elvano.yzplaysdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */

public class MD5Util {

    /** 获取MD5对应字符串 */
    public static String getMD5(String txt){
        // Null or empty input and a missing MD5 provider both yield an empty string.
        if(TextUtils.isEmpty(txt)) return "";
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] digest_byte = digest.digest(txt.getBytes());
            String md5_str = "";
            for(byte b : digest_byte){
                // Masking with 0xFF turns the signed byte into 0 to 255, e.g. -1 becomes 255,
                // which is 'ff'. Values below 16 get a leading zero, e.g. 0x0a becomes '0a', so a
                // digest is always 32 characters.
                String value = Integer.toHexString(0xFF & b);
                if(value.length() == 1) value = "0" + value;
                md5_str += value;
            }
            return md5_str;
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
    }
}
