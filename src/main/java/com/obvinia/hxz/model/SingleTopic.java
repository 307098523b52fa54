/*
 * Wraps one Topic; toString nests Topic's own toString inside SingleTopic [topic=...].
 */
package com.obvinia.hxz.model;

/**
 * 发表话题的返回
 */
public class SingleTopic {
    private Topic topic;

    public Topic getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        return "SingleTopic [topic=" + topic + "]";
    }
}
