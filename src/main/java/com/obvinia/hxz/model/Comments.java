/*
 * Holds a list of comment entries; each entry carries an author, a time, a text and an optional
 * quoted entry of the same type.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题评论列表
 */
public class Comments {
    /**
     * Nothing in this class assigns it, so getStatuses returns null until the field is filled from
     * outside.
     */
    private ArrayList<CommentStatuses> statuses;

    public ArrayList<CommentStatuses> getStatuses() {
        return statuses;
    }

    /**
     * 一条评论; quoteComment is the quoted comment, or null.
     */
    public static class CommentStatuses implements Serializable {
        private static final long serialVersionUID = 1L;
        private User author;
        private String time;
        private String text;
        /**
         * Typed as the enclosing entry, so a quoted comment can itself carry a further quote.
         */
        private CommentStatuses quoteComment;

        public User getAuthor() {
            return author;
        }

        public String getTime() {
            return time;
        }

        public String getText() {
            return text;
        }

        public CommentStatuses getQuoteComment() {
            return quoteComment;
        }
    }
}
