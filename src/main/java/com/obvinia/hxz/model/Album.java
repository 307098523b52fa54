/*
 * Holds one album's data as a Serializable bean: every field is public and also has a plain getter
 * and setter, and the type nests a User author and a PhotoSizes. No accessor validates or
 * converts, so unset ints read 0, booleans false and references null. toString prints every field
 * for logging.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;

public class Album implements Serializable {
	/**
	 * Fixed at 1L; changing it makes earlier serialized Album data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String alt;
	public String title;
	public String desc;
	public String privacy;
	public String created;
	public String updated;
	/**
	 * size is a plain int with no link to any photo list; nothing here keeps it equal to a count.
	 */
	public int size;
	
	public int recsCount;
	public int likedCount;
	public boolean liked;
	public String icon;
	public String thumb;
	public String cover;
	public String image;
	
	/**
	 * Serializing an Album also serializes author and sizes, so a non-null value of either must be
	 * Serializable, or writing fails with NotSerializableException.
	 */
	public User author;
	
	public PhotoSizes sizes;
	
	public boolean watermark;	
	
	public boolean noReply;
	
	public String order;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getRecsCount() {
		return recsCount;
	}

	public void setRecsCount(int recsCount) {
		this.recsCount = recsCount;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public PhotoSizes getSizes() {
		return sizes;
	}

	public void setSizes(PhotoSizes sizes) {
		this.sizes = sizes;
	}

	public boolean isWatermark() {
		return watermark;
	}

	public void setWatermark(boolean watermark) {
		this.watermark = watermark;
	}

	public boolean isNoReply() {
		return noReply;
	}

	public void setNoReply(boolean noReply) {
		this.noReply = noReply;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
	
	@Override
    public String toString() {
	    // Labels recsCount and likedCount as recs_count and liked_count, so log text does not
	    // match the Java field names; nested author and sizes print through their own toString.
	    return "Album{" + "id=\'" + id + '\'' + ", alt=\'" + alt + '\'' + ", title=\'" + title + '\'' + ", desc=\'" + desc + '\'' + ", privacy=\'" + privacy + '\'' + ", created=\'" + created + '\'' + ", updated=\'" + updated + '\'' + ", size=" + size + ", recs_count=" + recsCount + ", liked_count=" + likedCount + ", liked=" + liked + ", icon=\'" + icon + '\'' + ", thumb=\'" + thumb + '\'' + ", cover=\'" + cover + '\'' + ", image=\'" + image + '\'' + ", author=" + author + ", sizes=" + sizes + ", watermark=" + watermark + ", noReply=" + noReply + ", order=" + order + '}';
    }	
}
