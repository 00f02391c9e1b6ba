/*
 * A report option that Gson binds from JSON: an info string and an int reportid.
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportInfo implements Serializable {
    @SerializedName("info")
    public String info;
    @SerializedName("reportid")
    public int reportid;
}
