/*
 * Wraps the topic list; getTopics returns the field itself, which is null if never set.
 */
package com.obvinia.hxz.model;

import java.util.ArrayList;

/**
 * 话题列表
 */
public class Topics {
    private ArrayList<Topic> topics;

    public ArrayList<Topic> getTopics() {
        return topics;
    }
}
