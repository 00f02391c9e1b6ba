/*
 * Serializable pair of an image id and its image string.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class CommunicationImageInfo implements Serializable {

	public String id;
	public String image;
}
