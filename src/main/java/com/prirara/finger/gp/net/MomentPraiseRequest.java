package com.prirara.finger.gp.net;

import android.content.Context;

import com.prirara.finger.gp.bean.MomentCommentInfo;

import java.util.ArrayList;

/**
 * Fetches the praise that others gave the moments of the user of the stored token, as comment
 * entries without text, so that the same list shows both.
 */
public class MomentPraiseRequest extends MomentCommentRequest {

    private static final String PRAISE_PATH = "magic/getmomentpraise";

    public MomentPraiseRequest(Context context) {
        super(context, PRAISE_PATH);
    }

    public ArrayList<MomentCommentInfo> fetchMyPraises() {
        return fetchMyComments();
    }
}
