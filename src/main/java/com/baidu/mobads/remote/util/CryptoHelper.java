package com.baidu.mobads.remote.util;

/**
 * Encodes ids (the device id for the sn= parameter) as the md5 hex that ConfigHelper computes.
 */
public class CryptoHelper {

    public static String hash(String value) {
        // A null id becomes an empty string instead of making md5 throw.
        return value == null ? "" : ConfigHelper.md5(value);
    }

    public static String encode(String value) {
        return hash(value);
    }
}
