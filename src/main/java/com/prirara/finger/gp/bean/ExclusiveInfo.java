/*
 * Bundles an effect, its view holder and a default flag. All three start null or false.
 */
package com.prirara.finger.gp.bean;

import com.prirara.finger.gp.adapter2.EffectViewHolder;

/**
 * 指尖默认的content  (无指尖效果的默认显示)
 */
public class ExclusiveInfo {
    public EffectInfo mEffectInfo = null;
    public boolean isDefault = false;
    public EffectViewHolder mEffectViewHolder = null;

}
