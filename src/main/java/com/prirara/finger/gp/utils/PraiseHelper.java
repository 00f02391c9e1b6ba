package com.prirara.finger.gp.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.api.PraiseMomentsRequest;
import com.prirara.finger.gp.application.MagicApplication;

/**
 * Praises a moment (type 0) or takes the praise back (type 1) off the main thread. Success
 * reaches the handler as successWhat with the type in arg1, a refusal as failWhat.
 */
public class PraiseHelper {

    public static void sendPraise(final Context context, final String momentId, final int type,
                                  final Handler handler, final int successWhat, final int failWhat) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new PraiseMomentsRequest(context, handler, successWhat, failWhat).praiseMoments(momentId, type);
            }
        });
    }
}
