/*
 * Groups an album with its photos and the order and sortby strings, parsed by ProfilePhotosHandler
 * from the profile photos reply; unlike Photo and Album it is not Serializable.
 */
package com.obvinia.hxz.model;

import java.util.List;

/**
 * 相册图片列表
 */
public class PhotoList {
    public Album album;

    public String order;

    /**
     * photos must be non-null after parsing, since ProfilePhotosHandler calls size() on it;
     * ProfilePhotoClickListener also casts it to ArrayList.
     */
    public List<Photo> photos;

    public String sortby;

    public Album getAlbum() {
        return album;
    }

    public String getOrder() {
        return order;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getSortby() {
        return sortby;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setSortby(String sortby) {
        this.sortby = sortby;
    }

    @Override
    public String toString() {
        return "PhotoList [album=" + album + ", order=" + order + ", photos="
                + photos + ", sortby=" + sortby + "]";
    }
}
