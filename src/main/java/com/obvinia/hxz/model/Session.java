package com.obvinia.hxz.model;

/**
 * 登录会话
 */
public class Session {
    /**
     * Field names match the JSON keys, since Gson maps them by name.
     */
    private String access_token;
    private String refresh_token;
    private int expires_in;
    private String douban_user_id;
    /**
     * Not in the JSON; the time the session was parsed, in milliseconds.
     */
    private long create = System.currentTimeMillis();

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public long getCreate() {
        return create;
    }

    public String getDouban_user_id() {
        return douban_user_id;
    }
}
