/*
 * Serializable pairing of a User with a list of Album objects, reached through public fields or
 * plain accessors.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.List;

/**
 * 相册集合
 */
public class AlbumList implements Serializable {
	private static final long serialVersionUID = 1L;
	public User user;
	/**
	 * May be null until set; toString prints each album through Album.toString.
	 */
	public List<Album> albums;
	
	public List<Album> getAlbums() {
		return albums;
	}
	public User getUser() {
		return user;
	}
	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "AlbumList [albums=" + albums + ", user=" + user + "]";
	}
}
