/*
 * Two int counts, joined groups and albums, which read 0 when never assigned.
 */
package com.obvinia.hxz.model;

/**
 * 用户的小组资料
 */
public class UserProfile {
    private int join_group_count;
    private int album_count;

    public int getJoin_group_count() {
        return join_group_count;
    }

    public int getAlbum_count() {
        return album_count;
    }
}
