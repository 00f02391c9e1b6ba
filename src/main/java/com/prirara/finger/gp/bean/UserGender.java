/*
 * Pairs each gender with a fixed int from 0 to 2 and turns strings back into a constant.
 */
package com.prirara.finger.gp.bean;

public enum UserGender {
	MALE(0), FEMALE(1), SECRET(2);
	/**
	 * The constructor always overwrites the initializer 2.
	 */
	private int value = 2;

	private UserGender(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Accepts the Chinese characters for male and female, the lowercase English words, or the
	 * digits "0" and "1". Any other text, including "Male" or "2", gives SECRET, and a null
	 * argument makes the switch throw NullPointerException.
	 */
	public static UserGender findByValue(String value) {
		switch (value) {
			case "男", "male", "0" -> {
                return MALE;
			}case "女", "female", "1" -> {
                return FEMALE;
			}default -> {
                return SECRET;
			}
		}
	}

	/**
	 * Only "0" and "1" map to a gender here, so "male" gives SECRET. A null argument also makes
	 * this switch throw NullPointerException.
	 */
	public static UserGender findByValueReverse(String value) {
		switch (value) {
			case "0" -> {
                return MALE;
			}case "1" -> {
                return FEMALE;
			}default -> {
                return SECRET;
			}
		}
	}
}
