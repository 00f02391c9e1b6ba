/*
 * Adds no members to the Umeng Weibo share callback activity and inherits all its behaviour
 * unchanged.
 */
package com.prirara.finger.gp;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
