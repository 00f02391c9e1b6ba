/*
 * A plain Serializable holder for one comment. It keeps the uid, avatar and nick of the posting
 * user and of the receiving user, plus the commentid, time, content, momentsid and imageurl
 * values. Each value has a getter and setter pair.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes that value, and older serialized instances then fail with InvalidClassException.
 */
public class MomentCommentInfo implements Serializable {
    private String postUid;
    private String postAvatar;
    private String postNick;
    private String receiveUid;
    private String receiveAvatar;
    private String receiveNick;
    /**
     * commentid is an int while every other id here is a String, so any comparison with string ids
     * needs a conversion first.
     */
    private int commentid;
    /**
     * time is kept as an unparsed String, and this class never checks its format.
     */
    private String time;
    private String content;
    private String momentsid;
    private String imageurl;

    public String getPostUid() {
        return postUid;
    }

    public void setPostUid(String postUid) {
        this.postUid = postUid;
    }

    public String getPostAvatar() {
        return postAvatar;
    }

    public void setPostAvatar(String postAvatar) {
        this.postAvatar = postAvatar;
    }

    public String getPostNick() {
        return postNick;
    }

    public void setPostNick(String postNick) {
        this.postNick = postNick;
    }

    public String getReceiveUid() {
        return receiveUid;
    }

    public void setReceiveUid(String receiveUid) {
        this.receiveUid = receiveUid;
    }

    public String getReceiveAvatar() {
        return receiveAvatar;
    }

    public void setReceiveAvatar(String receiveAvatar) {
        this.receiveAvatar = receiveAvatar;
    }

    public String getReceiveNick() {
        return receiveNick;
    }

    public void setReceiveNick(String receiveNick) {
        this.receiveNick = receiveNick;
    }

    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMomentsid() {
        return momentsid;
    }

    public void setMomentsid(String momentsid) {
        this.momentsid = momentsid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
