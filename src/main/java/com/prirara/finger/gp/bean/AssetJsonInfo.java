/*
 * Serializable holder for a list of string entries.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AssetJsonInfo implements Serializable {

    public ArrayList<String> entry;

}
