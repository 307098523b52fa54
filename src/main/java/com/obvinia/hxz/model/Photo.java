/*
 * Holds one photo's data as a Serializable bean with public fields that also have plain getters
 * and setters, nesting a User author, a list of Comment objects and a PhotoSizes.
 * PhotoPagerAdapter loads alt in original mode and image otherwise, and ProfilePhotosHandler
 * builds thumbnails from image. No accessor validates, so unset fields read null, 0 or false.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图片
 */
public class Photo implements Serializable {
    /**
     * Fixed at 1L; changing it breaks reading Photo data serialized before the change.
     */
    private static final long serialVersionUID = 1L;

    public String albumId;

    public String albumTitle;

    /**
     * If alt is null, the pager in original mode passes null to the image loader.
     */
    public String alt;

    /**
     * Serializing a Photo also serializes author, comments and sizes, so each non-null value, the
     * comments list implementation and every Comment in it must be Serializable.
     */
    public User author;

    public List<Comment> comments;

    /**
     * commentsCount is stored apart from comments, and nothing here keeps it equal to
     * comments.size(); a photo can carry a count with a null or shorter list.
     */
    public int commentsCount;

    public String cover;

    public String created;

    public String desc;

    public String icon;

    public String id;

    public String image;

    public String large;

    public boolean liked;

    public int likedCount;

    /**
     * nextPhoto and prevPhoto are plain strings; nothing here checks that they name other photos.
     */
    public String nextPhoto;

    /**
     * position is a stored field, separate from the list index that PhotoPagerAdapter and
     * ProfilePhotosHandler use to place a photo.
     */
    public int position;

    public String prevPhoto;

    public String privacy;

    public int recsCount;

    public PhotoSizes sizes;

    public String thumb;

    /**
     * seq_id keeps its underscore name in both field and accessors, unlike the camel-case fields
     * around it.
     */
    public String seq_id;

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlt() {
        return alt;
    }

    public User getAuthor() {
        return author;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated() {
        return created;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLarge() {
        return large;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public String getNextPhoto() {
        return nextPhoto;
    }

    public int getPosition() {
        return position;
    }

    public String getPrevPhoto() {
        return prevPhoto;
    }

    public String getPrivacy() {
        return privacy;
    }

    public int getRecsCount() {
        return recsCount;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public PhotoSizes getSizes() {
        return sizes;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public void setNextPhoto(String nextPhoto) {
        this.nextPhoto = nextPhoto;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrevPhoto(String prevPhoto) {
        this.prevPhoto = prevPhoto;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setRecsCount(int recsCount) {
        this.recsCount = recsCount;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    public void setSizes(PhotoSizes sizes) {
        this.sizes = sizes;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        // Prints every field, expanding author, comments and sizes through their own toString, so
        // a photo with many comments yields a long log line.
        return "Photo [albumId=" + albumId + ", albumTitle=" + albumTitle
                + ", alt=" + alt + ", author=" + author + ", comments="
                + comments + ", commentsCount=" + commentsCount + ", cover="
                + cover + ", created=" + created + ", desc=" + desc + ", icon="
                + icon + ", id=" + id + ", image=" + image + ", large=" + large
                + ", liked=" + liked + ", likedCount=" + likedCount
                + ", nextPhoto=" + nextPhoto + ", position=" + position
                + ", prevPhoto=" + prevPhoto + ", privacy=" + privacy
                + ", recsCount=" + recsCount + ", sizes=" + sizes + ", thumb="
                + thumb + ", seq_id=" + seq_id + "]";
    }

}
