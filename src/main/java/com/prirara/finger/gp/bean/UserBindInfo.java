/*
 * Four public int fields for Java serialization, one for each of qq, xlwb, wx and phone.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class UserBindInfo implements Serializable {
    private static final long serialVersionUID = -628904630157374303L;
    public int qq;
    public int xlwb;
    public int wx;
    public int phone;
}
