/*
 * Holds one topic's id, title, content, author, creation time, comment count, photos and group,
 * mostly behind getters with no setters. Only content and del_content have setters, so local code
 * can rewrite the body and its whitespace-free copy while the other fields stay as they were
 * filled.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;
    /**
     * Not in the JSON; set locally to the content without whitespace.
     */
    private String del_content;
    private User author;
    private String created;
    /**
     * Kept as a String rather than a number, so a caller must parse it before doing arithmetic on
     * it.
     */
    private String comments_count;
    private ArrayList<Photo> photos;
    private Group group;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDel_content() {
        return del_content;
    }

    public void setDel_content(String del_content) {
        this.del_content = del_content;
    }

    public User getAuthor() {
        return author;
    }

    public String getCreated() {
        return created;
    }

    public String getComments_count() {
        return comments_count;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Leaves out del_content; author, photos and group print through their own toString.
     */
    @Override
    public String toString() {
        return "Topic [id=" + id + ", title=" + title + ", content=" + content
                + ", author=" + author + ", created=" + created
                + ", comments_count=" + comments_count + ", photos=" + photos
                + ", group=" + group + "]";
    }
}
