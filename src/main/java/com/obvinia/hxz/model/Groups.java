/*
 * Serializable page of groups: the group list plus count, start and total, all kept as strings,
 * with toString for logging.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Groups implements Serializable{
	private static final long serialVersionUID = 1L;
	private String count;
	/**
	 * groups alone is public, so it can be read or replaced without the setter; the other three
	 * fields go only through accessors.
	 */
	public ArrayList<Group> groups;
	private String start;
	private String total;
	public String getCount() {
		return count;
	}
	public ArrayList<Group> getGroups() {
		return groups;
	}
	public String getStart() {
		return start;
	}
	public String getTotal() {
		return total;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	@Override
	public String toString() {
		return "Groups [count=" + count + ", start=" + start + ", groups="
				+ groups + ", total=" + total + "]";
	}
	
}
