/*
 * Declares no data; it is only Serializable, with serialVersionUID fixed at 1.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;

/**
 * 图片评论
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;
}
