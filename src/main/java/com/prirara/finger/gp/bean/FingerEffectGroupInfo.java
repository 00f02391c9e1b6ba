/*
 * Groups finger effect items under one group name.
 */
package com.prirara.finger.gp.bean;

import java.util.ArrayList;

public class FingerEffectGroupInfo {

    public String groupName;
    public ArrayList<FingerEffectItemInfo> effectInfo;

}
