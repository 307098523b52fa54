/*
 * An empty Serializable type with a fixed serialVersionUID and no fields.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;

/**
 * 小组管理员
 */
public class Admins implements Serializable {
    private static final long serialVersionUID = 1L;
}
