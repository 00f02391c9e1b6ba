/*
 * Serializable record of one user shown in a buyer list.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * 购买效果的用户
 */
public class BuyUsersInfo implements Serializable {
	public String uid;
	public String nick;
	public String avatar;
	public String isfollower;
	public String sign;
}
