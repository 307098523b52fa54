/*
 * Serializable holder of five integer lists named like the cover, icon, image, large and thumb URL
 * fields of Photo and Album, reached through public fields or plain accessors, with toString for
 * logging.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图片大小
 */
public class PhotoSizes implements Serializable {
    /**
     * Fixed at 1L; changing it breaks reading PhotoSizes data serialized before the change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each list may be null or any length; nothing here checks its size or contents.
     */
    public List<Integer> cover;

    public List<Integer> icon;

    public List<Integer> image;

    public List<Integer> large;

    public List<Integer> thumb;

    public List<Integer> getCover() {
        return cover;
    }

    public List<Integer> getIcon() {
        return icon;
    }

    public List<Integer> getImage() {
        return image;
    }

    public List<Integer> getLarge() {
        return large;
    }

    public List<Integer> getThumb() {
        return thumb;
    }

    public void setCover(List<Integer> cover) {
        this.cover = cover;
    }

    public void setIcon(List<Integer> icon) {
        this.icon = icon;
    }

    public void setImage(List<Integer> image) {
        this.image = image;
    }

    public void setLarge(List<Integer> large) {
        this.large = large;
    }

    public void setThumb(List<Integer> thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "PhotoSizes [cover=" + cover + ", icon=" + icon + ", image="
                + image + ", large=" + large + ", thumb=" + thumb + "]";
    }
}
