/*
 * One comment record for Java serialization: an id, the text in data, the posting and receiving
 * users, and a time string.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class OnlineCommentInfo implements Serializable {
    private static final long serialVersionUID = 4962785883988596575L;
    public String commentid;
    public String data;
    public OnlineUserInfo postuser;
    public OnlineUserInfo recvuser;
    public String time;
}
