/*
 * Holds the download path, id, name and icon path for one finger effect.
 */
package com.prirara.finger.gp.bean;

public class FingerEffectItemInfo {

    public String resPath; // 资源网络下载地址,框新老数据
    public String resId; // 框新数据
    public String resName; // 框新数据
    public String iconPath;// 框新数据
}
