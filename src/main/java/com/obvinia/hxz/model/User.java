/*
 * Read-only user data: two identifiers, a name, two avatar values and loc_name, each exposed only
 * by a getter. toString prints every field, and a Topic's toString includes this form for its
 * author.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String uid;
    private String name;
    private String avatar;
    private String large_avatar;
    private String loc_name;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLarge_avatar() {
        return large_avatar;
    }

    public String getLoc_name() {
        return loc_name;
    }

    @Override
    public String toString() {
        return "User [id=" + id + ", uid=" + uid + ", name=" + name
                + ", avatar=" + avatar + ", large_avatar=" + large_avatar
                + ", loc_name=" + loc_name + "]";
    }
}
