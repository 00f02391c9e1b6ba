/*
 * Holds four ints in rgb, allocated at construction and all zero at first.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class PureColorPhoto implements Serializable {
    private static final long serialVersionUID = 325847831773862936L;
    public int[] rgb = new int[4];
}
