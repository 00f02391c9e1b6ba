/*
 * Serializable bean for a wallpaper's comment view, holding the author, text and counters behind
 * plain getters and setters. The praise and favorite flags are kept as strings and the counters as
 * ints, so callers compare the flags as text.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * 存储评论壁纸的信息
 * 
 */
public class CommentWallpaperInfo implements Serializable {
	/**
	 * A fixed id keeps stored or passed instances readable after fields change.
	 */
	private static final long serialVersionUID = -3556167784526132237L;
	private String uid;
	private String nick;
	private String avatar;
	private String name;
	private String remark;
	private int downloadcnt;
	private int praisecnt;
	private int favoritecnt;
	private int commentcnt;
	private String time;
	/**
	 * Held as text, not boolean, so a check must compare the exact string value.
	 */
	private String ispraise;
	private String isfavorite;
	private String url;
	/**
	 * An int flag, unlike the string flags above.
	 */
	private int showfollower;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDownloadcnt() {
		return downloadcnt;
	}

	public void setDownloadcnt(int downloadcnt) {
		this.downloadcnt = downloadcnt;
	}

	public int getPraisecnt() {
		return praisecnt;
	}

	public void setPraisecnt(int praisecnt) {
		this.praisecnt = praisecnt;
	}

	public int getFavoritecnt() {
		return favoritecnt;
	}

	public void setFavoritecnt(int favoritecnt) {
		this.favoritecnt = favoritecnt;
	}

	public int getCommentcnt() {
		return commentcnt;
	}

	public void setCommentcnt(int commentcnt) {
		this.commentcnt = commentcnt;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShowfollower() {
		return showfollower;
	}

	public void setShowfollower(int showfollower) {
		this.showfollower = showfollower;
	}

}
