/*
 * Pairs a ret code and a msg with a user profile and its bind info, all for Java serialization.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class OnlineUserInfoResult implements Serializable {
    private static final long serialVersionUID = 6554210189428316705L;
    public int ret;
    public String msg;
    public OnlineUserInfo userinfo;
    public UserBindInfo bindinfo;
}
