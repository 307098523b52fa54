/*
 * Holds one group's data as a Serializable bean with private fields, each set to null up front and
 * reached through plain getters and setters, plus a toString for logging. Field and accessor names
 * keep underscores, such as member_count and large_avatar, rather than camel case.
 */
package com.obvinia.hxz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 小组信息
 */
public class Group implements Serializable{
	/**
	 * Fixed at 1L; changing it breaks reading Group data serialized before the change.
	 */
	private static final long serialVersionUID = 1L;
	private String domain = null;
	private String uid = null;
	private String member_role = null;
	/**
	 * Serializing a Group with a non-null owner or admins also serializes them, so Owner and
	 * Admins must be Serializable for that to work.
	 */
	private Owner owner = null;
	private String alt = null;
	private String id = null;
	private String desc = null;
	private String name = null;
	/**
	 * member_count is held as a String, so counting code must parse it, and a missing value stays
	 * null rather than 0.
	 */
	private String member_count = null;
	private String created = null;
	private String join_type = null;
	private String admin_role_name = null;
	/**
	 * admins is declared as ArrayList rather than List, so setAdmins accepts only that type.
	 */
	private ArrayList<Admins> admins = null;
	private String avatar = null;
	private String large_avatar = null;
	private String member_role_name = null;
	public String getAdmin_role_name() {
		return admin_role_name;
	}
	public ArrayList<Admins> getAdmins() {
		return admins;
	}
	public String getAlt() {
		return alt;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getCreated() {
		return created;
	}
	public String getDesc() {
		return desc;
	}
	public String getDomain() {
		return domain;
	}
	public String getId() {
		return id;
	}
	public String getJoin_type() {
		return join_type;
	}
	public String getLarge_avatar() {
		return large_avatar;
	}
	public String getMember_count() {
		return member_count;
	}
	public String getMember_role() {
		return member_role;
	}
	public String getMember_role_name() {
		return member_role_name;
	}
	public String getName() {
		return name;
	}
	public Owner getOwner() {
		return owner;
	}
	public String getUid() {
		return uid;
	}
	public void setAdmin_role_name(String admin_role_name) {
		this.admin_role_name = admin_role_name;
	}
	public void setAdmins(ArrayList<Admins> admins) {
		this.admins = admins;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setJoin_type(String join_type) {
		this.join_type = join_type;
	}
	public void setLarge_avatar(String large_avatar) {
		this.large_avatar = large_avatar;
	}
	public void setMember_count(String member_count) {
		this.member_count = member_count;
	}
	public void setMember_role(String member_role) {
		this.member_role = member_role;
	}
	public void setMember_role_name(String member_role_name) {
		this.member_role_name = member_role_name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOwner(Owner owner) {
		this.owner = owner;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	@Override
	public String toString() {
		// Starts with the label GroupInfo, not the class name, so log lines carry that text; owner
		// and admins print through their own toString.
		return "GroupInfo [domain=" + domain + ", uid=" + uid
				+ ", member_role=" + member_role + ", owner=" + owner
				+ ", alt=" + alt + ", id=" + id + ", desc=" + desc + ", name="
				+ name + ", member_count=" + member_count + ", created="
				+ created + ", join_type=" + join_type + ", admin_role_name="
				+ admin_role_name + ", admins=" + admins + ", avatar="
				+ avatar + ", large_avatar=" + large_avatar
				+ ", member_role_name=" + member_role_name + "]";
	}
}
