/*
 * Lists the account kinds, each paired with a fixed int from 0 to 6 that getValue returns.
 */
package com.prirara.finger.gp.bean;

public enum UserAccountType {
	TYPE_QQ(0), TYPE_WEIXIN(1), TYPE_SINA_WEIBO(2), TYPE_PHONE(3), TYPE_ANONYMOUS(4), 
	TYPE_EMAIL(5), TYPE_USER_NAME(6);
	/**
	 * The constructor always overwrites the initializer 0.
	 */
	private int value = 0;

	private UserAccountType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
