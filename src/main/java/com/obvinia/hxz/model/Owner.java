/*
 * Serializable holder of an owner's name, with no setter; toString prints it as Owner [name=...].
 */
package com.obvinia.hxz.model;

import java.io.Serializable;

/**
 * 小组组长
 */
public class Owner implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Owner [name=" + name + "]";
    }
}
